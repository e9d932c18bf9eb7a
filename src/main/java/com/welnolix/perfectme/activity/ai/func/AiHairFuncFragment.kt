/*
 * Shows a banner video that loops and, on a tap, starts an AI hair try-on flow. When the view is
 * created, the banner plays from local storage or is downloaded first, and three LiveData streams
 * of the shared hair view model are observed. A tap checks that a model segment is on disk, then
 * runs a board check off the main thread while the activity view model shows loading, and then
 * asks the hair view model to verify the user's plan. The mode the view model reports back decides
 * between a login event, a verify event and opening the image editor.
 */
package com.welnolix.perfectme.activity.ai.func

import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.welnolix.perfectme.R
import com.welnolix.perfectme.ai.aifunc.vm.AiFuncActivityVM
import com.welnolix.perfectme.ai.aifunc.vm.AiFuncMode
import com.welnolix.perfectme.ai.aifunc.vm.AiHairFragVM
import com.welnolix.perfectme.ai.board.AiBoardChecker
import com.welnolix.perfectme.databinding.FragFuncAiHairBinding
import com.welnolix.perfectme.dialog.ConfirmDialog
import com.welnolix.perfectme.dialog.MessageDialog
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.manager.EnterEditManager
import com.welnolix.video.download.DownloadManager
import com.welnolix.video.download.DownloadState2
import com.prilaren.serviceapi.bean.response.BoardContentBean
import app.util2.ConfigHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import drametro.SegmentDownloader
import app.storage2.DirectoryManager
import app.util6.RecyclerViewUtils
import java.io.File

class AiHairFuncFragment : Fragment(), AiToonFuncCallback {

    companion object {
        fun newInstance(): AiHairFuncFragment {
            return AiHairFuncFragment()
        }

        /**
         * Both the existence check and the download target use this one path, so a downloaded
         * banner is reused on later visits.
         */
        private fun createBannerFile(): File {
            return File(DirectoryManager.getRootDir(), "video/ai_hair/ai_banner_video.mp4")
        }
    }

    private lateinit var binding: FragFuncAiHairBinding

    /**
     * activityViewModels scopes both view models to the host activity, so their state outlives
     * this fragment's view.
     */
    private val hairViewModel by activityViewModels<AiHairFragVM>()

    private val activityViewModel by activityViewModels<AiFuncActivityVM>()

    private fun initViews() {
        binding.run {
            RecyclerViewUtils.setRoundedOutline(frameLayout, 12.toRoundedInt())
            loadBannerVideo()
            labelView.setOnClickListener(::onButtonClick)
            observeViewModel()
        }
    }

    private fun onButtonClick(view: View) {
        startHairTry()
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner stops delivery after onDestroyView, so no callback
        // reaches a binding whose view is gone.
        hairViewModel.navPageEvent.observe(viewLifecycleOwner, Observer(::showResultDialog))
        hairViewModel.actionEvent.observe(viewLifecycleOwner, Observer(::handleState))
        hairViewModel.enableData.observe(viewLifecycleOwner, Observer(::handleSwitchChanged))
    }

    private fun showResultDialog(bean: BoardContentBean) {
        ConfirmDialog(context, bean.title, bean.generateContent(), ::onDialogResult).run {
            setCancelText(context.getString(R.string.delete))
            setConfirmText(bean.btnText)
            show()
        }
    }

    private fun onDialogResult(confirmed: Boolean) {
        // The dialog result needs no handling here.
    }

    /**
     * BasicMode and ProMode raise login and verify events tagged "ai_body_try", which onTagReset
     * and refreshToons answer by re-running the plan check; NoneMode opens the editor.
     */
    private fun handleState(mode: AiFuncMode) {
        when (mode) {
            AiFuncMode.BasicMode.INSTANCE -> {
                activityViewModel.loginEvent("ai_body_try")
            }

            AiFuncMode.ProMode.INSTANCE -> {
                activityViewModel.verifyEvent("ai_body_try")
            }

            AiFuncMode.NoneMode.INSTANCE -> {
                // Both settings go onto the shared EnterEditManager before the editor is entered
                // by the name "AI_HAIR".
                EnterEditManager.getInstance().setMediaImageOnly()
                EnterEditManager.getInstance().setMultiSelect(false)
                EnterEditManager.getInstance().enterEditByName("AI_HAIR", null)
            }
        }
    }

