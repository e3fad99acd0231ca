package com.renvolia.firebase.viewmodel.activity.login.loginsignup;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.viewmodel.activity.loginsignup.AFBLoginSignUpActivityVM;

/**
 * Login and sign-up screen model, adding layout styling values and a login-required flag for
 * binding.
 */
public class ATLoginSignUpActivityVM extends AFBLoginSignUpActivityVM<ATLoginSignUpActivityVM.ViewInterface> {

    /**
     * Any declarations, initializations etc can be inserted here instead of in the constructor
     */
    public void init() {
        // call to parent implementation
        super.init(null);
    }

    /**
     * Edit here to bind any values which are used in the layout
     * Values which are only ever used behind the scenes do not need to be added here
     */

    @Bindable
    public Float loginIdpButtonFontSize;
    @Bindable
    public String loginIdpButtonFontName;
    @Bindable
    public Integer loginIdpButtonTextColor;
    @Bindable
    public Integer loginBackgroundColor;
    /**
     * Starts false, so the layout treats login as optional until this is set.
     */
    @Bindable
    public Boolean loginRequired = false;

    /**
     * This is an interface you can use if you might have multiple views using this (or some derived) viewmodel
     * You should apply it not only to your Views, but also pass it as an argument to any BindingListeners which are created for a given UI interaction
     */
    public interface ViewInterface extends AFBLoginSignUpActivityVM.ViewInterface<ATLoginSignUpActivityVM> {
    }

}
