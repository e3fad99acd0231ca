/*
 * Drives the forgot password screen by handing its view model to the included
 * afb_activity_template binding, which performs the view updates. setViewModel and
 * onChangeViewModel mark bits in mDirtyFlags under the object lock. executeBindings takes and
 * clears them, forwards the model when 0x1 or 0x2 is present, and then has the template execute
 * its pending bindings. invalidateAll, hasPendingBindings and setLifecycleOwner also pass through
 * to the template, keeping the two consistent.
 */
package com.renvolia.framework.firebaseauth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.R;

/**
 * Binds the forgot password screen: the view model is handed on to the included afb_activity_template
 * (binding 1). The bits in mDirtyFlags are 0x1 view model replaced and 0x2 full rebind.
 */
public class ActivityAfbForgotPasswordBindingImpl extends ActivityAfbForgotPasswordBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * mapBindings receives no id map for other views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // the root (index 0) includes afb_activity_template as binding 1
        sIncludes = new ViewDataBinding.IncludedLayouts(2);
        sIncludes.setIncludes(0,
            new String[] {"afb_activity_template"},
            new int[] {1},
            new int[] {R.layout.afb_activity_template});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @Nullable
    private final AfbActivityTemplateBinding mboundView01;
    // listeners

    private long mDirtyFlags = -1;
    /**
     * The 2 tells mapBindings to return slot 0, the root FrameLayout, and slot 1, the template
     * binding, per sIncludes.
     */
    public ActivityAfbForgotPasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
    }
    private ActivityAfbForgotPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A single local field slot, 0, observes the view model.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (AfbActivityTemplateBinding) bindings[1];
        // The template binding is contained by this one.
        setContainedBinding(this.mboundView01);
        // Marks the root so this binding can be looked up from it.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    /**
     * Overwrites -1 with exactly 0x2 instead of OR-ing; the template is invalidated alongside.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        mboundView01.invalidateAll();
        requestRebind();
    }

    /**
     * Returns true on any local bit, else defers to the template.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Ids other than BR.viewModel give false; for that id a value of the wrong class throws
     * ClassCastException at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.renvolia.framework.firebaseauth.viewmodel.activity.password.AFBForgotPasswordActivityVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Null is stored and forwarded to the template on the next pass; starting from 0x2, the flags
     * become 0x3 here.
     */
    public void setViewModel(@Nullable com.renvolia.framework.firebaseauth.viewmodel.activity.password.AFBForgotPasswordActivityVM ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    /**
     * The template shares this lifecycle owner.
     */
    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * Handles only slot 0, the view model from setViewModel; other slots give false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.renvolia.framework.firebaseauth.viewmodel.activity.password.AFBForgotPasswordActivityVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.renvolia.framework.firebaseauth.viewmodel.activity.password.AFBForgotPasswordActivityVM ViewModel, int fieldId) {
        // the properties this screen shows are bound by the included template, which observes the
        // same view model itself
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The snapshot and reset share one lock, so a bit set afterwards is kept for the next
        // pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.renvolia.framework.firebaseauth.viewmodel.activity.password.AFBForgotPasswordActivityVM viewModel = mViewModel;
        // The model is forwarded when 0x1 (set) or 0x2 (invalidated) is present; with 0 it is not.
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView01.setViewModel(viewModel);
        }
        // Called every pass because the template's own flags may be set independently.
        executeBindingsOn(mboundView01);
    }
}
