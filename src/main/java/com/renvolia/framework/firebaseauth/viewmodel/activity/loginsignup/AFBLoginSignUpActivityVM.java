package com.renvolia.framework.firebaseauth.viewmodel.activity.loginsignup;

import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM;

/**
 * View model of the login / sign up screen: binds the activity and loads its fragment.
 */
public class AFBLoginSignUpActivityVM<T extends AFBLoginSignUpActivityVM.ViewInterface> extends AFBActivityVM<T> {

    public interface ViewInterface<Z extends AFBLoginSignUpActivityVM> extends AFBActivityVM.ViewInterface<Z> {

        void loadLoginSignUpFragment();

    }

    /**
     * Bind the screen, then show its fragment in the content frame.
     *
     * @param title the screen title, or null for none
     */
    public void init(String title) {
        this.title = title;
        notifyPropertyChanged(BR.title);

        bindData();

        if (view == null) {
            return;
        }

        view.loadLoginSignUpFragment();
    }

}
