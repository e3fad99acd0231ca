package com.renvolia.framework.firebaseauth.viewmodel.activity.almostdone;

import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM;

/**
 * View model of the almost done screen: binds the activity and loads its fragment.
 */
public class AFBAlmostDoneActivityVM<T extends AFBAlmostDoneActivityVM.ViewInterface> extends AFBActivityVM<T> {

    public interface ViewInterface<Z extends AFBAlmostDoneActivityVM> extends AFBActivityVM.ViewInterface<Z> {

        void loadAlmostDoneFragment();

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

        view.loadAlmostDoneFragment();
    }

}
