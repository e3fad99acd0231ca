/*
 * Adds no members; it only gives the password callback an app-specific type.
 */
package com.renvolia.firebase.controller.fragment.login.password;

import com.renvolia.framework.firebaseauth.controller.fragment.password.AFBPasswordFragmentCallback;

public interface ATPasswordFragmentCallback extends AFBPasswordFragmentCallback {
}
