/*
 * Hosts the AI clothes try-on screen: a looping banner video plus a button that starts clothes
 * generation after a resource check and a board check. Taps flow through runTryOn, which gates on
 * local segment files, then on AiBoardChecker off the main thread, and then asks AiClothesFragVM
 * to generate. Results come back through the view model's LiveData, which routes failures and
 * empty results to the activity view model under the "ai_clothes_try" tag, and success into the
 * editor. The activity calls back through AiToonFuncCallback with that tag to restart generation.
 */
package com.welnolix.perfectme.activity.ai.func

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.aifunc.vm.AiClothesFragVM
import com.welnolix.perfectme.ai.aifunc.vm.AiFuncActivityVM
import com.welnolix.perfectme.ai.aifunc.vm.AiFuncResult
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.databinding.FragFuncAiClothesBinding
import com.welnolix.perfectme.dialog.ConfirmDialog
import com.welnolix.perfectme.dialog.MessageDialog
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.video.download.DownloadManager
import com.welnolix.video.download.DownloadState2
import com.prilaren.serviceapi.bean.response.BoardContentBean
import app.util2.ConfigHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import drametro.SegmentDownloader
import app.storage2.DirectoryManager
import app.util6.RecyclerViewUtils

class AiClothesFuncFragment : Fragment(), AiToonFuncCallback {

    private lateinit var binding: FragFuncAiClothesBinding

    /**
     * Both view models are scoped to the host activity, so their state outlives this fragment's
     * view and is shared with anything else in that activity using the same types.
     */
    private val clothesViewModel by activityViewModels<AiClothesFragVM>()
    private val activityViewModel by activityViewModels<AiFuncActivityVM>()

    private fun initViews() {
        RecyclerViewUtils.setRoundedOutline(binding.frameLayout, 12.toRoundedInt())

        prepareVideo()

        binding.labelView.setOnClickListener {
            runTryOn()
        }

        observeViewModels()
    }

    private fun observeViewModels() {
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so binding
        // is never touched after onDestroyView.
        clothesViewModel.events.observe(viewLifecycleOwner) { it: BoardContentBean ->
            showBoardDialog(it)
        }

        clothesViewModel.uiState.observe(viewLifecycleOwner) {
            when (it) {
                // The same tag string is matched in onTagReset and refreshToons, which restart
                // generation when the activity reports back with it.
                AiFuncResult.FailureResult.INSTANCE -> {
                    activityViewModel.loginEvent("ai_clothes_try")
                }

                AiFuncResult.EmptyResult.INSTANCE -> {
                    activityViewModel.verifyEvent("ai_clothes_try")
                }

                // Success opens the editor for a single image, with video and multi-select
                // excluded.
                AiFuncResult.SuccessResult.INSTANCE -> {
                    EnterEditManager.getInstance().setMediaImageOnly()
                    EnterEditManager.getInstance().setMultiSelect(false)
                    EnterEditManager.getInstance().enterEditByName("AI_CLOTHES", null)
                }
            }
        }

        clothesViewModel.loading.observe(viewLifecycleOwner) {
            onLoadingChanged(it)
        }
    }

    private fun showBoardDialog(boardContentBean: BoardContentBean) {
        // The confirm action is empty, so both buttons only close the dialog.
        ConfirmDialog(context, boardContentBean.title, boardContentBean.generateContent()) {
        }.apply {
            setCancelText(context.getString(R.string.general_cancel))
            setConfirmText(boardContentBean.btnText)
        }.show()
    }

    override fun scrollToStyle(tag: String) {
        super.scrollToStyle(tag)
    }

    /**
     * Any other tag, including null, is ignored.
     */
    override fun onTagReset(tag: String?) {
        if ("ai_clothes_try" == tag) {
            clothesViewModel.startGeneration()
        }
    }

    override fun refreshToons(tag: String?) {
        if ("ai_clothes_try" == tag) {
            clothesViewModel.startGeneration()
        }
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        activityViewModel.setLoading(isLoading)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = FragFuncAiClothesBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // binding is lateinit, so this guard avoids an exception if the view was never inflated.
        if (this::binding.isInitialized) {
            binding.videoView.stopPlayback()
        }
    }

    private fun setupVideo() {
        binding.videoView.visibility = View.VISIBLE
        binding.videoView.setAutoResize(true)
        binding.videoView.setCenterCrop(true)
        binding.videoView.setVideoPath(buildVideoFile().absolutePath)
        binding.videoView.setOnPreparedListener {
            // A null player is skipped, since there is nothing to start.
            it ?: return@setOnPreparedListener
            it.isLooping = true
            it.start()
        }
        // Playback is also restarted on completion, on top of the looping flag.
        binding.videoView.setOnCompletionListener {
            it ?: return@setOnCompletionListener
            it.start()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    /**
     * Ready when at least one of the two segment files exists; otherwise a dialog is shown and
     * false is returned.
     */
    private fun checkResourcesReady(): Boolean {
        val segment1 = "1ad1353db27ae28d_271.dat"
        val segment2 = "c16cda7048908362_271.dat"
        val ready = SegmentDownloader.segmentExists(segment1)
                || SegmentDownloader.segmentExists(segment2)
        if (!ready) {
            MessageDialog(requireActivity(), segment1, segment2).apply {
                setTitleText(getString(R.string.function_not_support_no_selfie))
                // Dismissing the dialog re-runs runTryOn, which checks the segments again and
                // shows the dialog again if they are still absent.
                setDismissCallback {
                    runTryOn()
                }
            }.show()
            return false
        }
        return true
    }

    private fun runTryOn() {
        lifecycleScope.launch {
            // Stops here without touching loading, because the overlay has not been shown yet.
            if (!checkResourcesReady()) return@launch

            // 展示遮罩
            activityViewModel.setLoading(true)

            // The board check runs on the IO dispatcher; the coroutine resumes on the main thread
            // to hide the overlay.
            val checkResult = withContext(Dispatchers.IO) {
                AiBoardChecker.check(requireActivity(), "talletor")
            }

            // 隐藏遮罩
            activityViewModel.setLoading(false)

            // A false result ends the tap with no generation.
            if (checkResult) {
                clothesViewModel.startGeneration()
            }
        }
    }

    private fun prepareVideo() {
        // The download URL and the local file share the same relative path, so a finished download
        // is found by exists() on the next visit.
        val url = ConfigHelper.resolveText("video/ai_clothes/ai_banner_video.mp4")
        if (buildVideoFile().exists()) {
            setupVideo()
        } else {
            DownloadManager.getInstance()
                .download(url, buildVideoFile()) { _, _, _, state ->
                    if (state == DownloadState2.SUCCESS) {
                        // The download callback may arrive on another thread, so setupVideo is
                        // moved onto lifecycleScope, whose default dispatcher is the main thread.
                        lifecycleScope.launch {
                            setupVideo()
                        }
                    }
                }
        }
    }

    companion object {

        /**
         * Recreated on every call, so the path always follows the current result of
         * DirectoryManager.getRootDir().
         */
        private fun buildVideoFile(): File {
            return File(DirectoryManager.getRootDir(), "video/ai_clothes/ai_banner_video.mp4")
        }

        fun newInstance(): AiClothesFuncFragment {
            return AiClothesFuncFragment()
        }

    }
}
