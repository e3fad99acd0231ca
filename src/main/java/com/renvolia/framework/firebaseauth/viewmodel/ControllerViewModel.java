/*
 * Base for view models whose view can bind itself to the model; bindData passes this model to the
 * attached view, if there is one.
 */
package com.renvolia.framework.firebaseauth.viewmodel;

public class ControllerViewModel<T extends ControllerViewModel.ViewInterface> extends ViewModel<T> {

    public interface ViewInterface<Z extends ViewModel> extends ViewModel.ViewInterface<Z> {
        void bindData(final Z viewModel);
    }

    @Override
    protected void doClearDown() {
    }

    public void bindData() {

        if (view == null) {
            return;
        }

        // An exception thrown by the view while binding is printed and swallowed, so callers never
        // see it.
        try {
            view.bindData(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
