/*
 * Declares the bindable view-model slot for the password layout and the static entry points that
 * create or attach a binding for it. Each inflate and bind overload ends in DataBindingUtil or
 * ViewDataBinding with the fragment_afb_password layout id, and uses the default
 * DataBindingComponent when none is given. Callers then pass a view model to setViewModel, whose
 * concrete version also schedules the view refresh.
 */
package com.renvolia.framework.firebaseauth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for fragment_afb_password. It holds the bindable view model, and the generated
 * subclass does the view updates.
 */
public abstract class FragmentAfbPasswordBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBPasswordFragmentVM mViewModel;

  /**
   * localFieldCount is the number of observable slots the binding tracks; the subclass passes 1,
   * for the view model.
   */
  protected FragmentAfbPasswordBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }
  public abstract void setViewModel(@Nullable com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBPasswordFragmentVM viewModel);
  /**
   * Returns null until setViewModel has been called, or after it was called with null.
   */
  @Nullable
  public com.renvolia.framework.firebaseauth.viewmodel.fragment.password.AFBPasswordFragmentVM getViewModel() {
    return mViewModel;
  }

    @NonNull
    public static FragmentAfbPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Uses the default component, which DataBindingUtil holds for the whole app and which may
        // be null.
        return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentAfbPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent component) {
        return androidx.databinding.DataBindingUtil.<FragmentAfbPasswordBinding>inflate(inflater, com.renvolia.framework.firebaseauth.R.layout.fragment_afb_password, parent, attachToParent, component);
    }
    @NonNull
    public static FragmentAfbPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentAfbPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent component) {
        // Inflates with no parent, so the root is not attached and gets no layout params from a
        // container.
        return androidx.databinding.DataBindingUtil.<FragmentAfbPasswordBinding>inflate(inflater, com.renvolia.framework.firebaseauth.R.layout.fragment_afb_password, null, false, component);
    }
    public static FragmentAfbPasswordBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * The view must be the root of a fragment_afb_password layout, since the result is cast to
     * this type.
     */
    public static FragmentAfbPasswordBinding bind(@NonNull android.view.View view, @Nullable androidx.databinding.DataBindingComponent component) {
        return (FragmentAfbPasswordBinding)bind(component, view, com.renvolia.framework.firebaseauth.R.layout.fragment_afb_password);
    }
}
