package com.renvolia.framework.firebaseauth.controller.fragment.emailverif;

import com.renvolia.framework.firebaseauth.controller.fragment.AFBFragment;

/**
 * Implemented by the activity hosting the email verification fragment.
 */
public interface AFBEmailVerifFragmentCallback extends AFBFragment.FragmentCallback {
}
