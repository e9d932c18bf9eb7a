/*
 * Shows a titled vertical list of sub-function sliders backed by the SubFuncVM passed in.
 * bindContent or inflateInto must run first, because setupViews creates the adapter that setItems
 * and refreshItems use. setItems stores the list, and refreshItems then copies each item's
 * progress from the current ToneSubParams by id and pushes the list to the adapter. observeData
 * reruns this on each itemsSource change and toggles two views from filteredItems. Slider events
 * go to updateProgress and refreshItem; show calls begin, onPause calls redo and onDetach calls
 * undo.
 */
package app.panel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.curve3.ToneSubParams
import app.subfunc.SubFuncUiItem
import app.util6.ViewUtil
import com.welnolix.perfectme.databinding.PanelToneDispersionBinding
import com.welnolix.perfectme.tone.SubFuncAdapter
import com.welnolix.perfectme.tone.vm.SubFuncVM
import com.welnolix.video.view.CenterLinearLayoutManager

class ToneDispersionPanel(
    private val context: Context,
    private val title: String,
    private val viewModel: SubFuncVM,
) : PanelBase(context) {

    private lateinit var binding: PanelToneDispersionBinding
    private lateinit var adapter: SubFuncAdapter
    /**
     * Holds the items last passed to setItems; refreshItems changes their progress in place rather
     * than building new items.
     */
    private val items = mutableListOf<SubFuncUiItem>()
    var enabledProvider: (() -> Boolean) = { isEnabledDefault() }

    private fun isEnabledDefault() = true

    override fun rootView(): View = binding.root

    override fun show(parent: View) {
        super.show(parent)
        viewModel.begin()
    }

    override fun onPause() {
        viewModel.redo()
    }

    fun bindContent(contentView: View) {
        binding = PanelToneDispersionBinding.bind(contentView)
        setupViews()
    }

    fun inflateInto(container: ViewGroup) {
        binding = PanelToneDispersionBinding.inflate(LayoutInflater.from(context), container, true)
        setupViews()
    }

    override fun onDetach() {
        viewModel.undo()
    }

    fun setCurrentInfo(info: ToneSubParams?) {
        // A null info becomes a default ToneSubParams; otherwise the VM gets its copy() result,
        // not the caller's instance.
        viewModel.setSelection(info?.copy() ?: ToneSubParams())
    }

    fun setItems(newItems: List<SubFuncUiItem>) {
        items.clear()
        items.addAll(newItems)
        // itemsSource must already hold a value; if it is null, the !! throws
        // NullPointerException.
        refreshItems(viewModel.itemsSource.value!!)
    }

    fun observeData(owner: LifecycleOwner) {
        with(viewModel) {
            itemsSource.observe(owner) { refreshItems(it) }
            filteredItems.observe(owner) { changed -> setEnabledState(changed) }

        }
    }

    private fun refreshItems(source: ToneSubParams) {
        // Progress is looked up by each item's id, so item ids and ToneSubParams keys must match.
        items.forEach { it.setProgress(source.getValue(it.id)) }
        adapter.setItems(items)
    }

    private fun setEnabledState(enabled: Boolean) {
        binding.iconTwo.isEnabled = enabled
        binding.labelOne.isEnabled = enabled
    }

    private fun setupViews() {
        binding.labelTwo.text = this.title

        binding.iconFive.setOnClickListener { viewModel.resetSelection() }

        binding.iconSix.setOnClickListener {
            if (enabledProvider.invoke()) viewModel.emitReset()
        }

        binding.panel.setOnClickListener { viewModel.applyTemplate() }

        // Both callbacks ignore events whose id is null.
        adapter = SubFuncAdapter(context,
            { id, progress -> if (id != null) viewModel.updateProgress(id, progress) },
            { id -> if (id != null) viewModel.refreshItem(id) })

        binding.list.setAdapter(adapter)
        binding.list.setLayoutManager(CenterLinearLayoutManager(context, RecyclerView.VERTICAL, false))
        binding.list.requestDisallowInterceptTouchEvent(true)
        (binding.list.getItemAnimator() as DefaultItemAnimator).setSupportsChangeAnimations(false)

        ViewUtil.setupPanel(binding.root)
    }
}
