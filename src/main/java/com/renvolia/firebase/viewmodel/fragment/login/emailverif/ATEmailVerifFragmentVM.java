/*
 * Email verification fragment view model that adds the application's terms and privacy lists and a
 * deadline-expired flag to the base class. It also pushes the user to the API whenever the base
 * reports that a verification email was sent.
 */
package com.renvolia.firebase.viewmodel.fragment.login.emailverif;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.AFBAsyncTaskCallback;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.emailverif.AFBEmailVerifFragmentVM;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.model.ShuffleUser;

import java.util.ArrayList;
import java.util.List;

public class ATEmailVerifFragmentVM extends AFBEmailVerifFragmentVM<ATEmailVerifFragmentVM.ViewInterface> {

    @Bindable
    public Boolean emailVerificationDeadlineExpired = false;

    @Bindable
    public List<String> termsAndPrivacyPlaceholders = new ArrayList<>();

    @Bindable
    public List<String> termsAndPrivacyLinks = new ArrayList<>();

    @Override
    public void init(AFBUserType userType) {
        termsAndPrivacyPlaceholders = BaseApplication.getInstance().termsAndPrivacyPlaceholders;
        termsAndPrivacyLinks = BaseApplication.getInstance().termsAndPrivacyLinks;

        // The deadline flag is read once here, before super.init, so a later expiry is not
        // reflected unless init runs again.
        emailVerificationDeadlineExpired = AFBAuth.getInstance().emailVerificationDeadlineExpired();

        super.init(userType);
    }

    @Override
    protected void onEmailVerificationSent() {
        // The base handling runs first, then the user is sent to the API. The update result is
        // ignored, so nothing is shown if the update fails.
        super.onEmailVerificationSent();
        BaseApplication.getInstance().updateUser((ShuffleUser) user, new AFBAsyncTaskCallback<Boolean>() {
            @Override
            public void onAsyncComplete(Boolean result) {
                // Result is not used
            }
        });
    }

    public interface ViewInterface extends AFBEmailVerifFragmentVM.ViewInterface<ATEmailVerifFragmentVM> {

    }
}
