/*
 * Declares the typed binding for the login and sign up layout, which holds the view model for a
 * subclass to bind. Every static inflate or bind call without a component takes DataBindingUtil's
 * default component and passes it to the matching overload. That overload looks up the binding
 * class from the layout resource id.
 */
package ie.dalmetix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for activity_at_login_sign_up: the login / sign up screen, which includes activity_at_template
 * (content frame and progress overlay). It holds the bindable view model.
 */
public abstract class ActivityAtLoginSignUpBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.renvolia.firebase.viewmodel.activity.login.loginsignup.ATLoginSignUpActivityVM mViewModel;

  /**
   * Subclasses pass localFieldCount to size the observable slots that updateRegistration uses.
   */
  protected ActivityAtLoginSignUpBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }
  public abstract void setViewModel(@Nullable com.renvolia.firebase.viewmodel.activity.login.loginsignup.ATLoginSignUpActivityVM viewModel);
  @Nullable
  public com.renvolia.firebase.viewmodel.activity.login.loginsignup.ATLoginSignUpActivityVM getViewModel() {
    return mViewModel;
  }

    @NonNull
    public static ActivityAtLoginSignUpBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAtLoginSignUpBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent component) {
        // If attachToParent is false, the parent only shapes layout parameters and the root stays
        // detached from it.
        return androidx.databinding.DataBindingUtil.<ActivityAtLoginSignUpBinding>inflate(inflater, ie.dalmetix.R.layout.activity_at_login_sign_up, parent, attachToParent, component);
    }
    @NonNull
    public static ActivityAtLoginSignUpBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityAtLoginSignUpBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent component) {
        // Uses no parent and does not attach, leaving the root detached for the caller.
        return androidx.databinding.DataBindingUtil.<ActivityAtLoginSignUpBinding>inflate(inflater, ie.dalmetix.R.layout.activity_at_login_sign_up, null, false, component);
    }
    public static ActivityAtLoginSignUpBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static ActivityAtLoginSignUpBinding bind(@NonNull android.view.View view, @Nullable androidx.databinding.DataBindingComponent component) {
        // Wraps a view that is already inflated in a new binding, using the layout id to choose
        // its class. The cast relies on the view coming from this layout.
        return (ActivityAtLoginSignUpBinding)bind(component, view, ie.dalmetix.R.layout.activity_at_login_sign_up);
    }
}
