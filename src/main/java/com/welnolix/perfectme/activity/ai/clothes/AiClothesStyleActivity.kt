/*
 * Lets the user pick a clothing style for a photo held in AiClothesBitmapCache, cut the clothes
 * region into a mask, and start generation through AiClothesStyleVM. start() puts the photo in the
 * cache before launching, so the activity reads its input from the cache, not from the intent.
 * setupViews wires the views and starts collectors. Each main-bitmap emission runs a new
 * segmentation, whose mask goes back into the cache; the mask flow then updates the preview and
 * tells the view model whether a mask exists. View-model events open the process screen or a card
 * dialog, and a boolean LiveData drives the shared loading dialog.
 */
package com.welnolix.perfectme.activity.ai.clothes

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View

import androidx.activity.viewModels
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.AgreementActivity
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.ai.clothes.AiClothesBitmapCache
import com.welnolix.perfectme.ai.clothes.AiClothesStyleAdapter
import com.welnolix.perfectme.ai.clothes.vm.AiClothesStyleVM
import com.welnolix.perfectme.ai.clothes.vm.ClothesEvent
import com.welnolix.perfectme.databinding.ActivityAiHairStyleBinding
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.dialog.aicard.AiCardDialog
import com.welnolix.perfectme.dialog.aicard.AiCardProvider
import com.welnolix.perfectme.dialog.aitoon.ClothesMaskDialog
import com.welnolix.perfectme.ktutil.flow.clickableFlow
import com.welnolix.perfectme.ktutil.flow.collectWithLifecycle
import com.welnolix.perfectme.ktutil.lazyNone
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.video.activity.BasicsActivity
import com.welnolix.video.view.CenterLinearLayoutManager

