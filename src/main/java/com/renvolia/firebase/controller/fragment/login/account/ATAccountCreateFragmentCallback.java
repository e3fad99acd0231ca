/*
 * Adds no members; it only gives the framework account-creation callback an app-specific type.
 */
package com.renvolia.firebase.controller.fragment.login.account;

import com.renvolia.framework.firebaseauth.controller.fragment.account.AFBAccountCreateFragmentCallback;

public interface ATAccountCreateFragmentCallback extends AFBAccountCreateFragmentCallback {
}
