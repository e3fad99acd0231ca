/*
 * Adds no members; it only gives the login and sign-up callback an app-specific type.
 */
package com.renvolia.firebase.controller.fragment.login.loginsignup;

import com.renvolia.framework.firebaseauth.controller.fragment.loginsignup.AFBLoginSignUpFragmentCallback;

public interface ATLoginSignUpFragmentCallback extends AFBLoginSignUpFragmentCallback {
}
