/*
 * Adapts the framework's almost-done fragment to this app. Its view model is bound to this
 * fragment and seeded with the user held by AFBAuth. Its layout is inflated through data binding,
 * and bindData attaches the view model to that layout. The email-verification activity class is
 * handed to the base class as the following screen.
 */
package com.renvolia.firebase.controller.fragment.login.almostdone;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;

import com.renvolia.firebase.controller.activity.login.LoginUtils;
import com.renvolia.firebase.controller.activity.login.emailverif.ATEmailVerifActivity;
import com.renvolia.firebase.viewmodel.fragment.login.almostdone.ATAlmostDoneFragmentVM;
import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.controller.fragment.almostdone.AFBAlmostDoneFragment;

import ie.dalmetix.R;
import ie.dalmetix.databinding.FragmentAtAlmostDoneBinding;

public class ATAlmostDoneFragment extends AFBAlmostDoneFragment<ATAlmostDoneFragmentVM, ATAlmostDoneFragmentCallback, FragmentAtAlmostDoneBinding> implements ATAlmostDoneFragmentVM.ViewInterface {

    @Override
    protected ATAlmostDoneFragmentVM getViewModel() {
        final ATAlmostDoneFragmentVM vm = new ATAlmostDoneFragmentVM();
        // The view is attached before init, so init already sees this fragment as its view.
        vm.setView(this);
        vm.init(AFBAuth.getInstance().getAFBUser());
        return vm;
    }

    @Override
    protected FragmentAtAlmostDoneBinding getBinding(LayoutInflater inflater, ViewGroup container) {
        // Passing false inflates against the container's layout parameters without adding the view
        // to the container.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_at_almost_done, container, false);
    }

    @Override
    public void showHome() {
        LoginUtils.launchHome(getActivity());
    }

    @Override
    public void bindData(ATAlmostDoneFragmentVM connection) {
        // With no binding present, bindData returns and the view model stays unattached.
        if (binding == null) return;
        binding.setViewModel(connection);
    }

    @Override
    protected Class getEmailVerificationActivityClass() {
        return ATEmailVerifActivity.class;
    }
}
