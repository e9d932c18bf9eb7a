/*
 * Displays the result images of one stored AI profile project in a horizontal pager, with either a
 * "n/total" counter or a row of dots, plus save, share, edit and close actions. `start` puts a
 * project id and starting index into the intent, and `init` reads them back, looks the project up,
 * and closes the screen if it is missing or has no result list. The view model does the loading.
 * It pushes back the result list, the current index, a load state and one-off events, which this
 * activity turns into pager content, indicator updates, navigation and a loading dialog. Swipes go
 * the other way through `pageChangeCallback`, so the index makes a round trip before the
 * indicators refresh.
 */
package com.welnolix.perfectme.activity.ai.aiprofile

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.event.InitIndexEvent
import app.util7.DensityUtil
import app.util6.ToastUtil
import com.welnolix.perfectme.R
import com.welnolix.perfectme.activity.ai.func.AiFuncActivity
import com.welnolix.perfectme.adapter.ai.AiResultPreviewAdapter
import com.welnolix.perfectme.ai.aiprofile.AiProfileLogger
import com.welnolix.perfectme.ai.aiprofile.AiProfileRepository
import com.welnolix.perfectme.ai.aiprofile.AiProfileStyleStat
import com.welnolix.perfectme.ai.aiprofile.vm.AiProfileResultPreviewActivityVM
import com.welnolix.perfectme.bean.ai.AiResultInfo
import com.welnolix.perfectme.bean.ai.prj.AiProfilePrj
import com.welnolix.perfectme.databinding.ActivityAiProfileResultPreviewBinding
import com.welnolix.perfectme.dialog.LoadingDialog
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.video.activity.BasicsActivity

class AiProfileResultPreviewActivity : BasicsActivity() {

    private val viewModel by viewModels<AiProfileResultPreviewActivityVM>()
    private lateinit var binding: ActivityAiProfileResultPreviewBinding
    private lateinit var profilePrj: AiProfilePrj

