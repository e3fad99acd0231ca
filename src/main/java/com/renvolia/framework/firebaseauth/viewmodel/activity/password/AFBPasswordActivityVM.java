package com.renvolia.framework.firebaseauth.viewmodel.activity.password;

import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM;

/**
 * View model of the password screen: binds the activity and loads its fragment.
 */
public class AFBPasswordActivityVM<T extends AFBPasswordActivityVM.ViewInterface> extends AFBActivityVM<T> {

    public interface ViewInterface<Z extends AFBPasswordActivityVM> extends AFBActivityVM.ViewInterface<Z> {

        void loadPasswordFragment();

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

        view.loadPasswordFragment();
    }

}
