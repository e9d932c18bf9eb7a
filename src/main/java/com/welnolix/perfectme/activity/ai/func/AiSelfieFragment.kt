/*
 * Shows a looping banner video and a label that starts the AI selfie flow. Once the view exists,
 * the banner frame is sized from its measured width. The video then plays from local storage, and
 * is downloaded first if the file is absent. Tapping the label runs a board check on the IO
 * dispatcher behind a loading state, and only a passing check asks the selfie view model to verify
 * the plan. Phase events from that view model then open the image editor or forward login and
 * verify events to the activity view model.
 */
package com.welnolix.perfectme.activity.ai.func

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.welnolix.perfectme.ai.aifunc.vm.AiFuncActivityVM
import com.welnolix.perfectme.ai.aifunc.vm.AiFuncPhase
import com.welnolix.perfectme.ai.aifunc.vm.AiSelfieFuncVM
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.databinding.FragFuncAiSelfieBinding
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.video.download.DownloadManager
import com.welnolix.video.download.DownloadState2
import app.storage2.DirectoryManager
import app.util2.ConfigHelper
import app.util6.RecyclerViewUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class AiSelfieFragment : Fragment(), AiToonFuncCallback {

    /**
     * Both callback methods are empty, so tag resets and refresh requests have no effect here.
     */
    override fun onTagReset(tag: String?) {}
    override fun refreshToons(tag: String?) {}

    companion object {
        fun newInstance() = AiSelfieFragment()

        /**
         * The getter builds the same path on every access, so the existence check, the download
         * target and the playback path all agree.
         */
        private val bannerFile: File
            get() = File(DirectoryManager.getRootDir(), "video/ai_selfie/ai_banner_video.mp4")
    }
    private lateinit var binding: FragFuncAiSelfieBinding
    /**
     * Both view models are scoped to the host activity, so their state outlives this fragment's
     * view and is shared with the activity.
     */
    private val viewModel: AiSelfieFuncVM by activityViewModels()
    private val activityViewModel: AiFuncActivityVM by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragFuncAiSelfieBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        RecyclerViewUtils.setRoundedOutline(binding.frameLayout, 12.toRoundedInt().toFloat())
        // Posting waits for layout, since the width read before measurement would be 0.
        binding.frameLayout.post {
            // For example, a width of 374 px gives a height of 374 / 0.98421055 ≈ 380 px; the
            // video is loaded only after this size is set.
            val targetWidth = binding.frameLayout.width
            val layoutParams = binding.frameLayout.layoutParams
            // Height follows the banner's fixed aspect ratio
            layoutParams.height = (targetWidth / 0.98421055f).toInt()
            binding.frameLayout.layoutParams = layoutParams
            loadBannerVideo()
        }

        binding.labelView.setOnClickListener {
            lifecycleScope.launch {
                activityViewModel.setLoading(true)
                // The check runs off the main thread, and the coroutine resumes on the main thread
                // before the loading flag is cleared.
                val boardReady = withContext(Dispatchers.IO) {
                    AiBoardChecker.check(requireActivity(), "talletor")
                }
                activityViewModel.setLoading(false)
                if (boardReady) {
                    viewModel.verifyUserPlan()
                }
            }
        }

        observeEvents()
    }

    private fun loadBannerVideo() {
        // The resolved URL is used only when no local copy exists.
        val url = ConfigHelper.resolveText("video/ai_selfie/ai_banner_video.mp4")
        if (bannerFile.exists()) {
            setupVideo()
            return
        }
        // Only a SUCCESS status starts playback, which is relaunched on Main because it touches
        // views.
        DownloadManager.getInstance().download(url, bannerFile) { _, _, _, status ->
            if (status == DownloadState2.SUCCESS) {
                lifecycleScope.launch(Dispatchers.Main) {
                    setupVideo()
                }
            }
        }
    }

    private fun setupVideo() {
        binding.videoView.visibility = View.VISIBLE
        binding.videoView.setAutoResize(true)
        binding.videoView.setCenterCrop(true)
        binding.videoView.setVideoPath(bannerFile.absolutePath)
        // Looping is enabled once the player is prepared, and the completion listener also
        // restarts playback.
        binding.videoView.setOnPreparedListener { mp: MediaPlayer? ->
            mp?.apply {
                isLooping = true
                start()
            }
        }
        binding.videoView.setOnCompletionListener { mp: MediaPlayer? ->
            mp?.start()
        }
    }

    private fun observeEvents() {
        // Observing with the view's lifecycle detaches the observer when the view is destroyed;
        // events other than these three phases are ignored.
        viewModel.eventLiveData.observe(viewLifecycleOwner) { event ->
            when (event) {
                // The editor is limited to single-image selection before it is opened.
                AiFuncPhase.ProcessPhase.INSTANCE -> {
                    EnterEditManager.getInstance().setMediaImageOnly()
                    EnterEditManager.getInstance().setMultiSelect(false)
                    EnterEditManager.getInstance().enterEditByName("AI_SELFIE", null)
                }
                AiFuncPhase.StartPhase.INSTANCE -> {
                    activityViewModel.loginEvent("ai_selfie_try")
                }
                AiFuncPhase.EndPhase.INSTANCE -> {
                    activityViewModel.verifyEvent("ai_selfie_try")
                }
            }
        }
    }
}
