package com.renvolia.framework.firebaseauth.controller.fragment.password;

import androidx.databinding.ViewDataBinding;

import com.renvolia.framework.firebaseauth.controller.fragment.AFBFragment;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBForgotPasswordFragmentVM;

/**
 * Forgot password step: sends a password reset email to the given address.
 */
public abstract class AFBForgotPasswordFragment<T extends AFBForgotPasswordFragmentVM, Z extends AFBForgotPasswordFragmentCallback, B extends ViewDataBinding> extends AFBFragment<T, Z, B> {
}
