/*
 * Connects the forgot-password layout to its view model by tracking what changed as bits in
 * mDirtyFlags and then rewriting only the affected views. Setting the view model, or a change to
 * one of its observed properties, sets a bit and requests a rebind; executeBindings later takes
 * and clears the bits and pushes the error, email text and terms links into the views. Text typed
 * into the edit text flows back into viewModel.email through the inverse listener, and a button
 * click calls reset on the view model. Every read and write of mDirtyFlags happens under the
 * instance lock.
 */
package ie.dalmetix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ie.dalmetix.BR;
import ie.dalmetix.R;
import ie.dalmetix.generated.callback.OnClickListener;

public class FragmentAtForgotPasswordBindingImpl extends FragmentAtForgotPasswordBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Both are null, so mapBindings locates the five views only by their binding tags, with no
        // included layouts and no views picked out by id alone.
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
    private final com.renvolia.firebase.viewmodel.view.LinkTextView mboundView4;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Copies the edit text's content into viewModel.email; when no view model is set, the
        // typed text stays only in the view.
        @Override
        public void onChange() {
            // Inverse of viewModel.email
            java.lang.String email = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            com.renvolia.firebase.viewmodel.fragment.login.password.ATForgotPasswordFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {
                viewModel.email = email;
            }
        }
    };
    /**
     * Bits: 0x1 view model replaced or all its properties changed, 0x2 emailError, 0x4 email, 0x8
     * placeholders, 0x10 links, 0x20 full rebind. The constructor's invalidateAll replaces this
     * starting value with 0x20.
     */
    private long mDirtyFlags = -1;
    public FragmentAtForgotPasswordBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 5 is the number of bound views; bindings[0] to bindings[4] become the five view
        // fields below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentAtForgotPasswordBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed local field, the view model, in slot 0; setViewModel registers it there and
        // onFieldChange matches it as case 0.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clears each binding tag once the view has been mapped, leaving the views' tags free.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (androidx.appcompat.widget.AppCompatEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.renvolia.framework.view.AimButton) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.renvolia.firebase.viewmodel.view.LinkTextView) bindings[4];
        this.mboundView4.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ie.dalmetix.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigned rather than OR-ed: every mask in executeBindings includes 0x20, so this one
            // bit refreshes all views and also installs the text watcher and click listener, which
            // are set only under 0x20.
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
        // Returns false for any other variable id, telling the caller the variable does not belong
        // to this layout.
        if (BR.viewModel == variableId) {
            setViewModel((com.renvolia.firebase.viewmodel.fragment.login.password.ATForgotPasswordFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.renvolia.firebase.viewmodel.fragment.login.password.ATForgotPasswordFragmentVM ViewModel) {
        // Moves observation from the previous view model to the new one, so property changes on
        // the old object stop reaching onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 refreshes the error, text, keyboard listener and links, but not the watcher or
            // click listener, because those read mViewModel only when an event happens.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.renvolia.firebase.viewmodel.fragment.login.password.ATForgotPasswordFragmentVM) object, fieldId);
        }
        return false;
    }
    /**
     * Maps each observed property id to its dirty bit; returning true causes a rebind, while an
     * unlisted property returns false and changes nothing.
     */
    private boolean onChangeViewModel(com.renvolia.firebase.viewmodel.fragment.login.password.ATForgotPasswordFragmentVM ViewModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.emailError) {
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
        // Copying and clearing under the lock means a change arriving mid-binding sets fresh bits
        // for a later pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelEmailError = null;
        java.lang.String viewModelEmail = null;
        java.util.List<java.lang.String> viewModelTermsAndPrivacyPlaceholders = null;
        java.lang.String viewModelLoginTermsAndPrivacy = null;
        com.renvolia.firebase.viewmodel.fragment.login.password.ATForgotPasswordFragmentVM viewModel = mViewModel;
        java.util.List<java.lang.String> viewModelTermsAndPrivacyLinks = null;

        // Example: a change to email alone gives 0x4, which passes 0x25 but fails 0x23 and 0x39,
        // so only the edit text is rewritten.
        if ((dirtyFlags & 0x3fL) != 0) {
                if ((dirtyFlags & 0x23L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.emailError
                            viewModelEmailError = viewModel.emailError;
                        }
                }
                if ((dirtyFlags & 0x25L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.email
                            viewModelEmail = viewModel.email;
                        }
                }
                // If viewModel is null the two lists stay null, yet the resource string is still
                // read and passed to setLinks.
                if ((dirtyFlags & 0x39L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.termsAndPrivacyPlaceholders
                            viewModelTermsAndPrivacyPlaceholders = viewModel.termsAndPrivacyPlaceholders;
                            // read viewModel.termsAndPrivacyLinks
                            viewModelTermsAndPrivacyLinks = viewModel.termsAndPrivacyLinks;
                        }
                        // read @string/login_terms_and_privacy
                        viewModelLoginTermsAndPrivacy = mboundView4.getResources().getString(R.string.login_terms_and_privacy);
                }
        }
        if ((dirtyFlags & 0x23L) != 0) {
            this.mboundView1.setError(viewModelEmailError);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelEmail);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // Runs under 0x21, that is, on a full rebind or when the view model is replaced.
            com.renvolia.framework.firebaseauth.utils.AFBDataBindingComponent.setOnOkInSoftKeyboardListener(this.mboundView2, viewModel);
        }
        if ((dirtyFlags & 0x20L) != 0) {
            // Installed only on a full rebind, with just the inverse listener, so every edit
            // reaches mboundView2androidTextAttrChanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            this.mboundView3.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x39L) != 0) {
            com.renvolia.firebase.viewmodel.view.LinkTextView.setLinks(this.mboundView4, viewModelTermsAndPrivacyLinks, viewModelTermsAndPrivacyPlaceholders, viewModelLoginTermsAndPrivacy);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        com.renvolia.firebase.viewmodel.fragment.login.password.ATForgotPasswordFragmentVM viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        // A click with no view model set does nothing; sourceId is not checked because this
        // binding has one callback.
        if (viewModelJavaLangObjectNull) {
            viewModel.reset();
        }
    }
}
