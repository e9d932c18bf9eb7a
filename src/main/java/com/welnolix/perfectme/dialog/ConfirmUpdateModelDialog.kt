/*
 * Shows a prompt to download the given model through the shared SegmentDownloader and tracks that
 * download until it succeeds or fails. createContentView assigns the binding that initViews and
 * updateButtons use, so it has to run first. initViews registers downloadCallback as the model's
 * listener, and the download button passes the same callback when it requests the segment. Each
 * state change goes to the UI thread, where SUCCESS calls onDownloadSuc and dismisses the dialog,
 * and FAIL switches the buttons back. The downloading flag is shared state that only updateButtons
 * writes.
 */
package com.welnolix.perfectme.dialog

import android.app.Activity
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.SpannedString
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import com.welnolix.perfectme.databinding.DialogConfirmUpdateModelBinding
import com.welnolix.perfectme.ktutil.postToWorkerThread
import com.welnolix.video.download.DownloadState2
import drametro.SegmentDownloader
import drametro.SegmentDownloader.SegmentState

class ConfirmUpdateModelDialog(
    context: Activity,
    private val model: String, // 要下载的模型
    private val onStartDownload: (() -> Unit)?,
    private val onDownloadSuc: () -> Unit,
) : ScreenCompatDialog(context) {

    private val activity: Activity = context

    /**
     * Posts every state to the UI thread before any view is touched; a null state reaches
     * onDownloadStateChanged as a null status.
     */
    private val downloadCallback: (SegmentState?) -> Unit = {
        activity.runOnUiThread { onDownloadStateChanged(it?.status) }
    }

    private lateinit var binding: DialogConfirmUpdateModelBinding

    /**
     * Read to ignore repeat clicks and stale callbacks.
     */
    private var downloading = false

    private fun resetDownloadState() {
        val dialog = this
        if (!dialog.isShowing) return

        dialog.updateButtons(false)
    }

    private fun onDownloadStateChanged(downloadState: DownloadState2?) {
        // Events are dropped once the dialog is hidden or no download is shown as running.
        if (!downloading || !isShowing) return
        when (downloadState) {
            DownloadState2.SUCCESS -> {
                finishOnSuccess()
            }
            DownloadState2.FAIL -> {
                resetDownloadState()
            }
            else -> {}
        }
    }

    private fun finishOnSuccess() {
        val dialog = this
        if (!dialog.isShowing) return
        // The success callback runs before dismiss, while the dialog is still showing.
        onDownloadSuc()
        dialog.dismiss()
    }

    private fun ConfirmUpdateModelDialog.onDownloadClick(v: View?) {

        // Blocks a second request while one is already running.
        if (downloading) return

        onStartDownload?.invoke()

        SegmentDownloader.getInstance().requestSegment(model, downloadCallback)

        updateButtons(true)

    }


    private fun ConfirmUpdateModelDialog.onCancelClick(v: View?) {
        dismiss()
    }

    private fun updateButtons(downloading: Boolean) {
        // Returns at once when the state is unchanged, so a repeated FAIL does not rebuild the
        // texts.
        if (downloading == this.downloading) return
        this.downloading = downloading

        with(binding) {

            btnCancel.text = SpannableStringBuilder().also {
                // The range starts at the builder's current length, which is 0 here, so the
                // underline covers exactly the appended text.
                val range = IntRange(it.length, it.length)
                it.append(
                    activity.getString(
                        if (downloading) 2131886567 else 2131887173
                    )
                )
                it.setSpan(UnderlineSpan(), range.first, it.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            }.let { SpannedString(it) }

            btnDownload.text = activity.getText(
                if (downloading) 2131886767 else 2131887771
            )

        }
    }

    override fun createContentView(): View = DialogConfirmUpdateModelBinding.inflate(
        LayoutInflater.from(activity),
        contentContainer,
        false
    ).apply { binding = this }.root

    override fun initViews() {
        with(binding) {


            btnDownload.setOnClickListener { onDownloadClick(it) }
            btnCancel.setOnClickListener { onCancelClick(it) }

            // Any status other than FAIL shows the buttons as downloading, so reopening during a
            // running download keeps that state.
            updateButtons(SegmentDownloader.getInstance().getStatus(model) != DownloadState2.FAIL)

            // Registering the listener here lets a download that is already running report to this
            // dialog.
            SegmentDownloader.getInstance().setListener(model, downloadCallback)


        }
    }
}
