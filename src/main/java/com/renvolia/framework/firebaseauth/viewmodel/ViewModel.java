package com.renvolia.framework.firebaseauth.viewmodel;

import androidx.databinding.BaseObservable;

/**
 * Base of every auth view model: an observable that holds the view it drives.
 */
public abstract class ViewModel<T extends ViewModel.ViewInterface> extends BaseObservable {

    /**
     * The view this model drives; null before setView and after clearDown.
     */
    protected T view;

    public interface ViewInterface<Z extends ViewModel> {
    }

    public void setView(T view) {
        this.view = view;
    }

    /**
     * Drops the view, then lets the subclass release its own resources.
     */
    public void clearDown() {
        view = null;
        doClearDown();
    }

    protected abstract void doClearDown();
}
