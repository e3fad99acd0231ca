/*
 * Hosts the final sign-up step as a concrete AFBAlmostDoneActivity whose generic parameters tie
 * together ATAlmostDoneActivityVM, the activity_at_almost_done binding and the
 * ATAlmostDoneFragment class. Each override hands one of these pieces to the base class: a new
 * view model already wired to this activity, the inflated binding, and the fragment class. The
 * view model's request to show home is forwarded to LoginUtils.launchHome. Analytics for
 * "Signup_Finalise_Page" is opened on resume and reported on pause.
 */
package com.renvolia.firebase.controller.activity.login.almostdone;

import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.controller.fragment.login.almostdone.ATAlmostDoneFragment;
import com.renvolia.firebase.controller.fragment.login.almostdone.ATAlmostDoneFragmentCallback;
import com.renvolia.firebase.viewmodel.activity.login.almostdone.ATAlmostDoneActivityVM;
import com.renvolia.framework.firebaseauth.controller.activity.almostdone.AFBAlmostDoneActivity;
import com.renvolia.framework.firebaseauth.utils.AFBDataBindingComponent;

import ie.dalmetix.R;
import ie.dalmetix.databinding.ActivityAtAlmostDoneBinding;
import ie.dalmetix.model.ReportingManager;

public class ATAlmostDoneActivity
        extends
        AFBAlmostDoneActivity<ATAlmostDoneActivityVM,
                              ActivityAtAlmostDoneBinding,
                              Class<ATAlmostDoneFragment>>
        implements
        ATAlmostDoneActivityVM.ViewInterface,
        ATAlmostDoneFragmentCallback {
    //======================================================================================================================
    //  ACTIVITY

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Work added after the base onCreate belongs below this check, so nothing runs once
        // hasAppBeenDestroyed has returned true.
        if (hasAppBeenDestroyed()) {
            return;
        }
    }

    //======================================================================================================================
    //  VIEWMODEL

    @Override
    public void showHome() {
        LoginUtils.launchHome(this);
    }

    /**
     * Implements ATAlmostDoneActivityVM.ViewInterface by handing this activity to
     * LoginUtils.launchHome as the starting context.
     */
    @Override
    protected ATAlmostDoneActivityVM getViewModel() {
        // A new view model is made on every call; setView comes before init, so init can already
        // reach this activity as its view.
        ATAlmostDoneActivityVM viewModel = new ATAlmostDoneActivityVM();
        viewModel.setView(this);
        viewModel.init();
        return viewModel;
    }

    //======================================================================================================================
    //  BINDING

    @Override
    protected ActivityAtAlmostDoneBinding getBinding() {
        // Inflates activity_at_almost_done, sets it as the content view and returns its binding,
        // using the AFBDataBindingComponent singleton for the layout's binding adapters.
        return DataBindingUtil.setContentView(this, R.layout.activity_at_almost_done, AFBDataBindingComponent.getInstance());
    }

    //======================================================================================================================
    //  FRAGMENT

    @Override
    protected Class<ATAlmostDoneFragment> getFragmentClass() {
        // Only the class is given back; creating the fragment instance is left to the caller.
        return ATAlmostDoneFragment.class;
    }

    //======================================================================================================================
    //  BINDING DATA

    @Override
    public void bindData(final ATAlmostDoneActivityVM vm) {
        // If the inherited binding has not been set yet, the view model is dropped here rather
        // than bound.
        if (binding == null) {
            return;
        }
        binding.setViewModel(vm);
    }

    //======================================================================================================================
    //  LIFECYCLE

    @Override
    public void onPause() {
        // Reporting happens before the base onPause so the event is sent while this screen is
        // still current.
        final ReportingManager reportingManager = ReportingManager.getInstance();
        reportingManager.analyticsScreenViewEvent(); // send previous view
        super.onPause();
    }

    @Override
    public void onResume() {
        // Opened before super.onResume; the matching event is sent from onPause.
        ReportingManager.getInstance().analyticsScreenViewOpen("Signup_Finalise_Page");
        super.onResume();
    }
}
