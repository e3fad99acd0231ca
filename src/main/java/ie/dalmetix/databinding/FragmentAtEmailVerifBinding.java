/*
 * Gives the fragment_at_email_verif layout a typed binding whose only variable is an
 * ATEmailVerifFragmentVM. The static inflate and bind methods pass that layout resource to
 * DataBindingUtil or ViewDataBinding, which create the concrete subclass. Callers then set the
 * view model, and the abstract setter must refresh the views.
 */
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

import com.renvolia.firebase.viewmodel.fragment.login.emailverif.ATEmailVerifFragmentVM;

import ie.dalmetix.R;

public abstract class FragmentAtEmailVerifBinding extends ViewDataBinding {
  @Bindable
  protected ATEmailVerifFragmentVM mViewModel;

  protected FragmentAtEmailVerifBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations must store the model and schedule a rebind; null binds the views to null
   * values.
   */
  public abstract void setViewModel(@Nullable ATEmailVerifFragmentVM viewModel);

  @Nullable
  public ATEmailVerifFragmentVM getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default DataBindingComponent. When attachToRoot is false, root only supplies layout
   * parameters.
   */
  @NonNull
  public static FragmentAtEmailVerifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAtEmailVerifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable DataBindingComponent component) {
    // DataBindingUtil inflates the layout and builds the binding registered for it, typed by the
    // type argument.
    return DataBindingUtil.<FragmentAtEmailVerifBinding>inflate(inflater, R.layout.fragment_at_email_verif, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and the default component, so the caller attaches the returned root
   * view.
   */
  @NonNull
  public static FragmentAtEmailVerifBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAtEmailVerifBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // A null parent and attachToRoot false mean the root gets no layout parameters from a
    // container.
    return DataBindingUtil.<FragmentAtEmailVerifBinding>inflate(inflater, R.layout.fragment_at_email_verif, null, false, component);
  }

  /**
   * Binds a view that is already inflated, using the default component.
   */
  public static FragmentAtEmailVerifBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentAtEmailVerifBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // The layout id lets ViewDataBinding check the view and build the matching binding; the result
    // is cast to this type.
    return (FragmentAtEmailVerifBinding)bind(component, view, R.layout.fragment_at_email_verif);
  }
}
