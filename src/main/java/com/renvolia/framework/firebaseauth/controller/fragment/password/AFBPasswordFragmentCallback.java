package com.renvolia.framework.firebaseauth.controller.fragment.password;

import com.renvolia.framework.firebaseauth.controller.fragment.AFBFragment;

/**
 * Implemented by the activity hosting the password fragment.
 */
public interface AFBPasswordFragmentCallback extends AFBFragment.FragmentCallback {
}
