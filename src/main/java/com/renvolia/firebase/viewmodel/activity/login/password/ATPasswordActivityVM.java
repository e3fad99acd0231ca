/*
 * Password activity view model that adds a bindable login background colour to the shared
 * Firebase-auth base class, and whose no-argument init() forwards null to the base init.
 */
package com.renvolia.firebase.viewmodel.activity.login.password;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.viewmodel.activity.password.AFBPasswordActivityVM;

public class ATPasswordActivityVM extends AFBPasswordActivityVM<ATPasswordActivityVM.ViewInterface> {

    /**
     * Integer to update the colour of the login background
     */
    @Bindable
    public Integer loginBackgroundColor;

    public void init() {
        super.init(null);
    }

    public interface ViewInterface extends AFBPasswordActivityVM.ViewInterface<ATPasswordActivityVM> {

    }
}
