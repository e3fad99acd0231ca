package com.renvolia.framework.firebaseauth.controller.fragment.account;

import com.renvolia.framework.firebaseauth.controller.fragment.AFBFragment;

/**
 * Implemented by the activity hosting the account create fragment.
 */
public interface AFBAccountCreateFragmentCallback extends AFBFragment.FragmentCallback {
}