    private lateinit var adapter: AiResultPreviewAdapter
    private var loadingDialog: LoadingDialog? = null
    /**
     * Forwards every selected page to the view model. The indicators refresh only when the view
     * model sends the index back through `observeIndex`.
     */
    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            viewModel.onIndexChanged(position)
        }
    }

    companion object {
        /**
         * The extra keys written here must match the ones `init` reads, or the activity opens with
         * the default id and closes.
         */
        fun start(context: Context, profilePrjId: Long, index: Int) {
            context.startActivity(
                Intent(
                    context,
                    AiProfileResultPreviewActivity::class.java
                ).apply {
                    putExtra("profile_prj_key", profilePrjId)
                    putExtra("index_key", index)
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiProfileResultPreviewBinding.inflate(layoutInflater)
        setContentView(binding.getRoot())
        init()
    }

    override fun onResume() {
        super.onResume()
        EnterEditManager.getInstance().bindActivity(this)
    }

    private fun init() {
        // Falls back to -1 when the extra is absent; a null lookup result then takes the
        // toast-and-finish path below.
        val key = intent.getLongExtra("profile_prj_key", -1)
        val index = intent.getIntExtra("index_key", 0)
        val prj = AiProfileRepository.findProject(key)
        if (prj == null || prj.resList == null) {
            ToastUtil.showRes(R.string.no_photo)
            finish()
            return
        }
        profilePrj = prj
        // Observers and the adapter are set up before `loadProfile`, so the lateinit adapter
        // already exists when a result list or index event arrives.
        observeViewModel()
        bindClickListeners()
        setupViewPager()
        viewModel.loadProfile(prj, index)
    }

    private fun observeViewModel() {
        viewModel.observeResultList(this, Observer { submitPreviewData(it) })
        viewModel.observeIndex(this, Observer { onCurrentIndexChanged(it) })
        viewModel.observePageType(this, Observer { onLoadStateChanged(it) })
        viewModel.observeEvent(this, Observer { handleEvent(it) })
    }

    private fun setupViewPager() {
        adapter = AiResultPreviewAdapter()
        binding.vp.setPageTransformer(
            MarginPageTransformer(
                DensityUtil.dp2px(
                    10f
                )
            )
        )
        binding.vp.adapter = adapter
        // The callback is registered only after the adapter is attached.
        binding.vp.registerOnPageChangeCallback(pageChangeCallback)
    }

    private fun bindClickListeners() {
        binding.image.setOnClickListener(::onImageClick)
        binding.line.setOnClickListener(::onRestartClick)
        // Button names do not follow their actions: `menuThird` saves, `menuFirst` shares,
        // `menuSecond` opens the editor and `menuFourth` closes.
        binding.menuThird.setOnClickListener(::onSaveClick)
        binding.menuFirst.setOnClickListener(::onShareClick)
        binding.menuSecond.setOnClickListener(::onExportClick)
        binding.menuFourth.setOnClickListener(::onResetClick)
    }

    private fun onImageClick(view: View) {
        viewModel.dismissEvent()
    }

    private fun onRestartClick(view: View) {
        viewModel.onEditClick()
    }

    private fun onSaveClick(view: View) {
        AiProfileLogger.logBigPreviewSave(profilePrj)
        viewModel.saveImage()
    }

    private fun onShareClick(view: View) {
        AiProfileLogger.logBigPreviewShare(profilePrj)
        viewModel.shareImage(this)
    }

    private fun onExportClick(view: View) {
        AiProfileLogger.logBigPreviewEdit(profilePrj)
        // Besides the logger call, the project is recorded with a fixed label before the editor
        // opens.
        AiProfileStyleStat.saveProject(profilePrj, "保存")
        viewModel.openEditor(this)
    }

    private fun onResetClick(view: View) {
        viewModel.onCloseEvent()
    }

    private fun onCurrentIndexChanged(index: Int) {
        refreshIndicators(index)
    }

    // State 1 shows the second group and marks the adapter as loaded; state 2 shows the first group.
    private fun onLoadStateChanged(state: Int) {
        if (state == 1) {
            binding.group2.visibility = View.VISIBLE
            adapter.showOverlay = true
        } else if (state == 2) {
            binding.group.visibility = View.VISIBLE
        }
    }

    private fun submitPreviewData(datas: List<AiResultInfo>) {
        adapter.setItems(datas)
    }

    private fun handleEvent(event: InitIndexEvent) {
        // The two index events pick the indicator style. The hint event shows the numeric counter
        // and the point event builds the dots. Both first jump the pager to the given page without
        // animation.
        when (event) {
            is InitIndexEvent.InitEmptyEvent -> finish()
            is InitIndexEvent.InitCompleteEvent -> AiFuncActivity.launch(
                this,
                "ai_profile"
            )

            is InitIndexEvent.InitIndexHintEvent -> {
                // When the page actually changes, this jump also fires `onPageSelected`, which
                // reports the new index to the view model.
                binding.vp.setCurrentItem(event.index, false)
                showCounter(event.index, event.count)
            }

            is InitIndexEvent.InitIndexPointEvent -> {
                binding.vp.setCurrentItem(event.index, false)
                buildDotIndicators(event.index, event.count)
            }

            is InitIndexEvent.ShowSavedSucToastEvent -> {
                binding.tvFour.visibility = if (event.show) View.VISIBLE else View.GONE
            }

            is InitIndexEvent.ShowLoadingEvent -> showLoading(event.show)
        }
    }

    private fun refreshIndicators(index: Int) {
        // The total comes from the adapter because the index stream carries only a position.
        updateCounter(index, adapter.getItemCount())
        updateDotSelection(index)
    }

    private fun showCounter(index: Int, total: Int) {
        binding.tvThree.visibility = View.VISIBLE
        // Uses `INVISIBLE` rather than `GONE`, so `tvFirst` keeps its space in the layout while
        // the counter is shown.
        binding.tvFirst.visibility = View.INVISIBLE
        updateCounter(index, total)
    }

    private fun updateCounter(index: Int, total: Int) {
        // The text is written only in counter mode. In dot mode `tvThree` is never made visible
        // here, so index changes leave it untouched. For example, index 0 of 5 shows "1/5".
        if (binding.tvThree.visibility == View.VISIBLE) {
            binding.tvThree.text = "${index + 1}/$total"
        }
    }

    private fun buildDotIndicators(index: Int, total: Int) {
        // Clears earlier dots so that a repeated point event does not append a second row.
        binding.linearLayout.removeAllViews()
        repeat(total) {
            val dot = ImageView(this).apply {
                adjustViewBounds = true
                setImageResource(R.drawable.selector_ai_dot)
            }
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            // Each dot has 2.5dp on both sides, so adjacent dots are 5dp apart. A total of 0
            // leaves the row empty.
            val spacing = DensityUtil.dp2px(2.5f)
            params.leftMargin = spacing
            params.rightMargin = spacing
            binding.linearLayout.addView(dot, params)
        }
        updateDotSelection(index)
    }

    private fun updateDotSelection(index: Int) {
        val count = binding.linearLayout.childCount
        repeat(count) {
            val child = binding.linearLayout.getChildAt(it)
            // The selector drawable switches on `isSelected`. An index outside 0..count-1 leaves
            // every dot unselected.
            child.isSelected = index == it
            child.requestLayout()
        }
    }

    private fun showLoading(show: Boolean) {
        if (show) {
            // A dialog is created only when none is held, so repeated show events do not stack
            // dialogs.
            if (loadingDialog == null) {
                loadingDialog = LoadingDialog(this, false).also { it.show() }
            }
        } else {
            loadingDialog?.let {
                it.dismiss()
                // The reference is cleared after dismissal so that the next show event creates a
                // fresh dialog. A hide event with no dialog does nothing.
                loadingDialog = null
            }
        }
    }
}
