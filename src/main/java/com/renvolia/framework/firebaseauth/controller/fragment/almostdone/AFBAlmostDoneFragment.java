package com.renvolia.framework.firebaseauth.controller.fragment.almostdone;

import android.content.Context;
import android.content.Intent;

import androidx.databinding.ViewDataBinding;

import com.renvolia.framework.firebaseauth.controller.fragment.AFBFragment;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.almostdone.AFBAlmostDoneFragmentVM;

/**
 * Almost done step: the last details of a new user, then email verification for email users.
 */
public abstract class AFBAlmostDoneFragment<T extends AFBAlmostDoneFragmentVM, Z extends AFBAlmostDoneFragmentCallback, B extends ViewDataBinding> extends AFBFragment<T, Z, B> {

    /**
     * Sign up is done, so the login screens are closed behind the verification page.
     */
    public void showEmailVerificationPage() {
        Context context = getContext();
        Class clazz = getEmailVerificationActivityClass();
        if (context == null || clazz == null) {
            return;
        }

        startAFBActivityAndFinishTask(new Intent(context, clazz));
    }

    protected abstract Class getEmailVerificationActivityClass();
}
