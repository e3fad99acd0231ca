package com.renvolia.framework.firebaseauth.controller.fragment.account;

import androidx.databinding.ViewDataBinding;

import com.renvolia.framework.firebaseauth.controller.fragment.AFBFragment;
import com.renvolia.framework.firebaseauth.model.AFBUserType;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.account.AFBAccountCreateFragmentVM;

/**
 * Account create step: name and password of a new email user, then the almost done step.
 */
public abstract class AFBAccountCreateFragment<T extends AFBAccountCreateFragmentVM, Z extends AFBAccountCreateFragmentCallback, B extends ViewDataBinding> extends AFBFragment<T, Z, B> {

    /**
     * The user travels in AFBAuth's shared user, not in the intent.
     */
    public void showAlmostDone(final AFBUserType user) {
        startAFBActivity(getAlmostDoneActivityClass());
    }

    protected abstract Class getAlmostDoneActivityClass();
}
