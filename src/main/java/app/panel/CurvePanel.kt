/*
 * Builds and wires a horizontal curve-picker panel on a CurveVM taken from the given provider.
 * Call bindContent or inflateInto before anything that reads binding, because both set binding and
 * then run setupViews. Adapter item clicks go to selectItem. Once observeData or bindLifecycle
 * runs, the VM's itemsData and changedState feed the adapter and the enabled state of two views.
 * Lifecycle hooks forward to the VM: show calls reset, onPause calls redo and onDetach calls undo.
 */
package app.panel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import app.curve2.CurveAdapterUiItem
import app.curve3.CurveSet
import app.util6.ViewUtil
import com.welnolix.perfectme.adapter.itemdecoration.HorizontalDecoration
import com.welnolix.perfectme.databinding.PanelEditCurveBinding
import com.welnolix.perfectme.ktutil.toRoundedInt
import com.welnolix.perfectme.tone.curve.CurveAdapter
import com.welnolix.perfectme.tone.vm.CurveVM
import com.welnolix.video.view.CenterLinearLayoutManager

class CurvePanel(
    private val context: Context,
    private val lifecycleOwner: LifecycleOwner,
    viewModelProvider: ViewModelProvider,
) : PanelBase(context) {

    /**
     * Set only by bindContent or inflateInto; reading it before either runs throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: PanelEditCurveBinding
    /**
     * ViewModelProvider.get returns the instance already stored for this class, so panels built
     * from the same provider share one CurveVM.
     */
    private val viewModel = viewModelProvider.get(CurveVM::class.java)
    private val adapter = CurveAdapter(context) { onItemClick(it) }
    /**
     * Only the close icon's handler reads this; replacing it can block closing, and the default
     * always allows it.
     */
    var enabledProvider: (() -> Boolean) = { isEnabledDefault() }

    private fun isEnabledDefault() = true

    override fun rootView(): View = binding.root

    override fun show(parent: View) {
        super.show(parent)
        viewModel.reset()
    }

    override fun onPause() {
        viewModel.redo()
    }

    fun bindContent(contentView: View) {
        binding = PanelEditCurveBinding.bind(contentView)
        setupViews()
    }

    fun inflateInto(container: ViewGroup) {
        binding = PanelEditCurveBinding.inflate(LayoutInflater.from(context), container, true)
        setupViews()
    }

    override fun onDetach() {
        viewModel.undo()
    }

    fun setCurveInfo(curve: CurveSet) {
        // Passes the given CurveSet to the view model; the new items arrive only through the
        // itemsData observer.
        viewModel.restoreState(curve)
    }

    fun observeData(owner: LifecycleOwner) {
        with(viewModel) {
            // Each emission replaces the adapter's whole item list.
            itemsData.observe(owner) { submitCurves(it) }
            // Needs binding to be set, since updateEnabled writes to two bound views.
            changedState.observe(owner) { updateEnabled(it) }
        }
    }

    fun bindLifecycle(owner: LifecycleOwner) {
        observeData(owner)
    }

    private fun onItemClick(id: String) {
        viewModel.selectItem(id)
    }

    private fun submitCurves(items: List<CurveAdapterUiItem>) {
        adapter.setItems(items)
    }

    private fun updateEnabled(isEnabled: Boolean) {
        binding.label2.isEnabled = isEnabled
        binding.icon6.isEnabled = isEnabled
    }

    private fun setupViews() {
        // Returning true consumes every touch that reaches the root, so it is not passed on to
        // views behind the panel.
        binding.root.setOnTouchListener { _, _ -> true }

        ViewUtil.setupPanel(binding.root)

        binding.icon3.setOnClickListener { viewModel.emitSaveEvent() }

        binding.icon4.setOnClickListener { if (enabledProvider.invoke()) viewModel.emitCloseEvent() }

        binding.recyclerView.setAdapter(adapter)
        binding.recyclerView.setLayoutManager(CenterLinearLayoutManager(context, RecyclerView.HORIZONTAL, false))
        binding.recyclerView.addItemDecoration(HorizontalDecoration(38.toRoundedInt()))
        // With change animations off, the default animator does not cross-fade items that setItems
        // rebinds; any other animator type is left unchanged.
        binding.recyclerView.getItemAnimator().let {
            if (it is DefaultItemAnimator) {
                it.supportsChangeAnimations = false
            }
        }

        binding.layout2.setOnClickListener { viewModel.resetCurrentItem() }

        ViewUtil.setupPanel(binding.root)
    }
}