    /**
     * The enableData value goes straight to the activity's loading state: true shows it and false
     * hides it.
     */
    private fun handleSwitchChanged(loading: Boolean) {
        activityViewModel.setLoading(loading)
    }

    private fun setupVideo() {
        binding.videoView.run {
            isVisible = true
            setAutoResize(true)
            setCenterCrop(true)
            setVideoPath(createBannerFile().absolutePath)

            // Looping is switched on only once the player is prepared, and the completion listener
            // also restarts the player if completion still fires.
            setOnPreparedListener(::onVideoPrepared)
            setOnCompletionListener(::onVideoCompleted)
        }
    }

    private fun onVideoPrepared(player: MediaPlayer?) {
        player?.run {
            isLooping = true
            start()
        }
    }

    private fun onVideoCompleted(player: MediaPlayer?) {
        player?.start()
    }

    // Shows the model download dialog when neither model file is present yet.
    private fun checkModelReady(): Boolean {
        // Either segment alone is enough to return true, and the dialog is built only when both
        // are missing.
        if (!SegmentDownloader.segmentExists("8a425ea0bb5b9a68.dat") && !SegmentDownloader.segmentExists(
                "c16cda7048908362_271.dat"
            )
        ) {
            val dialog = MessageDialog(requireActivity(), "c16cda7048908362_271.dat")
            dialog.setTitleText(getString(R.string.ai_hair_message))
            dialog.setImageResId(R.drawable.pic_magic_ai)
            // Dismissing the dialog runs startHairTry again, which re-checks the segments. The
            // flow goes on if a segment is now present, and the dialog shows again if not.
            dialog.setDismissCallback {
                onUnlockClick()
            }
            dialog.show()

            return false
        }
        return true
    }

    private fun onUnlockClick() {
        startHairTry()
    }

    private fun startHairTry() {
        // lifecycleScope cancels this coroutine when the fragment is destroyed.
        lifecycleScope.launch {
            if (!checkModelReady()) return@launch

            activityViewModel.setLoading(true)
            // The board check runs on the IO dispatcher while loading is shown, and its Boolean
            // gates the plan check.
            val enableToon = withContext(Dispatchers.IO) {
                AiBoardChecker.check(requireActivity(), "talletor")
            }
            activityViewModel.setLoading(false)

            // On false the flow ends here, with loading already cleared.
            if (enableToon) {
                hairViewModel.verifyUserPlan()
            }
        }
    }

    private fun loadBannerVideo() {
        // The URL is resolved up front but is used only when the local banner file is missing.
        val url = ConfigHelper.resolveText("video/ai_hair/ai_banner_video.mp4")
        if (createBannerFile().exists()) {
            setupVideo()
            return
        }
        DownloadManager.getInstance().download(
            url, createBannerFile()
        ) { name, downloaded, total, state ->
            onDownloaded(name, downloaded, total, state)
        }
    }

    private fun onDownloaded(name: String, downloaded: Long, total: Long, state: DownloadState2) {
        if (state == DownloadState2.SUCCESS) {
            // view is null once the view is destroyed, so a download that finishes after that
            // posts nothing; otherwise setupVideo runs through the view's message queue.
            view?.post(::onBannerReady)
        }
    }

    private fun onBannerReady() {
        setupVideo()
    }

    /**
     * Both overrides act only on the "ai_body_try" tag, which closes the loop started by the login
     * or verify event in handleState.
     */
    override fun onTagReset(tag: String?) {
        if ("ai_body_try" == tag) {
            hairViewModel.verifyUserPlan()
        }
    }

    override fun refreshToons(tag: String?) {
        if ("ai_body_try" == tag) {
            hairViewModel.verifyUserPlan()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // The binding is inflated without the container, so no parent layout params are applied to
        // the root.
        binding = FragFuncAiHairBinding.inflate(inflater)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The guard keeps onDestroyView from throwing if the binding was never assigned, and
        // stopPlayback stops the banner along with the view.
        if (this::binding.isInitialized) {
            binding.videoView.stopPlayback()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

}