import analytics.events.EventLogger
import app.facemask.RenderManager
import app.util6.PreferenceStore
import app.util6.RecyclerViewUtils
import app.util6.ToastUtil

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiClothesStyleActivity : BasicsActivity(), AiCardProvider {

    companion object {
        /**
         * The cache is cleared before the new main bitmap is stored. SINGLE_TOP together with
         * CLEAR_TOP reuses an existing instance of this activity in the task instead of stacking a
         * second copy.
         */
        fun start(context: Context, bitmap: Bitmap) {
            AiClothesBitmapCache.clear()
            AiClothesBitmapCache.updateMainBitmap(bitmap)
            Intent(context, AiClothesStyleActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }.also { context.startActivity(it) }
        }
    }

    private lateinit var binding: ActivityAiHairStyleBinding

    private val viewModel by viewModels<AiClothesStyleVM>()

    /**
     * Created on first use inside loadBitmap's IO block, where it renders the mask.
     */
    private val helper by lazyNone { RenderManager() }
    private val adapter by lazyNone { AiClothesStyleAdapter(this, ::onStyleSelected) }
    /**
     * One dialog is shared by segmentation, the generate check and eventLive, so a dismiss from
     * one path also hides it for the others.
     */
    private val maskDialog by lazyNone { LoadingDialog(this) }


    /**
     * Key this screen supplies to AiCardProvider.
     */
    override fun getPrompt(): String {
        return "ai_clothes"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiHairStyleBinding.inflate(LayoutInflater.from(this))
        setContentView(binding.root)
        lifecycle.addObserver(EnterEditManager.getInstance().lifecycleObserver)

        EventLogger.logEventPair("save_page", "AI换衣服_进入功能页")
        setupViews()
    }

    /**
     * ProcessStartEvent is ignored. ToProcessAcEvent opens the process screen with the event's id,
     * and EmptyClothesEvent shows the AI card dialog.
     */
    private fun handleState(event: ClothesEvent) {
        when (event) {
            ClothesEvent.ProcessStartEvent.INSTANCE -> Unit

            is ClothesEvent.ToProcessAcEvent -> {
                AiClothesProcessActivity.start(this, event.id)
            }

            ClothesEvent.EmptyClothesEvent.INSTANCE -> {
                AiCardDialog.show(this)
            }
        }
    }

    private fun setLoadingVisible(isVisible: Boolean) {
        if (isVisible) {
            maskDialog.showLoading()
        } else {
            maskDialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * If the cache has no main bitmap, a toast is shown and the screen closes. Otherwise it
     * renders the "Clothes" mask on Dispatchers.IO and stores it in the cache, where the
     * maskBitmapFlow collector displays it. Finally it offers the edit-mask hint.
     */
    private fun loadBitmap() = lifecycleScope.launch {
        val sourceBitmap = AiClothesBitmapCache.mainBitmap
        if (sourceBitmap == null) {
            ToastUtil.showRes(R.string.ai_effect_not_supported)
            finish()
            return@launch
        }

        // isInvisible keeps the view's layout space, so the layout does not shift while the new
        // mask is computed.
        binding.mask.isInvisible = true

        maskDialog.showLoading()
        val mask = withContext(Dispatchers.IO) {
            helper.setBitmap(sourceBitmap)
            val segmentBody = helper.render("Clothes")
            segmentBody
        }
        maskDialog.dismiss()


        binding.mask.isVisible = true

        AiClothesBitmapCache.updateMaskBitmap(mask)
        showEditMaskDialogOnce()
    }

    private fun setupViews() = binding.run {
        imageView5.setOnClickListener(::onBackClicked)

        // 设置风格列表
        recyclerView.layoutManager =
            CenterLinearLayoutManager(this@AiClothesStyleActivity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            HorizontalDecoration(
                10.toRoundedInt(),
                20.toRoundedInt(),
                20.toRoundedInt()
            )
        )
        recyclerView.itemAnimator = null
        // 原图和蒙版图设置圆角
        RecyclerViewUtils.setRoundedOutline(imageView2, 12.toRoundedInt())
        RecyclerViewUtils.setRoundedOutline(mask, 12.toRoundedInt())

        // Autosizing picks the hint's text size only from the preset values in R.array.text_size,
        // read as sp.
        val array = resources.getIntArray(R.array.text_size)
        TextViewCompat.setAutoSizeTextTypeUniformWithPresetSizes(
            hintTxt,
            array,
            TypedValue.COMPLEX_UNIT_SP
        )

        // "收费协议名"可点击，显示颜色为#FF5571
        textView8.apply {
            val textContent =
                SpannableStringBuilder().apply {
                    val string = getString(R.string.ai_pro_tips)
                    val serviceName = getString(R.string.ai_advance_service)
                    // indexOf is -1 when the translated tip does not contain the service name. The
                    // check below then leaves the text without a clickable span.
                    val indexOf = string.indexOf(serviceName)
                    append(string).apply {
                        (object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                AgreementActivity.startAiAgreement(this@AiClothesStyleActivity)
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                // Only the colour is replaced; the underline set by the superclass
                                // is kept.
                                ds.color = 0xFFFF5571.toInt()
                            }
                        }).apply {
                            if (indexOf >= 0) setSpan(
                                this,
                                indexOf,
                                indexOf + serviceName.length,
                                Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                            )
                        }
                    }
                }
            text = SpannedString(textContent)
            // Without LinkMovementMethod, the ClickableSpan would draw but never receive taps.
            movementMethod = LinkMovementMethod.getInstance()
        }
        editMaskBtn.isVisible = true
        hintIcon.isVisible = true
        hintTxt.isVisible = true

        editMaskBtn.clickableFlow {
            AiClothesMaskActivity.start(this@AiClothesStyleActivity, 0)
        }.collectWithLifecycle(this@AiClothesStyleActivity)

        changePhotoBtn.clickableFlow {
            viewModel.exitEditMode()
        }.collectWithLifecycle(this@AiClothesStyleActivity)

        // The loading dialog covers the AiBoardChecker.check call. Generation starts only when the
        // check passes.
        genBtn.clickableFlow {
            maskDialog.showLoading()
            val valid = AiBoardChecker.check(this@AiClothesStyleActivity, "talletor")
            maskDialog.dismiss()
            if (!valid) return@clickableFlow
            viewModel.loadClothesAndGenerate()
        }.collectWithLifecycle(this@AiClothesStyleActivity)

        // These collectors run in separate coroutines so each one can suspend without blocking the
        // others.
        lifecycleScope.launch {
            collectUiFlows()
        }
        lifecycleScope.launch {
            launch {
                viewModel.eventFlow.collect {
                    handleState(it)
                }
            }
        }
        // Not tied to repeatOnLifecycle, so it collects until the activity is destroyed. Each
        // emission, including null, calls loadBitmap, which finishes the screen when no bitmap is
        // cached.
        lifecycleScope.launch {
            AiClothesBitmapCache.mainBitmapFlow.collect {
                loadBitmap()
            }
        }
        // true shows the loading dialog, false dismisses it.
        viewModel.eventLive.observe(this@AiClothesStyleActivity) {
            setLoadingVisible(it)
        }
    }

    /**
     * Each time the lifecycle reaches STARTED, all child coroutines are started again, and they
     * are cancelled on STOPPED. This means initSelectedId also runs again after every return to
     * the foreground.
     */
    private suspend fun collectUiFlows() = repeatOnLifecycle(Lifecycle.State.STARTED) {
        launch { viewModel.initSelectedId() }
        launch { viewModel.styles.collect(adapter::setItems) }
        launch {
            viewModel.selectedIndexFlow.collect {
                adapter.selectIndex = it
                // The adapter's selection is updated before scrolling, so the item scrolled into
                // view is already drawn as selected.
                binding.recyclerView.smoothScrollToPosition(it)
            }
        }
        launch {
            AiClothesBitmapCache.mainBitmapFlow.collect {
                // A null main bitmap leaves the previous image on screen.
                if (it != null) binding.imageView2.setImageBitmap(it)
            }
        }
        launch {
            AiClothesBitmapCache.maskBitmapFlow.collect {
                // A null mask marks the style state invalid and clears the mask preview. A
                // non-null mask marks it valid.
                viewModel.setValid(it != null)
                binding.mask.setImageBitmap(it)
            }
        }
        launch {
            viewModel.validStyleFlow.collect {
                // The generate button is enabled only while validStyleFlow emits true.
                binding.genBtn.isEnabled = it
            }
        }
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    /**
     * The preference flag is written right after the first show, so the hint dialog appears only
     * once across launches until app data is cleared.
     */
    private fun showEditMaskDialogOnce() {
        val boolean = PreferenceStore.getPrefs().getBoolean("ai_func_clothes_edit_mask_dialog", false)
        if (boolean) return

        ClothesMaskDialog(this).show()
        PreferenceStore.edit2().putBoolean("ai_func_clothes_edit_mask_dialog", true).apply()
    }

    /**
     * Called by the adapter when an item is tapped. The view model decides the new selection,
     * which comes back through selectedIndexFlow.
     */
    private fun onStyleSelected(item: String) {
        viewModel.selectStyle(item)
    }

}
