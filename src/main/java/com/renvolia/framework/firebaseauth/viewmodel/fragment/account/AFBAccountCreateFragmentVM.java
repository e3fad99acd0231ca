/*
 * First sign-up page, which collects first name, last name and password through bound fields. The
 * Next button and the keyboard OK action both run the same validate-then-continue step. Each
 * failing field gets an error message and the page stays put. When every field passes, the values
 * are written into the user given to init, and the view is asked to show the almost-done page with
 * that same user object.
 */
package com.renvolia.framework.firebaseauth.viewmodel.fragment.account;

import android.util.Log;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.utils.OnOkInSoftKeyboardListener;
import com.renvolia.framework.firebaseauth.utils.Utils;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.AFBFragmentVM;

public class AFBAccountCreateFragmentVM<T extends AFBAccountCreateFragmentVM.ViewInterface> extends AFBFragmentVM<T> implements OnOkInSoftKeyboardListener {

    private static final String TAG = "AFBAccountCreateFragmentVM";

    public interface ViewInterface<Z extends AFBAccountCreateFragmentVM> extends AFBFragmentVM.ViewInterface<Z> {

        void showAlmostDone(final AFBUserType user);

    }

    /**
     * Set by init; the fields entered on this page are copied into it just before moving on.
     */
    protected AFBUserType user;

    @Bindable
    public String firstNameError;
    @Bindable
    public String firstName;

    @Bindable
    public String lastNameError;
    @Bindable
    public String lastName;

    @Bindable
    public String passwordError;
    @Bindable
    public String password;

    /**
     * Call this before onNext or onOkInSoftKeyboard, because populateUser skips its writes while
     * user is null.
     */
    public void init(AFBUserType user) {
        this.user = user;
        bindData();
    }

    protected void validateAndShowAlmostDone() {
        Log.d(TAG, "AFB:- validate input");
        if (validateInput()) {
            Log.d(TAG, "AFB:- populate user");
            populateUser();
            Log.d(TAG, "AFB:- show almost done page");
            showAlmostDone(user);
        }
    }

    /**
     * Provider "password" marks an email sign-up; the almost-done page checks for exactly this
     * string to decide whether to create the email account. The name is first and last name joined
     * by one space, e.g. "Ada" and "Lovelace" give "Ada Lovelace".
     */
    protected void populateUser() {

        if (user == null) {
            return;
        }

        user.setProvider("password");
        user.setName(firstName + " " + lastName);
        user.setPassword(password);
    }

    /**
     * Each validator runs before the results are combined, so every field's error message is
     * refreshed in one pass instead of stopping at the first failure.
     */
    protected boolean validateInput() {
        final boolean firstNameValid = validateFirstName(firstName);
        Log.d(TAG, "AFB:- first name valid == " + firstNameValid);
        final boolean lastNameValid = validateLastName(lastName);
        Log.d(TAG, "AFB:- last name valid == " + lastNameValid);
        final boolean passwordValid = validatePassword(password);
        Log.d(TAG, "AFB:- password valid == " + passwordValid);
        final boolean isValid = firstNameValid && lastNameValid && passwordValid;
        return isValid;
    }

    protected boolean validateFirstName(final String firstName) {
        boolean isValid = true;

        // The error is set or cleared, and notified, in both branches, so a stale message
        // disappears as soon as the field becomes valid.
        if (Utils.isEmpty(firstName)){
            isValid = false;
            firstNameError = getFirstNameValidationError();
            notifyPropertyChanged(BR.firstNameError);
        }
        else {
            firstNameError = null;
            notifyPropertyChanged(BR.firstNameError);
        }

        return isValid;
    }

    protected boolean validateLastName(final String lastName) {
        boolean isValid = true;

        if (Utils.isEmpty(lastName)){
            isValid = false;
            lastNameError = getLastNameValidationError();
            notifyPropertyChanged(BR.lastNameError);
        }
        else {
            lastNameError = null;
            notifyPropertyChanged(BR.lastNameError);
        }

        return isValid;
    }

    protected boolean validatePassword(final String password) {
        boolean isValid = true;

        // Only length is checked: "abcde" (5 characters) fails and "abcdef" (6) passes; there is
        // no upper limit or character rule.
        if (password == null || password.length() < 6){
            isValid = false;
            passwordError = getPasswordValidationError();
            notifyPropertyChanged(BR.passwordError);
        }
        else {
            passwordError = null;
            notifyPropertyChanged(BR.passwordError);
        }

        return isValid;
    }

    protected void showAlmostDone(final AFBUserType user) {

        if (view == null) {
            return;
        }

        view.showAlmostDone(user);
    }

    public void onNext() {
        validateAndShowAlmostDone();
    }

    @Override
    public void onOkInSoftKeyboard() {
        validateAndShowAlmostDone();
    }

    /**
     * Messages come from protected getters so a subclass can replace the wording without touching
     * the validation.
     */
    protected String getFirstNameValidationError() {
        return "Please enter a valid first name";
    }

    protected String getLastNameValidationError() {
        return "Please enter a valid last name";
    }

    protected String getPasswordValidationError() {
        return "Please enter a password with 6 or more characters";
    }

}
