/*
 * View model for the forgot-password screen. In init it points its two bindable terms-and-privacy
 * lists at the application's shared lists, then runs the framework init with the user.
 */
package com.renvolia.firebase.viewmodel.fragment.login.password;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBForgotPasswordFragmentVM;

import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class ATForgotPasswordFragmentVM extends AFBForgotPasswordFragmentVM<ATForgotPasswordFragmentVM.ViewInterface> {

    /**
     * Empty lists keep bindings valid until init replaces both references.
     */
    @Bindable
    public
    List<String> termsAndPrivacyPlaceholders = new ArrayList<>();
    @Bindable
    public
    List<String> termsAndPrivacyLinks = new ArrayList<>();

    public interface ViewInterface extends AFBForgotPasswordFragmentVM.ViewInterface<ATForgotPasswordFragmentVM> {
    }

    @Override
    public void init(final AFBUserType user) {
        termsAndPrivacyPlaceholders = BaseApplication.getInstance().termsAndPrivacyPlaceholders;
        termsAndPrivacyLinks = BaseApplication.getInstance().termsAndPrivacyLinks;
        super.init(user);
    }

}
