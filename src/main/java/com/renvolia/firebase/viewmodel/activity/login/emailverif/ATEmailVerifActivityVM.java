package com.renvolia.firebase.viewmodel.activity.login.emailverif;

import androidx.databinding.Bindable;

import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.viewmodel.activity.emailverif.AFBEmailVerifActivityVM;

/**
 * Email verification screen model, adding logout and identity button styling on top of the parent.
 */
public class ATEmailVerifActivityVM extends AFBEmailVerifActivityVM<ATEmailVerifActivityVM.ViewInterface> {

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
    public Float loginIdpButtonFontSize;
    /**
     * Null until assigned, so the layout has to cope with a missing font name.
     */
    @Bindable
    public String loginIdpButtonFontName;
    @Bindable
    public Integer loginIdpButtonTextColor;
    @Bindable
    public Integer loginBackgroundColor;


    /**
     * Logs out first, so the login flow started next does not pick up the old session.
     */
    public void logout() {
        AFBAuth.getInstance().logout();
        restartLogingProcess();
    }

    protected void restartLogingProcess() {
        // Marks the current process complete before a new one starts; the home-launch flag is
        // carried over from the running process.
        boolean finishByLaunchingHome = AFBAuth.getInstance().isFinishByLaunchingHome();
        AFBAuth.getInstance().loginProcessComplete();
        AFBAuth.getInstance().startLoginProcess(finishByLaunchingHome);
        // Ends this task after the new login flow has started.
        finishTask();
    }

    /**
     * This is an interface you can use if you might have multiple views using this (or some derived) viewmodel
     * You should apply it not only to your Views, but also pass it as an argument to any BindingListeners which are created for a given UI interaction
     */
    public interface ViewInterface extends AFBEmailVerifActivityVM.ViewInterface<ATEmailVerifActivityVM> {
    }

}
