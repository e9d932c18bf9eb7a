/*
 * Shows a themed screen whose vertical list is filled from a flow of theme items. Taps on list
 * items go either to an AI feature screen or to the edit manager, and the screen also runs
 * subscription purchases. The adapter and the purchase helper are both created lazily on first
 * use. Because the adapter's initializer reads the helper, building the adapter also builds the
 * helper. A successful purchase records the SKU and logs it, and it refreshes the helper and the
 * list only while the activity is still alive.
 */
package com.welnolix.perfectme.theme

import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.activity.ai.func.AiFuncActivity
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.databinding.ActivityXmasBinding
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.isForever
import com.welnolix.perfectme.sku.bean.isMonth
import com.welnolix.perfectme.sku.bean.isYear
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.welnolix.perfectme.theme.ui.xmas.XmasAdapter
import com.welnolix.perfectme.theme.ui.xmas.XmasHelper
import com.welnolix.video.activity.BasicsActivity
import com.welnolix.video.view.StartLinearLayoutManager
import analytics.events.EventLogger
import com.welnolix.perfectme.billing.PurchaseHelper
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.dialog.RestorePurchaseDialog
import com.welnolix.perfectme.dialog.popup.ActionDialog
import kotlinx.coroutines.launch

class XmasThemeActivity : BasicsActivity() {
    private lateinit var binding: ActivityXmasBinding
    /**
     * onClickPurchase is bound to helper::show, so the helper is created here if it does not exist
     * yet. Both callbacks then share that single helper instance.
     */
    private val adapterHolder = lazy {
        val helper = getHelper()

        return@lazy XmasAdapter(
            context = this,
            onClickBack = ::finish,
            onClickClass = ::onClickClass,
            onClickItem = ::onClickFun,
            onClickPurchase = helper::show,
            onClickFeature = {
                onClickFun(it.to)
            }
        )
    }

    private fun getAdapter(): XmasAdapter {
        return adapterHolder.value
    }

    /**
     * The restore and subscribe actions come from this activity. The helper's views therefore call
     * back into onClickRestore and toPurchase.
     */
    private val helperHolder = lazy {
        XmasHelper(
            activity = this,
            onClickRestore = ::onClickRestore,
            onClickSubscribe = ::toPurchase
        )
    }

    private fun getHelper(): XmasHelper {
        return helperHolder.value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityXmasBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)

        // The edit manager watches this activity's lifecycle, and permission results are also
        // forwarded to it in onRequestPermissionsResult. Edit clicks sent through applyClick rely
        // on that manager.
        lifecycle.addObserver(EnterEditManager.getInstance().lifecycleObserver)

        initView()

