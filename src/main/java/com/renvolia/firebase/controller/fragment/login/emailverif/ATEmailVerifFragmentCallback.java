/*
 * Adds no members; it only gives the email-verification callback an app-specific type.
 */
package com.renvolia.firebase.controller.fragment.login.emailverif;

import com.renvolia.framework.firebaseauth.controller.fragment.emailverif.AFBEmailVerifFragmentCallback;

public interface ATEmailVerifFragmentCallback extends AFBEmailVerifFragmentCallback {
}
