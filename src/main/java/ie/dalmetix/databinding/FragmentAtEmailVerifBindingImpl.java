/*
 * Keeps four views of the email-verification screen in step with an ATEmailVerifFragmentVM: two
 * buttons and a terms-and-privacy link text. setViewModel observes the model as local field 0, and
 * its property changes pass through onFieldChange and onChangeViewModel into dirty bits.
 * executeBindings takes and clears those bits, then updates the second button's label and the link
 * text only where the masks match. Clicks come back through _internalCallbackOnClick, which calls
 * sendEmail or checkVerified depending on the callback id.
 */
package ie.dalmetix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvolia.firebase.viewmodel.fragment.login.emailverif.ATEmailVerifFragmentVM;

import ie.dalmetix.BR;
import ie.dalmetix.R;

public class FragmentAtEmailVerifBindingImpl extends FragmentAtEmailVerifBinding implements ie.dalmetix.generated.callback.OnClickListener.Listener {

    /**
     * No included layouts and no id-only views, so both tables passed to mapBindings are null.
     */
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // bit 0x1: viewModel, 0x2-0x8: its properties, 0x10: full rebind
    private long mDirtyFlags = 0xffffffffffffffffL;
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    /**
     * The view fields match the bindings array slots. Slot 1 triggers sendEmail and slot 2
     * triggers checkVerified, and slot 2's label follows the deadline flag.
     */
    @NonNull
    private final com.renvolia.framework.view.AimButton mboundView1;
    @NonNull
    private final com.renvolia.framework.view.AimButton mboundView2;
    @NonNull
    private final com.renvolia.firebase.viewmodel.view.LinkTextView mboundView3;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback11;
    @Nullable
    private final android.view.View.OnClickListener mCallback12;

