package com.renvolia.firebase.viewmodel.activity.login.account;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.viewmodel.activity.account.AFBAccountCreateActivityVM;

/**
 * Account creation screen model; it only adds bindable layout values on top of the parent view
 * model.
 */
public class ATAccountCreateActivityVM extends AFBAccountCreateActivityVM<ATAccountCreateActivityVM.ViewInterface> {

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
    public interface ViewInterface extends AFBAccountCreateActivityVM.ViewInterface<ATAccountCreateActivityVM> {
    }

}
