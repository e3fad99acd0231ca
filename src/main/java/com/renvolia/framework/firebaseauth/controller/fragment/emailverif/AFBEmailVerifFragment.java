package com.renvolia.framework.firebaseauth.controller.fragment.emailverif;

import androidx.databinding.ViewDataBinding;

import com.renvolia.framework.firebaseauth.controller.fragment.AFBFragment;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.emailverif.AFBEmailVerifFragmentVM;

/**
 * Email verification step: sends the verification email and waits for the user to confirm it.
 */
public abstract class AFBEmailVerifFragment<T extends AFBEmailVerifFragmentVM, Z extends AFBEmailVerifFragmentCallback, B extends ViewDataBinding> extends AFBFragment<T, Z, B> {
}
