/*
 * Wires the two buttons of the e-mail verification layout to the view model. Each button gets its
 * own click callback carrying an id, 1 or 2. _internalCallbackOnClick switches on that id to call
 * sendEmail or checkVerified on whichever view model is bound at click time. No view-model
 * property is shown on screen, so executeBindings has work only on a full rebind (bit 0x2), when
 * the listeners are attached.
 */
package com.renvolia.framework.firebaseauth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvolia.framework.firebaseauth.BR;

/**
 * Binds the two buttons of the e-mail verification screen: resend the e-mail and check
 * whether the address has been verified.
 */
public class FragmentAfbEmailVerifBindingImpl extends FragmentAfbEmailVerifBinding implements com.renvolia.framework.firebaseauth.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final com.renvolia.framework.view.AimButton mboundView1;
    @NonNull
    private final com.renvolia.framework.view.AimButton mboundView2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    // bit 0x1: viewModel, 0x2: full rebind
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentAfbEmailVerifBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the 3 tagged views: the root frame and both buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentAfbEmailVerifBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, slot 0, for the view model.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.renvolia.framework.view.AimButton) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.renvolia.framework.view.AimButton) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.renvolia.framework.firebaseauth.generated.callback.OnClickListener(this, 1);
        // The ids 1 and 2 are what _internalCallbackOnClick switches on: id 1 belongs to the first
        // button and id 2 to the second.
        mCallback2 = new com.renvolia.framework.firebaseauth.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the only bit executeBindings acts on, so setting it alone rewires both
                // buttons on the next pass.
                mDirtyFlags = 0x2L;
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

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable is accepted; any other id returns false.
        if (BR.viewModel == variableId) {
            setViewModel((com.renvolia.framework.firebaseauth.viewmodel.fragment.emailverif.AFBEmailVerifFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.renvolia.framework.firebaseauth.viewmodel.fragment.emailverif.AFBEmailVerifFragmentVM ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // This bit requests a pass, but executeBindings tests only 0x2, so a new view model
            // changes no view; the callbacks still reach it because they read mViewModel at click
            // time.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.renvolia.framework.firebaseauth.viewmodel.fragment.emailverif.AFBEmailVerifFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.renvolia.framework.firebaseauth.viewmodel.fragment.emailverif.AFBEmailVerifFragmentVM ViewModel, int fieldId) {
        // Only the catch-all id is tracked; specific property changes return false and cause no
        // rebind.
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
        synchronized(this) {
            // Flags are taken and cleared under the lock, so changes made during the pass are kept
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.renvolia.framework.firebaseauth.viewmodel.fragment.emailverif.AFBEmailVerifFragmentVM viewModel = mViewModel;

        // Full rebind only: the listeners need no view-model value, so they are attached once.
        if ((dirtyFlags & 0x2L) != 0) {

            this.mboundView1.setOnClickListener(mCallback1);
            this.mboundView2.setOnClickListener(mCallback2);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.renvolia.framework.firebaseauth.viewmodel.fragment.emailverif.AFBEmailVerifFragmentVM viewModel = mViewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no view model bound, clicks on either button are ignored.
        if (viewModelJavaLangObjectNull) {

            // Id 2 (second button) checks verification, id 1 (first button) sends the e-mail, and
            // any other id does nothing.
            switch(sourceId) {
                case 2: {

                    viewModel.checkVerified();
                    break;
                }
                case 1: {

                    viewModel.sendEmail();
                    break;
                }
            }
        }
    }
}
