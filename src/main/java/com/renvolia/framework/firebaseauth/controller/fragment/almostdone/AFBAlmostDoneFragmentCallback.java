package com.renvolia.framework.firebaseauth.controller.fragment.almostdone;

import com.renvolia.framework.firebaseauth.controller.fragment.AFBFragment;

/**
 * Implemented by the activity hosting the almost done fragment.
 */
public interface AFBAlmostDoneFragmentCallback extends AFBFragment.FragmentCallback {
}
