/*
 * Adapts the framework's login and sign-up fragment to this app. Its view model receives three
 * inputs: the AFBAuth user, plus the application's config and settings read from the
 * BaseApplication singleton. The layout is inflated through data binding and filled in by
 * bindData. Three activity classes are handed to the base class as targets: ATPasswordActivity for
 * email login, ATAccountCreateActivity for email sign-up, and ATAlmostDoneActivity.
 */
package com.renvolia.firebase.controller.fragment.login.loginsignup;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.controller.activity.login.account.ATAccountCreateActivity;
import com.renvolia.firebase.controller.activity.login.almostdone.ATAlmostDoneActivity;
import com.renvolia.firebase.controller.activity.login.password.ATPasswordActivity;
import com.renvolia.firebase.viewmodel.fragment.login.loginsignup.ATLoginSignUpFragmentVM;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.controller.fragment.loginsignup.AFBLoginSignUpFragment;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.databinding.FragmentAtLoginSignUpBinding;

public class ATLoginSignUpFragment extends AFBLoginSignUpFragment<ATLoginSignUpFragmentVM, ATLoginSignUpFragmentCallback, FragmentAtLoginSignUpBinding> implements ATLoginSignUpFragmentVM.ViewInterface {

    @Override
    protected ATLoginSignUpFragmentVM getViewModel() {
        final ATLoginSignUpFragmentVM vm = new ATLoginSignUpFragmentVM();
        // setView comes before init, so the view model already holds this fragment when it
        // receives its inputs.
        vm.setView(this);
        // Both config and settings are read from the one BaseApplication instance, so this screen
        // uses the same values as the rest of the app.
        vm.init(AFBAuth.getInstance().getAFBUser(), BaseApplication.getInstance().config, BaseApplication.getInstance().settings);
        return vm;
    }

    @Override
    protected FragmentAtLoginSignUpBinding getBinding(LayoutInflater inflater, ViewGroup container) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_at_login_sign_up, container, false);
    }

    @Override
    public void bindData(ATLoginSignUpFragmentVM connection) {
        // With no binding held, the view model is not attached and nothing happens.
        if (binding == null) return;
        binding.setViewModel(connection);
    }

    @Override
    public void showHome() {
        LoginUtils.launchHome(getActivity());
    }

    @Override
    protected Class getEmailLoginActivityClass() {
        return ATPasswordActivity.class;
    }

    @Override
    protected Class getEmailSignUpActivityClass() {
        return ATAccountCreateActivity.class;
    }

    @Override
    protected Class getAlmostDoneActivityClass() {
        return ATAlmostDoneActivity.class;
    }
}
