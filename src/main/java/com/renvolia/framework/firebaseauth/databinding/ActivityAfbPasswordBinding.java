/*
 * Declares the typed binding for the password screen layout. It keeps the AFBPasswordActivityVM in
 * a bindable field and offers static factories that inflate or bind that layout through
 * DataBindingUtil. Subclasses supply setViewModel, which must store the view model and schedule a
 * rebind, while getViewModel only returns the stored field. Each inflate and bind overload without
 * a component falls through to the matching overload that passes DataBindingUtil's default
 * component.
 */
package com.renvolia.framework.firebaseauth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for activity_afb_password: the password screen, which
 * includes afb_activity_template (content frame and progress overlay). It holds the bindable
 * view model.
 */
public abstract class ActivityAfbPasswordBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.renvolia.framework.firebaseauth.viewmodel.activity.password.AFBPasswordActivityVM mViewModel;

  /**
   * localFieldCount is the number of observable objects the subclass tracks; the password
   * implementation passes 1, for its view model.
   */
  protected ActivityAfbPasswordBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }
  public abstract void setViewModel(@Nullable com.renvolia.framework.firebaseauth.viewmodel.activity.password.AFBPasswordActivityVM viewModel);
  @Nullable
  public com.renvolia.framework.firebaseauth.viewmodel.activity.password.AFBPasswordActivityVM getViewModel() {
    return mViewModel;
  }

    @NonNull
    public static ActivityAfbPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAfbPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent component) {
        // Inflates activity_afb_password by resource id, passing parent and attachToParent to the
        // inflater unchanged.
        return androidx.databinding.DataBindingUtil.<ActivityAfbPasswordBinding>inflate(inflater, com.renvolia.framework.firebaseauth.R.layout.activity_afb_password, parent, attachToParent, component);
    }
    @NonNull
    public static ActivityAfbPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAfbPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent component) {
        // Inflates with no parent and without attaching, so the caller must add the returned root
        // view to a hierarchy itself.
        return androidx.databinding.DataBindingUtil.<ActivityAfbPasswordBinding>inflate(inflater, com.renvolia.framework.firebaseauth.R.layout.activity_afb_password, null, false, component);
    }
    public static ActivityAfbPasswordBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityAfbPasswordBinding bind(@NonNull android.view.View view, @Nullable androidx.databinding.DataBindingComponent component) {
        // Wraps a view already inflated from activity_afb_password, passing this layout's id so
        // the binding for that layout is looked up.
        return (ActivityAfbPasswordBinding)bind(component, view, com.renvolia.framework.firebaseauth.R.layout.activity_afb_password);
    }
}
