/*
 * Keeps the almost-done form and its view model in step in both directions. setViewModel and
 * onChangeViewModel only set bits in mDirtyFlags and request a rebind. executeBindings later takes
 * and clears those bits under the lock, reads just the view-model fields whose bits are set, and
 * pushes them into the date field, its layout, the spinner and the button. The two inverse
 * listeners work the other way, copying the date text and the spinner selection back into the view
 * model, and the button's click callback calls onFinish. The 0x40 bit set by invalidateAll forces
 * every step, including the one-time listener wiring.
 */
package com.renvolia.framework.firebaseauth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvolia.framework.firebaseauth.BR;

/**
 * Binds the date-of-birth field, gender spinner and finish button. Date of birth and selected
 * gender are two-way; the genders fill the spinner through the plain entries adapter.
 */
public class FragmentAfbAlmostDoneBindingImpl extends FragmentAfbAlmostDoneBinding implements com.renvolia.framework.firebaseauth.generated.callback.OnClickListener.Listener {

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
    private final com.renvolia.framework.firebaseauth.views.datepicker.AFBDatePickerEditText mboundView2;
    @NonNull
    private final com.renvolia.framework.firebaseauth.views.spinner.AFBSpinner mboundView3;
    @NonNull
    private final com.renvolia.framework.view.AimButton mboundView4;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Attached to the date field by setTextWatcher during a full rebind. On each text change it
     * copies the field's current text into viewModel.dob; with no view model bound, the text is
     * not stored anywhere.
     */
    private androidx.databinding.InverseBindingListener mboundView2androidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.dob
            //         is viewModel.dob = callbackArg_0
            java.lang.String callbackArg_0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(mboundView2);
            // localize variables for thread safety
            // viewModel
            com.renvolia.framework.firebaseauth.viewmodel.fragment.almostdone.AFBAlmostDoneFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                // A plain field write, so it raises no change event of its own and does not make
                // executeBindings push the same text back into the field.
                viewModel.dob = callbackArg_0;
            }
        }
    };
    /**
     * Handed to AFBSpinner.setAdapter whenever the selection is bound. On a change it stores the
     * spinner's selected item in viewModel.selectedGender, and drops it when no view model is
     * bound.
     */
    private androidx.databinding.InverseBindingListener mboundView3selectionAttrChanged = new androidx.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.selectedGender
            //         is viewModel.selectedGender = callbackArg_0
            com.renvolia.framework.firebaseauth.views.spinner.AFBSpinnerItem callbackArg_0 = (com.renvolia.framework.firebaseauth.views.spinner.AFBSpinner.getSelectedValue(mboundView3));
            // localize variables for thread safety
            // viewModel
            com.renvolia.framework.firebaseauth.viewmodel.fragment.almostdone.AFBAlmostDoneFragmentVM viewModel = mViewModel;
            // viewModel != null
            boolean viewModelJavaLangObjectNull = false;

            viewModelJavaLangObjectNull = (viewModel) != (null);
            if (viewModelJavaLangObjectNull) {

                // A plain field write, as with dob, so the selection is not echoed back into the
                // spinner by this assignment.
                viewModel.selectedGender = callbackArg_0;
            }
        }
    };
    // bit 0x1: viewModel, 0x2-0x20: its properties, 0x40: full rebind
    private long mDirtyFlags = 0xffffffffffffffffL;

    public FragmentAfbAlmostDoneBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the root and collects the 5 tagged views into an array indexed by
        // their position, which the private constructor casts into the view fields.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentAfbAlmostDoneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A single observable slot; slot 0 holds the view model, matching updateRegistration(0, …)
        // and case 0 in onFieldChange.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (com.google.android.material.textfield.TextInputLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.renvolia.framework.firebaseauth.views.datepicker.AFBDatePickerEditText) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (com.renvolia.framework.firebaseauth.views.spinner.AFBSpinner) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (com.renvolia.framework.view.AimButton) bindings[4];
        this.mboundView4.setTag(null);
        // Stores this binding on the root view, where DataBindingUtil looks it up for that root.
        setRootTag(root);
        // listeners
        mCallback1 = new com.renvolia.framework.firebaseauth.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones starting value with only the full-rebind bit, so the first
        // executeBindings runs every step.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment is enough because 0x40 is part of every mask executeBindings
                // tests (0x7f, 0x43, 0x45, 0x49, 0x51, 0x61, 0x41, 0x40), so any pending property
                // bits are covered.
                mDirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including a lone property bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the viewModel variable exists here; any other id returns false and leaves the
        // binding unchanged.
        if (BR.viewModel == variableId) {
            setViewModel((com.renvolia.framework.firebaseauth.viewmodel.fragment.almostdone.AFBAlmostDoneFragmentVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.renvolia.framework.firebaseauth.viewmodel.fragment.almostdone.AFBAlmostDoneFragmentVM ViewModel) {
        // Moves the slot-0 registration to the new object, so change events from the previous view
        // model stop reaching onFieldChange.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Because 0x1 is in every view-model mask (for example 0x43 = 0x40 | 0x2 | 0x1), a new
            // view model re-reads every property and reapplies every view-model value on the next
            // pass.
            mDirtyFlags |= 0x1L;
        }
        // Tells observers of this binding object that its viewModel property changed.
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered slot; other ids return false, and returning true
                // is what lets the base class schedule a rebind.
                return onChangeViewModel((com.renvolia.framework.firebaseauth.viewmodel.fragment.almostdone.AFBAlmostDoneFragmentVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.renvolia.framework.firebaseauth.viewmodel.fragment.almostdone.AFBAlmostDoneFragmentVM ViewModel, int fieldId) {
        // BR._all means any property may have changed, so it marks the whole view model (0x1)
        // instead of each property bit.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.dobError) {
            // Each named property has its own bit: dobError 0x2, dob 0x4, genderError 0x8,
            // selectedGender 0x10 and genders 0x20.
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.dob) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == BR.genderError) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.selectedGender) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == BR.genders) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        // Other property ids return false, so changes to unbound fields of the view model cause no
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a change that arrives while the
            // views are being updated sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelDobError = null;
        java.lang.String viewModelDob = null;
        java.lang.String viewModelGenderError = null;
        com.renvolia.framework.firebaseauth.views.spinner.AFBSpinnerItem viewModelSelectedGender = null;
        java.util.List<com.renvolia.framework.firebaseauth.views.spinner.AFBSpinnerItem> viewModelGenders = null;
        // With a null view model, every value below stays null, and the views that get updated
        // receive null.
        com.renvolia.framework.firebaseauth.viewmodel.fragment.almostdone.AFBAlmostDoneFragmentVM viewModel = mViewModel;

        // 0x7f is the union of all bits. Example: if only dob changed, the flags are 0x4, so only
        // the dob read (mask 0x45) runs and the other four fields are not touched.
        if ((dirtyFlags & 0x7fL) != 0) {
                if ((dirtyFlags & 0x43L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.dobError
                            viewModelDobError = viewModel.dobError;
                        }
                }
                if ((dirtyFlags & 0x45L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.dob
                            viewModelDob = viewModel.dob;
                        }
                }
                if ((dirtyFlags & 0x49L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.genderError
                            viewModelGenderError = viewModel.genderError;
                        }
                }
                if ((dirtyFlags & 0x51L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.selectedGender
                            viewModelSelectedGender = viewModel.selectedGender;
                        }
                }
                if ((dirtyFlags & 0x61L) != 0) {
                        if (viewModel != null) {
                            // read viewModel.genders
                            viewModelGenders = viewModel.genders;
                        }
                }
        }
        // Each view update tests the same mask as the read that feeds it, so a value is never
        // pushed unless it was read in this pass.
        if ((dirtyFlags & 0x43L) != 0) {

            this.mboundView1.setError(viewModelDobError);
        }
        if ((dirtyFlags & 0x45L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, viewModelDob);
        }
        // Mask 0x41 means the keyboard listener depends only on which view model is bound, not on
        // any of its properties.
        if ((dirtyFlags & 0x41L) != 0) {

            com.renvolia.framework.firebaseauth.views.datepicker.AFBDatePickerEditText.setOnOkInSoftKeyboardListener(this.mboundView2, viewModel);
        }
        if ((dirtyFlags & 0x49L) != 0) {

            com.renvolia.framework.firebaseauth.views.spinner.AFBSpinner.setError(this.mboundView3, viewModelGenderError);
        }
        // When both the genders and the selection are dirty, the entries are applied before the
        // selection step that follows.
        if ((dirtyFlags & 0x61L) != 0) {

            androidx.databinding.adapters.AbsSpinnerBindingAdapter.setEntries(this.mboundView3, viewModelGenders);
        }
        if ((dirtyFlags & 0x51L) != 0) {

            com.renvolia.framework.firebaseauth.views.spinner.AFBSpinner.setAdapter(this.mboundView3, viewModelSelectedGender, mboundView3selectionAttrChanged);
        }
        // Runs only on a full rebind. The text watcher carrying the inverse listener and the click
        // callback do not depend on the view model, so they are set once.
        if ((dirtyFlags & 0x40L) != 0) {

            if (getBuildSdkInt() >= 3) mboundView2.setInputType(20);
            // Only the inverse listener is passed, with the three other watcher callbacks null, so
            // text changes serve only to update viewModel.dob.
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.mboundView2, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, mboundView2androidTextAttrChanged);
            this.mboundView4.setOnClickListener(mCallback1);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;
        // viewModel
        com.renvolia.framework.firebaseauth.viewmodel.fragment.almostdone.AFBAlmostDoneFragmentVM viewModel = mViewModel;

        viewModelJavaLangObjectNull = (viewModel) != (null);
        // sourceId is not checked because the only callback is the button's, id 1; a click with no
        // view model bound does nothing.
        if (viewModelJavaLangObjectNull) {
            viewModel.onFinish();
        }
    }
}
