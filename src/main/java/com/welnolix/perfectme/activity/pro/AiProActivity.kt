/*
 * Shows a paid upgrade screen for AI profiles, opened through the companion with a style string
 * carried in the "style_symbol" extra. On creation it registers observers, wires the click
 * handlers and adjusts the layout. It then asks the view model to load the style. State events
 * drive the button text, the visibility of group and the template count, and a simple event from
 * the view model closes the screen with RESULT_OK.
 */
package com.welnolix.perfectme.activity.pro

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.viewModels
import app.attribute.DensityHelper
import app.event.PageEvent
import app.event.SimpleEvent
import app.util7.DensityUtil
import com.welnolix.perfectme.view.outline.RoundOutlineProvider
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.aiprofile.vm.AiProActivityVM
import com.welnolix.perfectme.databinding.ActivityAiProfileProBinding
import com.welnolix.perfectme.manager.AreaManager
import com.welnolix.perfectme.sku.SkuManager
import com.welnolix.video.activity.BasicsActivity

class AiProActivity : BasicsActivity() {
    private lateinit var binding: ActivityAiProfileProBinding;
    private val viewModel : AiProActivityVM by viewModels()

    /**
     * Both launchers put the style under the same key that observeData reads. Only launchForResult
     * lets the caller receive the RESULT_OK set by finishWithSuccess under its requestCode.
     */
    companion object Launcher {
        fun launch(
            context: Activity,
            style: String
        ) {
            Intent(context, AiProActivity::class.java).apply {
                putExtra("style_symbol", style)
            }.let {
                context.startActivity(it)
            }
        }

        fun launchForResult(context: Activity, style: String, requestCode: Int) {
            Intent(context, AiProActivity::class.java).apply {
                putExtra("style_symbol", style)
            }.let {
                context.startActivityForResult(it, requestCode)
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiProfileProBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Observers are registered before loadStyle runs inside observeData, so state produced by
        // that load has a registered observer.
        observeData()
        bindListeners()
        setupViews()
    }

    private fun bindListeners() {
        binding.imageView.setOnClickListener(::onCloseClick)
        binding.view.setOnClickListener(::onUpgradeClick)
        // textView2 shows either the price or the free-trial label, and tapping it always calls
        // onFreeTrialClick, whatever the page type.
        binding.textView2.setOnClickListener(::onRestoreClick)
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun onUpgradeClick(view: View) {
        viewModel.onUnlockVipClick(this)
    }

    private fun onRestoreClick(view: View) {
        viewModel.onFreeTrialClick(this)
    }

    private fun setupViews() {
        binding.linearLayout.outlineProvider = RoundOutlineProvider(DensityUtil.toPxFloat(20f))
        binding.linearLayout.clipToOutline = true
        if (!AreaManager.isAsia()) {
            binding.imageView2.setImageResource(R.drawable.layer_ai_pro_article_hint_en)
        }
        // Halve the top and bottom spacing on small screens
        if (DensityHelper.isSmallScreen()) {
            (binding.imageView5.layoutParams as? ViewGroup.MarginLayoutParams)?.also {
                // Margins are integer pixels, so odd values round down: a 15px margin becomes 7px.
                it.topMargin /= 2
                binding.imageView5.requestLayout()
            }

            (binding.textView2.layoutParams as? ViewGroup.MarginLayoutParams)?.also {
                it.bottomMargin /= 2
                binding.textView2.requestLayout()
            }
        }
    }

    private fun observeData() {
        viewModel.stateData.observe(this, ::handleState)
        viewModel.eventData.observe(this) {
            // SimpleEventInstance is the only event type handled; any other event is ignored.
            when(it) {
                is SimpleEvent.SimpleEventInstance -> finishWithSuccess()
            }
        }
        // getStringExtra returns null when the screen is started without the extra, and that null
        // is passed to loadStyle as is.
        viewModel.loadStyle(intent.getStringExtra("style_symbol"))
    }

    private fun handleState(event: PageEvent) {
        when (event) {
            is PageEvent.PageState -> {
                updatePriceView(event.pageType)
                showCount(event.templateNum)
            }
        }
    }

    private fun finishWithSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    private fun showCount(num: Int) {
        binding.textView3.text = getString(R.string.ai_template_unique_style, num)
    }

    private fun updatePriceView(pageType: Int) {
        // Page type 0 shows group with the price text, and 1 hides group and shows the free-trial
        // label. Any other value, such as 2, hides group but still shows the price.
        when (pageType) {
            0 -> {
                binding.group.visibility = View.VISIBLE
                binding.textView2.text = String.format(getString(R.string.pro_btn_title), SkuManager.getAiProfileItem().price)
            }
            1 -> {
                binding.group.visibility = View.GONE
                binding.textView2.text = getString(R.string.start_free_trial)
            }
            else -> {
                binding.group.visibility = View.GONE
                binding.textView2.text = String.format(getString(R.string.pro_btn_title), SkuManager.getAiProfileItem().price)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, including the first one right after onCreate.
        viewModel.onVipUnlocked()
    }
}
