/*
 * Adapts the framework's email-verification fragment to this app. It builds a view model that
 * knows this fragment and the current AFBAuth user, and inflates its data-binding layout. Through
 * bindData the view model is placed in that layout. showHome opens the home screen through
 * LoginUtils.
 */
package com.renvolia.firebase.controller.fragment.login.emailverif;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.viewmodel.fragment.login.emailverif.ATEmailVerifFragmentVM;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.controller.fragment.emailverif.AFBEmailVerifFragment;

import ie.dalmetix.R;
import ie.dalmetix.databinding.FragmentAtEmailVerifBinding;

public class ATEmailVerifFragment extends AFBEmailVerifFragment<ATEmailVerifFragmentVM, ATEmailVerifFragmentCallback, FragmentAtEmailVerifBinding> implements ATEmailVerifFragmentVM.ViewInterface {

    @Override
    protected ATEmailVerifFragmentVM getViewModel() {
        final ATEmailVerifFragmentVM vm = new ATEmailVerifFragmentVM();
        // The view is set before init, so the view model has this fragment by the time it gets the
        // user.
        vm.setView(this);
        vm.init(AFBAuth.getInstance().getAFBUser());
        return vm;
    }

    @Override
    protected FragmentAtEmailVerifBinding getBinding(LayoutInflater inflater, ViewGroup container) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_at_email_verif, container, false);
    }

    @Override
    public void showHome() {
        LoginUtils.launchHome(getActivity());
    }

    @Override
    public void bindData(ATEmailVerifFragmentVM connection) {
        // If no binding is held, the view model is not set and the call ends here.
        if (binding == null) return;
        binding.setViewModel(connection);
    }
}
