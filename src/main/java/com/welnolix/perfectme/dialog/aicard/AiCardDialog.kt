/*
 * Shows a purchase dialog for AI feature credits. It pairs an auto-advancing, endlessly scrolling
 * video carousel of the available AI features with a horizontal list of purchase options. The
 * carousel, its text tabs and the video player stay in sync through the shared cardItems list and
 * the pager's current page. Picking an option goes through the selectedSku delegate, which also
 * scrolls and highlights the list. Buying routes card packs through AiProCardManager and
 * subscriptions through BillingManager; either success shows a result dialog that dismisses this
 * one and logs analytics events prefixed with the title.
 */
package com.welnolix.perfectme.dialog.aicard

import analytics.events.EventLogger
import androidx.activity.ComponentActivity
import androidx.core.view.get
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.billing.BillingManager
import app.billing.PurchaseWrapper
import app.dialog2.LinkDialog
import app.preload.PagedVideoPlayer
import app.preload.ViewSupplier
import app.storage2.DirectoryManager
import app.util2.ConfigHelper
import app.util6.DebugViewHelper
import app.util6.RecyclerViewUtils
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.AgreementActivity
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDivideLineDecoration
import com.welnolix.perfectme.ai.aifunc.PurchaseTracker
import com.welnolix.perfectme.ai.body.AiBodyStyleConfig
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.ai.selfie.AiSelfieRepository
import com.welnolix.perfectme.ai.toon.AiToonRepository
import com.welnolix.perfectme.data.ProManager
import com.welnolix.perfectme.databinding.DialogAiCardBinding
import com.welnolix.perfectme.dialog.ScreenCompatDialog
import com.welnolix.perfectme.helper.RestorePurchaseHelper
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.sku.SkuManager
import com.welnolix.perfectme.sku.bean.SkuItem
import com.welnolix.perfectme.sku.bean.isAiCard
import com.welnolix.perfectme.sku.bean.isForever
import com.welnolix.perfectme.sku.bean.isMonth
import com.welnolix.perfectme.sku.bean.isYear
import androidx.core.view.isVisible
import com.welnolix.video.view.CenterLinearLayoutManager
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.launch
import app.util7.ClickThrottle

/**
 * Instances are created only through the Launcher companion; type picks the analytics label and
 * which card the carousel opens on.
 */
