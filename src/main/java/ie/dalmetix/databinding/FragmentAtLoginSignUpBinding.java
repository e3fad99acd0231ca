package ie.dalmetix.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.renvolia.firebase.viewmodel.fragment.login.loginsignup.ATLoginSignUpFragmentVM;

import ie.dalmetix.R;

/**
 * Abstract binding for the fragment_at_login_sign_up layout; it exposes one bindable variable, the
 * login and sign-up view model, and the factories that create the binding.
 */
public abstract class FragmentAtLoginSignUpBinding extends ViewDataBinding {

  /** Holds the binding's view model. */
  @Bindable
  protected ATLoginSignUpFragmentVM mViewModel;

  /**
   * Binds the given root view using the given component.
   */
  protected FragmentAtLoginSignUpBinding(
      DataBindingComponent bindingComponent, View root, int localFieldCount) {
    // localFieldCount sets how many observable slots the concrete subclass can register.
    super(bindingComponent, root, localFieldCount);
  }

  /**
   * @return The previously assigned {@code ATLoginSignUpFragmentVM} via {@link
   *     #setViewModel(ATLoginSignUpFragmentVM)}.
   */
  @Nullable
  public ATLoginSignUpFragmentVM getViewModel() {
    // Returns null until setViewModel has been given a model.
    return mViewModel;
  }

  /**
   * Implementations must keep mViewModel in step with the value passed and schedule a rebind.
   */
  public abstract void setViewModel(@Nullable ATLoginSignUpFragmentVM viewModel);

  /**
   * Inflates the layout for data binding using the default component.
   *
   * @param inflater Required for inflating the view.
   * @param container Parent view, can be null.
   * @param attachToParent Whether the view should be immediately attached to the parent.
   */
  @NonNull
  public static FragmentAtLoginSignUpBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
    // Uses the default binding component, which is null unless one was set globally.
    return inflate(inflater, container, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout for data binding.
   *
   * @param inflater Required for inflating the view.
   * @param container Parent view, can be null.
   * @param attachToParent Whether the view should be immediately attached to the parent.
   * @param bindingComponent The binding component to use
   */
  @NonNull
  public static FragmentAtLoginSignUpBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      boolean attachToParent,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast holds because fragment_at_login_sign_up is a data-binding layout mapped to this
    // type.
    return (FragmentAtLoginSignUpBinding)
        DataBindingUtil.<FragmentAtLoginSignUpBinding>inflate(inflater, R.layout.fragment_at_login_sign_up, container, attachToParent, bindingComponent);
  }

  /**
   * Inflates the layout for data binding without a parent.
   *
   * @param inflater Required to inflate the layout file.
   */
  @NonNull
  public static FragmentAtLoginSignUpBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout params are not resolved against a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout for data binding without a parent.
   *
   * @param inflater Required to inflate the layout file.
   * @param bindingComponent The binding component to use
   */
  @NonNull
  public static FragmentAtLoginSignUpBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // The root stays unattached; the caller is responsible for adding it to a view hierarchy.
    return (FragmentAtLoginSignUpBinding)
        DataBindingUtil.<FragmentAtLoginSignUpBinding>inflate(inflater, R.layout.fragment_at_login_sign_up, null, false, bindingComponent);
  }

  /**
   * Binds to an already inflated root view.
   *
   * @param view Binding will be done to this view.
   */
  public static FragmentAtLoginSignUpBinding bind(@NonNull View view) {
    // For views already inflated outside DataBindingUtil, such as an existing fragment root.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds to an already inflated root view.
   *
   * @param view Binding will be done to this view.
   * @param bindingComponent The binding component to use
   */
  public static FragmentAtLoginSignUpBinding bind(
      @NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The view must be the root of fragment_at_login_sign_up, or no binding of this type is
    // produced.
    return (FragmentAtLoginSignUpBinding)
        bind(bindingComponent, view, R.layout.fragment_at_login_sign_up);
  }
}
