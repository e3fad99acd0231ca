/*
 * Keeps the password screen's views in step with the ATPasswordFragmentVM in mViewModel.
 * setViewModel, onChangeViewModel and invalidateAll only record bits in mDirtyFlags and request a
 * rebind. executeBindings later takes and clears those bits and pushes only the affected values
 * into the views. Typed text flows back through the inverse binding listener into
 * viewModel.password, and the two OnClickListener instances route clicks with source ids 1 and 2
 * to _internalCallbackOnClick.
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
 * Binds the password screen: password (two-way text and field error), the next and forgot
 * password clicks and the terms-and-privacy links. The bits in mDirtyFlags are 0x1 view model replaced,
 * 0x2 passwordError, 0x4 password, 0x8 placeholders, 0x10 links and 0x20 full rebind.
 */
public class FragmentAtPasswordBindingImpl extends FragmentAtPasswordBinding implements OnClickListener.Listener {

    /**
     * Both stay null, so mapBindings looks for no included layouts and no views bound only by id.
     */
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
    private final com.renvolia.framework.view.AimButton mboundView3;
    @NonNull
    private final com.renvolia.framework.view.AimTextView mboundView4;
    @NonNull
    private final com.renvolia.firebase.viewmodel.view.LinkTextView mboundView5;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Attached by the text watcher on the full-rebind pass; it only assigns the field and sets
        // no dirty bit here, and with no view model the typed text is dropped.
        @Override
        public void onChange() {
            // Inverse of viewModel.password
            java.lang.String password = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            com.renvolia.firebase.viewmodel.fragment.login.password.ATPasswordFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.password = password;
            }
        }
    };

    /**
     * Starts with every bit set, so hasPendingBindings is true even before the constructor's
     * invalidateAll narrows the flags.
     */
    private long mDirtyFlags = -1;
    public FragmentAtPasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 6 is the number of views taken from the layout, filling bindings[0] to bindings[5].
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentAtPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the count of observed local fields; slot 0 is the view model, registered in
        // setViewModel.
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
        this.mboundView4 = (com.renvolia.framework.view.AimTextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.renvolia.firebase.viewmodel.view.LinkTextView) bindings[5];
        this.mboundView5.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ie.dalmetix.generated.callback.OnClickListener(this, 1);
        mCallback2 = new ie.dalmetix.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x20 is part of every mask tested in
                // executeBindings, so other bits would add nothing.
                mDirtyFlags = 0x20L;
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
        // Any id but BR.viewModel returns false and changes nothing.
        if (BR.viewModel == variableId) {
            setViewModel((com.renvolia.firebase.viewmodel.fragment.login.password.ATPasswordFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.renvolia.firebase.viewmodel.fragment.login.password.ATPasswordFragmentVM ViewModel) {
        // Moves observation in slot 0 to the new object, so its property changes reach
        // onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        // Bit 0x1 is in every mask except the one for the text watcher and click listeners, so
        // those stay attached when the view model is swapped.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.renvolia.firebase.viewmodel.fragment.login.password.ATPasswordFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.renvolia.firebase.viewmodel.fragment.login.password.ATPasswordFragmentVM ViewModel, int fieldId) {
        // Each match returns true, which schedules a rebind, and an unknown id returns false. For
        // example BR.password sets 0x4, which appears only in mask 0x25, so the next pass updates
        // just the edit field's text.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.passwordError) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.password) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.termsAndPrivacyPlaceholders) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.termsAndPrivacyLinks) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing under the lock means a change during this pass sets fresh bits for
        // the next one instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelPasswordError = null;
        java.lang.String viewModelPassword = null;
        java.util.List<java.lang.String> viewModelTermsAndPrivacyPlaceholders = null;
        java.util.List<java.lang.String> viewModelTermsAndPrivacyLinks = null;
        java.lang.String viewModelLoginTermsAndPrivacy = null;
        com.renvolia.firebase.viewmodel.fragment.login.password.ATPasswordFragmentVM viewModel = mViewModel;

        // 0x3f covers all six bits. With a null view model the error, text and lists stay null and
        // are applied as null below.
        if ((dirtyFlags & 0x3fL) != 0) {
                if ((dirtyFlags & 0x23L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.passwordError
                            viewModelPasswordError = viewModel.passwordError;
                        }
                }
                if ((dirtyFlags & 0x25L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.password
                            viewModelPassword = viewModel.password;
                        }
                }
                // The resource string is read even without a view model, so setLinks always gets
                // its base text.
                if ((dirtyFlags & 0x39L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.termsAndPrivacyPlaceholders
                            viewModelTermsAndPrivacyPlaceholders = viewModel.termsAndPrivacyPlaceholders;
                            // read viewModel.termsAndPrivacyLinks
                            viewModelTermsAndPrivacyLinks = viewModel.termsAndPrivacyLinks;
                        }
                        // read @string/login_terms_and_privacy
                        viewModelLoginTermsAndPrivacy = mboundView5.getResources().getString(R.string.login_terms_and_privacy);
                }
        }
        // Each setter uses the same mask as the read that feeds it; 0x23 fires on passwordError, a
        // replaced view model or a full rebind.
        if ((dirtyFlags & 0x23L) != 0) {
            this.mboundView1.setError(viewModelPasswordError);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelPassword);
        }
        // This handler takes the view model object itself, so it is rebound only when that object
        // is replaced or on a full rebind.
        if ((dirtyFlags & 0x21L) != 0) {
            com.renvolia.framework.firebaseauth.utils.AFBDataBindingComponent.setOnOkInSoftKeyboardListener(this.mboundView2, viewModel);
        }
        // These listeners do not hold the view model (clicks read mViewModel when they happen), so
        // they are set only on a full rebind.
        if ((dirtyFlags & 0x20L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            this.mboundView3.setOnClickListener(mCallback1);
            this.mboundView4.setOnClickListener(mCallback2);
        }
        if ((dirtyFlags & 0x39L) != 0) {
            com.renvolia.firebase.viewmodel.view.LinkTextView.setLinks(this.mboundView5, viewModelTermsAndPrivacyLinks, viewModelTermsAndPrivacyPlaceholders, viewModelLoginTermsAndPrivacy);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.renvolia.firebase.viewmodel.fragment.login.password.ATPasswordFragmentVM viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no view model a click does nothing, and a source id other than 1 or 2 is ignored.
        if (viewModelJavaLangObjectNull) {
            switch(sourceId) {
                case 1: {
                    viewModel.onNext();
                    break;
                }
                case 2: {
                    viewModel.onForgotPassword();
                    break;
                }
            }
        }
    }
}
