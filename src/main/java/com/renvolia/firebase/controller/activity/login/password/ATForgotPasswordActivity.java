/*
 * Hosts the forgot-password screen as a concrete AFBForgotPasswordActivity, tying
 * ATForgotPasswordActivityVM, the activity_at_forgot_password binding and the
 * ATForgotPasswordFragment class together through generic parameters. The overrides give the base
 * class a view model already wired to this activity, the inflated binding and the fragment class
 * to show. A request from the view model to show home is routed to LoginUtils.launchHome.
 * Analytics for "Signup_ForgotPassword_Page" is opened on resume and reported on pause.
 */
package com.renvolia.firebase.controller.activity.login.password;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.controller.fragment.login.password.ATForgotPasswordFragment;
import com.renvolia.firebase.controller.fragment.login.password.ATForgotPasswordFragmentCallback;
import com.renvolia.firebase.viewmodel.activity.login.password.ATForgotPasswordActivityVM;
import com.renvolia.framework.firebaseauth.controller.activity.password.AFBForgotPasswordActivity;
import com.renvolia.framework.firebaseauth.utils.AFBDataBindingComponent;

import ie.dalmetix.R;
import ie.dalmetix.databinding.ActivityAtForgotPasswordBinding;
import ie.dalmetix.model.ReportingManager;

public class ATForgotPasswordActivity
        extends
        AFBForgotPasswordActivity<ATForgotPasswordActivityVM,
                                  ActivityAtForgotPasswordBinding,
                                  Class<ATForgotPasswordFragment>>
        implements
        ATForgotPasswordActivityVM.ViewInterface,
        ATForgotPasswordFragmentCallback {
    //======================================================================================================================
    //	ACTIVITY

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup added to onCreate belongs after this check, so it does not run once
        // hasAppBeenDestroyed has returned true.
        if (hasAppBeenDestroyed()) {
            return;
        }
    }

    //======================================================================================================================
    //	VIEWMODEL

    @Override
    protected ATForgotPasswordActivityVM getViewModel() {
        // Each call creates a new view model; attaching the view before init means init already
        // has this activity as its view.
        ATForgotPasswordActivityVM viewModel = new ATForgotPasswordActivityVM();
        viewModel.setView(this);
        viewModel.init();
        return viewModel;
    }

    /**
     * Implements ATForgotPasswordActivityVM.ViewInterface by passing this activity to
     * LoginUtils.launchHome.
     */
    @Override
    public void showHome() {
        LoginUtils.launchHome(this);
    }

    //======================================================================================================================
    //	BINDING

    @Override
    protected ActivityAtForgotPasswordBinding getBinding() {
        // DataBindingUtil inflates activity_at_forgot_password, installs it as the content view
        // and returns the binding; AFBDataBindingComponent's shared instance supplies the adapters
        // for its binding expressions.
        return DataBindingUtil.setContentView(this, R.layout.activity_at_forgot_password, AFBDataBindingComponent.getInstance());
    }

    //======================================================================================================================
    //	FRAGMENT

    @Override
    protected Class<ATForgotPasswordFragment> getFragmentClass() {
        // Returns the class itself, leaving creation of the fragment instance to the caller.
        return ATForgotPasswordFragment.class;
    }

    //======================================================================================================================
    //	BINDING DATA

    @Override
    public void bindData(ATForgotPasswordActivityVM vm) {
        // A call made before the inherited binding is set does nothing, and the view model is not
        // bound.
        if (binding == null) {
            return;
        }
        binding.setViewModel(vm);
    }

    //======================================================================================================================
    // LIFECYCLE

    @Override
    public void onPause() {
        // The event is sent before the base onPause, while the screen is still the one shown.
        final ReportingManager reportingManager = ReportingManager.getInstance();
        reportingManager.analyticsScreenViewEvent(); // send previous view
        super.onPause();
    }

    @Override
    public void onResume() {
        // Opened before super.onResume; the matching report is made in onPause.
        ReportingManager.getInstance().analyticsScreenViewOpen("Signup_ForgotPassword_Page");
        super.onResume();
    }
}
