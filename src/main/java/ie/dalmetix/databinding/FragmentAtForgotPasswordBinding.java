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

import com.renvolia.firebase.viewmodel.fragment.login.password.ATForgotPasswordFragmentVM;

import ie.dalmetix.R;

/**
 * Abstract binding for the fragment_at_forgot_password layout; it exposes one bindable variable,
 * the forgot-password view model, and the static factories that inflate or bind that layout.
 */
public abstract class FragmentAtForgotPasswordBinding extends ViewDataBinding {

  /** Holds the binding's view model. */
  @Bindable
  protected ATForgotPasswordFragmentVM mViewModel;

  /**
   * Binds the given root view using the given component.
   */
  protected FragmentAtForgotPasswordBinding(
      DataBindingComponent bindingComponent, View root, int localFieldCount) {
    // localFieldCount is the number of observable slots the subclass may register with
    // updateRegistration; the Impl passes 1, for the view model.
    super(bindingComponent, root, localFieldCount);
  }

  /**
   * @return The previously assigned {@code ATForgotPasswordFragmentVM} via {@link
   *     #setViewModel(ATForgotPasswordFragmentVM)}.
   */
  @Nullable
  public ATForgotPasswordFragmentVM getViewModel() {
    // Returns null until setViewModel has been called, or after it was called with null.
    return mViewModel;
  }

  /**
   * Implementations must store the model in mViewModel and schedule a rebind, so getViewModel and
   * the bound views stay in step.
   */
  public abstract void setViewModel(@Nullable ATForgotPasswordFragmentVM viewModel);

  /**
   * Inflates the layout for data binding using the default component.
   *
   * @param inflater Required for inflating the view.
   * @param container Parent view, can be null.
   * @param attachToParent Whether the view should be immediately attached to the parent.
   */
  @NonNull
  public static FragmentAtForgotPasswordBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToParent) {
    // Falls back to the default binding component, which is null unless one was set through
    // DataBindingUtil.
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
  public static FragmentAtForgotPasswordBinding inflate(
      @NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      boolean attachToParent,
      @Nullable DataBindingComponent bindingComponent) {
    // The cast relies on fragment_at_forgot_password being a data-binding layout; inflating it
    // always yields this binding type.
    return (FragmentAtForgotPasswordBinding)
        DataBindingUtil.<FragmentAtForgotPasswordBinding>inflate(inflater, R.layout.fragment_at_forgot_password, container, attachToParent, bindingComponent);
  }

  /**
   * Inflates the layout for data binding without a parent.
   *
   * @param inflater Required to inflate the layout file.
   */
  @NonNull
  public static FragmentAtForgotPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is used, so layout params from the root element are not resolved against a
    // container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates the layout for data binding without a parent.
   *
   * @param inflater Required to inflate the layout file.
   * @param bindingComponent The binding component to use
   */
  @NonNull
  public static FragmentAtForgotPasswordBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
    // Passing a null container with attachToParent false keeps the root unattached; the caller
    // must add it to a hierarchy.
    return (FragmentAtForgotPasswordBinding)
        DataBindingUtil.<FragmentAtForgotPasswordBinding>inflate(inflater, R.layout.fragment_at_forgot_password, null, false, bindingComponent);
  }

  /**
   * Binds to an already inflated root view.
   *
   * @param view Binding will be done to this view.
   */
  public static FragmentAtForgotPasswordBinding bind(@NonNull View view) {
    // Use this when the view was inflated without DataBindingUtil, such as a fragment's existing
    // root view.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Binds to an already inflated root view.
   *
   * @param view Binding will be done to this view.
   * @param bindingComponent The binding component to use
   */
  public static FragmentAtForgotPasswordBinding bind(
      @NonNull View view, @Nullable DataBindingComponent bindingComponent) {
    // The view must be the root of fragment_at_forgot_password; a view from another layout does
    // not produce this binding.
    return (FragmentAtForgotPasswordBinding)
        bind(bindingComponent, view, R.layout.fragment_at_forgot_password);
  }
}
