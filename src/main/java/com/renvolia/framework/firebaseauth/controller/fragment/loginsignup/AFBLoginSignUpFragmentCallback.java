package com.renvolia.framework.firebaseauth.controller.fragment.loginsignup;

import com.renvolia.framework.firebaseauth.controller.fragment.AFBFragment;

/**
 * Implemented by the activity hosting the login / sign up fragment.
 */
public interface AFBLoginSignUpFragmentCallback extends AFBFragment.FragmentCallback {
}
