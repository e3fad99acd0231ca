/*
 * Adapts the framework's account-creation fragment to this app's layout and screens. getViewModel
 * builds a view model tied to this fragment and to the user held by the AFBAuth singleton.
 * getBinding inflates the data-binding layout, and bindData puts the view model into it. The next
 * screen is given to the base class as an activity class.
 */
package com.renvolia.firebase.controller.fragment.login.account;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.controller.activity.login.almostdone.ATAlmostDoneActivity;
import com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.controller.fragment.account.AFBAccountCreateFragment;

import ie.dalmetix.R;
import ie.dalmetix.databinding.FragmentAtAccountCreateBinding;

public class ATAccountCreateFragment extends AFBAccountCreateFragment<ATAccountCreateFragmentVM, ATAccountCreateFragmentCallback, FragmentAtAccountCreateBinding> implements ATAccountCreateFragmentVM.ViewInterface {

    @Override
    protected ATAccountCreateFragmentVM getViewModel() {
        final ATAccountCreateFragmentVM vm = new ATAccountCreateFragmentVM();
        // setView runs before init, so the view model already holds this fragment when init
        // receives the user.
        vm.setView(this);
        vm.init(AFBAuth.getInstance().getAFBUser());
        return vm;
    }

    @Override
    protected FragmentAtAccountCreateBinding getBinding(LayoutInflater inflater, ViewGroup container) {
        return DataBindingUtil.inflate(inflater, R.layout.fragment_at_account_create, container, false);
    }

    @Override
    public void showHome() {
        LoginUtils.launchHome(getActivity());
    }

    @Override
    public void bindData(ATAccountCreateFragmentVM connection) {
        // If no binding is held, the view model is not attached and the call does nothing.
        if (binding == null) return;
        binding.setViewModel(connection);
    }

    @Override
    protected Class getAlmostDoneActivityClass() {
        return ATAlmostDoneActivity.class;
    }
}
