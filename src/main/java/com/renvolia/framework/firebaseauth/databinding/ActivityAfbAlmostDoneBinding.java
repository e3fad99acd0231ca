/*
 * Declares the typed binding for the almost done layout and the static entry points that create
 * it. Each inflate overload ends in DataBindingUtil.inflate with the activity_afb_almost_done
 * layout id, and the default binding component is filled in when none is given. The bind overloads
 * wrap a view already inflated from that layout. Subclasses supply setViewModel, which stores into
 * mViewModel, and getViewModel reads that field back.
 */
package com.renvolia.framework.firebaseauth.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for activity_afb_almost_done: the almost done screen, which
 * includes afb_activity_template (content frame and progress overlay). It holds the bindable
 * view model.
 */
public abstract class ActivityAfbAlmostDoneBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.renvolia.framework.firebaseauth.viewmodel.activity.almostdone.AFBAlmostDoneActivityVM mViewModel;

  /**
   * localFieldCount is the number of observable slots the subclass registers; the implementation
   * passes 1, for the view model.
   */
  protected ActivityAfbAlmostDoneBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }
  /**
   * An implementation stores the model in mViewModel and schedules a rebind so the included
   * template receives it.
   */
  public abstract void setViewModel(@Nullable com.renvolia.framework.firebaseauth.viewmodel.activity.almostdone.AFBAlmostDoneActivityVM viewModel);
  /**
   * Returns whatever setViewModel last stored, or null before any call.
   */
  @Nullable
  public com.renvolia.framework.firebaseauth.viewmodel.activity.almostdone.AFBAlmostDoneActivityVM getViewModel() {
    return mViewModel;
  }

    /**
     * Uses the default component; the root joins parent only when attachToParent is true.
     */
    @NonNull
    public static ActivityAfbAlmostDoneBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Pairs the layout id with this type; a null component is handed to DataBindingUtil as given.
     */
    @NonNull
    public static ActivityAfbAlmostDoneBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent component) {
        return androidx.databinding.DataBindingUtil.<ActivityAfbAlmostDoneBinding>inflate(inflater, com.renvolia.framework.firebaseauth.R.layout.activity_afb_almost_done, parent, attachToParent, component);
    }
    /**
     * Inflates with no parent, using the default component.
     */
    @NonNull
    public static ActivityAfbAlmostDoneBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * Same as the parented form with parent null and attachToParent false.
     */
    @NonNull
    public static ActivityAfbAlmostDoneBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent component) {
        return androidx.databinding.DataBindingUtil.<ActivityAfbAlmostDoneBinding>inflate(inflater, com.renvolia.framework.firebaseauth.R.layout.activity_afb_almost_done, null, false, component);
    }
    /**
     * Wraps an already inflated view, using the default component.
     */
    public static ActivityAfbAlmostDoneBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    /**
     * The cast narrows the ViewDataBinding that the superclass bind returns for this layout id.
     */
    public static ActivityAfbAlmostDoneBinding bind(@NonNull android.view.View view, @Nullable androidx.databinding.DataBindingComponent component) {
        return (ActivityAfbAlmostDoneBinding)bind(component, view, com.renvolia.framework.firebaseauth.R.layout.activity_afb_almost_done);
    }
}
