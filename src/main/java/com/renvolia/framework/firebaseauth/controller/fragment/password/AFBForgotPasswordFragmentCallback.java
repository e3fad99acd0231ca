package com.renvolia.framework.firebaseauth.controller.fragment.password;

import com.renvolia.framework.firebaseauth.controller.fragment.AFBFragment;

/**
 * Implemented by the activity hosting the forgot password fragment.
 */
public interface AFBForgotPasswordFragmentCallback extends AFBFragment.FragmentCallback {
}
