package com.renvolia.framework.firebaseauth.controller.fragment.loginsignup;

import androidx.databinding.ViewDataBinding;

import com.renvolia.framework.firebaseauth.controller.fragment.AFBFragment;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.loginsignup.AFBLoginSignUpFragmentVM;

/**
 * First step of the login process: identity providers, guest, or an email address that leads to
 * the email login or sign up screens.
 */
public abstract class AFBLoginSignUpFragment<T extends AFBLoginSignUpFragmentVM, Z extends AFBLoginSignUpFragmentCallback, B extends ViewDataBinding> extends AFBFragment<T, Z, B> {

    /**
     * The email is already on AFBAuth's shared user, which the next screen reads.
     */
    public void showEmailLogin(String email) {
        startAFBActivity(getEmailLoginActivityClass());
    }

    public void showEmailSignUp(String email) {
        startAFBActivity(getEmailSignUpActivityClass());
    }

    public void showAlmostDone(AFBUserType user) {
        startAFBActivity(getAlmostDoneActivityClass());
    }

    protected abstract Class getEmailLoginActivityClass();

    protected abstract Class getEmailSignUpActivityClass();

    protected abstract Class getAlmostDoneActivityClass();
}