class AiCardDialog private constructor(
    activity: ComponentActivity,
    private val type: String?,
) : ScreenCompatDialog(activity, true) {
    val activity: ComponentActivity = activity

    private lateinit var binding: DialogAiCardBinding

    /**
     * A known type maps to a fixed label; any other type, including null, gives an empty string,
     * so event names then start with the bare suffix.
     */
    private val title: String
        get() = when (type) {
            "ai_toon" -> "ai漫画"
            "ai_selfie" -> "AI艺术摄影"
            "ai_body" -> "ai增肌"
            "ai_hair" -> "AI换发型"
            "ai_clothes" -> "AI换衣服"
            else -> ""
        }

    init {
        // Runs before the properties declared below it are initialized, which works because title
        // reads only the constructor property type.
        EventLogger.logEventPair("save_page", title + "_次卡购买页")
    }

    /**
     * For a non-pro user this holds month, year and forever subscriptions followed by the 10- and
     * 40-card packs; a pro user gets only the two packs. The list is therefore never empty, so
     * skuItems[0] below is a valid starting value.
     */
    private var skuItems = loadSkuList()
    /**
     * The initial value does not trigger afterChange; later assignments do, and these touch
     * binding, so they must happen after createContentView.
     */
    private var selectedSku by SelectedSkuDelegate(skuItems[0], this)

    /**
     * Holds only the features currently available, in the order toon, body, selfie. Each id
     * matches a type string, so "ai_hair" and "ai_clothes" never match a card.
     */
    private val cardItems = arrayListOf<AiCardBannerItem>().apply {
        // ai manhua
        if (AiToonRepository.hasAccess()) {
            if (AiToonRepository.hasAccess()) {
                add(AiCardBannerItem("ai_toon", R.string.ai_toon, R.drawable.tab_ai_toon, "ai_01_banner.mp4"))
            }
        }
        // ai body
        if (AiBodyStyleConfig.isAvailable()) {
            if (AiBodyStyleConfig.isAvailable()) {
                add(AiCardBannerItem("ai_body", R.string.ai_body, R.drawable.tab_ai_body, "ai_03_banner.mp4"))
            }
        }
        // ai selfie
        if (AiSelfieRepository.isAiSelfieAvailable()) {
            if (AiSelfieRepository.isAiSelfieAvailable()) {
                add(AiCardBannerItem("ai_selfie", R.string.ai_selfie, R.drawable.tab_ai_selfie, "ai_05_banner.mp4"))
            }
        }
    }

    private val imageAdapter = AiCardImageAdapter(activity)

    private val itemAdapter = AiCardItemAdapter(activity, ::onSkuPicked)

    private val textAdapter = AiCardTextAdapter(activity) { scrollToCard(it) }

    /**
     * Positions passed to this source are pager adapter positions on the endless pager, so each
     * lookup first maps them to a cardItems index through getRealPosition.
     */
    private val videoManager = PagedVideoPlayer(
        activity,
        object : PagedVideoPlayer.PageSource {
            override fun getRemoteUrl(key: String?, position: Int): String? {
                val item = cardItems[imageAdapter.getRealPosition(position)]
                return ConfigHelper.resolveText("video/ai_card/" + item.res)
            }

            override fun getPageCount(key: String?): Int {
                return imageAdapter.itemCount
            }

            override fun onPageCompleted(key: String?, position: Int) {
                // Moves the pager one page forward when a video finishes, which makes the carousel
                // auto-advance.
                binding.imgRec.setCurrentItem(binding.imgRec.currentItem + 1)
            }

            override fun getLocalPath(key: String?, position: Int): String? {
                val item = cardItems[imageAdapter.getRealPosition(position)]
                return DirectoryManager.getChildFile("tmp/video/" + item.res).absolutePath
            }

            // Returns a view only when the page's holder is currently laid out and implements
            // ViewSupplier; otherwise null.
            override fun getPageView(key: String?, position: Int): ViewSupplier? {
                val pagerView = pagerRecycler()
                val viewHolder = pagerView?.findViewHolderForAdapterPosition(position)
                if (viewHolder is ViewSupplier) {
                    return viewHolder
                }
                return null
            }

            // ViewPager2 hosts its pages in an internal RecyclerView as its first child.
            fun pagerRecycler(): RecyclerView? {
                val pagerRecycler = binding.imgRec[0]
                return if (pagerRecycler is RecyclerView) pagerRecycler else null
            }
        })

    /**
     * Builds a new list on each call, so refreshSkuList picks up a changed pro status.
     */
    private fun loadSkuList(): List<SkuItem> {
        val skus = ArrayList<SkuItem>()
        if (!ProManager.isPro()) {
            val group = SkuManager.getCurrentVipGroup()
            skus.add(group.monthSku)
            skus.add(group.yearSku)
            skus.add(group.foreverSku)
        }
        skus.add(SkuManager.getSkuItem("com.welnolix.perfectme.10aicards"))
        skus.add(SkuManager.getSkuItem("com.welnolix.perfectme.40aicards"))
        return skus
    }

    private fun setupViews() {
        itemAdapter.items = skuItems
        binding.recyclerView.adapter = itemAdapter
        // The extra decoration below is added only for non-pro users. Index 3 is where the card
        // packs start in the non-pro list, right after the three subscriptions.
        binding.recyclerView.layoutManager = CenterLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerView.addItemDecoration(
            HorizontalDecoration(
                10.toRoundedInt(),
                20.toRoundedInt(),
                20.toRoundedInt()
            )
        )
        if (!ProManager.isPro()) {
            binding.recyclerView.addItemDecoration(HorizontalDivideLineDecoration(listOf(3)).also {
                it.setLineInset(10.toRoundedInt())
                it.setLineHeight(76.toRoundedInt())
                it.setColor2(0xFFFFCCD9.toInt())
                it.setVerticalOffset(11.toRoundedInt())
            })

            // For non-pro users the selection moves from the month plan at index 0 to the yearly
            // plan. Through the delegate, this also scrolls to and highlights that item.
            skuItems.firstOrNull { it.isYear() }
                ?.let { selectedSku = it }
        }

        binding.imgRec.adapter = imageAdapter
        binding.imgRec.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // Playback starts only after a page has been selected at least once.
            private var pageSelected = false

            // Called on every scroll state change, so playback restarts after each swipe or
            // programmatic move, but only once a page has been selected.
            override fun onPageScrollStateChanged(state: Int) {
                if (pageSelected) {
                    playCurrentVideo()
                }
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps the text tab row in step with the card shown in the pager.
                textAdapter.selectIndex = imageAdapter.getRealPosition(position)
                pageSelected = true
            }
        })

        val params = binding.imgRec.layoutParams
        val pagerWidth = DebugViewHelper.getScreenWidth() - 40.toRoundedInt()
        // Sets the carousel's aspect ratio. For example, pagerWidth 1040 gives 1040 * 540 / 1122 ≈
        // 500. The block posted in createContentView runs later and sets this height again with
        // the same ratio (374:180 is 1122:540 divided by 3).
        val pagerHeight = (pagerWidth * 540f / 1122).toInt()
        params.height = pagerHeight
        binding.imgRec.layoutParams = params

        binding.labelText.setOnClickListener { onLoginClick(it) }

        RecyclerViewUtils.setRoundedOutline(binding.imgRecContainer, 12.toRoundedInt())
        binding.listView.adapter = textAdapter
        binding.listView.layoutManager = CenterLinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        // With no available features, the whole carousel is hidden. onStart then returns early, so
        // no video is ever requested.
        if (cardItems.isNotEmpty()) {
            imageAdapter.items = cardItems
            textAdapter.items = cardItems
        } else {
            binding.imgRecContainer.visibility = View.GONE
        }
    }

    private fun onLoginClick(v: View) {
        RestorePurchaseHelper.restorePurchase(activity, AiCardCallbackAdapter(this))
    }

    /**
     * 重新加载商品列表
     */
    fun onSkuListChanged() {
        refreshSkuList()
    }

    private fun refreshSkuList() {
        // Replaces the list the delegate reads, so indexOf in afterChange sees the new entries.
        // The current selectedSku itself is left unchanged.
        skuItems = loadSkuList()
        itemAdapter.items = skuItems
    }

    /**
     * The first tap on an option selects it; a second tap on the already selected option starts
     * its purchase.
     */
    private fun onSkuPicked(item: SkuItem) {
        if (selectedSku == item) {
            purchaseSelectedSku()
        } else {
            selectedSku = item
        }
    }

    private fun scrollToCard(itemIndex: Int) {
        textAdapter.selectIndex = itemIndex
        binding.listView.smoothScrollToPosition(itemIndex)
        // findClosestAdapterPosition picks the page nearest the current one that shows itemIndex,
        // so the endless pager animates a short distance instead of jumping far.
        val pageIndex = imageAdapter.findClosestAdapterPosition(binding.imgRec.currentItem, itemIndex)
        binding.imgRec.setCurrentItem(pageIndex)
    }

    override fun createContentView(): View {
        binding = DialogAiCardBinding.inflate(LayoutInflater.from(activity), contentContainer, false)
        // Posted so it runs after this method returns and the views are attached, overriding the
        // sizes set synchronously in setupViews.
        binding.header.post {
            val paramsHeader = binding.header.layoutParams
            paramsHeader.height = ((DebugViewHelper.getScreenHeight() - 80.toRoundedInt()))
            binding.header.layoutParams = paramsHeader

            val paramsPager = binding.imgRec.layoutParams
            val pagerWidth = DebugViewHelper.getScreenWidth() - 40.toRoundedInt()
            val pagerHeight = (pagerWidth / 374f * 180).toInt()
            paramsPager.height = pagerHeight
            binding.imgRec.layoutParams = paramsPager
        }
        binding.root.setOnClickListener { onRootClick(it) }
        // Gives the header its own click handler so taps inside it are consumed and do not fall
        // through to the root, whose click closes the dialog.
        binding.header.setOnClickListener { ignoreClick(it) }
        binding.coverImage.setOnClickListener { onCloseClick(it) }
        binding.captionText.setOnClickListener { onPurchaseButtonClick(it) }

        val textView = binding.noteText
        val agreement = SpannableStringBuilder().apply {
            val underline = UnderlineSpan()
            // The builder is still empty, so index is 0 and the underline spans the whole text
            // from the layout.
            var index = length
            append(textView.text)
            setSpan(underline, index, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        binding.noteText.text = SpannedString(agreement)
        binding.noteText.setOnClickListener { onAgreementClick(textView, it) }

        val textViewLink = binding.descriptionText
        val linkTitle = SpannableStringBuilder().apply {
            val underline = UnderlineSpan()
            var index = length
            append(textViewLink.text)
            setSpan(underline, index, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        binding.descriptionText.text = SpannedString(linkTitle)
        binding.descriptionText.setOnClickListener { onPrivacyClick(textViewLink, it) }

        // The gray span covers the base sentence. The pink span runs from subscriptionIndex to the
        // end, covering both VIP pieces, while only the last piece is clickable and opens the VIP
        // prompt.
        val aiCardTitle = SpannableStringBuilder().apply {
            val grayColorSpan = ForegroundColorSpan(0xFF443F42.toInt())
            var index = length
            append(activity.getString(R.string.ai_card_dialog_content))
            setSpan(grayColorSpan, index, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            val subscriptionSpan = ForegroundColorSpan(0xFFFF5571.toInt())
            val subscriptionIndex = length
            append(activity.getString(R.string.ai_card_dialog_content_vip))

            val onClickSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    showVipDialog()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = 0xFFFF5571.toInt()
                    ds.isUnderlineText = true
                }
            }
            index = length
            append(activity.getString(R.string.ai_card_dialog_content_vip_1))
            setSpan(onClickSpan, index, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)

            setSpan(subscriptionSpan, subscriptionIndex, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        binding.titleText.text = SpannedString(aiCardTitle)
        // Without LinkMovementMethod, the ClickableSpan in titleText would never receive taps.
        binding.titleText.movementMethod = LinkMovementMethod.getInstance()

        // The price text is shown only for pro users.
        if (!ProManager.isPro()) {
            binding.priceText.isVisible = false
        }

        // Must run after binding is assigned, because setupViews and the selectedSku delegate both
        // use it.
        setupViews()

        PurchaseTracker.trackPurchase(title)
        return binding.root
    }

    private fun onCloseClick(v: View) {
        dismiss()
    }

    private fun onPurchaseButtonClick(view: View) {
        purchaseSelectedSku()
    }

    /**
     * Card packs go through AiProCardManager; every other SKU, such as the subscriptions, goes
     * through the billing flow with retry.
     */
    private fun purchaseSelectedSku() {
        if (selectedSku.isAiCard()) {
            purchaseAiCardSku(selectedSku)
        } else {
            startPurchase(selectedSku)
        }
    }

    private fun purchaseAiCardSku(item: SkuItem) {
        // Runs in the activity's lifecycle scope, so the coroutine is tied to the activity rather
        // than to this dialog. A false result shows nothing.
        activity.lifecycleScope.launch {
            val result = AiProCardManager.purchaseSku(activity, item)
            // Only the exact 40-card SKU counts as 40; every other card SKU is logged as 10.
            val number = if (item.sku == "com.welnolix.perfectme.40aicards") 40 else 10
            if (result) {
                EventLogger.logEventPair("save_page", title + "_次卡购买页_${number}次卡购买成功")
                EventLogger.logEventPair("save_page", title + "_次卡购买页_内购解锁")
                PurchaseTracker.trackPurchaseSuccess(title)
                PurchaseResultDialog(activity, number, false) {
                    dismiss()
                }.show()
            }
        }
    }

    private fun scrollToInitialCard() {
        // Card ids are distinct, so at most one iteration moves the pager, without animation. With
        // a null, empty or unmatched type, the pager stays on the page set in onStart.
        if (!type.isNullOrEmpty()) {
            var i = 0
            val n = cardItems.size
            while (i < n) {
                if (type == cardItems[i].id) {
                    val pageIndex = imageAdapter.findClosestAdapterPosition(binding.imgRec.currentItem, i)
                    binding.imgRec.setCurrentItem(pageIndex, false)
                }
                i++
            }
        }
        // Posted so the holder for the new page is laid out before getPageView looks it up.
        binding.imgRec.post { playCurrentVideo() }
    }

    private fun showVipDialog() {
        // Repeated fast taps on the VIP link are dropped by the shared click throttle.
        if (!ClickThrottle.isClickAllowed()) {
            return
        }
        VipPromptDialog(activity) { }.show()
    }

    private class SelectedSkuDelegate(
        value: SkuItem,
        private val dialog: AiCardDialog,
    ) : ObservableProperty<SkuItem>(value) {
        /**
         * Returning false for an equal value skips afterChange, so reselecting the current item
         * does not scroll or re-highlight it.
         */
        override fun beforeChange(property: KProperty<*>, oldValue: SkuItem, newValue: SkuItem): Boolean {
            return newValue != oldValue
        }

        override fun afterChange(property: KProperty<*>, oldValue: SkuItem, newValue: SkuItem) {
            // A SKU no longer in skuItems gives -1, which is clamped to highlight position 0.
            val position = dialog.skuItems.indexOf(newValue).coerceAtLeast(0)
            dialog.binding.recyclerView.smoothScrollToPosition(position)
            dialog.itemAdapter.selectIndex = position
        }
    }

    private fun playCurrentVideo() {
        videoManager.tryPlayFrom(binding.imgRec.currentItem)
    }

    private fun startPurchase(b: SkuItem) {
        // onResult is left empty; the outcome is handled in onFailure and onPurchased.
        BillingManager.purchaseSku(activity, b, object : BillingManager.PurchaseListener {
            override fun onResult(succeed: Boolean) {
            }

            override fun onFailure() {
                // The link dialog's action retries the same SKU from the start.
                LinkDialog(activity) { startPurchase(b) }.show()
            }

            override fun onPurchased(purchaseWrapper: PurchaseWrapper) {
                // Card balances are refreshed before the result dialog, which receives 0 cards and
                // true, unlike the card-pack path.
                AiProCardManager.refreshCards()
                val sub = when {
                    b.isYear() -> {
                        "年订阅解锁"
                    }

                    b.isMonth() -> {
                        "月订阅解锁"
                    }

                    b.isForever() -> {
                        "买断解锁"
                    }

                    else -> {
                        "未知内购"
                    }
                }

                EventLogger.logEventPair("save_page", "${title}_次卡购买页_${sub}")
                EventLogger.logEventPair("save_page", title + "_次卡购买页_内购解锁")
                PurchaseResultDialog(activity, 0, true) {
                    dismiss()
                }.show()
            }
        })
    }

    private fun ignoreClick(v: View) {
    }

    private fun onRootClick(v: View) {
        dismiss()
    }

    private fun onAgreementClick(textView: TextView, v: View?) {
        AgreementActivity.start(textView.context)
    }

    private fun onPrivacyClick(textView: TextView, v: View?) {
        AgreementActivity.start(textView.context)
    }

    override fun onStart() {
        super.onStart()
        if (cardItems.isEmpty()) {
            return
        }
        // Start near the middle so the endless pager can scroll both ways.
        binding.imgRec.setCurrentItem(Int.MAX_VALUE / 2 / cardItems.size * cardItems.size, false)
        // Posted so the jump above is applied before the initial card is chosen and the video
        // starts.
        binding.imgRec.post { scrollToInitialCard() }
    }

    companion object Launcher {
        /**
         * An explicit type wins. Otherwise an activity that implements AiCardProvider supplies its
         * prompt, and failing both the type is null.
         */
        fun show(context: ComponentActivity, type: String? = null) {
            val supplier = if (context is AiCardProvider) {
                context
            } else null
            val prompt = type ?: supplier?.prompt
            AiCardDialog(context, prompt).show()
        }

        fun showSelfieDialog(context: ComponentActivity) {
            show(context, "ai_selfie")
        }

        fun showToonDialog(context: ComponentActivity) {
            show(context, "ai_toon")
        }

        fun showBodyDialog(context: ComponentActivity) {
            show(context, "ai_body")
        }

        fun showHairDialog(context: ComponentActivity) {
            show(context, "ai_hair")
        }

        fun showClothesDialog(context: ComponentActivity) {
            show(context, "ai_clothes")
        }
    }
}
