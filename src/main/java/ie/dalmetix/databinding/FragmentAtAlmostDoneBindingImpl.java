/*
 * Keeps six views of the almost-done screen in step with an ATAlmostDoneFragmentVM: a date text
 * field with its error, a gender spinner with items, selection and error, a finish button and a
 * terms-and-privacy link text. setViewModel observes the model as local field 0, so each property
 * change flows through onFieldChange into onChangeViewModel, which sets one bit in mDirtyFlags and
 * asks for a rebind. executeBindings then takes and clears the bits, reads every model property
 * and updates only the views whose masks match. Two inverse listeners write user edits of the date
 * and the spinner back into the model, and the button's click reaches onFinish through
 * _internalCallbackOnClick.
 */
package ie.dalmetix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvolia.firebase.viewmodel.fragment.login.almostdone.ATAlmostDoneFragmentVM;

import ie.dalmetix.BR;
import ie.dalmetix.R;

public class FragmentAtAlmostDoneBindingImpl extends FragmentAtAlmostDoneBinding implements ie.dalmetix.generated.callback.OnClickListener.Listener {

    /**
     * Both tables are null because the layout has no included layouts and no id-only views;
     * mapBindings accepts null for each.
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
     * Each view field takes the bindings array slot with the same index, and that index is the
     * view's position among the layout's bound views.
     */
    @NonNull
    private final com.google.android.material.textfield.TextInputLayout mboundView1;
    @NonNull
    private final com.renvolia.framework.firebaseauth.views.datepicker.AFBDatePickerEditText mboundView2;
    @NonNull
    private final com.renvolia.firebase.viewmodel.view.LoginSpinner mboundView3;
    @NonNull
    private final com.renvolia.framework.view.AimButton mboundView4;
    @NonNull
    private final com.renvolia.firebase.viewmodel.view.LinkTextView mboundView5;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    /**
     * Two-way path for the date field. Each text change reads the field's current text and stores
     * it in viewModel.dob. setTextWatcher installs this listener only on a full rebind.
     */
    private androidx.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.dob
            //         is viewModel.dob = callbackArg_0
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            // localize variables for thread safety
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;
            // viewModel
            ATAlmostDoneFragmentVM viewModel = mViewModel;



