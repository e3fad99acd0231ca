/*
 * Hosts the email sign-up screen as a concrete AFBAccountCreateActivity, fixing its view model,
 * binding and fragment types through the generic parameters. The overrides supply a freshly
 * initialised ATAccountCreateActivityVM, a binding inflated from activity_at_account_create, and
 * the ATAccountCreateFragment class to host. When the view model asks for home, control goes to
 * LoginUtils.launchHome. Resume and pause bracket the analytics for this page: resume opens the
 * "Signup_Email_Page" view and pause reports it.
 */
package com.renvolia.firebase.controller.activity.login.account;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.controller.fragment.login.account.ATAccountCreateFragment;
import com.renvolia.firebase.controller.fragment.login.account.ATAccountCreateFragmentCallback;
import com.renvolia.firebase.viewmodel.activity.login.account.ATAccountCreateActivityVM;
import com.renvolia.framework.firebaseauth.controller.activity.account.AFBAccountCreateActivity;
import com.renvolia.framework.firebaseauth.utils.AFBDataBindingComponent;

import ie.dalmetix.R;
import ie.dalmetix.databinding.ActivityAtAccountCreateBinding;
import ie.dalmetix.model.ReportingManager;

public class ATAccountCreateActivity
        extends
        AFBAccountCreateActivity<ATAccountCreateActivityVM,
                                 ActivityAtAccountCreateBinding,
                                 Class<ATAccountCreateFragment>>
        implements
        ATAccountCreateActivityVM.ViewInterface,
        ATAccountCreateFragmentCallback {
    //======================================================================================================================
    //  ACTIVITY

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any setup later added to onCreate must sit after this check, so that it is skipped when
        // hasAppBeenDestroyed reports true once the base class has run.
        if (hasAppBeenDestroyed()) {
            return;
        }
    }

    //======================================================================================================================
    //  VIEWMODEL

    @Override
    protected ATAccountCreateActivityVM getViewModel() {
        // Each call builds a new view model; the view is attached before init, so init already
        // runs with this activity set as its view.
        ATAccountCreateActivityVM viewModel = new ATAccountCreateActivityVM();
        viewModel.setView(this);
        viewModel.init();
        return viewModel;
    }

    /**
     * Called through ATAccountCreateActivityVM.ViewInterface; this activity is passed as the
     * context for the launch.
     */
    @Override
    public void showHome() {
        LoginUtils.launchHome(this);
    }

    //======================================================================================================================
    //  BINDING

    @Override
    protected ActivityAtAccountCreateBinding getBinding() {
        // DataBindingUtil inflates the layout, installs it as the content view and returns the
        // generated binding; the shared AFBDataBindingComponent instance supplies the binding
        // adapters used by the layout's expressions.
        return DataBindingUtil.setContentView(this, R.layout.activity_at_account_create, AFBDataBindingComponent.getInstance());
    }

    //======================================================================================================================
    //  FRAGMENT

    @Override
    protected Class<ATAccountCreateFragment> getFragmentClass() {
        // Returns the class object only; no fragment instance is created here.
        return ATAccountCreateFragment.class;
    }

    //======================================================================================================================
    //  BINDING DATA

    @Override
    public void bindData(final ATAccountCreateActivityVM vm) {
        // The inherited binding field may still be null, and then the view model is simply not
        // attached and the call has no effect.
        if (binding == null) {
            return;
        }
        binding.setViewModel(vm);
    }

    //======================================================================================================================
    //  LIFECYCLE

    @Override
    public void onPause() {
        // The screen-view event is reported before super.onPause, while this activity is still the
        // one in the foreground.
        final ReportingManager reportingManager = ReportingManager.getInstance();
        reportingManager.analyticsScreenViewEvent(); // send previous view
        super.onPause();
    }

    @Override
    public void onResume() {
        // The screen name is opened before super.onResume and pairs with the event reported in
        // onPause.
        ReportingManager.getInstance().analyticsScreenViewOpen("Signup_Email_Page");
        super.onResume();
    }
}
