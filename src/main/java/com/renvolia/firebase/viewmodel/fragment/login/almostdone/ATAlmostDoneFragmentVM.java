/*
 * Drives the final sign-up step. It checks the date of birth and writes the DOB, gender and
 * marketing choice onto the user. It then either registers a new user with the API or updates an
 * existing or anonymous-linked one. Both the social path and the email path end in a response
 * handler. On success the handler fetches the user token, then on the main looper marks sign up
 * complete and runs the superclass navigation to the home page or the email verification page. On
 * failure it clears the progress state and shows a toast.
 */
package com.renvolia.firebase.viewmodel.fragment.login.almostdone;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.databinding.Bindable;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.almostdone.AFBAlmostDoneFragmentVM;
import com.renvolia.framework.utils.Log;
import com.renvolia.framework.utils.Utils;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.ShuffleUser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ATAlmostDoneFragmentVM extends AFBAlmostDoneFragmentVM<ATAlmostDoneFragmentVM.ViewInterface> {

    /**
     * Both visibility flags start false, and nothing in this class changes them.
     */
    @Bindable
    public Boolean ageVisible = false;

    @Bindable
    public Boolean genderVisible = false;

    /**
     * These empty lists hold only until init replaces them with the application's own list
     * references.
     */
    @Bindable
    public List<String> termsAndPrivacyPlaceholders = new ArrayList<>();

    @Bindable
    public List<String> termsAndPrivacyLinks = new ArrayList<>();

    /**
     * The application's terms and privacy list references are taken before super.init, then the
     * four gender options are built and passed to the base class along with the hint.
     */
    public void init(AFBUserType userType) {
        termsAndPrivacyPlaceholders = BaseApplication.getInstance().termsAndPrivacyPlaceholders;
        termsAndPrivacyLinks = BaseApplication.getInstance().termsAndPrivacyLinks;

        List<String> genderList = new ArrayList<>();
        genderList.add("Male");
        genderList.add("Female");
        genderList.add("Other");
        genderList.add("Prefer not to say");

        // The hint is stored in the inherited field. getValueForGenderSelection also treats it as
        // a non-answer and maps it to unknown.
        genderHint = "Enter Gender";

        super.init(genderList, genderHint, userType);
    }

    /**
     * DOB is the only user input field validated on the almost done page, validate it and return result
     *
     * @return true for valid dob, false for invalid dob
     */
    @Override
    protected boolean validateInput() {
        boolean isDobValid = validateDob(dob);
        Log.d("AFB:- dob is valid == " + isDobValid);
        return isDobValid;
    }

    /**
     * Register or update the user with the API, then complete sign up and show the home page
     */
    @Override
    protected void setSignUpCompleteAndShowHomePage() {
        inProgress(true);
        // A user whose sign up is not yet complete and who did not start anonymous is registered.
        // Any other user, including one being linked from an anonymous session, is updated
        // instead.
        if (!user.isSignUpComplete() && !LoginUtils.didUserStartAsAnonymous()) {
            Log.i("AFB:- User is new user, registering user with API...");
            // The social path sets both email verification flags true before registering, while
            // the email path below leaves them unchanged.
            user.setEmailVerificationRequestSent(true);
            ((ShuffleUser) user).setEmailVerificationComplete(true);
            BaseApplication.getInstance().registerUser((ShuffleUser) user, new AFBAsyncTaskCallback<Boolean>() {
                @Override
                public void onAsyncComplete(Boolean result) {
                    handleShuffleSocialRegistrationResponse(result);
                }
            });
        } else {
            Log.i("AFB:- User sign up is complete or user is being linked to an anonymous user, updating API with user...");
            // Create date is in whole seconds: 1700000000123 ms divided by 1000 gives 1700000000,
            // with the remainder dropped by integer division.
            user.setCreateDate(System.currentTimeMillis() / 1000);
            ((ShuffleUser) user).setNotificationsEnabled(true);
            ((ShuffleUser) user).setEmailVerificationComplete(true);

            BaseApplication.getInstance().updateUser((ShuffleUser) user, new AFBAsyncTaskCallback<Boolean>() {
                @Override
                public void onAsyncComplete(Boolean result) {
                    handleShuffleSocialRegistrationResponse(result);
                }
            });
        }
    }

    /**
     * Set sign up complete for user but don't show home page, rather show the email verification page
     */
    @Override
    protected void showEmailVerificationPage() {
        inProgress(true);
        if (!user.isSignUpComplete() && !LoginUtils.didUserStartAsAnonymous()) {
            Log.i("AFB:- User is new user, registering user with API...");
            BaseApplication.getInstance().registerUser((ShuffleUser) user, new AFBAsyncTaskCallback<Boolean>() {
                @Override
                public void onAsyncComplete(Boolean result) {
                    handleShuffleEmailRegistrationResponse(result);
                }
            });
        } else {
            Log.i("AFB:- User sign up is complete or user is being linked to an anonymous user, updating API with user...");
            // This is the same update as the social path but leaves email verification complete
            // unset, as this path continues to the email verification page.
            user.setCreateDate(System.currentTimeMillis() / 1000);
            ((ShuffleUser) user).setNotificationsEnabled(true);
            BaseApplication.getInstance().updateUser((ShuffleUser) user, new AFBAsyncTaskCallback<Boolean>() {
                @Override
                public void onAsyncComplete(Boolean result) {
                    handleShuffleEmailRegistrationResponse(result);
                }
            });
        }
    }

    /**
     * Email-path counterpart of handleShuffleSocialRegistrationResponse, with the same token fetch
     * and error handling, but it ends on the superclass email verification page. The returned user
     * id and session key pair is not read here.
     */
    private void handleShuffleEmailRegistrationResponse(Boolean createCompleteSuccess) {
        if (createCompleteSuccess) {
            Log.i("AFB:- Sign up complete get user token from API...");
            BaseApplication.getInstance().getUserToken(user.getUid(), new AFBAsyncTaskCallback<Pair<Integer, String>>() {
                @Override
                public void onAsyncComplete(Pair<Integer, String> userIdSessionKeyPair) {
                    // Progress is cleared before posting, so the progress state ends even before
                    // the navigation runnable runs.
                    inProgress(false);
                    // Posting to the main looper runs the superclass navigation on the UI thread,
                    // whatever thread the token callback arrives on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Calling through ATAlmostDoneFragmentVM.super reaches the base
                            // setSignUpCompleteForUser and bypasses the empty override below. Sign
                            // up is therefore marked complete only after registration and the
                            // token fetch succeed, and before the navigation call.
                            ATAlmostDoneFragmentVM.super.setSignUpCompleteForUser(user);
                            ATAlmostDoneFragmentVM.super.showEmailVerificationPage();
                        }
                    });
                }
            });
        } else {
            inProgress(false);
            Log.e("AFB:- Error: There was a problem registering with the API");
            // The failure toast is also posted to the main looper, matching the success branch.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    toast("Error: There was a problem registering with GoLoud");
                }
            });
        }
    }

    /**
     * Handle the API registration result: on success fetch the user token and continue with the default
     * implementation of this method (fire listener actions etc), otherwise show an error
     *
     * @param createCompleteSuccess - whether the API registration succeeded
     */
    private void handleShuffleSocialRegistrationResponse(Boolean createCompleteSuccess) {
        if (createCompleteSuccess) {
            Log.i("AFB:- Sign up complete get user token from API...");
            BaseApplication.getInstance().getUserToken(user.getUid(), new AFBAsyncTaskCallback<Pair<Integer, String>>() {
                @Override
                public void onAsyncComplete(Pair<Integer, String> userIdSessionKeyPair) {
                    inProgress(false);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ATAlmostDoneFragmentVM.super.setSignUpCompleteForUser(user);
                            // Unlike the email path, this one ends in the superclass home page
                            // navigation.
                            ATAlmostDoneFragmentVM.super.setSignUpCompleteAndShowHomePage();
                        }
                    });
                }
            });
        } else {
            inProgress(false);
            Log.e("AFB:- Error: There was a problem registering with the API");
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    toast("Error: There was a problem registering with GoLoud");
                }
            });
        }
    }

    /**
     * Intentionally empty; sign up is marked complete once the API registration has responded.
     *
     * @param firebaseUser
     */
    @Override
    protected void setSignUpCompleteForUser(AFBUserType firebaseUser) {

    }

    @Override
    protected void populateUser() {
        // With no user there is nothing to fill, so the method returns without changes.
        if (user == null) return;
        // The DOB is converted to yyyy-MM-dd. A null or unparsable DOB sets the user's DOB to
        // null.
        user.setDob(afbUserDobToShuffleDate(dob));
        // A null selection maps to unknown. Any other selection goes through
        // getValueForGenderSelection, so Male stays Male and Prefer not to say becomes unknown.
        user.setGender(selectedGender != null ? getValueForGenderSelection(selectedGender.toString()) : "unknown");
        user.setMarketing(sendNewsletter);

    }

    /**
     * Maps the non-answers (null, the Prefer not to say option and the Enter Gender hint) to
     * unknown, and returns every other selection as given.
     */
    private String getValueForGenderSelection(String selectedGender) {
        if (selectedGender == null) {
            return "unknown";
        }
        if (Utils.safeStringCompare("Prefer not to say", selectedGender) ||
                Utils.safeStringCompare("Enter Gender", selectedGender)) {
            return "unknown";
        }
        return selectedGender;
    }

    /**
     * Convert pattern: AFB user DOB format dd/MM/yyyy, to Shuffle date format yyyy-MM-dd
     * Specific to implementation
     * @param dob - AFB user DOB format dd/MM/yyyy
     * @return Shuffle service date format yyyy-MM-dd
     */
    private String afbUserDobToShuffleDate(String dob) {
        // For example, 25/12/1990 parses to that day and formats as 1990-12-25. Null input returns
        // null, and text that fails to parse prints the stack trace and returns null.
        if (dob == null) return null;
        // Both formatters are built on each call with the default locale and time zone, which are
        // used for both the parse and the format.
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date newDobDate;
        SimpleDateFormat sourceFormat = new SimpleDateFormat("dd/MM/yyyy");
        try {
            newDobDate = sourceFormat.parse(dob);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return targetFormat.format(newDobDate);
    }

    public interface ViewInterface extends AFBAlmostDoneFragmentVM.ViewInterface<ATAlmostDoneFragmentVM> {

    }
}
