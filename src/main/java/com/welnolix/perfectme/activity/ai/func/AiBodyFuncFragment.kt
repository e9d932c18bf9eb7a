/*
 * Shows a looping banner video and lets the user start an AI body generation. The banner is sized
 * once it has been laid out, then the video is played from local storage or downloaded there
 * first. Tapping the label runs a board check on the IO dispatcher and, if it passes, asks the
 * shared body view model to start generation. Three view-model streams are observed: events open a
 * confirm dialog, uiState forwards run and done events to the activity model or opens the media
 * picker when idle, and loading is mirrored into the activity's loading flag.
 */
package com.welnolix.perfectme.activity.ai.func

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.storage2.DirectoryManager
import app.util2.ConfigHelper
import app.util6.RecyclerViewUtils
import com.welnolix.perfectme.R
import com.prilaren.serviceapi.bean.response.BoardContentBean
import com.welnolix.perfectme.ai.aifunc.vm.AiBodyFragVM
import com.welnolix.perfectme.ai.aifunc.vm.AiFuncActivityVM
import com.welnolix.perfectme.ai.aifunc.vm.AiFuncStatus
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.ai.body.AiBodyStats
import com.welnolix.perfectme.databinding.FragFuncAiBodyBinding
import com.welnolix.perfectme.dialog.ConfirmDialog
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.video.download.DownloadManager
import com.welnolix.video.download.DownloadState2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AiBodyFuncFragment : Fragment(), AiToonFuncCallback {

    private lateinit var binding: FragFuncAiBodyBinding

    /**
     * Both view models are activity-scoped, so this fragment shares their state with the host
     * activity.
     */
    private val bodyViewModel: AiBodyFragVM by activityViewModels()

    private val activityViewModel: AiFuncActivityVM by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragFuncAiBodyBinding.inflate(inflater)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    private fun setupViews() {
        RecyclerViewUtils.setRoundedOutline(binding.frameLayout, 12.toRoundedInt())
        // The block is posted so it runs after layout, when the width is known. For example, a
        // width of 374 px gives a height of 374 / 0.98421055 ≈ 380 px.
        binding.frameLayout.post {
            // Banner height follows its width at a fixed aspect ratio
            val w = binding.frameLayout.width
            val params = binding.frameLayout.layoutParams
            params.height = (w / 0.98421055f).toInt()
            binding.frameLayout.layoutParams = params
            // Loading starts only after the final size has been set.
            loadBannerVideo()
        }

        binding.labelView.setOnClickListener {
            startTalleTorFlow()
        }

        observeViewModel()
    }

    private fun observeViewModel() {
        bodyViewModel.events.observe(viewLifecycleOwner) { bean: BoardContentBean ->
            val dialog = ConfirmDialog(context, bean.title, bean.generateContent()) { }
            dialog.setCancelText(dialog.context.getString(R.string.cancel))
            dialog.setConfirmText(bean.btnText)
            dialog.show()
        }

        // The running and done states send the same "ai_body_try" key that onTagReset and
        // refreshToons check for.
        bodyViewModel.uiState.observe(viewLifecycleOwner) { state ->
            when (state) {
                is AiFuncStatus.RunningStatus -> {
                    activityViewModel.loginEvent("ai_body_try")
                }
                is AiFuncStatus.DoneStatus -> {
                    activityViewModel.verifyEvent("ai_body_try")
                }
                is AiFuncStatus.IdleStatus -> {
                    // In the idle state the editor is set to accept only one image, then opened
                    // under the name "AI_BODY".
                    EnterEditManager.getInstance().also {
                        it.setMediaImageOnly()
                        it.setMultiSelect(false)
                        it.enterEditByName("AI_BODY", null)
                    }
                }
            }
        }

        bodyViewModel.loading.observe(viewLifecycleOwner) { isLoading ->
            activityViewModel.setLoading(isLoading)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is lateinit, so it is checked before playback is stopped in case
        // onCreateView never ran.
        if (::binding.isInitialized) {
            binding.videoView.stopPlayback()
        }
    }

    private fun loadBannerVideo() {
        val url = ConfigHelper.resolveText("video/ai_body/ai_banner_video.mp4")
        // An existing file is reused. Otherwise the video is downloaded to the same path, and only
        // a SUCCESS state triggers playback.
        if (getVideoFile().exists()) {
            playBannerVideo()
        } else {
            DownloadManager.getInstance().download(url, getVideoFile()) { _, _, _, downloadState ->
                if (downloadState == DownloadState2.SUCCESS) {
                    // The callback is posted through the view so playback runs on the main thread.
                    // If the view is already gone, view is null and nothing plays.
                    view?.post {
                        playBannerVideo()
                    }
                }
            }
        }
    }

    private fun playBannerVideo() {
        binding.videoView.visibility = View.VISIBLE
        binding.videoView.setAutoResize(true)
        binding.videoView.setCenterCrop(true)
        binding.videoView.setVideoPath(getVideoFile().absolutePath)
        // Looping is turned on once the player is prepared. The completion listener also restarts
        // playback.
        binding.videoView.setOnPreparedListener { mp ->
            if (mp == null) return@setOnPreparedListener
            mp.isLooping = true
            mp.start()
        }
        binding.videoView.setOnCompletionListener { mp ->
            if (mp == null) return@setOnCompletionListener
            mp.start()
        }
    }

    private fun startTalleTorFlow() {
        AiBodyStats.onStyleSelectPage()

        // The loading flag stays set while the board check runs off the main thread. Generation
        // starts only if the check returns true.
        lifecycleScope.launch {
            activityViewModel.setLoading(true)
            val result = withContext(Dispatchers.IO) {
                AiBoardChecker.check(requireActivity(), "talletor")
            }
            activityViewModel.setLoading(false)
            if (result) {
                bodyViewModel.startGeneration()
            }
        }
    }

    /**
     * This callback and refreshToons both restart generation only for the "ai_body_try" function.
     */
    override fun onTagReset(func: String?) {
        if ("ai_body_try" == func) {
            bodyViewModel.startGeneration()
        }
    }

    override fun refreshToons(func: String?) {
        if ("ai_body_try" == func) {
            bodyViewModel.startGeneration()
        }
    }

    companion object {
        /**
         * The file sits under the root directory at the same relative path that is passed to
         * ConfigHelper for the download URL.
         */
        private fun getVideoFile(): File = File(DirectoryManager.getRootDir(), "video/ai_body/ai_banner_video.mp4")
        fun newInstance(): AiBodyFuncFragment {
            return AiBodyFuncFragment()
        }
    }
}
