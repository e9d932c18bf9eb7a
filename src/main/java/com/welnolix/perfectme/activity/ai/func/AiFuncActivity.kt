/*
 * Hosts a tabbed screen of AI features: a horizontal tab list above a ViewPager2 of feature
 * fragments, both driven by AiFuncActivityVM. The view model pushes UiState (tab set, task count)
 * and UiEvent (tab change, login, loading, exit, reload, verify) through LiveData, and this
 * activity renders them. Tab taps, page swipes and back presses are sent to the view model rather
 * than changing views directly. Page-specific work goes to whichever fragment the pager currently
 * shows, cast to AiToonFuncCallback. The companion builds the launch intent with an
 * "initFuncParam" string array, which the view model reads in initWithIntent or updateParams.
 */
package com.welnolix.perfectme.activity.ai.func

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.ai.state.UiEvent
import app.ai.state.UiState
import app.util6.RecyclerViewUtils
import analytics.events.EventLogger
import activity.guard.ActivityGuard
import activity.guard.AdListener
import com.welnolix.perfectme.activity.ai.aiprofile.AiRecentTaskActivity
import com.welnolix.perfectme.adapter.ai.AiFuncFragmentAdapter
import com.welnolix.perfectme.adapter.ai.AiFuncTabAdapter
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.ai.aifunc.PurchaseTracker
import com.welnolix.perfectme.ai.aifunc.vm.AiFuncActivityVM
import com.welnolix.perfectme.ai.aiprofile.AiProfileLogger
import com.welnolix.perfectme.ai.body.AiBodyStats
import com.welnolix.perfectme.ai.selfie.AiSelfieTracker
import com.welnolix.perfectme.ai.toon.AiToonTracker
import com.welnolix.perfectme.bean.ai.func.AiFuncTab
import com.welnolix.perfectme.databinding.ActivityAiFuncBinding
import com.welnolix.perfectme.dialog.AiLoginTipDialog
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.dialog.aicard.AiCardProvider
import com.welnolix.perfectme.helper.AiStateChecker
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.video.view.CenterLinearLayoutManager
import com.welnolix.video.activity.BasicsAdActivity

class AiFuncActivity : BasicsAdActivity(), AiCardProvider {
    private val viewModel: AiFuncActivityVM by viewModels()
    private lateinit var binding: ActivityAiFuncBinding
    private lateinit var fragmentAdapter: AiFuncFragmentAdapter
    private lateinit var tabAdapter: AiFuncTabAdapter
    private var loadingDialog: LoadingDialog? = null

