/*
 * Adds no members; it only gives the almost-done callback an app-specific type.
 */
package com.renvolia.firebase.controller.fragment.login.almostdone;

import com.renvolia.framework.firebaseauth.controller.fragment.almostdone.AFBAlmostDoneFragmentCallback;

public interface ATAlmostDoneFragmentCallback extends AFBAlmostDoneFragmentCallback {
}
