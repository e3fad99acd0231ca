/*
 * Adapts the framework's forgot-password fragment to this app. It creates a view model that is
 * tied to this fragment and seeded with the current AFBAuth user. It inflates the matching
 * data-binding layout, and bindData sets the view model on that layout. showHome sends the user to
 * the home screen through LoginUtils.
 */
package com.renvolia.firebase.controller.fragment.login.password;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.viewmodel.fragment.login.password.ATForgotPasswordFragmentVM;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.controller.fragment.password.AFBForgotPasswordFragment;

import ie.dalmetix.R;
import ie.dalmetix.databinding.FragmentAtForgotPasswordBinding;

public class ATForgotPasswordFragment extends AFBForgotPasswordFragment<ATForgotPasswordFragmentVM, ATForgotPasswordFragmentCallback, FragmentAtForgotPasswordBinding> implements ATForgotPasswordFragmentVM.ViewInterface {

    @Override
    protected ATForgotPasswordFragmentVM getViewModel() {
        final ATForgotPasswordFragmentVM vm = new ATForgotPasswordFragmentVM();
        // The view is attached first, so init runs with this fragment already set as the view.
        vm.setView(this);
        vm.init(AFBAuth.getInstance().getAFBUser());
        return vm;
    }

    @Override
    protected FragmentAtForgotPasswordBinding getBinding(LayoutInflater inflater, ViewGroup container) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_at_forgot_password, container, false);
    }

    @Override
    public void bindData(ATForgotPasswordFragmentVM connection) {
        // If no binding exists, the view model is not attached and the call returns.
        if (binding == null) return;
        binding.setViewModel(connection);
    }

    @Override
    public void showHome() {
        LoginUtils.launchHome(getActivity());
    }
}
