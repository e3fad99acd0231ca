/*
 * Shared base for the sign-up fragment view models. It forwards toast, navigation and progress
 * requests to the attached view, and drops them while no view is attached.
 */
package com.renvolia.framework.firebaseauth.viewmodel.fragment;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.BR;
import com.renvolia.framework.firebaseauth.viewmodel.ControllerViewModel;

public class AFBFragmentVM<T extends AFBFragmentVM.ViewInterface> extends ControllerViewModel<T> {

    public interface ViewInterface<Z extends AFBFragmentVM> extends ControllerViewModel.ViewInterface<Z> {

        void inProgress(final boolean show);

        void toast(final String message);

        void showHome();

        void finishTask();

        void finish();
    }

    @Bindable
    public Boolean showProgress = false;

    protected void toast(final String message) {
        if (view == null) {
            return;
        }

        view.toast(message);
    }

    protected void showHomePage() {
        if (view == null) {
            return;
        }

        view.showHome();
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

    /**
     * The early return means showProgress stays unchanged while no view is attached. Otherwise the
     * bound flag and the view are updated together, so layout bindings and view code agree on the
     * progress state.
     */
    protected void inProgress(boolean show) {
        if (view == null) {
            return;
        }

        showProgress = show;
        notifyPropertyChanged(BR.showProgress);
        view.inProgress(show);
    }
}
