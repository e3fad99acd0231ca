/*
 * Binds a nine-view login sign-up layout to an ATLoginSignUpFragmentVM. It picks backgrounds,
 * icons, visibility, error text, email text and focus, guest-button text and terms links from
 * view-model fields, and sends four click targets to view-model actions. setViewModel and
 * onFieldChange record what changed as bits in mDirtyFlags and request a rebind. executeBindings
 * then takes a copy of the flags, clears them, and reapplies only the view groups whose bits are
 * set. Text edits and focus changes on the email field flow back into the view model through two
 * inverse listeners.
 */
package ie.dalmetix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.renvolia.firebase.viewmodel.fragment.login.loginsignup.ATLoginSignUpFragmentVM;
import com.renvolia.firebase.viewmodel.view.LoginEditText;
import com.renvolia.framework.firebaseauth.utils.AFBDataBindingComponent;

import ie.dalmetix.BR;
import ie.dalmetix.R;
import ie.dalmetix.generated.callback.OnClickListener;

/**
 * Implements the click Listener so that each generated OnClickListener forwards its numeric id to
 * _internalCallbackOnClick.
 */
public class FragmentAtLoginSignUpBindingImpl extends FragmentAtLoginSignUpBinding implements OnClickListener.Listener {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // With no included layouts and no id-only views, mapBindings fills the nine-slot array
        // from the layout's bound views alone.
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @NonNull
    private final android.widget.LinearLayout mboundView1;
    @NonNull
    private final android.widget.FrameLayout mboundView2;
    @NonNull
    private final android.widget.LinearLayout mboundView3;
    @NonNull
    private final android.widget.ImageView mboundView4;
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView5;
    @NonNull
    private final com.renvolia.firebase.viewmodel.view.LoginEditText mboundView6;
    @NonNull
    private final com.renvolia.framework.view.AimTextView mboundView7;
    @NonNull
    private final com.renvolia.firebase.viewmodel.view.LinkTextView mboundView8;
    // listener callbacks
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    // inverse binding event handlers
    private InverseBindingListener mboundView6androidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the edited text back to viewModel.email
            java.lang.String callbackArg_0 = TextViewBindingAdapter.getTextString(FragmentAtLoginSignUpBindingImpl.this.mboundView6);
            ATLoginSignUpFragmentVM viewModel = mViewModel;
            // With no view model the edit is dropped, and the text lives only in the view.
            if (viewModel != null) {
                viewModel.email = callbackArg_0;
            }
        }
    };
    private InverseBindingListener mboundView6focusAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // writes the focus state back to viewModel.emailHasFocus
            boolean callbackArg_0 = LoginEditText.captureFocusValue(FragmentAtLoginSignUpBindingImpl.this.mboundView6);
            ATLoginSignUpFragmentVM viewModel = mViewModel;
            // As with the text listener, a null view model drops the focus change.
            if (viewModel != null) {
                viewModel.emailHasFocus = callbackArg_0;
            }
        }
    };

    /**
     * Starts with every bit set. Bits: 0x1 is a new or fully changed view model, 0x2 emailVisible,
     * 0x4 emailError, 0x8 email, 0x10 emailHasFocus, 0x20 enableGuestLogin, 0x40 placeholders,
     * 0x80 links, and 0x100 a full rebind.
     */
    private long mDirtyFlags = -1L;

    public FragmentAtLoginSignUpBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 9 is the size of the bindings array; slots 0 to 8 become mboundView0 to mboundView8.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    private FragmentAtLoginSignUpBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field slot, id 0, which setViewModel registers and onFieldChange handles as
        // case 0.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Each bound view's tag is cleared after mapping; only the root gets the binding, through
        // setRootTag.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.FrameLayout) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.ImageView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.google.android.material.textfield.TextInputLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (com.renvolia.firebase.viewmodel.view.LoginEditText) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (com.renvolia.framework.view.AimTextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView8 = (com.renvolia.firebase.viewmodel.view.LinkTextView) bindings[8];
        this.mboundView8.setTag(null);
        setRootTag(root);
        // listeners
        mCallback6 = new ie.dalmetix.generated.callback.OnClickListener(this, 4);
        mCallback5 = new ie.dalmetix.generated.callback.OnClickListener(this, 3);
        mCallback4 = new ie.dalmetix.generated.callback.OnClickListener(this, 2);
        mCallback3 = new ie.dalmetix.generated.callback.OnClickListener(this, 1);
        // Must run after the callbacks exist, because the first executeBindings attaches them
        // under bit 0x100.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. Every group mask in executeBindings includes 0x100, so
                // this single bit refreshes every group and also rewires the listeners.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one added while a bind is running, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable is accepted; any other id returns false so the caller knows
        // it was not taken.
        if (BR.viewModel == variableId) {
            setViewModel((com.renvolia.firebase.viewmodel.fragment.login.loginsignup.ATLoginSignUpFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable com.renvolia.firebase.viewmodel.fragment.login.loginsignup.ATLoginSignUpFragmentVM ViewModel) {
        // Moves observation on slot 0 to the new view model, so its property notifications reach
        // onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is part of every group mask except the listener block, so a new view model
            // refreshes all values but keeps the existing click wiring.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((com.renvolia.firebase.viewmodel.fragment.login.loginsignup.ATLoginSignUpFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.renvolia.firebase.viewmodel.fragment.login.loginsignup.ATLoginSignUpFragmentVM ViewModel, int fieldId) {
        // A whole-object change is treated like a new view model. Each known property sets its own
        // bit, and an unknown id returns false so no rebind is scheduled.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.emailVisible) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.emailError) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.email) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.emailHasFocus) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.enableGuestLogin) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.termsAndPrivacyPlaceholders) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.termsAndPrivacyLinks) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives during binding
        // sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelEmailError = null;
        java.lang.String viewModelEmail = null;
        android.graphics.drawable.Drawable viewModelEmailVisibleViewShuffle_colorDrawableViewWhiteDrawable = null;
        boolean viewModelEmailHasFocus = false;
        int viewModelEmailVisibleViewVISIBLEViewGONE = 0;
        android.graphics.drawable.Drawable viewModelEmailVisibleImageView4DrawableViewLogin_button_email_largeDrawable = null;
        boolean viewModelEnableGuestLogin = false;
        java.lang.String viewModelEnableGuestLoginLoginTryAsGuestLoginTrialExpired = null;
        com.renvolia.firebase.viewmodel.fragment.login.loginsignup.ATLoginSignUpFragmentVM viewModel = mViewModel;
        java.util.List<java.lang.String> viewModelTermsAndPrivacyPlaceholders = null;
        java.util.List<java.lang.String> viewModelTermsAndPrivacyLinks = null;
        boolean viewModelEmailVisible = false;

        if ((dirtyFlags & 0x1ffL) != 0) {

            // Each mask is the property bit plus 0x1 plus 0x100. For example, an emailError change
            // sets 0x4, which matches 0x105, so only the error is re-read and pushed to
            // mboundView5.
            if ((dirtyFlags & 0x105L) != 0) {
                if (viewModel != null) {
                    viewModelEmailError = viewModel.emailError;
                }
            }
            if ((dirtyFlags & 0x109L) != 0) {
                if (viewModel != null) {
                    viewModelEmail = viewModel.email;
                }
            }
            // Placeholders and links are read together under 0x1c1 (0x40|0x80|0x1|0x100) because
            // setLinks needs both lists.
            if ((dirtyFlags & 0x1c1L) != 0) {
                if (viewModel != null) {
                    viewModelTermsAndPrivacyPlaceholders = viewModel.termsAndPrivacyPlaceholders;
                    viewModelTermsAndPrivacyLinks = viewModel.termsAndPrivacyLinks;
                }
            }
            if ((dirtyFlags & 0x111L) != 0) {
                if (viewModel != null) {
                    viewModelEmailHasFocus = viewModel.emailHasFocus;
                }
            }
            // emailVisible drives three outputs. True gives VISIBLE on mboundView5, the
            // shuffle-colour circle behind mboundView3 and the email icon in mboundView4. False
            // gives GONE, the white circle and the large email button.
            if ((dirtyFlags & 0x103L) != 0) {
                if (viewModel != null) {
                    viewModelEmailVisible = viewModel.emailVisible;
                }
                if (viewModelEmailVisible) {
                    dirtyFlags |= 0x400L | 0x4000L | 0x10000L;
                }
                else {
                    dirtyFlags |= 0x200L | 0x2000L | 0x8000L;
                }

                viewModelEmailVisibleViewVISIBLEViewGONE = viewModelEmailVisible ? android.view.View.VISIBLE : android.view.View.GONE;
                viewModelEmailVisibleViewShuffle_colorDrawableViewWhiteDrawable = viewModelEmailVisible
                        ? getDrawableFromResource(mboundView3, R.drawable.shuffle_color_circle_with_drop_shadow)
                        : getDrawableFromResource(mboundView3, R.drawable.white_circle_with_drop_shadow);
                viewModelEmailVisibleImageView4DrawableViewLogin_button_email_largeDrawable = viewModelEmailVisible
                        ? getDrawableFromResource(mboundView4, R.drawable.login_icon_email)
                        : getDrawableFromResource(mboundView4, R.drawable.login_button_email_large);
            }
            // True enables mboundView7 with the try-as-guest text; false disables it and shows the
            // trial-expired text.
            if ((dirtyFlags & 0x121L) != 0) {
                if (viewModel != null) {
                    viewModelEnableGuestLogin = viewModel.enableGuestLogin;
                }
                if (viewModelEnableGuestLogin) {
                    dirtyFlags |= 0x1000L;
                }
                else {
                    dirtyFlags |= 0x800L;
                }

                viewModelEnableGuestLoginLoginTryAsGuestLoginTrialExpired = mboundView7.getResources().getString(viewModelEnableGuestLogin ? R.string.login_try_as_guest : R.string.trial_expired);
            }
        }
        // batch finished
        if ((dirtyFlags & 0x100L) != 0) {
            this.mboundView1.setOnClickListener(mCallback3);
            this.mboundView2.setOnClickListener(mCallback4);
            this.mboundView3.setOnClickListener(mCallback5);
            // Both inverse listeners are hooked up here: the focus listener through LoginEditText,
            // and the text listener as the only non-null argument to setTextWatcher.
            LoginEditText.requestFocus(this.mboundView6, mboundView6focusAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.mboundView6, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    mboundView6androidTextAttrChanged);
            this.mboundView7.setOnClickListener(mCallback6);
        }
        if ((dirtyFlags & 0x103L) != 0) {

            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.mboundView3, viewModelEmailVisibleViewShuffle_colorDrawableViewWhiteDrawable);
            androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.mboundView4, viewModelEmailVisibleImageView4DrawableViewLogin_button_email_largeDrawable);
            this.mboundView5.setVisibility(viewModelEmailVisibleViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0x105L) != 0) {

            // A null emailError, which is also the value when the view model is null, clears the
            // layout's error.
            mboundView5.setError(viewModelEmailError);
        }
        if ((dirtyFlags & 0x109L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView6, viewModelEmail);
        }
        if ((dirtyFlags & 0x101L) != 0) {

            // Rebound on a new view model or a full rebind, and may receive null.
            AFBDataBindingComponent.setOnOkInSoftKeyboardListener(this.mboundView6, viewModel);
        }
        if ((dirtyFlags & 0x111L) != 0) {

            LoginEditText.setFocusValue(this.mboundView6, viewModelEmailHasFocus);
        }
        if ((dirtyFlags & 0x121L) != 0) {

            this.mboundView7.setEnabled(viewModelEnableGuestLogin);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView7, viewModelEnableGuestLoginLoginTryAsGuestLoginTrialExpired);
        }
        if ((dirtyFlags & 0x1c1L) != 0) {

            // With a null view model both lists are null; the terms string resource is passed as
            // the text that setLinks uses.
            com.renvolia.firebase.viewmodel.view.LinkTextView.setLinks(this.mboundView8, viewModelTermsAndPrivacyLinks, viewModelTermsAndPrivacyPlaceholders, mboundView8.getResources().getString(R.string.login_terms_and_privacy));
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.renvolia.firebase.viewmodel.fragment.login.loginsignup.ATLoginSignUpFragmentVM viewModel = mViewModel;


        // Clicks that arrive while no view model is set are ignored.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {




            // The ids here are the ones given to the four OnClickListeners in the constructor.
            switch(sourceId) {
                case 4: {

                    viewModel.loginAnonymously();
                    break;
                }
                case 3: {

                    viewModel.showEmailLogin();
                    break;
                }
                case 2: {

                    viewModel.loginFacebook();
                    break;
                }
                case 1: {

                    viewModel.loginGoogle();
                    break;
                }
            }
        }
    }
}
