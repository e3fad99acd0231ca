package ie.dalmetix.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for activity_at_template, the merge layout every login screen includes: the content
 * frame the screen's fragment goes into, and a progress overlay. Its view model is the screen's.
 */
public abstract class ActivityAtTemplateBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout lytContentFrame;

  // variables
  @Bindable
  protected com.renvolia.framework.firebaseauth.viewmodel.activity.AFBActivityVM mViewModel;

  protected ActivityAtTemplateBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount, FrameLayout lytContentFrame) {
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
    public static ActivityAtTemplateBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup parent) {
        return inflate(inflater, parent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAtTemplateBinding inflate(@NonNull android.view.LayoutInflater inflater, @NonNull android.view.ViewGroup parent, @Nullable androidx.databinding.DataBindingComponent component) {
        return androidx.databinding.DataBindingUtil.<ActivityAtTemplateBinding>inflate(inflater, ie.dalmetix.R.layout.activity_at_template, parent, true, component);
    }
}
