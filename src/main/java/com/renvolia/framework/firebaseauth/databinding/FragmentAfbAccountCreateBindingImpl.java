/*
 * Keeps the account-creation form and its AFBAccountCreateFragmentVM in step in both directions.
 * Each view model property has its own dirty bit, which onFieldChange sets when that property
 * changes, and executeBindings updates only the views whose property bit, the view model bit or
 * the full-rebind bit is set. Text typed into the three edit fields flows back through
 * InverseBindingListeners that assign the matching view model field, and a tap on the button calls
 * onNext on the current view model. Text watchers and the click handler are attached only on the
 * full rebind that the constructor schedules.
 */
package com.renvolia.framework.firebaseauth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvolia.framework.firebaseauth.BR;

/**
 * Binds the first name, last name and password fields (each two-way, with its error) and the
 * next button. Done on the keyboard in the password field acts as next.
 */
public class FragmentAfbAccountCreateBindingImpl extends FragmentAfbAccountCreateBinding implements com.renvolia.framework.firebaseauth.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts and no views found only by id; all 8 bound views come from mapBindings.
     */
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
    /**
     * Text field layout that shows viewModel.firstNameError; the first name EditText inside it is
     * mboundView2.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView1;
    @NonNull
    private final androidx.appcompat.widget.AppCompatEditText mboundView2;
    /**
     * Shows viewModel.lastNameError and wraps the last name EditText, mboundView4.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView3;
    @NonNull
    private final androidx.appcompat.widget.AppCompatEditText mboundView4;
    /**
     * Shows viewModel.passwordError and wraps the password EditText, mboundView6, which also gets
     * the soft-keyboard listener.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView5;
    @NonNull
    private final androidx.appcompat.widget.AppCompatEditText mboundView6;
    /**
     * Button whose clicks go through mCallback1 to viewModel.onNext().
     */
    @NonNull
    private final com.renvolia.framework.view.AimButton mboundView7;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Runs when the first name text changes and copies it into viewModel.firstName by plain field
     * assignment. That assignment raises no property change, so typing sets no dirty bit and does
     * not push the text back into the field. With no view model set, the typed text is not stored
     * anywhere.
     */
    private androidx.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.firstName
            //         is viewModel.firstName = callbackArg_0
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            // localize variables for thread safety
            // viewModel
            com.renvolia.framework.firebaseauth.viewmodel.fragment.account.AFBAccountCreateFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModel.firstName = callbackArg_0;
            }
        }
    };
    /**
     * Works like the first name listener, for the last name field and viewModel.lastName.
     */
    private androidx.databinding.InverseBindingListener mboundView4androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.lastName
            //         is viewModel.lastName = callbackArg_0
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView4);
            // localize variables for thread safety
            // viewModel
            com.renvolia.framework.firebaseauth.viewmodel.fragment.account.AFBAccountCreateFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModel.lastName = callbackArg_0;
            }
        }
    };
    /**
     * Works the same way for the password field and viewModel.password.
     */
    private androidx.databinding.InverseBindingListener mboundView6androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password
            //         is viewModel.password = callbackArg_0
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView6);
            // localize variables for thread safety
            // viewModel
            com.renvolia.framework.firebaseauth.viewmodel.fragment.account.AFBAccountCreateFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                viewModel.password = callbackArg_0;
            }
        }
    };
    // bit 0x1: viewModel, 0x2-0x40: its properties, 0x80: full rebind
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentAfbAccountCreateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 binding slots: the root frame, three text field layouts, three edit fields and the
        // button, at indexes 0 to 7.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentAfbAccountCreateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observable object, the view model, at local field id 0.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.google.android.material.textfield.TextInputLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (androidx.appcompat.widget.AppCompatEditText) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.google.android.material.textfield.TextInputLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (androidx.appcompat.widget.AppCompatEditText) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (com.renvolia.framework.view.AimButton) bindings[7];
        this.mboundView7.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new com.renvolia.framework.firebaseauth.generated.callback.OnClickListener(this, 1);
        // Comes after mCallback1 is created because the first binding pass sets it on the button;
        // it replaces the all-ones starting flags with 0x80.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // A plain assignment: 0x80 is in every mask in executeBindings, so it alone
                // refreshes all views.
                mDirtyFlags = 0x80L;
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
        if (BR.viewModel == variableId) {
            setViewModel((com.renvolia.framework.firebaseauth.viewmodel.fragment.account.AFBAccountCreateFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            // False for any id but viewModel, and the view model is then left unchanged.
            return variableSet;
    }

    public void setViewModel(@Nullable com.renvolia.framework.firebaseauth.viewmodel.fragment.account.AFBAccountCreateFragmentVM ViewModel) {
        // Stops observing the old view model and observes the new one, so its property changes
        // arrive at onFieldChange as local field 0; null only clears it.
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
                return onChangeViewModel((com.renvolia.framework.firebaseauth.viewmodel.fragment.account.AFBAccountCreateFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.renvolia.framework.firebaseauth.viewmodel.fragment.account.AFBAccountCreateFragmentVM ViewModel, int fieldId) {
        // BR._all counts as a replaced view model (0x1), which refreshes every property view. Each
        // named property sets its own bit; for example, a lastNameError change sets 0x8, so only
        // the last name layout's error is updated. Unknown properties return false and cause no
        // rebind.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.firstNameError) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.firstName) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.lastNameError) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.lastName) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.passwordError) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.password) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Takes and clears the flags under the lock; changes that arrive during this pass set
            // new bits and trigger another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelFirstNameError = null;
        java.lang.String viewModelFirstName = null;
        java.lang.String viewModelLastNameError = null;
        java.lang.String viewModelLastName = null;
        java.lang.String viewModelPasswordError = null;
        java.lang.String viewModelPassword = null;
        com.renvolia.framework.firebaseauth.viewmodel.fragment.account.AFBAccountCreateFragmentVM viewModel = mViewModel;

        // 0xff covers all eight bits, so with nothing dirty no property is read.
        if ((dirtyFlags & 0xffL) != 0) {
                // Each read mask is the property's bit plus 0x1 and 0x80. Example: 0x83 is 0x80 |
                // 0x2 | 0x1, so firstNameError is read after a full rebind, a view model swap or a
                // firstNameError change, and skipped when only the password changed (0x40).
                if ((dirtyFlags & 0x83L) != 0) {
                        // With a null view model each value stays null, so the errors are cleared
                        // and the fields emptied.
                        if (viewModel != null) {
                            // read viewModel.firstNameError
                            viewModelFirstNameError = viewModel.firstNameError;
                        }
                }
                if ((dirtyFlags & 0x85L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.firstName
                            viewModelFirstName = viewModel.firstName;
                        }
                }
                if ((dirtyFlags & 0x89L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.lastNameError
                            viewModelLastNameError = viewModel.lastNameError;
                        }
                }
                if ((dirtyFlags & 0x91L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.lastName
                            viewModelLastName = viewModel.lastName;
                        }
                }
                if ((dirtyFlags & 0xa1L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.passwordError
                            viewModelPasswordError = viewModel.passwordError;
                        }
                }
                if ((dirtyFlags & 0xc1L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.password
                            viewModelPassword = viewModel.password;
                        }
                }
        }
        // Each view update uses the same mask as the read above it, so a view is written only when
        // its value was read in this pass.
        if ((dirtyFlags & 0x83L) != 0) {

            this.mboundView1.setError(viewModelFirstNameError);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            // TextViewBindingAdapter.setText does not rewrite the field when its text already
            // matches, so a value the user just typed is not set again.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelFirstName);
        }
        if ((dirtyFlags & 0x89L) != 0) {

            this.mboundView3.setError(viewModelLastNameError);
        }
        if ((dirtyFlags & 0x91L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelLastName);
        }
        if ((dirtyFlags & 0xa1L) != 0) {

            this.mboundView5.setError(viewModelPasswordError);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, viewModelPassword);
        }
        if ((dirtyFlags & 0x81L) != 0) {

            // Depends only on the view model object, so mask 0x81 rebinds it on a view model swap
            // or a full rebind, passing null when no view model is set.
            com.renvolia.framework.firebaseauth.utils.AFBDataBindingComponent.setOnOkInSoftKeyboardListener(this.mboundView6, viewModel);
        }
        // Only on a full rebind: the text listeners and the click callback read mViewModel when
        // they fire, so they need not be reset when the view model changes.
        if ((dirtyFlags & 0x80L) != 0) {

            // Only the inverse listener is supplied; the null before, on and after hooks add no
            // other text callbacks.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView4, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView4androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView6, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView6androidTextAttrChanged);
            // mCallback1 carries source id 1 and forwards clicks to _internalCallbackOnClick.
            this.mboundView7.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.renvolia.framework.firebaseauth.viewmodel.fragment.account.AFBAccountCreateFragmentVM viewModel = mViewModel;

        // The view model is read when the click happens, so a tap reaches the current view model,
        // and with none set the tap does nothing. sourceId is not checked because this binding has
        // a single callback.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onNext();
        }
    }
}
