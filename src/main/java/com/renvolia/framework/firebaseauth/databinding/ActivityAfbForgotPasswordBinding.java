/*
 * Declares the typed binding for the forgot password layout and its static factories. Every
 * inflate overload ends in DataBindingUtil.inflate with the activity_afb_forgot_password layout
 * id, and the default binding component stands in when the caller gives none. The bind overloads
 * wrap a view already inflated from that layout. Subclasses must implement setViewModel to store
 * into mViewModel, which getViewModel hands back.
 */
package com.renvolia.framework.firebaseauth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for activity_afb_forgot_password: the forgot password screen, which
 * includes afb_activity_template (content frame and progress overlay). It holds the bindable
 * view model.
 */
public abstract class ActivityAfbForgotPasswordBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.renvolia.framework.firebaseauth.viewmodel.activity.password.AFBForgotPasswordActivityVM mViewModel;

  /**
   * localFieldCount counts the observable slots the subclass registers; the implementation uses 1,
   * for the view model.
   */
  protected ActivityAfbForgotPasswordBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }
  /**
   * An implementation records the model in mViewModel and asks for a rebind so the included
   * template receives it.
   */
  public abstract void setViewModel(@Nullable com.renvolia.framework.firebaseauth.viewmodel.activity.password.AFBForgotPasswordActivityVM viewModel);
  /**
   * Gives the last model set, or null if setViewModel has not run.
   */
  @Nullable
  public com.renvolia.framework.firebaseauth.viewmodel.activity.password.AFBForgotPasswordActivityVM getViewModel() {
    return mViewModel;
  }

    /**
     * Falls back to the default component; attachToParent decides whether the root joins parent.
     */
    @NonNull
    public static ActivityAfbForgotPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Binds the layout id to this type; a null component goes to DataBindingUtil unchanged.
     */
    @NonNull
    public static ActivityAfbForgotPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent component) {
        return androidx.databinding.DataBindingUtil.<ActivityAfbForgotPasswordBinding>inflate(inflater, com.renvolia.framework.firebaseauth.R.layout.activity_afb_forgot_password, parent, attachToParent, component);
    }
    /**
     * No parent, default component.
     */
    @NonNull
    public static ActivityAfbForgotPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Same result as the parented overload called with a null parent and attachToParent false.
     */
    @NonNull
    public static ActivityAfbForgotPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent component) {
        return androidx.databinding.DataBindingUtil.<ActivityAfbForgotPasswordBinding>inflate(inflater, com.renvolia.framework.firebaseauth.R.layout.activity_afb_forgot_password, null, false, component);
    }
    /**
     * Wraps a view already inflated from this layout, with the default component.
     */
    public static ActivityAfbForgotPasswordBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * The superclass bind returns a ViewDataBinding, which is cast down here for this layout id.
     */
    public static ActivityAfbForgotPasswordBinding bind(@NonNull android.view.View view, @Nullable androidx.databinding.DataBindingComponent component) {
        return (ActivityAfbForgotPasswordBinding)bind(component, view, com.renvolia.framework.firebaseauth.R.layout.activity_afb_forgot_password);
    }
}
