package com.renvolia.framework.firebaseauth.viewmodel.activity.account;

import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM;

/**
 * View model of the account create screen: binds the activity and loads its fragment.
 */
public class AFBAccountCreateActivityVM<T extends AFBAccountCreateActivityVM.ViewInterface> extends AFBActivityVM<T> {

    public interface ViewInterface<Z extends AFBAccountCreateActivityVM> extends AFBActivityVM.ViewInterface<Z> {

        void loadAccountCreateFragment();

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

        view.loadAccountCreateFragment();
    }

}
