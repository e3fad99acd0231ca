/*
 * Hosts the login and sign-up entry screen as a concrete AFBLoginSignUpActivity, typed to
 * ATLoginSignUpActivityVM, the activity_at_login_sign_up binding and the ATLoginSignUpFragment
 * class. On create it copies a boolean extra into the static LoginUtils.startedFromAccount, state
 * shared with the rest of the login code, and onKeyDown reads that flag to decide whether the back
 * key is swallowed. The remaining overrides supply a wired view model, the inflated binding and
 * the fragment class, forward showHome to LoginUtils.launchHome, and bracket "Login_Page"
 * analytics between resume and pause.
 */
package com.renvolia.firebase.controller.activity.login.loginsignup;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.databinding.DataBindingUtil;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.controller.fragment.login.loginsignup.ATLoginSignUpFragment;
import com.renvolia.firebase.controller.fragment.login.loginsignup.ATLoginSignUpFragmentCallback;
import com.renvolia.firebase.viewmodel.activity.login.loginsignup.ATLoginSignUpActivityVM;
import com.renvolia.framework.firebaseauth.controller.activity.loginsignup.AFBLoginSignUpActivity;
import com.renvolia.framework.firebaseauth.utils.AFBDataBindingComponent;

import ie.dalmetix.R;
import ie.dalmetix.databinding.ActivityAtLoginSignUpBinding;
import ie.dalmetix.model.ReportingManager;

public class ATLoginSignUpActivity
        extends
        AFBLoginSignUpActivity<ATLoginSignUpActivityVM,
                              ActivityAtLoginSignUpBinding,
                              Class<ATLoginSignUpFragment>>
        implements
        ATLoginSignUpActivityVM.ViewInterface,
        ATLoginSignUpFragmentCallback {
    // ======================================================================================================================
    //	FIELDS


    public static final String EXTRA_STARTED_FROM_ACCOUNT = "started_from_account";


    // ======================================================================================================================
    //	ACTIVITY

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read only after the base onCreate and only when hasAppBeenDestroyed
        // returned false.
        super.onCreate(savedInstanceState);
        if (hasAppBeenDestroyed()) {
            return;
        }

        // get any extras
        if (getIntent().getExtras() != null) {
            final Bundle extras = getIntent().getExtras();
            // A bundle without this key yields false, for example an intent with unrelated extras
            // only, which makes onKeyDown swallow the back key.
            LoginUtils.startedFromAccount = extras.getBoolean(EXTRA_STARTED_FROM_ACCOUNT,
                                                              false);
        }
    }

    // ======================================================================================================================
    //	VIEWMODEL

    @Override
    protected ATLoginSignUpActivityVM getViewModel() {
        // Builds a new view model each call, setting this activity as its view before init so init
        // runs with the view in place.
        ATLoginSignUpActivityVM viewModel = new ATLoginSignUpActivityVM();
        viewModel.setView(this);
        viewModel.init();
        return viewModel;
    }

    // INTERFACE
    // ====================================

    @Override
    public void showHome() {
        // Reached through ATLoginSignUpActivityVM.ViewInterface; this activity serves as the
        // context for launching home.
        LoginUtils.launchHome(this);
    }

    // ======================================================================================================================
    //	BINDING

    @Override
    protected ActivityAtLoginSignUpBinding getBinding() {
        // Inflates activity_at_login_sign_up, makes it the content view and returns the binding,
        // with the AFBDataBindingComponent singleton providing the layout's binding adapters.
        return DataBindingUtil.setContentView(this, R.layout.activity_at_login_sign_up, AFBDataBindingComponent.getInstance());
    }

    // ======================================================================================================================
    //	FRAGMENT

    @Override
    protected Class<ATLoginSignUpFragment> getFragmentClass() {
        // Only the class object is returned; the fragment is not instantiated here.
        return ATLoginSignUpFragment.class;
    }

    // ======================================================================================================================
    //	BINDING DATA

    @Override
    public void bindData(final ATLoginSignUpActivityVM vm) {
        // Nothing is bound while the inherited binding field is still null.
        if (binding == null) {
            return;
        }
        binding.setViewModel(vm);
    }

    // ======================================================================================================================
    // LIFECYCLE

    @Override
    public void onPause() {
        // Reported before super.onPause, while this screen is still in the foreground.
        final ReportingManager reportingManager = ReportingManager.getInstance();
        reportingManager.analyticsScreenViewEvent(); // send previous view
        super.onPause();
    }

    @Override
    public void onResume() {
        // Opened before super.onResume and reported again from onPause.
        ReportingManager.getInstance().analyticsScreenViewOpen("Login_Page");
        super.onResume();
    }

    // ======================================================================================================================
    // BUTTONS

    @Override
    public boolean onKeyDown(int keyCode,
                             KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // INTERCEPT BACK BUTTON FROM 1st ACCOUNT SET UP
                // Returning true consumes the key, so with the flag false the back press never
                // reaches the base class and the activity stays open; with it true, the switch
                // breaks and super handles it.
                if (!LoginUtils.startedFromAccount) {
                    return true;
                }
                break;
        }
        // Every key other than back, and back when startedFromAccount is true, falls through to
        // the default handling.
        return super.onKeyDown(keyCode,
                               event);
    }
}