    /**
     * mapBindings gathers the root and the three other bound views into a four-slot array.
     */
    public FragmentAtEmailVerifBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentAtEmailVerifBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 0 is the only observable slot, and it holds the view model.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clearing the tags removes the markers that mapBindings used to find the views.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.renvolia.framework.view.AimButton) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.renvolia.framework.view.AimButton) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.renvolia.firebase.viewmodel.view.LinkTextView) bindings[3];
        this.mboundView3.setTag(null);
        // Records this binding on the root so that a later bind on the same view finds it.
        setRootTag(root);
        // listeners
        mCallback11 = new ie.dalmetix.generated.callback.OnClickListener(this, 1);
        // Ids 1 and 2 arrive as sourceId and choose the branch in _internalCallbackOnClick.
        mCallback12 = new ie.dalmetix.generated.callback.OnClickListener(this, 2);
        // Replaces the all-ones starting value with the full-rebind bit 0x10, which every view
        // mask contains.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than or-ed because 0x10 already covers every view.
                mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit means a pass is still due.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewModel is the only variable here. Other ids return false so the caller can tell
        // nothing was set.
        if (BR.viewModel == variableId) {
            setViewModel((ATEmailVerifFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable ATEmailVerifFragmentVM ViewModel) {
        // Moves the slot-0 observation to the new object, so the old model's changes stop reaching
        // this binding.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x1 appears in both view-model masks, 0x13 and 0x1d, so a new model refreshes the
            // label and the links.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ATEmailVerifFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(ATEmailVerifFragmentVM ViewModel, int fieldId) {
        // BR._all is treated like a new model, which refreshes everything the model drives.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.emailVerificationDeadlineExpired) {
            synchronized(this) {
                    // The deadline flag sets 0x2, which matches only the label mask 0x13.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.termsAndPrivacyPlaceholders) {
            synchronized(this) {
                    // Placeholders (0x4) and links (0x8) both fall inside the link mask 0x1d.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.termsAndPrivacyLinks) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        // An unknown property sets no bit and returns false, so no rebind follows.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means a change during this pass sets fresh bits
            // for the next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.Boolean viewModelEmailVerificationDeadlineExpired = null;
        java.util.List<java.lang.String> viewModelTermsAndPrivacyPlaceholders = null;
        ATEmailVerifFragmentVM viewModel = mViewModel;
        boolean androidxDatabindingViewDataBindingSafeUnboxViewModelEmailVerificationDeadlineExpired = false;
        java.lang.String androidxDatabindingViewDataBindingSafeUnboxViewModelEmailVerificationDeadlineExpiredBooleanJavaLangStringMboundView2AndroidStringLoginEmailVerificationContinueAndroidStringLoginIveVerified = null;
        java.util.List<java.lang.String> viewModelLinks = null;

        // 0x1f covers every bit, so all three properties are read and the label is worked out
        // whenever anything is dirty.
        if ((dirtyFlags & 0x1fL) != 0) {



                if (viewModel != null) {
                    // read viewModel.emailVerificationDeadlineExpired
                    viewModelEmailVerificationDeadlineExpired = viewModel.emailVerificationDeadlineExpired;
                    // read viewModel.termsAndPrivacyPlaceholders
                    viewModelTermsAndPrivacyPlaceholders = viewModel.termsAndPrivacyPlaceholders;
                    // read viewModel.termsAndPrivacyLinks
                    viewModelLinks = viewModel.termsAndPrivacyLinks;
                }


                // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.emailVerificationDeadlineExpired)
                androidxDatabindingViewDataBindingSafeUnboxViewModelEmailVerificationDeadlineExpired = androidx.databinding.ViewDataBinding.safeUnbox(viewModelEmailVerificationDeadlineExpired);
            // Records in the local copy of the flags which label branch applies: 0x40 when the
            // deadline has expired, 0x20 when it has not.
            if ((dirtyFlags & 0x13L) != 0) {
                // safeUnbox turns a null Boolean into false, which includes the case where no
                // model is set. For example, null gives false and selects the continue label.
                if (androidxDatabindingViewDataBindingSafeUnboxViewModelEmailVerificationDeadlineExpired) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }


            // read androidx.databinding.ViewDataBinding.safeUnbox(viewModel.emailVerificationDeadlineExpired)? @string/login_ive_verified : @string/login_email_verification_continue
            androidxDatabindingViewDataBindingSafeUnboxViewModelEmailVerificationDeadlineExpiredBooleanJavaLangStringMboundView2AndroidStringLoginEmailVerificationContinueAndroidStringLoginIveVerified = ((androidxDatabindingViewDataBindingSafeUnboxViewModelEmailVerificationDeadlineExpired) ? (mboundView2.getResources().getString(R.string.login_ive_verified)) : (mboundView2.getResources().getString(R.string.login_email_verification_continue)));
        }
        // The label is set when the model is replaced, the deadline flag changes, or on a full
        // rebind. true shows login_ive_verified; false shows login_email_verification_continue.
        if ((dirtyFlags & 0x13L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, androidxDatabindingViewDataBindingSafeUnboxViewModelEmailVerificationDeadlineExpiredBooleanJavaLangStringMboundView2AndroidStringLoginEmailVerificationContinueAndroidStringLoginIveVerified);
        }
        // Click listeners are attached only once, on a full rebind, because the callback objects
        // never change.
        if ((dirtyFlags & 0x10L) != 0) {

            this.mboundView1.setOnClickListener(mCallback11);
            this.mboundView2.setOnClickListener(mCallback12);
        }
        // Refreshes the link text when the model, the placeholders or the links change, or on a
        // full rebind (0x1d). A change to the deadline flag alone (0x2) leaves it untouched.
        if ((dirtyFlags & 0x1dL) != 0) {

            com.renvolia.firebase.viewmodel.view.LinkTextView.setLinks(this.mboundView3, viewModelLinks, viewModelTermsAndPrivacyPlaceholders, this.mboundView3.getResources().getString(R.string.login_terms_and_privacy));
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // Source id 1 sends the email and id 2 checks the verification. Any other id does nothing.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                ATEmailVerifFragmentVM viewModel = mViewModel;



                // The model is read once into a local before the test. A click with no model set
                // is ignored.
                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.sendEmail();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                ATEmailVerifFragmentVM viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {
                    viewModel.checkVerified();
                }
                break;
            }
        }
    }
}
