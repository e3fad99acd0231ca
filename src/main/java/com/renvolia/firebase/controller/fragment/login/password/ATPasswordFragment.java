/*
 * Adapts the framework's password fragment to this app. Its view model is tied to this fragment
 * and seeded with the AFBAuth user. Its layout is inflated through data binding and filled in by
 * bindData. Three activity classes are passed to the base class as navigation targets:
 * ATForgotPasswordActivity for a forgotten password, ATEmailVerifActivity for email verification,
 * and ATAlmostDoneActivity.
 */
package com.renvolia.firebase.controller.fragment.login.password;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.controller.activity.login.almostdone.ATAlmostDoneActivity;
import com.renvolia.firebase.controller.activity.login.emailverif.ATEmailVerifActivity;
import com.renvolia.firebase.controller.activity.login.password.ATForgotPasswordActivity;
import com.renvolia.firebase.viewmodel.fragment.login.password.ATPasswordFragmentVM;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.controller.fragment.password.AFBPasswordFragment;

import ie.dalmetix.R;
import ie.dalmetix.databinding.FragmentAtPasswordBinding;

public class ATPasswordFragment extends AFBPasswordFragment<ATPasswordFragmentVM, ATPasswordFragmentCallback, FragmentAtPasswordBinding> implements ATPasswordFragmentVM.ViewInterface {

    @Override
    protected ATPasswordFragmentVM getViewModel() {
        final ATPasswordFragmentVM vm = new ATPasswordFragmentVM();
        // setView precedes init, so the view model knows this fragment before it takes the user.
        vm.setView(this);
        vm.init(AFBAuth.getInstance().getAFBUser());
        return vm;
    }

    @Override
    protected FragmentAtPasswordBinding getBinding(LayoutInflater inflater, ViewGroup container) {
        // Passing false means the container only supplies layout parameters and the view is not
        // added to it here.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_at_password, container, false);
    }

    @Override
    public void bindData(ATPasswordFragmentVM connection) {
        // With no binding held, the view model is not attached and the call does nothing.
        if (binding == null) return;
        binding.setViewModel(connection);
    }

    @Override
    public void showHome() {
        LoginUtils.launchHome(getActivity());
    }

    @Override
    protected Class getForgotPasswordActivityClass() {
        return ATForgotPasswordActivity.class;
    }

    @Override
    protected Class getEmailVerificationActivityClass() {
        return ATEmailVerifActivity.class;
    }

    @Override
    protected Class getAlmostDoneActivityClass() {
        return ATAlmostDoneActivity.class;
    }

}
