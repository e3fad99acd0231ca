/*
 * Adds no members; it only gives the forgot-password callback an app-specific type.
 */
package com.renvolia.firebase.controller.fragment.login.password;

import com.renvolia.framework.firebaseauth.controller.fragment.password.AFBForgotPasswordFragmentCallback;

public interface ATForgotPasswordFragmentCallback extends AFBForgotPasswordFragmentCallback {
}
