/*
 * Fills ViewVideoRetouchEditViewBinding from the view_video_retouch_edit_view layout, the same
 * layout CoreRetouchPlate inflates and reaches through ButterKnife instead. mapBindings fills an
 * eight-slot array, with slot 0 as the root and slots 1 to 7 as the ids in sViewsWithIds, and the
 * private constructor casts those slots into the superclass. There are no variables or observable
 * fields, so binding work is only the mDirtyFlags bookkeeping.
 */
package com.welnolix.perfectme.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.welnolix.perfectme.R;

public class ViewVideoRetouchEditViewBindingImpl extends ViewVideoRetouchEditViewBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The slot numbers must match the indices cast in the private constructor, and mapBindings
        // is sized one past the highest slot.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.bg, 1);
        sViewsWithIds.put(R.id.rec, 2);
        sViewsWithIds.put(R.id.title_body, 3);
        sViewsWithIds.put(R.id.title_face, 4);
        sViewsWithIds.put(R.id.guide, 5);
        sViewsWithIds.put(R.id.pad, 6);
        sViewsWithIds.put(R.id.underline, 7);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    public ViewVideoRetouchEditViewBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private ViewVideoRetouchEditViewBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, so guide (slot 5) and pad (slot 6) come
        // before rec (slot 2). Here underline is cast to ImageView.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[1]
            , (android.view.View) bindings[5]
            , (android.view.View) bindings[6]
            , (com.welnolix.perfectme.view.TabRecyclerView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.widget.ImageView) bindings[7]
            );
        // A root that is not a ConstraintLayout fails this cast; its tag is cleared before the
        // binding is registered on it.
        this.rootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both arguments are ignored and true is returned, since the layout declares no variables.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * Set to all ones by its initializer, then to 1 by invalidateAll in the constructor.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
