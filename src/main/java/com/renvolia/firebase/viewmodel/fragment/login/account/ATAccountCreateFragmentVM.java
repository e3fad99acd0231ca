package com.renvolia.firebase.viewmodel.fragment.login.account;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.account.AFBAccountCreateFragmentVM;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import ie.dalmetix.BR;
import ie.dalmetix.controller.BaseApplication;

import java.util.ArrayList;
import java.util.List;

public class ATAccountCreateFragmentVM extends AFBAccountCreateFragmentVM<ATAccountCreateFragmentVM.ViewInterface> {

    /**
     * Password input confirmation binded to the content of the confirm password input field
     */
    @Bindable
    public String confirmPassword;

    /**
     * Password confirmation error hint. This is displayed when the passwords don't match, null when they match
     */
    @Bindable
    public String confirmPasswordError;

    /**
     * Placeholders and links are taken from the application at init, replacing these empty
     * defaults.
     */
    @Bindable
    public List<String> termsAndPrivacyPlaceholders = new ArrayList<>();

    @Bindable
    public List<String> termsAndPrivacyLinks = new ArrayList<>();

    @Override
    public void init(AFBUserType userType) {
        // Read before the base init so the lists are in place when the base class sets up the
        // view.
        termsAndPrivacyPlaceholders = BaseApplication.getInstance().termsAndPrivacyPlaceholders;
        termsAndPrivacyLinks = BaseApplication.getInstance().termsAndPrivacyLinks;
        super.init(userType);
    }

    /**
     * Validates all user input
     *
     * @return true for valid inputs, false for invalid inputs
     */
    @Override
    protected boolean validateInput() {
        // Every validator runs, with no short-circuit, so each field gets its own error state in
        // one pass.
        boolean isFirstNameValid = validateFirstName(firstName);
        Log.d("AFB:- first name valid == " + isFirstNameValid);
        boolean isLastNameValid = validateLastName(lastName);
        Log.d("AFB:- last name valid == " + isLastNameValid);
        boolean isPasswordValid = validatePassword(password);
        Log.d("AFB:- password valid == " + isPasswordValid);
        boolean isConfirmPasswordValid = validateConfirmPassword(password, confirmPassword);
        Log.d("AFB:- confirm password is valid == " + isConfirmPasswordValid);
        return isFirstNameValid && isLastNameValid && isPasswordValid && isConfirmPasswordValid;
    }

    /**
     * Check that password and confirm password from user make a valid input pair - password and confirm password match
     *
     * @param password        - password
     * @param confirmPassword - confirm password
     * @return true for valid password & confirm password pair
     */
    private boolean validateConfirmPassword(String password, String confirmPassword) {
        // Equal strings make a valid pair; the error is cleared to null on a match and set on a
        // mismatch.
        boolean isPasswordConfirmValid = Utils.safeStringCompare(password, confirmPassword);
        confirmPasswordError = isPasswordConfirmValid ? null : getConfirmPasswordError();
        // Notify even when the error is cleared so the view hides a previously shown hint.
        notifyPropertyChanged(BR.confirmPasswordError);
        return isPasswordConfirmValid;
    }

    /**
     * @return error hint message for passwords that don't match
     */
    private String getConfirmPasswordError() {
        return "Please ensure both passwords match";
    }

    public interface ViewInterface extends AFBAccountCreateFragmentVM.ViewInterface<ATAccountCreateFragmentVM> {

    }
}
