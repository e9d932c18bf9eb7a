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
import com.welnolix.perfectme.ga.helper.GaEvent
import com.welnolix.perfectme.ga.helper.GaHelper
import com.welnolix.perfectme.ktutil.dp
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.isForever
import com.welnolix.perfectme.sku.bean.isMonth
import com.welnolix.perfectme.sku.bean.isYear
import com.welnolix.perfectme.theme.ui.newyear.NewYearAdapter
import com.welnolix.perfectme.theme.ui.newyear.NewYearPanel
import com.welnolix.perfectme.theme.ui.xmas.Resumable
import com.welnolix.perfectme.util.PermissionUtil
import com.welnolix.video.activity.BasicsActivity
import com.welnolix.video.view.StartLinearLayoutManager
import navigation.NavigationHelper
import func.FuncTypeManager
import kotlinx.coroutines.launch
import dialog.ConfirmDialog
import purchase.PurchaseHelper
import statistics.StatisticsManager
import stats.SkuStats

class NewYearThemeActivity : BasicsActivity(), PermissionUtil.Callback {

    private lateinit var binding: ActivityNewyearBinding

    private val adapterLazy = lazy {
        NewYearAdapter(
            context = this,
            close = { finish() },
            scrollTo = { onClickClass(it) },
            onClickFun = { onClickFun(it) },
            showPanel = { getPanel().show() },
            usePreset = { onClickFun(it.to) }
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
        val llm = StartLinearLayoutManager(this, orientation = RecyclerView.VERTICAL, reverseLayout = false)
        // A negative start distance moves the scroll target 8dp upward.
        llm.appendStartDistance = dp(-8)
        binding.recycler.layoutManager = llm
        binding.recycler.adapter = getAdapter()

        // The flow is collected in the activity's lifecycle scope, so collection stops when the
        // activity is destroyed, and every new emission replaces the adapter's items.
        lifecycleScope.launch {
            XmasRepository.instance.itemsFlow().collect {
                getAdapter().submitItems(it)
            }
        }

        binding.recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val firstVisIndex =
                    (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
                val lastVisIndex =
                    (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // Resuming only when the list goes idle keeps resumable rows from restarting their
                // work for every frame of a fling or drag.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //遍历当前可见item 让可职责复用的VH去复用
                    recyclerView.children.forEach { view ->
                        val vh = recyclerView.getChildViewHolder(view)
                        val adapterPosition = recyclerView.getChildAdapterPosition(view)
                        if (vh is Resumable) {
                            // The children of a RecyclerView can include rows laid out just off
                            // screen, so only rows inside the first-to-last visible range are
                            // resumed.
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
        val panel = getPanel()
        // The panel is bound to the root view before the list is set up, because adapter callbacks
        // can show it.
        panel.bind(binding.root)
        initRec()
    }

    private fun openAiFunc(params: ClickParam) {
        // When no AI params can be built from the click, nothing opens and the click has no effect
        // beyond the report already sent.
        AiFuncParams.build(params)?.also {
            AiFuncActivity.start(
                context = this, params = it,
                from = "theme_newyear_AI",
            )
        }
    }

    private fun onClickClass(pos: Int) {
        // Row 0 of the list comes before the class rows, so a class index maps to adapter position
        // index + 1; for example, class 2 scrolls to row 3.
        binding.recycler.smoothScrollToPosition(pos + 1)
    }

    private fun onClickFun(param: ClickParam) {
        reportClick(param)
        if ("AiFunc" == param.func) {
            openAiFunc(param)
        } else {
            EnterEditManager.getIns().enterEdit(param)
        }
    }

    private fun reportClick(param: ClickParam) {
        // AI functions are tracked on the save page only and return early, so they never reach the
        // type lookup below.
        if ("AiFunc" == param.func) {
            StatisticsManager.track("save_page", "theme_newyear_AI_${param.param}")
            return
        }

        // Types 31 and 30 are reported under the makeup and effect events with the param, and
        // every other type is reported as an edit keyed by the function name.
        when (FuncTypeManager.get().getType(param.func)) {
            31 -> GaHelper.report(GaEvent("makeup_${param.param}"))
            30 -> GaHelper.report(GaEvent("effect_${param.param}"))
            else -> GaHelper.report(GaEvent("edit_${param.func}"))
        }
    }

    private fun onClickRestore() {
        NavigationHelper.restore(
            activity = this,
            listener = { getPanel().refresh() }
        )
    }

    private fun toPurchase(sku: SkuItem) {
        PurchaseHelper.startPurchase(
            context = this,
            skuItem = sku,
            listener = object : PurchaseHelper.Listener {
                override fun onSuccess() {
                    SkuStats.instance.record(sku.sku)
                    reportVipPurchase(sku)
                    // Stats are recorded before this check, so a purchase that completes after the
                    // activity has closed still gets counted; only the UI updates are skipped.
                    if (isFinishing || isDestroyed) {
                        return
                    }
                    getPanel().refresh()
                    // Paid state can change how every row looks, so the whole list is redrawn
                    // rather than only the changed items.
                    getAdapter().notifyDataSetChanged()
                }

                // Any result that reaches here, whatever the success flag, shows a dialog whose
                // confirm action starts the same purchase again.
                override fun onResult(success: Boolean) {
                    if (isFinishing || isDestroyed) {
                        return
                    }

                    ConfirmDialog(this@NewYearThemeActivity) {
                        toPurchase(sku)
                    }.show()
                }
            }
        )
    }

    private fun reportVipPurchase(sku: SkuItem) {
        when {
            sku.isMonth() -> StatisticsManager.track("save_page", "theme_newyear_VIP_月订阅解锁")
            sku.isYear() -> StatisticsManager.track("save_page", "theme_newyear_VIP_年订阅解锁")
            sku.isForever() -> StatisticsManager.track("save_page", "theme_newyear_VIP_买断解锁")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewyearBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        // The edit manager observes this activity's lifecycle, and it also gets the permission
        // results forwarded below, which it needs for the edit flows it starts.
        EnterEditManager.getIns().apply {
            lifecycle.addObserver(lifecycleObserver)
        }
        initViews()
        StatisticsManager.track("save_page", "theme_newyear_enter")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EnterEditManager.getIns().onPermissionsResult(requestCode, permissions, grantResults)
    }
}
