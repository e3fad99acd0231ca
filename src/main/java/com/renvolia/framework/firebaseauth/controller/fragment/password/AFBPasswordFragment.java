package com.renvolia.framework.firebaseauth.controller.fragment.password;

import android.content.Context;
import android.content.Intent;

import androidx.databinding.ViewDataBinding;

import com.renvolia.framework.firebaseauth.controller.fragment.AFBFragment;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBPasswordFragmentVM;

/**
 * Password step of an email login; leads on to almost done, email verification or forgot password.
 */
public abstract class AFBPasswordFragment<T extends AFBPasswordFragmentVM, Z extends AFBPasswordFragmentCallback, B extends ViewDataBinding> extends AFBFragment<T, Z, B> {

    public void showAlmostDone(AFBUserType user) {
        startAFBActivity(getAlmostDoneActivityClass());
    }

    /**
     * The user is logged in, so the login screens are closed behind the verification page.
     */
    public void showEmailVerificationPage(AFBUserType user) {
        Context context = getContext();
        Class clazz = getEmailVerificationActivityClass();
        if (context == null || clazz == null) {
            return;
        }

        startAFBActivityAndFinishTask(new Intent(context, clazz));
    }

    public void showForgotPassword() {
        startAFBActivity(getForgotPasswordActivityClass());
    }

    protected abstract Class getForgotPasswordActivityClass();

    protected abstract Class getEmailVerificationActivityClass();

    protected abstract Class getAlmostDoneActivityClass();
}
