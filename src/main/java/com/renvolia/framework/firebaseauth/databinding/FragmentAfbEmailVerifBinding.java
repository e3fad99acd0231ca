/*
 * Declares the typed binding for the e-mail verification layout and the ways to obtain one. The
 * static inflate and bind methods resolve fragment_afb_email_verif through DataBindingUtil to a
 * concrete subclass. That subclass receives its view model through setViewModel and keeps it in
 * mViewModel, which getViewModel returns and the click handling reads.
 */
package com.renvolia.framework.firebaseauth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for fragment_afb_email_verif. It holds the bindable view model, and the generated
 * subclass does the view updates.
 */
public abstract class FragmentAfbEmailVerifBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.renvolia.framework.firebaseauth.viewmodel.fragment.emailverif.AFBEmailVerifFragmentVM mViewModel;

  /**
   * localFieldCount is forwarded to ViewDataBinding as the number of observable slots; the
   * implementation passes 1, for the view model.
   */
  protected FragmentAfbEmailVerifBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }
  /**
   * Setting the view model through this method also registers it for change events and schedules a
   * rebind in the implementation.
   */
  public abstract void setViewModel(@Nullable com.renvolia.framework.firebaseauth.viewmodel.fragment.emailverif.AFBEmailVerifFragmentVM viewModel);
  @Nullable
  public com.renvolia.framework.firebaseauth.viewmodel.fragment.emailverif.AFBEmailVerifFragmentVM getViewModel() {
    // Returns null until a view model has been set.
    return mViewModel;
  }

    @NonNull
    public static FragmentAfbEmailVerifBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // Fills in DataBindingUtil's default binding component.
        return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentAfbEmailVerifBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent component) {
        // Inflates with the given parent and attach flag; DataBindingUtil maps the layout id to
        // the concrete binding it returns.
        return androidx.databinding.DataBindingUtil.<FragmentAfbEmailVerifBinding>inflate(inflater, com.renvolia.framework.firebaseauth.R.layout.fragment_afb_email_verif, parent, attachToParent, component);
    }
    @NonNull
    public static FragmentAfbEmailVerifBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        // Parentless shortcut using the default component.
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentAfbEmailVerifBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent component) {
        // Passes a null parent and false, so the returned root is detached and must be added to a
        // container by the caller.
        return androidx.databinding.DataBindingUtil.<FragmentAfbEmailVerifBinding>inflate(inflater, com.renvolia.framework.firebaseauth.R.layout.fragment_afb_email_verif, null, false, component);
    }
    public static FragmentAfbEmailVerifBinding bind(@NonNull android.view.View view) {
        // Delegates with the default component.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAfbEmailVerifBinding bind(@NonNull android.view.View view, @Nullable androidx.databinding.DataBindingComponent component) {
        // The view must be the root of a fragment_afb_email_verif layout; the layout id passed
        // here selects the binding class that the cast expects.
        return (FragmentAfbEmailVerifBinding)bind(component, view, com.renvolia.framework.firebaseauth.R.layout.fragment_afb_email_verif);
    }
}
