/*
 * Hosts the email verification screen as a concrete AFBEmailVerifActivity, binding
 * ATEmailVerifActivityVM, the activity_at_email_verif layout and the ATEmailVerifFragment class
 * together through its generic parameters. The overrides create a view model wired to this
 * activity, inflate the binding and name the fragment to host, and showHome forwards to
 * LoginUtils.launchHome. Unlike the other login screens it sends no analytics on resume or pause;
 * instead onCreate, getBinding and bindData write debug traces under the "IMD" log tag.
 */
package com.renvolia.firebase.controller.activity.login.emailverif;

import android.os.Bundle;
import android.util.Log;

import androidx.databinding.DataBindingUtil;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.controller.fragment.login.emailverif.ATEmailVerifFragment;
import com.renvolia.firebase.controller.fragment.login.emailverif.ATEmailVerifFragmentCallback;
import com.renvolia.firebase.viewmodel.activity.login.emailverif.ATEmailVerifActivityVM;
import com.renvolia.framework.firebaseauth.controller.activity.emailverif.AFBEmailVerifActivity;
import com.renvolia.framework.firebaseauth.utils.AFBDataBindingComponent;

import ie.dalmetix.R;
import ie.dalmetix.databinding.ActivityAtEmailVerifBinding;

public class ATEmailVerifActivity
        extends
        AFBEmailVerifActivity<ATEmailVerifActivityVM,
                              ActivityAtEmailVerifBinding,
                              Class<ATEmailVerifFragment>>
        implements ATEmailVerifActivityVM.ViewInterface,
                   ATEmailVerifFragmentCallback {
    //======================================================================================================================
    //	ACTIVITY

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Logged before super.onCreate, so the trace appears even when the early return below is
        // taken.
        Log.d("IMD", "onCreate(ATEmailVerifActivity)");
        super.onCreate(savedInstanceState);
        // Any setup added to onCreate has to follow this check so it is skipped once
        // hasAppBeenDestroyed returns true.
        if (hasAppBeenDestroyed()) {
            return;
        }
    }

    //======================================================================================================================
    //	VIEWMODEL

    @Override
    protected ATEmailVerifActivityVM getViewModel() {
        // Creates a fresh view model per call and attaches this activity as its view before init,
        // so init sees the view already set.
        ATEmailVerifActivityVM viewModel = new ATEmailVerifActivityVM();
        viewModel.setView(this);
        viewModel.init();
        return viewModel;
    }

    /**
     * Satisfies ATEmailVerifActivityVM.ViewInterface by launching home with this activity as
     * context.
     */
    @Override
    public void showHome() {
        LoginUtils.launchHome(this);
    }

    //======================================================================================================================
    //	BINDING

    @Override
    protected ActivityAtEmailVerifBinding getBinding() {
        Log.d("IMD", "getBinding(ATEmailVerifActivity)");
        // DataBindingUtil inflates the layout, makes it the content view and returns the binding;
        // the AFBDataBindingComponent singleton supplies the adapters its expressions need.
        return DataBindingUtil.setContentView(this, R.layout.activity_at_email_verif, AFBDataBindingComponent.getInstance());
    }

    //======================================================================================================================
    //	FRAGMENT

    @Override
    protected Class<ATEmailVerifFragment> getFragmentClass() {
        return ATEmailVerifFragment.class;
    }

    //======================================================================================================================
    //	BINDING DATA

    @Override
    public void bindData(ATEmailVerifActivityVM vm) {
        // The trace is written even when the binding is missing and nothing gets bound.
        Log.d("IMD", "bindData(ATEmailVerifActivity)");
        // With no binding yet, the view model is not attached and the call ends here.
        if (binding == null) {
            return;
        }
        binding.setViewModel(vm);
    }
}
