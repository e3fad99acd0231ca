/*
 * Keeps the account-create form and its view model in step in both directions. Changes to the view
 * model arrive through onChangeViewModel, which sets one dirty bit per property. executeBindings
 * then reads only the properties whose own bit, the view model bit 0x1 or the full rebind bit
 * 0x800 is set, and pushes them into the edit texts, the error slots of the text input layouts and
 * the link text. Typing flows back through four inverse listeners that write the text straight
 * into the view model's fields. The next button reaches the view model's onNext through a numbered
 * click callback.
 */
package ie.dalmetix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ie.dalmetix.BR;
import ie.dalmetix.R;
import ie.dalmetix.generated.callback.OnClickListener;

/**
 * Binds the account create screen: first name, last name, password and its confirmation (two-way
 * text and field error each), the next click and the terms-and-privacy links. The bits in
 * mDirtyFlags are 0x1 view model replaced, 0x2 firstNameError, 0x4 firstName, 0x8 lastNameError,
 * 0x10 lastName, 0x20 passwordError, 0x40 password, 0x80 confirmPasswordError, 0x100
 * confirmPassword, 0x200 placeholders, 0x400 links and 0x800 full rebind.
 */
public class FragmentAtAccountCreateBindingImpl extends FragmentAtAccountCreateBinding implements OnClickListener.Listener {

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
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView1;
    @NonNull
    private final androidx.appcompat.widget.AppCompatEditText mboundView2;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView3;
    @NonNull
    private final androidx.appcompat.widget.AppCompatEditText mboundView4;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView5;
    @NonNull
    private final androidx.appcompat.widget.AppCompatEditText mboundView6;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView7;
    @NonNull
    private final androidx.appcompat.widget.AppCompatEditText mboundView8;
    @NonNull
    private final com.renvolia.framework.view.AimButton mboundView9;
    @NonNull
    private final com.renvolia.firebase.viewmodel.view.LinkTextView mboundView10;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.firstName
            java.lang.String firstName = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            // The view model is read into a local once, so the null check and the write use the
            // same instance even if setViewModel runs between them.
            com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // A plain field write: the assignment itself raises no property change. With no
                // view model set, the typed text is dropped here and stays only in the view.
                viewModel.firstName = firstName;
            }
        }
    };
    private androidx.databinding.InverseBindingListener mboundView4androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.lastName
            java.lang.String lastName = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView4);
            com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // Same flow as the first name listener, for the last name field.
                viewModel.lastName = lastName;
            }
        }
    };
    private androidx.databinding.InverseBindingListener mboundView6androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.password
            java.lang.String password = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView6);
            com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // Same flow for the password field; the text goes into the view model as a plain
                // String.
                viewModel.password = password;
            }
        }
    };
    private androidx.databinding.InverseBindingListener mboundView8androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.confirmPassword
            java.lang.String confirmPassword = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView8);
            com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                // Same flow for the confirmation field; nothing here compares it with the
                // password.
                viewModel.confirmPassword = confirmPassword;
            }
        }
    };

    /**
     * Starts with every bit set, but invalidateAll in the constructor replaces it with 0x800
     * before the first pass.
     */
    private long mDirtyFlags = -1;
    public FragmentAtAccountCreateBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots, one per tagged view, from the root frame at index 0 to the link text at 10.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private FragmentAtAccountCreateBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 local field: only the view model itself is observed, in slot 0; its properties reach
        // this binding through onChangeViewModel.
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
        this.mboundView7 = (com.google.android.material.textfield.TextInputLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (androidx.appcompat.widget.AppCompatEditText) bindings[8];
        this.mboundView8.setTag(null);
        this.mboundView9 = (com.renvolia.framework.view.AimButton) bindings[9];
        this.mboundView9.setTag(null);
        this.mboundView10 = (com.renvolia.firebase.viewmodel.view.LinkTextView) bindings[10];
        this.mboundView10.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ie.dalmetix.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x800 is in every mask in executeBindings, so a full rebind refreshes every
                // view. It is also the only case that installs the text watchers and the click
                // listener.
                mDirtyFlags = 0x800L;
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
            setViewModel((com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM ViewModel) {
        // Moves the property listener from the previous view model to this one, so
        // onChangeViewModel only hears the current instance.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 is in every per-view mask except the listener setup, which is only 0x800. So a
            // new view model refreshes each value and the soft keyboard hook, while the watchers
            // stay installed.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM ViewModel, int fieldId) {
        // Each branch sets one bit and returns true, which asks the base class for a rebind. An id
        // not listed, such as a property this layout does not show, returns false and changes
        // nothing.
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
        else if (fieldId == BR.confirmPasswordError) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.confirmPassword) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.termsAndPrivacyPlaceholders) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == BR.termsAndPrivacyLinks) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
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
            mDirtyFlags = 0;
        }
        java.lang.String viewModelFirstNameError = null;
        java.lang.String viewModelFirstName = null;
        java.lang.String viewModelLastNameError = null;
        java.lang.String viewModelLastName = null;
        java.lang.String viewModelPasswordError = null;
        java.lang.String viewModelPassword = null;
        java.lang.String viewModelConfirmPasswordError = null;
        java.lang.String viewModelConfirmPassword = null;
        java.util.List<java.lang.String> viewModelTermsAndPrivacyPlaceholders = null;
        java.util.List<java.lang.String> viewModelTermsAndPrivacyLinks = null;
        java.lang.String viewModelLoginTermsAndPrivacy = null;
        com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM viewModel = mViewModel;

        // 0xfff covers all twelve bits, so the reads below are skipped in a pass where nothing is
        // dirty.
        if ((dirtyFlags & 0xfffL) != 0) {
                // Each mask is the property's own bit plus 0x1 and 0x800. For example, 0x803 =
                // 0x800 | 0x2 | 0x1, so a firstNameError change alone reads this one value and
                // leaves the other fields and views untouched.
                if ((dirtyFlags & 0x803L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.firstNameError
                            viewModelFirstNameError = viewModel.firstNameError;
                        }
                }
                if ((dirtyFlags & 0x805L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.firstName
                            viewModelFirstName = viewModel.firstName;
                        }
                }
                if ((dirtyFlags & 0x809L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.lastNameError
                            viewModelLastNameError = viewModel.lastNameError;
                        }
                }
                if ((dirtyFlags & 0x811L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.lastName
                            viewModelLastName = viewModel.lastName;
                        }
                }
                if ((dirtyFlags & 0x821L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.passwordError
                            viewModelPasswordError = viewModel.passwordError;
                        }
                }
                if ((dirtyFlags & 0x841L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.password
                            viewModelPassword = viewModel.password;
                        }
                }
                if ((dirtyFlags & 0x881L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.confirmPasswordError
                            viewModelConfirmPasswordError = viewModel.confirmPasswordError;
                        }
                }
                if ((dirtyFlags & 0x901L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.confirmPassword
                            viewModelConfirmPassword = viewModel.confirmPassword;
                        }
                }
                // 0xe01 joins placeholders (0x200), links (0x400), 0x1 and 0x800, because setLinks
                // takes both lists and the text in one call. A change to either list re-reads
                // both, and the string resource is read even with a null view model, which leaves
                // both lists null.
                if ((dirtyFlags & 0xe01L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.termsAndPrivacyPlaceholders
                            viewModelTermsAndPrivacyPlaceholders = viewModel.termsAndPrivacyPlaceholders;
                            // read viewModel.termsAndPrivacyLinks
                            viewModelTermsAndPrivacyLinks = viewModel.termsAndPrivacyLinks;
                        }
                        // read @string/login_terms_and_privacy
                        viewModelLoginTermsAndPrivacy = mboundView10.getResources().getString(R.string.login_terms_and_privacy);
                }
        }
        if ((dirtyFlags & 0x803L) != 0) {
            // A null error, from a missing view model or an unset field, goes to setError as is,
            // which clears any error the layout shows.
            this.mboundView1.setError(viewModelFirstNameError);
        }
        if ((dirtyFlags & 0x805L) != 0) {
            // The adapter's setText leaves the text alone when it already matches. So a value that
            // came from typing, written back by the inverse listener, does not replace the text
            // and move the cursor.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelFirstName);
        }
        if ((dirtyFlags & 0x809L) != 0) {
            this.mboundView3.setError(viewModelLastNameError);
        }
        if ((dirtyFlags & 0x811L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView4, viewModelLastName);
        }
        if ((dirtyFlags & 0x821L) != 0) {
            this.mboundView5.setError(viewModelPasswordError);
        }
        if ((dirtyFlags & 0x841L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, viewModelPassword);
        }
        if ((dirtyFlags & 0x881L) != 0) {
            this.mboundView7.setError(viewModelConfirmPasswordError);
        }
        if ((dirtyFlags & 0x901L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView8, viewModelConfirmPassword);
        }
        if ((dirtyFlags & 0x801L) != 0) {
            // Tied to 0x1 as well as 0x800 because the view model is an argument. After a swap the
            // hook is set again with the new instance, or with null.
            com.renvolia.framework.firebaseauth.utils.AFBDataBindingComponent.setOnOkInSoftKeyboardListener(this.mboundView8, viewModel);
        }
        // Only a full rebind reaches here. The watchers and the click listener do not hold the
        // view model; they read mViewModel when they fire, so a new view model needs no reinstall.
        if ((dirtyFlags & 0x800L) != 0) {
            // Only the after-change slot is used: each edit triggers the matching inverse
            // listener, which writes into the view model.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView4, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView4androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView6, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView6androidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView8, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView8androidTextAttrChanged);
            this.mboundView9.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0xe01L) != 0) {
            // Takes the two lists and the text read in the same pass, so the links and
            // placeholders always come from one state of the view model.
            com.renvolia.firebase.viewmodel.view.LinkTextView.setLinks(this.mboundView10, viewModelTermsAndPrivacyLinks, viewModelTermsAndPrivacyPlaceholders, viewModelLoginTermsAndPrivacy);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        // A click while no view model is set does nothing.
        if (viewModelJavaLangObjectNull) {
            // Only sourceId 1, mCallback1's id from the constructor, is handled; any other id is
            // ignored.
            switch(sourceId) {
                case 1: {
                    viewModel.onNext();
                    break;
                }
            }
        }
    }
}
