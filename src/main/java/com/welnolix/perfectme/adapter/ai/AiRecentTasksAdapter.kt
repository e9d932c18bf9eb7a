/*
 * Shows recent AI tasks, each with a thumbnail, creation time, progress or failure state, result
 * count and selection arrow. One spacer row follows the tasks, and its height depends on
 * isBottomVisible. A new task list goes through MenuDiffUtil instead of a full refresh. Tapping a
 * task's image reports its id to onClick. View type 0 is a task row and type 1 is the trailing
 * spacer, so positions 0 to tasks.size-1 map straight into tasks.
 */
package com.welnolix.perfectme.adapter.ai

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.welnolix.perfectme.R
import com.welnolix.perfectme.databinding.ItemAigcRecentTaskBotBinding
import com.welnolix.perfectme.databinding.ItemAigcRecentTasksBinding
import com.welnolix.perfectme.ktutil.diff.MenuDiffUtil
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.bumptech.glide.Glide
import config.BuildEnv
import util.date.DateFormatUtils
import app.util6.DebugViewHelper
import app.util6.ToastUtil

/**
 * 底部有一项 BotHolder，作为底部面板的占位项，因此 itemCount = tasks.size + 1
 */
class AiRecentTasksAdapter(
    private val context: Context,
    val onClick: (Long) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The field is replaced before updateList runs. Anything diffUtil triggers on this adapter
     * therefore already sees the new list through getItemCount and bind6.
     */
    var tasks: List<RecentTaskUiItem> = emptyList()
        set(value) {
            field = value
            diffUtil.updateList(value)
        }

    /**
     * The setter notifies the spacer row at index tasks.size. Its BotHolder reads this flag in
     * updateHeight to choose a height of 160 or 0.
     */
    var isBottomVisible: Boolean = false
        set(value) {
            notifyItemChanged(tasks.size)
            field = value
        }

    /**
     * Created after tasks is initialized, so it starts from the empty list; the tasks setter does
     * not run for the initial value.
     */
    private val diffUtil = MenuDiffUtil(tasks, this)

    /**
     * Half of the screen width left after subtracting 36.toRoundedInt(). For example, on a
     * 1080-wide screen, if the conversion gives 108, the result is (1080-108)/2 = 486.
     */
    private val itemWidth = lazy(LazyThreadSafetyMode.NONE) {
        (DebugViewHelper.getScreenWidth() - 36.toRoundedInt()) / 2
    }

    override fun getItemCount(): Int {
        // One more than the task count, for the trailing spacer. With no tasks, the list still has
        // one row.
        return tasks.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Type 1 is used only for the last index. For example, with 3 tasks, position 3 is the
        // spacer.
        if (position == tasks.size) return 1
        return 0
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemHolder) {
            holder.bind6(position)
        } else if (holder is BotHolder) {
            holder.updateHeight()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            ItemHolder(LayoutInflater.from(context).inflate(R.layout.item_aigc_recent_tasks, parent, false))
        } else {
            BotHolder(LayoutInflater.from(context).inflate(R.layout.item_aigc_recent_task_bot, parent, false))
        }
    }

    inner class ItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding: ItemAigcRecentTasksBinding = ItemAigcRecentTasksBinding.bind(itemView)

        /**
         * Holds -1 until bind6 runs. The click listener reads the id bound most recently, so a
         * recycled holder reports its current task.
         */
        private var taskId: Long = -1
        private var position: Int = 0

        init {
            binding.blendImage.setOnClickListener {
                onClick(taskId)
            }
            // In debug builds, tapping the task-id text copies it to the clipboard and shows a
            // toast.
            if (BuildEnv.current == BuildEnv.DEBUG) {
                binding.debugTaskId.setOnClickListener {
                    val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", binding.debugTaskId.text))
                    ToastUtil.showText("Copied!")
                }
            }
        }

        fun bind6(pos: Int) {
            val item = tasks[pos]
            taskId = item.getId()
            position = pos
            // createTime is in epoch milliseconds and is shown down to the minute.
            binding.statusText.text = DateFormatUtils.formatMillis(item.createTime, "yyyy-MM-dd HH:mm")
            Glide.with(context).load(item.thumb).into(binding.blendImage)

            // State 1 shows the mask with the failed loading view and state 2 shows the mask with
            // the running animation. Any other state hides both and lets the result count show.
            when (item.state) {
                1 -> {
                    binding.mask.isVisible = true
                    binding.loadingView.isVisible = true
                    binding.loadingView.showFailed()
                    binding.resNum.isVisible = false
                }
                2 -> {
                    binding.mask.isVisible = true
                    binding.loadingView.isVisible = true
                    binding.loadingView.start()
                    binding.resNum.isVisible = false
                }
                else -> {
                    binding.mask.isVisible = false
                    binding.loadingView.isVisible = false
                    binding.resNum.isVisible = true
                }
            }
            // resNum appears only if the state branch left it visible and there is more than one
            // template. For example, state 2 with templateNum 3 keeps it gone, while a finished
            // task with 3 templates shows "3" along with bgImage.
            val isMore = item.templateNum > 1
            binding.resNum.visibility = if (binding.resNum.isVisible && isMore) View.VISIBLE else View.GONE
            binding.bgImage.visibility = if (isMore) View.VISIBLE else View.GONE
            binding.resNum.text = item.templateNum.toString()
            // The dot appears only when shouldShowDot is true and selectMode is 0.
            binding.dot.visibility = if (item.shouldShowDot && item.selectMode == 0) View.VISIBLE else View.GONE

            binding.debugId.visibility = if (BuildEnv.current == BuildEnv.DEBUG) View.VISIBLE else View.GONE
            binding.debugId.text = item.getId().toString()
            binding.debugTaskId.visibility = if (BuildEnv.current == BuildEnv.DEBUG) View.VISIBLE else View.GONE
            // A null taskId is shown as empty text.
            binding.debugTaskId.text = item.taskId ?: ""

            // Mode 0 hides the arrow, and modes 1 and 2 each show a different drawable. Any other
            // value leaves the arrow as the recycled holder last had it.
            when (item.selectMode) {
                0 -> {
                    binding.arrowImage.isVisible = false
                }
                1 -> {
                    binding.arrowImage.isVisible = true
                    binding.arrowImage.setImageResource(2131231996)
                }
                2 -> {
                    binding.arrowImage.isVisible = true
                    binding.arrowImage.setImageResource(2131231995)
                }
            }
        }
    }

    inner class BotHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding: ItemAigcRecentTaskBotBinding = ItemAigcRecentTaskBotBinding.bind(itemView)

        fun updateHeight() {
            val lp = itemView.layoutParams
            // The height is 160, converted by toRoundedInt, when isBottomVisible is true;
            // otherwise it is 0 so the spacer takes no room. Reassigning layoutParams makes the
            // view lay out again.
            lp.height = if (isBottomVisible) 160.toRoundedInt() else 0
            itemView.layoutParams = lp
        }

    }
}
