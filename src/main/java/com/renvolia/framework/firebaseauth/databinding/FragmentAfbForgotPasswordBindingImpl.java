/*
 * Keeps the forgot-password e-mail field in step with its view model. Changes reported by the view
 * model only set bits in mDirtyFlags (0x1 view model, 0x2 emailError, 0x4 email, 0x8 full rebind)
 * and request a rebind. executeBindings then reads the flagged fields and sets the layout's error,
 * the field text and the soft-keyboard listener. Typing flows back through the inverse listener
 * into viewModel.email, and the button's click callback calls reset.
 */
package com.renvolia.framework.firebaseauth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvolia.framework.firebaseauth.BR;

/**
 * Binds the e-mail field (two-way) and the reset button of the forgot-password screen.
 */
public class FragmentAfbForgotPasswordBindingImpl extends FragmentAfbForgotPasswordBinding implements com.renvolia.framework.firebaseauth.generated.callback.OnClickListener.Listener {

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
    private final com.google.android.material.textfield.TextInputLayout mboundView1;
    @NonNull
    private final androidx.appcompat.widget.AppCompatEditText mboundView2;
    @NonNull
    private final com.renvolia.framework.view.AimButton mboundView3;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Attached to the e-mail field by setTextWatcher on a full rebind. Each text change copies the
     * current text into viewModel.email; with no view model bound, the text is dropped.
     */
    private androidx.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.email
            //         is viewModel.email = callbackArg_0
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            // localize variables for thread safety
            // viewModel
            com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBForgotPasswordFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                // A plain field write that raises no change event itself, so the typed text is not
                // pushed back into the field by this assignment.
                viewModel.email = callbackArg_0;
            }
        }
    };
    // bit 0x1: viewModel, 0x2-0x4: its properties, 0x8: full rebind
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentAfbForgotPasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings collects the 4 tagged views: the root frame, the input layout, the e-mail
        // field and the button.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentAfbForgotPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observable slot, slot 0, for the view model.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.renvolia.framework.view.AimButton) bindings[3];
        this.mboundView3.setTag(null);
        // Stores this binding on the root view, where DataBindingUtil looks it up for that root.
        setRootTag(root);
        // listeners
        mCallback1 = new com.renvolia.framework.firebaseauth.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones starting value with only the full-rebind bit 0x8, so the first
        // pass runs every step.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 is in every mask executeBindings tests (0xf, 0xb, 0xd, 0x9, 0x8), so
                // assigning it alone forces every read and update.
                mDirtyFlags = 0x8L;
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
        // Only the viewModel variable is accepted; any other id returns false and changes nothing.
        if (BR.viewModel == variableId) {
            setViewModel((com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBForgotPasswordFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBForgotPasswordFragmentVM ViewModel) {
        // Moves the slot-0 registration to the new object, so the old view model's change events
        // no longer reach onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 is part of 0xb, 0xd and 0x9, so a new view model re-reads both properties and
            // rebinds the keyboard listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBForgotPasswordFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBForgotPasswordFragmentVM ViewModel, int fieldId) {
        // BR._all marks the whole view model (0x1), which covers both properties.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.emailError) {
            // emailError sets 0x2 and email sets 0x4; any other property id returns false and
            // triggers no rebind.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.email) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the flags under the lock keeps changes that arrive during the
            // pass for the next one.
            mDirtyFlags = 0;
        }
        java.lang.String viewModelEmailError = null;
        java.lang.String viewModelEmail = null;
        // With a null view model, both values stay null and the views that get updated receive
        // null.
        com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBForgotPasswordFragmentVM viewModel = mViewModel;

        // Example: if only emailError changed, the flags are 0x2. Mask 0xb matches, so the error
        // is read and applied, while 0xd does not, so the field's current text is left as typed.
        if ((dirtyFlags & 0xfL) != 0) {
                if ((dirtyFlags & 0xbL) != 0) {
                        if (viewModel != null) {
                            // read viewModel.emailError
                            viewModelEmailError = viewModel.emailError;
                        }
                }
                if ((dirtyFlags & 0xdL) != 0) {
                        if (viewModel != null) {
                            // read viewModel.email
                            viewModelEmail = viewModel.email;
                        }
                }
        }
        if ((dirtyFlags & 0xbL) != 0) {

            this.mboundView1.setError(viewModelEmailError);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelEmail);
        }
        // Mask 0x9 means the keyboard listener depends only on which view model is bound, not on
        // its properties.
        if ((dirtyFlags & 0x9L) != 0) {

            com.renvolia.framework.firebaseauth.utils.AFBDataBindingComponent.setOnOkInSoftKeyboardListener(this.mboundView2, viewModel);
        }
        // Full rebind only: the text watcher and the click callback need no view-model value, so
        // they are set once.
        if ((dirtyFlags & 0x8L) != 0) {

            // Only the inverse listener is passed, with the three other callbacks null, so text
            // changes serve only to update viewModel.email.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            this.mboundView3.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBForgotPasswordFragmentVM viewModel = mViewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // The single callback needs no sourceId check; a click with no view model bound does
        // nothing.
        if (viewModelJavaLangObjectNull) {
            viewModel.reset();
        }
    }
}
