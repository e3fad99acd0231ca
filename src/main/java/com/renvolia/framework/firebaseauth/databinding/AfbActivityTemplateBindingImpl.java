/*
 * Drives the progress overlay of afb_activity_template from the screen's AFBActivityVM: the
 * overlay is visible while showProgress is true and gone otherwise. setViewModel and onFieldChange
 * only set bits in mDirtyFlags and request a rebind. executeBindings takes and clears those bits
 * under the lock, then sets the overlay's visibility. The content frame is kept as
 * lytContentFrame, and no binding here changes it.
 */
package com.renvolia.framework.firebaseauth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renvolia.framework.firebaseauth.BR;

/**
 * Binds afb_activity_template, whose two roots are the content frame (0) and the progress overlay
 * (1): the overlay shows while the screen's view model has showProgress set. The bits in
 * mDirtyFlags are 0x1 view model replaced, 0x2 showProgress and 0x4 full rebind.
 */
public class AfbActivityTemplateBindingImpl extends AfbActivityTemplateBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView1;

    /**
     * Starts with every bit set; the constructor then replaces that with 0x4 through
     * invalidateAll.
     */
    private long mDirtyFlags = -1;
    /**
     * The layout has two root views, so the binding is built from an array of roots; mapBindings
     * collects 2 slots, the content frame at 0 and the overlay at 1.
     */
    public AfbActivityTemplateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View[] root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private AfbActivityTemplateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // root[0], the first root view, becomes this binding's root; 1 observable object, the view
        // model.
        super(bindingComponent, root[0], 1
            , (android.widget.FrameLayout) bindings[0]
            );
        this.lytContentFrame.setTag(null);
        this.mboundView1 = (android.widget.FrameLayout) bindings[1];
        this.mboundView1.setTag(null);
        // With no single root, every root view in the array is tagged with this binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x4 means rebind everything; it falls inside the 0x7 mask in executeBindings, so
                // it alone sets the overlay visibility.
                mDirtyFlags = 0x4L;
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
        // This layout includes nothing, so only this binding's own flags count.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM ViewModel) {
        // Moves observation to the new view model, or stops it for null, so showProgress changes
        // reach onFieldChange as local field 0.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM ViewModel, int fieldId) {
        // BR._all is treated like a replaced view model (0x1); it and showProgress (0x2) lead to
        // the same visibility update.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.showProgress) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        // Changes to any other property return false and set no bits, since nothing here displays
        // them.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags under the lock, so a change made during this pass sets
            // new bits for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelShowProgress = null;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelShowProgress = false;
        int viewModelShowProgressViewVISIBLEViewGONE = 0;
        com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM viewModel = mViewModel;

        // Any of the three bits recomputes the visibility, and the result does not depend on which
        // bit was set.
        if ((dirtyFlags & 0x7L) != 0) {
                // With no view model, showProgress stays null.
                if (viewModel != null) {
                    // read viewModel.showProgress
                    viewModelShowProgress = viewModel.showProgress;
                }
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showProgress)
                androidxDatabindingViewDataBindingSafeUnboxViewModelShowProgress = androidx.databinding.ViewDataBinding.safeUnbox(viewModelShowProgress);
                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.showProgress) ? View.VISIBLE : View.GONE
                viewModelShowProgressViewVISIBLEViewGONE = ((androidxDatabindingViewDataBindingSafeUnboxViewModelShowProgress) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // safeUnbox turns null into false. Example: a null view model leaves viewModelShowProgress
        // null, safeUnbox gives false, and the overlay gets View.GONE; showProgress TRUE gives
        // View.VISIBLE.
        if ((dirtyFlags & 0x7L) != 0) {
            this.mboundView1.setVisibility(viewModelShowProgressViewVISIBLEViewGONE);
        }
    }
}
