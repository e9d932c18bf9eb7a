/*
 * Shows a themed screen whose RecyclerView is filled from the ThemeManager.springFesItems() flow,
 * with a SpringFesPresenter handling purchase and restore actions on the same root view. Item
 * clicks go through onClickFun, which logs them and then either opens AiFuncActivity or passes
 * them to EnterEditManager. The presenter calls back into onClickRestore and toPurchase, and both
 * of those end with presenter.refresh(). onCreate must assign binding before initView runs,
 * because the presenter and the list setup both read it.
 */
package com.welnolix.perfectme.theme.ui.springfes

import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.view.children
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.activity.ai.func.AiFuncActivity
import com.welnolix.perfectme.bean.ClickParam
import com.welnolix.perfectme.databinding.ActivitySpringFesBinding
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.isForever
import com.welnolix.perfectme.sku.bean.isMonth
import com.welnolix.perfectme.sku.bean.isYear
import com.welnolix.perfectme.theme.ThemeFuncHelper
import com.welnolix.perfectme.theme.ThemeManager
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.video.activity.BasicsActivity
import com.welnolix.video.view.StartLinearLayoutManager
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.billing.PurchaseHelper
import com.welnolix.perfectme.dialog.popup.ActionDialog
import com.welnolix.perfectme.dialog.RestorePurchaseDialog
import analytics.events.EventLogger
import kotlinx.coroutines.launch

class SpringFesThemeActivity : BasicsActivity() {
    private lateinit var binding: ActivitySpringFesBinding

    /**
     * Built on first access in initView. Its callbacks are finish, category scroll, function
     * click, the presenter's show, and a wrapper that forwards `it.to` into onClickFun. The bound
     * reference presenter::show also forces the presenter to be created at this point.
     */
    private val adapter: SpringFesAdapter by lazy {
        SpringFesAdapter(
            this,
            ::finish,
            ::onClickClass,
            ::onClickFun,
            presenter::show,
            { onClickFun(it.to) },
        )
    }

    /**
     * The presenter receives the restore and purchase handlers so that its buttons can call back
     * into this activity.
     */
    private val presenter: SpringFesPresenter by lazyNone {
        SpringFesPresenter(
            this,
            this::onClickRestore,
            this::toPurchase,
        )
    }

    /**
     * AI clicks log a page event and return before any tool lookup. Other clicks are logged by
     * tool id: 31 logs "makeup_" plus param, 30 logs "effect_" plus param, and any other id,
     * including null, logs "edit_" plus func.
     */
    private fun trackClick(param: ClickParam) {
        if ("AiFunc" == param.func) {
            EventLogger.logEventPair("save_page", "theme_cny_AI_" + param.param)
            return
        }
        val type: Int? = EditHistory.getInstance().getToolId(param.func)
        if (type != null && type.toInt() == 31) {
            EventLogger.logResourceUseSimple("makeup_" + param.param)
        } else if (type != null && type.toInt() == 30) {
            EventLogger.logResourceUseSimple("effect_" + param.param)
        } else {
            EventLogger.logResourceUseSimple("edit_" + param.func)
        }
    }

    private fun initView() {
        val presenter: SpringFesPresenter = this.presenter
        // Attaches the presenter to the root view before the list is set up.
        presenter.attach(binding.getRoot())

        val layoutManager = StartLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // A negative start distance of 8dp is passed to the layout manager.
        layoutManager.setAppendStartDistance(ScreenUtil.dp(-8))
        binding.recyclerView.setLayoutManager(layoutManager)
        binding.recyclerView.setAdapter(adapter)
        lifecycleScope.launch {
            // Collects for as long as lifecycleScope is active, and each emitted list replaces the
            // adapter's items.
            ThemeManager.springFesItems().collect { list ->
                adapter.setItems(list)
            }
        }
        binding@ binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            public override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val manager = recyclerView.getLayoutManager() as LinearLayoutManager
                val firstVisible: Int = manager.findFirstVisibleItemPosition()
                val lastVisible: Int = (recyclerView.getLayoutManager() as LinearLayoutManager).findLastVisibleItemPosition()

                // Once scrolling stops, resume the holders that are on screen.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // children includes every attached view, including ones partly off screen, so
                    // the position check narrows the loop to the first to last visible range. A
                    // child whose adapter position is -1 fails the check whenever firstVisible is
                    // 0 or more.
                    for (view in recyclerView.children) {
                        val holder: RecyclerView.ViewHolder = recyclerView.getChildViewHolder(view)
                        val position: Int = recyclerView.getChildAdapterPosition(view)
                        if (holder is Resumable) {
                            val visible: Boolean = (firstVisible <= position && position <= lastVisible)
                            if (visible) {
                                holder.resume()
                            }
                        }
                    }
                }
            }
        })
    }

    private fun onClickClass(position: Int) {
        // Scrolls one row past the given index, so a class at position 2 scrolls to position 3.
        binding.recyclerView.smoothScrollToPosition(position + 1)
    }

    private fun openAiFunc(param: ClickParam) {
        // If the helper returns null for this param, nothing is opened.
        val function = ThemeFuncHelper.aiFuncsOf(param) ?: return
        AiFuncActivity.launchWithParams(this, function, "theme_cny_AI")
    }

    private fun onClickFun(param: ClickParam) {
        trackClick(param)
        if ("AiFunc" == param.func) {
            openAiFunc(param)
            return
        }
        EnterEditManager.getInstance().applyClick(param)
    }

    private fun onClickRestore() {
        // The presenter refreshes whenever the dialog is dismissed, whatever the outcome.
        RestorePurchaseDialog(this).apply { setOnDismissListener { presenter.refresh() } }.show()
    }

    /**
     * Only month, year and forever SKUs are logged, and the first check that matches wins. Any
     * other SKU logs nothing.
     */
    private fun trackVipPurchase(item: SkuItem) {
        if (item.isMonth()) {
            EventLogger.logEventPair("save_page", "theme_cny_VIP_月订阅解锁")
        } else if (item.isYear()) {
            EventLogger.logEventPair("save_page", "theme_cny_VIP_年订阅解锁")
        } else if (item.isForever()) {
            EventLogger.logEventPair("save_page", "theme_cny_VIP_买断解锁")
        }
    }

    private fun toPurchase(item: SkuItem) {
        PurchaseHelper.purchase(this, item.sku, object : PurchaseHelper.PurchaseCallback {
            override fun onSuccess() {
                // The purchase is recorded and logged before the finishing check, so it is kept
                // even if the activity is already gone.
                ProManager.markPurchased(item.sku)
                trackVipPurchase(item)
                if (isFinishing() || isDestroyed()) {
                    return
                }
                presenter.refresh()
                // The adapter is fully rebound so every row reflects the new purchase state.
                adapter.notifyDataSetChanged()
            }

            override fun onFailure() {
                if (isFinishing() || isDestroyed()) {
                    return
                }
                // The dialog's action calls toPurchase again with the same item, and each retry
                // starts a new purchase request.
                ActionDialog(this@SpringFesThemeActivity) {
                    toPurchase(item)
                }.show()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySpringFesBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.getRoot())
        // Registers EnterEditManager's observer so that it follows this activity's lifecycle while
        // it handles edit clicks.
        lifecycle.addObserver(EnterEditManager.getInstance().lifecycleObserver)
        EventLogger.logEventPair("save_page", "theme_cny_enter")
        initView()
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards permission results to EnterEditManager, which may have requested them while
        // applying a click.
        EnterEditManager.getInstance().onPermissionResult(requestCode, permissions, grantResults)
    }
}