        // 埋点
        EventLogger.logEventPair("save_page", "theme_xmas_enter")
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EnterEditManager.getInstance().onPermissionResult(requestCode, permissions, grantResults)
    }

    private fun initView() {
        // 绑定helper
        getHelper().bind(binding.root)

        initRec()
    }

    private fun initRec() {
        val manager = StartLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        manager.setAppendStartDistance(ScreenUtil.dp(-8))
        binding.recyclerView.layoutManager = manager
        binding.recyclerView.adapter = getAdapter()
        // Collection runs in lifecycleScope, so it stops when the activity is destroyed. Each
        // emission replaces the adapter's whole item list.
        lifecycleScope.launch {
            ThemeManager.xmasItems.collect {
                getAdapter().setItems(it)
            }
        }
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The visible range is read on every scroll state change but is only used once
                // scrolling reaches idle.
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    recyclerView.children.forEach { view ->
                        val viewHolder = recyclerView.getChildViewHolder(view)
                        val bindingAdapterPosition = recyclerView.getChildAdapterPosition(view)
                        // Only holders that implement Resumable and whose adapter position is in
                        // the visible range get resume(). For example, with rows 2 to 5 visible, a
                        // holder at position 6 that is still attached is skipped.
                        if (viewHolder is Resumable) {
                            val inScreen = bindingAdapterPosition in firstVisibleItemPosition..lastVisibleItemPosition
                            if (inScreen) {
                                viewHolder.resume()
                            }
                        }
                    }
                }
            }
        })

    }

    private fun openAiFunc(param: ClickParam) {
        // If ThemeFuncHelper finds no AI function for the parameter, the click does nothing apart
        // from the logging already done in onClickFun.
        val aiFuncInfo = ThemeFuncHelper.aiFuncsOf(param) ?: return
        AiFuncActivity.launchWithParams(this, aiFuncInfo, "theme_xmas_AI")
    }

    private fun onClickClass(position: Int) {
        // A class index n scrolls to adapter position n + 1, so class 0 goes to row 1.
        binding.recyclerView.smoothScrollToPosition(position + 1)
    }

    private fun onClickFun(clickParam: ClickParam) {
        // Logging happens before dispatch, so every click is tracked even if the AI lookup later
        // returns nothing.
        trackClick(clickParam)
        if ("AiFunc" == clickParam.func) {
            openAiFunc(clickParam)
        } else {
            EnterEditManager.getInstance().applyClick(clickParam)
        }
    }

    private fun trackClick(param: ClickParam) {
        if ("AiFunc" == param.func) {
            EventLogger.logEventPair("save_page", "theme_xmas_AI_" + param.param)
        } else {
            // The tool id picks the event prefix. Id 31 logs "makeup_" plus the parameter, and id
            // 30 logs "effect_" plus the parameter. A null or any other id logs "edit_" plus the
            // func name instead.
            val sourceType = EditHistory.getInstance().getToolId(param.func)
            if (sourceType != null && sourceType == 31) {
                EventLogger.logResourceUseSimple("makeup_" + param.param)
            } else if (sourceType != null && sourceType == 30) {
                EventLogger.logResourceUseSimple("effect_" + param.param)
            } else {
                EventLogger.logResourceUseSimple("edit_" + param.func)
            }
        }
    }

    private fun onClickRestore() {
        // The helper is refreshed whenever the dialog is dismissed, whether or not a restore
        // actually happened.
        RestorePurchaseDialog(this).apply { setOnDismissListener { getHelper().refresh() } }.show()
    }

    private fun toPurchase(skuItem: SkuItem) {
        PurchaseHelper.purchase(this, skuItem.sku, object : PurchaseHelper.PurchaseCallback {
            override fun onFailure() {
                // On failure, the dialog's action retries the purchase with the same SKU, but only
                // while the activity is alive.
                if (!this@XmasThemeActivity.isFinishing && !this@XmasThemeActivity.isDestroyed) {
                    ActionDialog(this@XmasThemeActivity) { this@XmasThemeActivity.toPurchase(skuItem) }.show()
                }
            }

            override fun onSuccess() {
                // The purchase is recorded and logged even if the activity is finishing. Only the
                // UI refresh is skipped in that case.
                ProManager.markPurchased(skuItem.sku)
                trackVipPurchase(skuItem)
                if (!this@XmasThemeActivity.isFinishing && !this@XmasThemeActivity.isDestroyed) {
                    getHelper().refresh()
                    // Every row is rebound so that locked and unlocked states reflect the new
                    // purchase.
                    getAdapter().notifyDataSetChanged()
                }
            }
        })
    }

    private fun trackVipPurchase(skuItem: SkuItem) {
        // The monthly check comes first, then yearly, then lifetime. A SKU that matches none of
        // them logs nothing.
        if (skuItem.isMonth()) {
            EventLogger.logEventPair("save_page", "theme_xmas_VIP_月订阅解锁")
        } else if (skuItem.isYear()) {
            EventLogger.logEventPair("save_page", "theme_xmas_VIP_年订阅解锁")
        } else if (skuItem.isForever()) {
            EventLogger.logEventPair("save_page", "theme_xmas_VIP_买断解锁")
        }
    }

    override fun finish() {
        super.finish()
    }
}
