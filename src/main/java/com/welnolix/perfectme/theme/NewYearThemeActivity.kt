/*
 * Shows a New Year themed screen: a RecyclerView whose items come from a ThemeManager flow, plus a
 * purchase panel bound to the root view. Item clicks are logged and then sent either to
 * AiFuncActivity, when the func is "AiFunc", or to EnterEditManager. The panel's restore and
 * purchase callbacks lead to RestorePurchaseDialog or PurchaseHelper, and both paths end by
 * refreshing the panel. The adapter and panel are built lazily on first use, so onCreate must set
 * binding before initViews, which binds the panel and sets up the recycler.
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
import com.welnolix.perfectme.databinding.ActivityNewyearBinding
import com.welnolix.perfectme.util.ScreenUtil
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.isForever
import com.welnolix.perfectme.sku.bean.isMonth
import com.welnolix.perfectme.sku.bean.isYear
import com.welnolix.perfectme.theme.ui.newyear.NewYearAdapter
import com.welnolix.perfectme.theme.ui.newyear.NewYearPanel
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.welnolix.video.activity.BasicsActivity
import com.welnolix.video.view.StartLinearLayoutManager
import kotlinx.coroutines.launch
import analytics.events.EventLogger
import com.welnolix.perfectme.billing.PurchaseHelper
import com.welnolix.perfectme.data.EditHistory
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.dialog.RestorePurchaseDialog
import com.welnolix.perfectme.dialog.popup.ActionDialog

class NewYearThemeActivity : BasicsActivity() {

    private lateinit var binding: ActivityNewyearBinding

    /**
     * The callbacks capture the activity. A purchase click opens the lazily created panel, and a
     * feature click routes its "to" parameter through the same path as an item click.
     */
    private val adapterLazy = lazy {
        NewYearAdapter(
            context = this,
            onClickBack = { finish() },
            onClickClass = { onClickClass(it) },
            onClickItem = { onClickFun(it) },
            onClickPurchase = { getPanel().show() },
            onClickFeature = { onClickFun(it.to) }
        )
    }

    private val panelLazy = lazy {
        NewYearPanel(
            activity = this,
            restore = { onClickRestore() },
            purchase = { toPurchase(it) },
        )
    }

    private fun getAdapter() = adapterLazy.value
    private fun getPanel() = panelLazy.value

    private fun initRec() {
        val llm = StartLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        llm.setAppendStartDistance(ScreenUtil.dp(-8))
        binding.recycler.layoutManager = llm
        binding.recycler.adapter = getAdapter()

        // Runs in lifecycleScope, so collection stops when the activity is destroyed. Each
        // emission replaces the adapter's items.
        lifecycleScope.launch {
            ThemeManager.newYearItemsFlow().collect {
                getAdapter().setItems(it)
            }
        }

        binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Both positions are computed on every scroll-state change but used only at idle.
                // The cast relies on the manager set above being a LinearLayoutManager.
                val firstVisIndex =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val lastVisIndex =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //遍历当前可见item 让可职责复用的VH去复用
                    recyclerView.children.forEach { view ->
                        val vh = recyclerView.getChildViewHolder(view)
                        val adapterPosition = recyclerView.getChildAdapterPosition(view)
                        if (vh is Resumable) {
                            // Child views can extend past the visible range, so only holders whose
                            // adapter position falls inside first..last are resumed. For example,
                            // with visible range 2..5, a holder at position 6 is skipped.
                            if (firstVisIndex <= adapterPosition && adapterPosition <= lastVisIndex) {
                                vh.resume()
                            }
                        }
                    }
                }
            }
        })
    }

    private fun initViews() {
        // The panel is bound to the root before the recycler is set up.
        val panel = getPanel()
        panel.bind(binding.root)
        initRec()
    }

    private fun openAiFunc(params: ClickParam) {
        // If aiFuncsOf returns null, nothing is launched.
        ThemeFuncHelper.aiFuncsOf(params)?.also {
            AiFuncActivity.launchWithParams(this, it, "theme_newyear_AI")
        }
    }

    private fun onClickClass(pos: Int) {
        // Scrolls to the entry one past the clicked index. For example, pos 2 scrolls to adapter
        // position 3.
        binding.recycler.smoothScrollToPosition(pos + 1)
    }

    private fun onClickFun(param: ClickParam) {
        // Logging happens before routing, so a click is recorded even when openAiFunc finds no
        // function to open.
        reportClick(param)
        if ("AiFunc" == param.func) {
            openAiFunc(param)
        } else {
            EnterEditManager.getInstance().applyClick(param)
        }
    }

    private fun reportClick(param: ClickParam) {
        if ("AiFunc" == param.func) {
            EventLogger.logEventPair("save_page", "theme_newyear_AI_${param.param}")
            return
        }

        // The tool id picks the event prefix. A func mapped to 31 with param "x" logs "makeup_x",
        // 30 gives "effect_x", and any other id logs "edit_" plus the func.
        when (EditHistory.getInstance().getToolId(param.func)) {
            31 -> EventLogger.logResourceUseSimple("makeup_${param.param}")
            30 -> EventLogger.logResourceUseSimple("effect_${param.param}")
            else -> EventLogger.logResourceUseSimple("edit_${param.func}")
        }
    }

    private fun onClickRestore() {
        // The panel is refreshed on dismiss, whatever the restore outcome.
        RestorePurchaseDialog(this).apply { setOnDismissListener { getPanel().refresh() } }.show()
    }

    private fun toPurchase(sku: SkuItem) {
        PurchaseHelper.purchase(
            this,
            sku.sku,
            object : PurchaseHelper.PurchaseCallback {
                override fun onSuccess() {
                    // The purchase is marked and reported before the lifecycle check, so it is
                    // recorded even if the activity is already finishing.
                    ProManager.markPurchased(sku.sku)
                    reportVipPurchase(sku)
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    getPanel().refresh()
                    // The whole list is rebound so items reflect the new purchase state.
                    getAdapter().notifyDataSetChanged()
                }

                override fun onFailure() {
                    if (isFinishing || isDestroyed) {
                        return
                    }

                    // The dialog's action retries with the same sku, so each further failure can
                    // show another dialog.
                    ActionDialog(this@NewYearThemeActivity) {
                        toPurchase(sku)
                    }.show()
                }
            }
        )
    }

    private fun reportVipPurchase(sku: SkuItem) {
        // Checks run in the order month, year, forever, and the first match wins. A sku matching
        // none logs nothing.
        when {
            sku.isMonth() -> EventLogger.logEventPair("save_page", "theme_newyear_VIP_月订阅解锁")
            sku.isYear() -> EventLogger.logEventPair("save_page", "theme_newyear_VIP_年订阅解锁")
            sku.isForever() -> EventLogger.logEventPair("save_page", "theme_newyear_VIP_买断解锁")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewyearBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // The edit manager's observer is attached before any view can trigger a click.
        EnterEditManager.getInstance().apply {
            lifecycle.addObserver(lifecycleObserver)
        }
        initViews()
        EventLogger.logEventPair("save_page", "theme_newyear_enter")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards results so EnterEditManager can continue a click that was waiting on a
        // permission.
        EnterEditManager.getInstance().onPermissionResult(requestCode, permissions, grantResults)
    }
}
