package com.renvolia.framework.firebaseauth.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for afb_activity_template, the merge layout every login screen includes: the content
 * frame the screen's fragment goes into, and a progress overlay. Its view model is the screen's.
 */
public abstract class AfbActivityTemplateBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout lytContentFrame;

  // variables
  @Bindable
  protected com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM mViewModel;

  protected AfbActivityTemplateBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount, FrameLayout lytContentFrame) {
    super(bindingComponent, root, localFieldCount);
    this.lytContentFrame = lytContentFrame;
  }
  public abstract void setViewModel(@Nullable com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM viewModel);
  @Nullable
  public com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM getViewModel() {
    return mViewModel;
  }

    /**
     * A merge layout has no root of its own, so it is inflated into the given parent.
     */
    @NonNull
    public static AfbActivityTemplateBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup parent) {
        return inflate(inflater, parent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static AfbActivityTemplateBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup parent, @Nullable androidx.databinding.DataBindingComponent component) {
        return androidx.databinding.DataBindingUtil.<AfbActivityTemplateBinding>inflate(inflater, com.renvolia.framework.firebaseauth.R.layout.afb_activity_template, parent, true, component);
    }
}