            // mViewModel is read once into a local, so the null test and the write both use the
            // same object. With no model set, the typed text is dropped.
            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.dob = callbackArg_0;
            }
        }
    };
    /**
     * Two-way path for the spinner. On a selection change it stores AFBSpinner.getSelectedValue in
     * viewModel.selectedGender, or does nothing without a model. setAdapter supplies it as the
     * change listener.
     */
    private androidx.databinding.InverseBindingListener mboundView3selectionAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.selectedGender
            //         is viewModel.selectedGender = callbackArg_0
            com.renvolia.framework.firebaseauth.views.spinner.AFBSpinnerItem callbackArg_0 = (com.renvolia.framework.firebaseauth.views.spinner.AFBSpinner.getSelectedValue(mboundView3));
            // localize variables for thread safety
            // viewModel
            ATAlmostDoneFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;



            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {




                viewModel.selectedGender = callbackArg_0;
            }
        }
    };
    // bit 0x1: viewModel, 0x2-0x80: its properties, 0x100: full rebind
    private long mDirtyFlags = 0xffffffffffffffffL;

    /**
     * mapBindings collects the root and its bound views into a six-slot array, which the private
     * constructor unpacks.
     */
    public FragmentAtAlmostDoneBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentAtAlmostDoneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 1 leaves a single observable slot, slot 0, which holds the view
        // model.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clearing the tags removes the markers that mapBindings used to find the views, so they
        // do not remain on the views afterwards.
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.renvolia.framework.firebaseauth.views.datepicker.AFBDatePickerEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.renvolia.firebase.viewmodel.view.LoginSpinner) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.renvolia.framework.view.AimButton) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (com.renvolia.firebase.viewmodel.view.LinkTextView) bindings[5];
        this.mboundView5.setTag(null);
        // Records this binding on the root so that a later bind or lookup on the same view finds
        // it.
        setRootTag(root);
        // listeners
        mCallback8 = new ie.dalmetix.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones starting value with the full-rebind bit 0x100. Every view mask
        // includes 0x100, so the first pass updates all views.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than or-ed because 0x100 already covers every view, so pending
                // property bits add nothing.
                mDirtyFlags = 0x100L;
        }
        // Schedules executeBindings instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any remaining bit, even a single property bit, counts as pending until
            // executeBindings clears the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewModel is the only variable this layout declares. Other ids return false so the
        // caller knows nothing was set.
        if (BR.viewModel == variableId) {
            setViewModel((ATAlmostDoneFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable ATAlmostDoneFragmentVM ViewModel) {
        // Moves the observation in slot 0 to the new object, so property changes of the old model
        // no longer reach this binding.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is part of every view mask except the one-time setup mask 0x100, so a new
            // model refreshes all model-driven views.
            mDirtyFlags |= 0x1L;
        }
        // Reports the variable change to listeners that observe this binding itself.
        notifyPropertyChanged(BR.viewModel);
        // Unlike invalidateAll, this keeps the bits already set and only adds 0x1.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered observable, so every other slot is ignored and returns
        // false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((ATAlmostDoneFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(ATAlmostDoneFragmentVM ViewModel, int fieldId) {
        // BR._all means any property may have changed, so it is treated like a new model with bit
        // 0x1.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.dobError) {
            synchronized(this) {
                    // dobError sets 0x2, which matches only the mask 0x103 that sets the input
                    // layout's error.
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.dob) {
            synchronized(this) {
                    // dob sets 0x4, which matches only 0x105, the text of the date field.
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.genderError) {
            synchronized(this) {
                    // genderError sets 0x8, which matches only 0x109, the spinner error.
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.selectedGender) {
            synchronized(this) {
                    // selectedGender sets 0x10, which matches only 0x111, the spinner's selected
                    // value.
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.genders) {
            synchronized(this) {
                    // genders sets 0x20, which matches only 0x121, the spinner items.
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.termsAndPrivacyLinks) {
            synchronized(this) {
                    // termsAndPrivacyLinks (0x40) and termsAndPrivacyPlaceholders (0x80) share the
                    // link mask 0x1c1.
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.termsAndPrivacyPlaceholders) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // An unknown property id sets no bit and returns false, so no rebind follows.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing the flags under the lock means a change that arrives during
            // this pass sets new bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDobError = null;
        java.lang.String viewModelDob = null;
        java.util.List<java.lang.String> viewModelTermsAndPrivacyPlaceholders = null;
        java.util.List viewModelGenders = null;
        java.util.List<java.lang.String> viewModelTermsAndPrivacyLinks = null;
        java.lang.String viewModelGenderError = null;
        com.renvolia.framework.firebaseauth.views.spinner.AFBSpinnerItem viewModelSelectedGender = null;
        ATAlmostDoneFragmentVM viewModel = mViewModel;

        // 0x1ff covers every bit, so all properties are read whenever anything is dirty. With no
        // model, every value stays null and the views are cleared.
        if ((dirtyFlags & 0x1ffL) != 0) {



                if (viewModel != null) {
                    // read viewModel.dobError
                    viewModelDobError = viewModel.dobError;
                }
                if (viewModel != null) {
                    // read viewModel.dob
                    viewModelDob = viewModel.dob;
                    // read viewModel.termsAndPrivacyPlaceholders
                    viewModelTermsAndPrivacyPlaceholders = viewModel.termsAndPrivacyPlaceholders;
                    // read viewModel.genders
                    viewModelGenders = viewModel.genders;
                    // read viewModel.termsAndPrivacyLinks
                    viewModelTermsAndPrivacyLinks = viewModel.termsAndPrivacyLinks;
                    // read viewModel.selectedGender
                    viewModelSelectedGender = viewModel.selectedGender;
                    // read viewModel.genderError
                    viewModelGenderError = viewModel.genderError;
                }
        }
        // Example: only dobError changed, so the flags are 0x2. 0x2 & 0x103 is nonzero and the
        // error updates, while 0x2 & 0x105 is zero and the date text is left alone.
        if ((dirtyFlags & 0x103L) != 0) {

            this.mboundView1.setError(viewModelDobError);
        }
        // One-time wiring, run only on a full rebind: the date input type, the text watcher that
        // carries the inverse listener, and the button's click callback.
        if ((dirtyFlags & 0x100L) != 0) {

            // The input type is applied only when the build SDK level is at least 3.
            if (getBuildSdkInt() >= 3) mboundView2.setInputType(android.text.InputType.TYPE_CLASS_DATETIME | android.text.InputType.TYPE_DATETIME_VARIATION_DATE);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            this.mboundView4.setOnClickListener(mCallback8);
        }
        if ((dirtyFlags & 0x105L) != 0) {

            // TextViewBindingAdapter.setText skips text that has not changed. This keeps the
            // inverse listener from feeding the same value back in a loop.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelDob);
        }
        if ((dirtyFlags & 0x101L) != 0) {

            // The date field receives the whole model, not one property, so it is rebound only
            // when the model changes (0x1) or on a full rebind.
            com.renvolia.framework.firebaseauth.views.datepicker.AFBDatePickerEditText.setOnOkInSoftKeyboardListener(this.mboundView2, viewModel);
        }
        if ((dirtyFlags & 0x109L) != 0) {

            com.renvolia.framework.firebaseauth.views.spinner.AFBSpinner.setError(this.mboundView3, viewModelGenderError);
        }
        if ((dirtyFlags & 0x121L) != 0) {

            // The two layout resources supply the closed-item view and the popup-item view for the
            // gender list.
            com.renvolia.firebase.viewmodel.view.LoginSpinner.setSpinnerItems(this.mboundView3, viewModelGenders, R.layout.spinner_item, R.layout.spinner_item_popup);
        }
        if ((dirtyFlags & 0x111L) != 0) {

            // Passes the chosen item together with the inverse listener, so both directions of the
            // selection are wired in one call.
            com.renvolia.framework.firebaseauth.views.spinner.AFBSpinner.setAdapter(this.mboundView3, viewModelSelectedGender, mboundView3selectionAttrChanged);
        }
        if ((dirtyFlags & 0x1c1L) != 0) {

            // The links, the placeholders and the terms template string go in together, so a
            // change to either list rebuilds the whole text.
            com.renvolia.firebase.viewmodel.view.LinkTextView.setLinks(this.mboundView5, viewModelTermsAndPrivacyLinks, viewModelTermsAndPrivacyPlaceholders, this.mboundView5.getResources().getString(R.string.login_terms_and_privacy));
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        ATAlmostDoneFragmentVM viewModel = mViewModel;



        // This layout has one click callback, so sourceId is not checked. A click with no model
        // set does nothing.
        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {
            viewModel.onFinish();
        }
    }
}
