/*
 * Second sign-up page, which collects date of birth, gender, newsletter choice and agreement to
 * the terms. onFinish validates these fields and copies them into the user given to init. An email
 * sign-up (provider "password") then creates the account asynchronously with progress shown.
 * Success marks sign-up complete and opens email verification; failure toasts the error. Any other
 * provider is marked complete right away and the login flow ends by opening home or finishing the
 * task. init must run first, because it builds the gender list.
 */
package com.renvolia.framework.firebaseauth.viewmodel.fragment.almostdone;

import android.util.Log;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.utils.Utils;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.AFBFragmentVM;
import com.renvolia.framework.firebaseauth.views.datepicker.AFBDatePickerEditText;
import com.renvolia.framework.firebaseauth.views.spinner.AFBSpinnerItem;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AFBAlmostDoneFragmentVM<T extends AFBAlmostDoneFragmentVM.ViewInterface> extends AFBFragmentVM<T> implements AFBDatePickerEditText.DatePickerEditTextCallback {

    private static final String TAG = "AFBAlmostDoneFragmentVM";

    public interface ViewInterface<Z extends AFBAlmostDoneFragmentVM> extends AFBFragmentVM.ViewInterface<Z> {

        void showEmailVerificationPage();

    }

    /**
     * The pattern matches the text onDateSet produces. When parsing with "yy", a four-digit year
     * such as "1990" is taken literally; only two-digit years are placed in a nearby century.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy");

    protected AFBUserType user;

    @Bindable
    public String dob;
    @Bindable
    public String dobError;

    @Bindable
    public Boolean sendNewsletter = false;

    @Bindable
    public String genderError;
    @Bindable
    public List<AFBSpinnerItem> genders;
    @Bindable
    public AFBSpinnerItem selectedGender;

    @Bindable
    public String termsError;
    @Bindable
    public Boolean agreeToTermsOfService = false;

    /**
     * Kept so validateGender can recognise the hint entry as "no gender chosen".
     */
    protected String genderHint;

    /**
     * Rebuilds the list on every call: the given genders first, then the hint as the last entry. A
     * null or empty list leaves only the hint.
     */
    public void init(List<String> genders, String genderHint, AFBUserType user) {
        this.genderHint = genderHint;
        this.user = user;
        this.genders = new ArrayList<>();
        addGenders(genders);
        addGenderHint(genderHint);
        bindData();
    }

    protected void addGenderHint(String genderHint) {
        genders.add(new AFBSpinnerItem(genderHint, true));
    }

    protected void addGenders(List<String> genders) {
        if (Utils.isEmpty(genders)) {
            return;
        }

        for (String gender : genders) {
            this.genders.add(new AFBSpinnerItem(gender, false));
        }
    }

    /**
     * Month arrives zero-based. For example, year 1990, month 2, day 5 gives "05/03/1990": month
     * becomes 3 and is padded because the raw month is below 9, and the day is padded because it
     * is below 10.
     */
    @Override
    public void onDateSet(int year, int month, int dayOfMonth) {

        String yearString = "" + year;
        // month is zero-based
        String monthString = "" + (month + 1);
        String dayString =  "" + dayOfMonth;

        if(month >= 0 && month < 9) {
            monthString = "0" + monthString;
        }

        if(dayOfMonth > 0 && dayOfMonth < 10) {
            dayString = "0" + dayOfMonth;
        }

        dob = dayString + "/" + monthString + "/" + yearString;

        notifyPropertyChanged(BR.dob);
    }

    @Override
    public void onCancelDateSet() {
    }

    /**
     * All three checks run before combining, so each error message is updated even when an earlier
     * field already failed.
     */
    protected boolean validateInput() {
        boolean dobValid = validateDob(dob);
        boolean genderValid = validateGender(selectedGender);
        boolean termsValid = validateTerms(agreeToTermsOfService);
        boolean isValid = dobValid && genderValid && termsValid;
        return isValid;
    }

    protected boolean validateTerms(Boolean agreedToTermsOfService) {
        boolean isValid = true;

        // An unchecked terms box sets termsError; checking it clears the error on the next
        // validation.
        if (!agreedToTermsOfService){
            isValid = false;
            termsError = getTermsValidationError();
            notifyPropertyChanged(BR.termsError);
        }
        else {
            termsError = null;
            notifyPropertyChanged(BR.termsError);
        }

        return isValid;
    }

    protected boolean validateDob(final String dob) {
        boolean isValid = true;

        // Fails on empty text, or on text that dateFormat cannot parse from its start. parse
        // throws ParseException in that case, and canParseDate turns this into false.
        if (Utils.isEmpty(dob) || !(canParseDate(dob))){
            isValid = false;
            dobError = getDOBValidationError();
            notifyPropertyChanged(BR.dobError);
        }
        else {
            dobError = null;
            notifyPropertyChanged(BR.dobError);
        }

        return isValid;
    }

    protected boolean validateGender(final AFBSpinnerItem gender) {
        boolean isValid = true;

        // A missing selection counts as invalid, and so does the hint entry. It is matched by
        // comparing the item's text with genderHint.
        if (gender == null || Utils.safeStringCompare(gender.toString(), genderHint)) {
            isValid = false;
            genderError = getGenderValidationError();
            notifyPropertyChanged(BR.genderError);
        }
        else {
            genderError = null;
            notifyPropertyChanged(BR.genderError);
        }

        return isValid;
    }

    private boolean canParseDate(String dob) {
        try {
            dateFormat.parse(dob);
            return true;
        }
        catch (ParseException e) {
            return false;
        }
    }

    /**
     * Does nothing beyond showing field errors when validation fails. The provider check runs
     * after populateUser, so it sees whatever provider the previous page set on the shared user.
     */
    public void onFinish() {
        Log.d(TAG, "AFB:- validate input");
        if (validateInput()) {
            Log.d(TAG, "AFB:- populate");
            populateUser();
            if (isUserProviderEmail(user)) {
                Log.d(TAG, "AFB:- user provider is email, set up and create email user");
                signUpAndCreateEmailUser(user);
            }
            else {
                Log.d(TAG, "AFB:- set sign up complete and show homepage");
                setSignUpCompleteAndShowHomePage();
            }
        }
    }

    /**
     * Used for providers other than "password". Sign-up is marked complete before the login
     * process is closed, and the close path matches the activity's skip.
     */
    protected void setSignUpCompleteAndShowHomePage() {
        setSignUpCompleteForUser(user);
        if (AFBAuth.getInstance().isFinishByLaunchingHome()) {
            AFBAuth.getInstance().loginProcessComplete();
            showHomePage();
        }
        else {
            AFBAuth.getInstance().loginProcessComplete();
            finishTask();
        }
    }

    protected void showEmailVerificationPage() {
        Log.d(TAG, "AFB:- showEmailVerificationPage()");

        if (view == null) {
            Log.e(TAG, "AFB:- view == null");
            return;
        }

        view.showEmailVerificationPage();
    }

    private boolean isUserProviderEmail(AFBUserType user) {
        return user != null && Utils.safeStringCompare(user.getProvider(), "password");
    }

    protected void populateUser() {
        if (user == null) {
            return;
        }

        user.setDob(dob);
        // Stores the selected item's text, or null when nothing is selected; the newsletter flag
        // is copied unchanged.
        user.setGender(selectedGender != null ? selectedGender.toString() : null);
        user.setMarketing(sendNewsletter);
    }

    /**
     * The callback is passed to loginSignUpUser only through a WeakReference, and once this method
     * returns no field of this class holds it.
     */
    private void signUpAndCreateEmailUser(final AFBUserType user) {
        if (user == null) {
            return;
        }

        AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse> completionBlock = new AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse>() {
            @Override
            public void onAsyncComplete(AFBAuth.AFBLoginSignUpResponse result) {
                // Progress is switched off before the result is handled, so the indicator clears
                // on both success and error.
                inProgress(false);
                handleSignUpAndCreateEmailUserResponse(result);
            }
        };


        WeakReference<AFBAsyncTaskCallback<AFBAuth.AFBLoginSignUpResponse>> completionBlockRef = new WeakReference<>(completionBlock);

        Log.d(TAG, "AFB:- sign up and create email user");

        inProgress(true);

        AFBAuth.getInstance().loginSignUpUser(user, completionBlockRef);
    }

    protected void handleSignUpAndCreateEmailUserResponse(AFBAuth.AFBLoginSignUpResponse response) {

        if (response == null) {
            return;
        }

        // On failure the exception's localized message is toasted and the page stays open, so the
        // user can change the input and finish again.
        if (response.e != null) {
            final String error = response.e.getLocalizedMessage();
            Log.e(TAG, "AFB:- sign up and create email user, " + error);
            toast(error);
        }
        else {
            // Uses the field rather than the callback argument; onFinish passes that same field,
            // so both refer to one user.
            setSignUpCompleteForUser(this.user);
            Log.d(TAG, "AFB:- sign up complete, show email verification page");
            showEmailVerificationPage();
        }
    }

    /**
     * Shared by the email and non-email paths; protected so a subclass can change how completion
     * is recorded.
     */
    protected void setSignUpCompleteForUser(final AFBUserType user) {
        AFBAuth.getInstance().completeSignUpForAFBUser(user);
    }

    protected String getDOBValidationError() {
        return "Please enter a valid date of birth";
    }

    protected String getGenderValidationError() {
        return "Please set a gender";
    }

    protected String getTermsValidationError() {
        return "To create and account you must agree to the terms of service and privacy policy";
    }

}
