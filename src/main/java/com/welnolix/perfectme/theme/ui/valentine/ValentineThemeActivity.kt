/*
 * Hosts a themed screen: a vertical RecyclerView fed by ThemeManager's valentine item flow, plus a
 * ValentinePresenter bound to the root layout for purchase and restore actions. Row clicks go
 * either to the AI function screen or to EnterEditManager, and every function click is logged
 * first. Purchases go through PurchaseHelper: success refreshes the presenter and rebinds the
 * list, and failure offers a retry dialog. onCreate must inflate the binding before calling
 * initView, because initView reads it.
 */
package com.welnolix.perfectme.theme.ui.valentine

import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.billing.PurchaseHelper
import com.welnolix.perfectme.activity.ai.func.AiFuncActivity
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.databinding.ActivityValentineBinding
import analytics.events.EventLogger
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.dialog.RestorePurchaseDialog
import com.welnolix.perfectme.dialog.popup.ActionDialog
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.isForever
import com.welnolix.perfectme.sku.bean.isMonth
import com.welnolix.perfectme.sku.bean.isYear
import com.welnolix.perfectme.theme.ThemeFuncHelper
import com.welnolix.perfectme.theme.ThemeManager
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.welnolix.video.activity.BasicsActivity
import com.welnolix.video.view.StartLinearLayoutManager
import kotlinx.coroutines.launch

/**
 * 接入流程：
 * 1、实现 [ActivityMarkers.ThemePage] 接口
 * 2、在 onCreate() 方法中，注册生命周期监听 [EnterEditManager.lifecycleObserver]
 * 3、在 onRequestPermissionsResult 中，调用 [EnterEditManager.onPermissionsResult]
 */
class ValentineThemeActivity : BasicsActivity() {
    private lateinit var binding: ActivityValentineBinding
    /**
     * Built on first access in initView. presenter::show is a bound reference, so creating the
     * adapter also creates the presenter.
     */
    private val adapter: ValentineAdapter by lazy {
        ValentineAdapter(
            context = this,
            onClickBack = ::finish,
            onClickClass = ::onClickClass,
            onClickItem = ::onClickFun,
            onClickPurchase = presenter::show,
            onClickFeature = { onClickFun(it.to) }
        )
    }
    private val presenter: ValentinePresenter by lazyNone {
        ValentinePresenter(
            this,
            restoreCall = ::onClickRestore,
            purchaseCall = ::toPurchase
        )
    }

    /**
     * AI clicks log a save_page event tagged with the param value. Other clicks log a resource-use
     * event chosen by the tool id that EditHistory returns for the func: ids 30 and 31 use
     * param.param under their own prefixes, and any other id uses the func name itself.
     */
    private fun trackClick(param: ClickParam) {
        if ("AiFunc" == param.func) {
            EventLogger.logEventPair("save_page", "theme_valentine_AI_${param.param}")
        } else {
            when (EditHistory.getInstance().getToolId(param.func)) {
                30 -> {
                    EventLogger.logResourceUseSimple("effect_${param.param}")
                }
                31 -> {
                    EventLogger.logResourceUseSimple("makeup_${param.param}")
                }
                else -> {
                    EventLogger.logResourceUseSimple("edit_${param.func}")
                }
            }
        }
    }

    private fun initView() {
        presenter.bindRoot(binding.root)
        binding.recyclerView.layoutManager = StartLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            .apply {
                setAppendStartDistance(ScreenUtil.dp(-8))
            }
        binding.recyclerView.adapter = adapter

        // Each emission replaces the adapter's items. The collection is cancelled along with
        // lifecycleScope when the activity is destroyed.
        lifecycleScope.launch {
            ThemeManager.valentineItemsFlow().collect {
                adapter.setItems(it)
            }
        }

        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // For example, if rows 2 to 5 are visible, only children at adapter positions 2..5
                // that implement Resumable are resumed. Attached children outside that range are
                // skipped.
                val firstVisibleItemPosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val lastVisibleItemPosition =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // 滚动停止后，对可见范围内的 item 调用 resume
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    for (child in recyclerView.children) {
                        val viewHolder = recyclerView.getChildViewHolder(child)
                        val adapterPosition = recyclerView.getChildAdapterPosition(child)
                        if (viewHolder is Resumable) {
                            if (adapterPosition in
                                firstVisibleItemPosition..lastVisibleItemPosition
                            ) {
                                viewHolder.resume()
                            }
                        }
                    }
                }
            }
        })
    }

    private fun launchAiFunc(param: ClickParam) {
        // Returns without navigating when ThemeFuncHelper finds no AI functions for the param.
        val aiFuncs = ThemeFuncHelper.aiFuncsOf(param) ?: return
        AiFuncActivity.launchWithParams(this, aiFuncs, "theme_valentine_AI")
    }

    private fun onClickClass(index: Int) {
        // Class index 0 scrolls to adapter position 1, so the list position is always one ahead of
        // the class index.
        binding.recyclerView.smoothScrollToPosition(index + 1)
    }

    /**
     * AI 功能跳转 AI 页面，其他功能交给 EnterEditManager 进入编辑
     */
    private fun onClickFun(param: ClickParam) {
        trackClick(param)
        if ("AiFunc" == param.func) {
            launchAiFunc(param)
            return
        }
        EnterEditManager.getInstance().applyClick(param)
    }

    private fun onClickRestore() {
        // The presenter is refreshed whenever the restore dialog closes, whether or not anything
        // was restored.
        RestorePurchaseDialog(this).apply { setOnDismissListener { presenter.refresh() } }.show()
    }

    /**
     * SKUs that match none of month, year or forever log nothing.
     */
    private fun trackVipPurchase(item: SkuItem) {
        if (item.isMonth()) {
            EventLogger.logEventPair("save_page", "theme_valentine_VIP_月订阅解锁")
        } else if (item.isYear()) {
            EventLogger.logEventPair("save_page", "theme_valentine_VIP_年订阅解锁")
        } else if (item.isForever()) {
            EventLogger.logEventPair("save_page", "theme_valentine_VIP_买断解锁")
        }
    }

    /**
     * Each failure offers an ActionDialog whose action calls toPurchase again with the same item,
     * so retries can repeat for as long as the user accepts. No dialog is shown once the activity
     * is finishing or destroyed.
     */
    private fun toPurchase(skuItem: SkuItem) {
        PurchaseHelper.purchase(this, skuItem.sku, object : PurchaseHelper.PurchaseCallback {
            override fun onFailure() {
                if (isFinishing || isDestroyed) return
                ActionDialog(this@ValentineThemeActivity) {
                    toPurchase(skuItem)
                }.show()
            }

            // The statistics event is recorded before the lifecycle check, so it happens even if
            // the page closed while the purchase was in progress; only the UI refresh is skipped.
            override fun onSuccess() {
                trackVipPurchase(skuItem)
                if (isFinishing || isDestroyed) {
                    return
                }
                presenter.refresh()
                // Rebinds every row after the presenter refresh.
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityValentineBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // Logged on every onCreate, so a recreated activity logs the entry again.
        EventLogger.logEventPair("save_page", "theme_valentine_enter")
        val lifecycleObserver = EnterEditManager.getInstance().lifecycleObserver
        // The observer is attached before initView, so EnterEditManager follows this activity's
        // lifecycle before any row can be clicked.
        lifecycle.addObserver(lifecycleObserver)
        initView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded to EnterEditManager after the default handling.
        EnterEditManager.getInstance().onPermissionResult(requestCode, permissions, grantResults)
    }
}
