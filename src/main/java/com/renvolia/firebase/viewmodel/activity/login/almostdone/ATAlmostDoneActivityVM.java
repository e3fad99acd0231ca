package com.renvolia.firebase.viewmodel.activity.login.almostdone;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.viewmodel.activity.almostdone.AFBAlmostDoneActivityVM;

/**
 * Almost-done screen model; all behaviour comes from the parent, and only the background colour is
 * added for binding.
 */
public class ATAlmostDoneActivityVM extends AFBAlmostDoneActivityVM<ATAlmostDoneActivityVM.ViewInterface> {

    /**
     * Any declarations, initializations etc can be inserted here instead of in the constructor
     */
    public void init() {
        // call to parent implementation
        super.init(null);
    }

    /**
     * Edit here to bind any values which are used in the layout
     * Values which are only ever used behind the scenes do not need to be added here
     */

    @Bindable
    public Integer loginBackgroundColor;

    /**
     * This is an interface you can use if you might have multiple views using this (or some derived) viewmodel
     * You should apply it not only to your Views, but also pass it as an argument to any BindingListeners which are created for a given UI interaction
     */
    public interface ViewInterface extends AFBAlmostDoneActivityVM.ViewInterface<ATAlmostDoneActivityVM> {
    }

}
