/*
 * Account-creation variant of AFBActivity: it ties the view model to AFBAccountCreateActivityVM
 * and adds one call that shows the subclass's fragment.
 */
package com.renvolia.framework.firebaseauth.controller.activity.account;

import android.os.Bundle;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.renvolia.framework.firebaseauth.R;
import com.renvolia.framework.firebaseauth.controller.activity.AFBActivity;
import com.renvolia.framework.firebaseauth.viewmodel.activity.account.AFBAccountCreateActivityVM;

@SuppressWarnings("unused")
public abstract class AFBAccountCreateActivity<T extends AFBAccountCreateActivityVM, B extends ViewDataBinding, FC extends Class<? extends Fragment>> extends AFBActivity<T, B, FC> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate has already called restartApp when this is true. The method ends here
        // either way.
        if (hasAppBeenDestroyed()) {
            return;
        }
    }

    public void loadAccountCreateFragment() {
        // getFragment strips the "class " prefix from this string to load the class.
        String fragmentTag = getFragmentClass().toString();
        // Replaces the contents of R.id.lytContentFrame without adding a back stack entry.
        getSupportFragmentManager().beginTransaction().replace(R.id.lytContentFrame, getFragment(fragmentTag, null)).commit();
    }
}