    /**
     * Swipes report only the new index; selectTab later calls setCurrentItem only when the pager
     * is not already at the selected position, so a swipe is not re-applied to the pager.
     */
    private val pageChangeListener = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            viewModel.selectTabAt(position)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiFuncBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        observeViewModel()
        bindClickListeners()
        initTabs()
        checkLogin()
        registerBackCallback()
        // Runs last so the observers and the tab adapter already exist when the view model acts on
        // the intent's parameters.
        viewModel.initWithIntent(intent)
    }

    private fun bindClickListeners() {
        // Tapping this icon goes through viewModel.onBack, the same path as the system back press
        // registered below.
        binding.backgroundIcon.setOnClickListener { onCloseClick(it) }
        binding.funcTitle.setOnClickListener { onBuyClick(it) }
        binding.funcTopCard.gaListener = { reportFragmentEvent() }
    }

    private fun onCloseClick(view: View) {
        viewModel.onBack()
    }

    private fun onBuyClick(view: View) {
        viewModel.emitCloseEvent()
    }

    private fun checkLogin() {
        AiStateChecker.setSignInCallback(this) {
            onLoginSuccess(it)
        }
    }

    /**
     * The page shown when sign-in succeeds must implement AiToonFuncCallback, because the cast
     * throws otherwise.
     */
    private fun onLoginSuccess(profile: String?) {
        viewModel.logProfileGoogleSuccess()
        val fragment = getCurrentFragment()
        (fragment as AiToonFuncCallback).refreshToons(profile)
    }

    /**
     * fragmentAdapter is assigned only when a PageState arrives, so calling this before the first
     * PageState throws.
     */
    private fun getCurrentFragment(): Fragment? {
        return fragmentAdapter.getFragment(binding.funcPager.currentItem)
    }

    /**
     * Invoked from the top card's gaListener; only body and toon pages log a purchase event, and
     * other pages log nothing.
     */
    private fun reportFragmentEvent() {
        val fragment = getCurrentFragment()
        if (fragment is AiBodyFuncFragment) {
            AiBodyStats.onFeaturePagePurchase()
        } else if (fragment is AiToonFuncFragment) {
            AiToonTracker.trackFeaturePagePurchase()
        }
    }

    private fun observeViewModel() {
        viewModel.stateLiveData.observe(this) { state -> handleStateChange(state) }
        viewModel.eventLiveData.observe(this) { event: UiEvent -> handleEvent(event) }
        viewModel.observerModelChanges(this)
    }

    private fun handleStateChange(state: UiState) {
        when (state) {
            is UiState.PageState -> {
                // Each PageState builds a new pager adapter, so the pages are recreated from the
                // new tab list.
                fragmentAdapter = AiFuncFragmentAdapter(this, state.tabs)
                binding.funcPager.adapter = fragmentAdapter
                tabAdapter.setItems(state.tabs)
                // An empty or single-tab list hides the tab strip; nothing here makes it visible
                // again.
                if (state.tabs.size <= 1) {
                    binding.funcList.visibility = View.GONE
                }
                // 只有一个功能且为ai_profile时，隐藏顶部购买卡片
                binding.funcTopCard.visibility = if (state.tabs.size <= 1 && state.tabs.find { it.func == "ai_profile" } != null) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
            is UiState.TaskCountState -> {
                // A count of 0 hides the subtitle, but its text is still set to "0".
                binding.funcSubtitle.visibility = if (state.taskCount == 0) View.GONE else View.VISIBLE
                binding.funcSubtitle.text = "${state.taskCount}"
            }
        }
    }

    private fun handleEvent(event: UiEvent) {
        when (event) {
            is UiEvent.ExitEvent -> {
                // Opens recent tasks for the func of the tab that is currently selected.
                EventLogger.logEventPair("save_page", "AI_历史任务_点击")
                AiRecentTaskActivity.start(this, tabAdapter.getSelected().func)
            }
            is UiEvent.ReloadEvent -> finish()
            is UiEvent.ParamsEvent -> handleInitFunc(event.param)
            is UiEvent.ChangeTabEvent -> selectTab(event.curTab, event.smooth)
            is UiEvent.LoginEvent -> showLoginDialog(event.tag)
            is UiEvent.ShowLoadingEvent -> setLoading(event.show)
            is UiEvent.VerifyEvent -> showPromo { onActionConfirmed(event, it) }
        }
    }

    private fun initTabs() {
        tabAdapter = AiFuncTabAdapter().apply { setItems(ArrayList()) }
        // The tap does not change the selection here; the view model decides it and answers with a
        // ChangeTabEvent. item is asserted non-null.
        tabAdapter.setOnItemClickListener { pos, item, isDoTask ->
            viewModel.selectTabSmooth(item!!)
            false
        }
        binding.funcList.adapter = tabAdapter
        binding.funcList.layoutManager = CenterLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        binding.funcList.addItemDecoration(
            HorizontalDecoration(10f.toRoundedInt(), 20f.toRoundedInt(), 10f.toRoundedInt())
        )
        binding.funcPager.registerOnPageChangeCallback(pageChangeListener)
    }

    /**
     * Scrolling to centre and the page-enter report run only when the selection actually changes,
     * so a repeated event for the same tab logs nothing. The pager is then moved to the adapter's
     * position without animation.
     */
    private fun selectTab(curTab: AiFuncTab, smooth: Boolean) {
        val preItem = tabAdapter.getSelected()
        tabAdapter.setSelectedItem(curTab)
        if (preItem != tabAdapter.getSelected()) {
            RecyclerViewUtils.scrollToCenter(binding.funcList, tabAdapter.getSelectedPosition())
            reportTabShown()
        }
        if (binding.funcPager.currentItem != tabAdapter.getSelectedPosition()) {
            binding.funcPager.setCurrentItem(tabAdapter.getSelectedPosition(), false)
        }
    }

    /**
     * Example: ["ai_toon", "s1"] selects the ai_toon tab and then passes "s1" to that page's
     * scrollToStyle. An unknown first value returns without changing anything.
     */
    private fun handleInitFunc(param: Array<out String>) {
        if (param.isEmpty()) return
        // 第一个参数是用于跳转的功能
        val tab = tabAdapter.beans.firstOrNull { it.func == param[0] } ?: return
        selectTab(tab, false)
        // selectTab runs first, so the fragment that receives the second parameter is the one for
        // the chosen tab.
        if (param.size >= 2) {
            // 第二个参数交给当前页面处理
            val fragment = getCurrentFragment()
            (fragment as AiToonFuncCallback).scrollToStyle(param[1])
        }
    }

    /**
     * Resets the view model first, then hands the VerifyEvent's tag to the current page.
     */
    private fun onActionConfirmed(event: UiEvent, promo: Boolean) {
        viewModel.reset()
        val fragment = getCurrentFragment()
        (fragment as AiToonFuncCallback).onTagReset((event as UiEvent.VerifyEvent).tag)
    }

    private fun showLoginDialog(tag: String?) {
        val fragment = getCurrentFragment()
        // The current page decides the type number given to AiLoginTipDialog, and any page not
        // listed gets 1.
        val type = when (fragment) {
            is AiBodyFuncFragment -> 4
            is AiClothesFuncFragment -> 5
            is AiHairFuncFragment -> 6
            is AiToonFuncFragment -> 3
            else -> 1
        }
        // Login is requested only when the user confirms, and it carries the same tag that came
        // with the LoginEvent.
        val dialog = AiLoginTipDialog(this, type) { _, confirm ->
            if (confirm) {
                launchLogin(tag)
            }
        }
        dialog.show()
    }

    private fun launchLogin(tag: String?) {
        AiStateChecker.requestCredential(this, tag)
    }

    /**
     * Funcs not listed, such as "ai_hair", log no enter event.
     */
    private fun reportTabShown() {
        when (tabAdapter.getSelected().func) {
            "ai_toon" -> AiToonTracker.trackFeaturePageEnter()
            "ai_selfie" -> AiSelfieTracker.trackEvent("进入功能页")
            "ai_body" -> AiBodyStats.onFeaturePageEnter()
            "ai_profile" -> AiProfileLogger.logEnterPage()
        }
    }

    /**
     * Reports the func key of the visible page to AiCardProvider users, or null when no page is
     * known.
     */
    override fun getPrompt(): String? {
        val fragment = getCurrentFragment()
        return when (fragment) {
            is AiToonFuncFragment -> "ai_toon"
            is AiBodyFuncFragment -> "ai_body"
            is AiHairFuncFragment -> "ai_hair"
            is AiClothesFuncFragment -> "ai_clothes"
            is AiSelfieFragment -> "ai_selfie"
            else -> null
        }
    }

    /**
     * The ad callbacks show or hide funcLayout, depending on whether an ad loaded.
     */
    override fun onAdmobLoadSuc() {
        binding.funcLayout.visibility = View.VISIBLE
    }

    override fun onAdmobNoLoad() {
        binding.funcLayout.visibility = View.GONE
    }

    private fun showPromo(callback: (Boolean) -> Unit) {
        // Uses delay = false so the loading dialog appears at once, not through showLoading.
        setLoading(true, false)
        ActivityGuard.request(this, object : AdListener {
        })
    }

    /**
     * 用于处理返回事件。
     */
    private fun registerBackCallback() {
        // The callback is always enabled, so back never finishes the activity directly;
        // viewModel.onBack decides what happens.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                viewModel.onBack()
            }
        })
    }

    /**
     * The dialog is created on first show. Hiding dismisses it and drops the instance, so the next
     * show creates a fresh one. With delay true it uses showLoading; otherwise it uses show.
     */
    private fun setLoading(show: Boolean, delay: Boolean = true) {
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(this, false)
            }
            if (delay) {
                loadingDialog?.showLoading()
            } else {
                loadingDialog?.show()
            }
        } else {
            loadingDialog?.dismiss()
            loadingDialog = null
        }
    }

    /**
     * With SINGLE_TOP and CLEAR_TOP, an existing instance receives a relaunch here, and its new
     * parameters go to the view model.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        viewModel.updateParams(intent)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results are forwarded to EnterEditManager, which this activity binds to in
        // onResume.
        EnterEditManager.getInstance().onPermissionResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        // Binding on every resume keeps the manager pointed at this activity after returning from
        // another screen. The dot count is refreshed at the same time.
        EnterEditManager.getInstance().bindActivity(this)
        viewModel.updateDotCount()
    }

    companion object Launcher {
        /**
         * A null preFunc becomes an empty array, which handleInitFunc ignores. Any other value
         * becomes a one-element array naming the func to open.
         */
        fun launch(activity: Activity, preFunc: String? = null) {
            if (preFunc == null) {
                launchWithParams(activity, emptyArray())
            } else {
                launchWithParams(activity, arrayOf(preFunc))
            }
        }

        fun launchWithParams(activity: Activity, initFuncParam: Array<String>, enterPage: String? = null) {
            val intent = Intent(activity, AiFuncActivity::class.java)
            intent.putExtra("initFuncParam", initFuncParam)
            // Activities above an existing instance are cleared and that instance is reused
            // through onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
            // enterPage is recorded after the start call, and is passed on even when it is null.
            PurchaseTracker.updateSavedPage(enterPage)
        }
    }
}
