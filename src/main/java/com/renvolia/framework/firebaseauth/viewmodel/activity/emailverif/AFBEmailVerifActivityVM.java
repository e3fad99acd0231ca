package com.renvolia.framework.firebaseauth.viewmodel.activity.emailverif;

import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM;

/**
 * View model of the email verification screen: binds the activity and loads its fragment.
 */
public class AFBEmailVerifActivityVM<T extends AFBEmailVerifActivityVM.ViewInterface> extends AFBActivityVM<T> {

    public interface ViewInterface<Z extends AFBEmailVerifActivityVM> extends AFBActivityVM.ViewInterface<Z> {

        void loadEmailVerifFragment();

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

        view.loadEmailVerifFragment();
    }

}
