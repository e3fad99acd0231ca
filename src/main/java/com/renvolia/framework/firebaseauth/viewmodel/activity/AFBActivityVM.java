/*
 * Activity-level view model for the sign-in screens, holding a bindable title and progress flag.
 * Navigation requests go to the attached view and are dropped while no view is attached.
 */
package com.renvolia.framework.firebaseauth.viewmodel.activity;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.viewmodel.ControllerViewModel;

public class AFBActivityVM<T extends AFBActivityVM.ViewInterface> extends ControllerViewModel<T> {

    public interface ViewInterface<Z extends AFBActivityVM> extends ControllerViewModel.ViewInterface<Z> {
        void showHome();

        void finishTask();

        void finish();
    }

    @Bindable
    public String title;

    @Bindable
    public Boolean showProgress = false;

    public void close() {
        finish();
    }

    /**
     * Both branches first mark the login process complete. isFinishByLaunchingHome then picks
     * between opening the home screen and finishing the whole task.
     */
    public void skip() {
        if (AFBAuth.getInstance().isFinishByLaunchingHome()) {
            AFBAuth.getInstance().loginProcessComplete();
            showHome();
        }
        else {
            AFBAuth.getInstance().loginProcessComplete();
            finishTask();
        }
    }

    protected void finish() {
        if (view == null) {
            return;
        }

        view.finish();
    }

    protected void finishTask() {
        if (view == null) {
            return;
        }

        view.finishTask();
    }

    protected void showHome() {
        if (view == null) {
            return;
        }

        view.showHome();
    }

    /**
     * Only updates the bound field and notifies the binding, so it works even with no view
     * attached; the view itself is not told.
     */
    public void inProgress(boolean show) {
        showProgress = show;
        notifyPropertyChanged(BR.showProgress);
    }

}
