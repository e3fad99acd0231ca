/*
 * Hosts the password entry screen as a concrete AFBPasswordActivity, with generic parameters
 * linking ATPasswordActivityVM, the activity_at_password binding and the ATPasswordFragment class.
 * Its overrides provide a freshly initialised view model wired to this activity, the inflated
 * binding and the fragment class, and showHome forwards to LoginUtils.launchHome. On resume the
 * "Signup_Password_Page" analytics view is opened, and on pause it is reported.
 */
package com.renvolia.firebase.controller.activity.login.password;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.controller.fragment.login.password.ATPasswordFragment;
import com.renvolia.firebase.controller.fragment.login.password.ATPasswordFragmentCallback;
import com.renvolia.firebase.viewmodel.activity.login.password.ATPasswordActivityVM;
import com.renvolia.framework.firebaseauth.controller.activity.password.AFBPasswordActivity;
import com.renvolia.framework.firebaseauth.utils.AFBDataBindingComponent;

import ie.dalmetix.R;
import ie.dalmetix.databinding.ActivityAtPasswordBinding;
import ie.dalmetix.model.ReportingManager;

public class ATPasswordActivity
        extends
        AFBPasswordActivity<ATPasswordActivityVM,
                            ActivityAtPasswordBinding,
                            Class<ATPasswordFragment>>
        implements
        ATPasswordActivityVM.ViewInterface,
        ATPasswordFragmentCallback {
    //======================================================================================================================
    //	ACTIVITY

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Anything added to onCreate must come after this check so it is skipped once
        // hasAppBeenDestroyed has returned true.
        if (hasAppBeenDestroyed()) {
            return;
        }
    }

    //======================================================================================================================
    //	VIEWMODEL

    @Override
    protected ATPasswordActivityVM getViewModel() {
        // A new view model is made for each call; setView precedes init, so init runs with this
        // activity already attached as its view.
        ATPasswordActivityVM viewModel = new ATPasswordActivityVM();
        viewModel.setView(this);
        viewModel.init();
        return viewModel;
    }

    /**
     * Reached through ATPasswordActivityVM.ViewInterface; this activity is the context from which
     * home is launched.
     */
    @Override
    public void showHome() {
        LoginUtils.launchHome(this);
    }

    //======================================================================================================================
    //	BINDING

    @Override
    protected ActivityAtPasswordBinding getBinding() {
        // Inflates activity_at_password, sets it as the content view and returns its binding,
        // using the AFBDataBindingComponent singleton for the layout's binding adapters.
        return DataBindingUtil.setContentView(this, R.layout.activity_at_password, AFBDataBindingComponent.getInstance());
    }

    //======================================================================================================================
    //	FRAGMENT

    @Override
    protected Class<ATPasswordFragment> getFragmentClass() {
        // Gives back only the class; no fragment is instantiated here.
        return ATPasswordFragment.class;
    }

    //======================================================================================================================
    //	BINDING DATA

    @Override
    public void bindData(ATPasswordActivityVM vm) {
        // While the inherited binding is still null the view model is not bound and the call
        // returns at once.
        if (binding == null) {
            return;
        }
        binding.setViewModel(vm);
    }

    //======================================================================================================================
    // LIFECYCLE

    @Override
    public void onPause() {
        // Sent ahead of super.onPause, while this activity is still the foreground screen.
        final ReportingManager reportingManager = ReportingManager.getInstance();
        reportingManager.analyticsScreenViewEvent(); // send previous view
        super.onPause();
    }

    @Override
    public void onResume() {
        // Opened before the base onResume runs; onPause sends the matching event.
        ReportingManager.getInstance().analyticsScreenViewOpen("Signup_Password_Page");
        super.onResume();
    }
}
