/*
 * Declares the abstract binding for the fragment_at_password layout, which holds an
 * ATPasswordFragmentVM. Static factories either inflate that layout or bind an existing view
 * through DataBindingUtil. Overloads without a component argument fall back to DataBindingUtil's
 * default component.
 */
package ie.dalmetix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentAtPasswordBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.renvolia.firebase.viewmodel.fragment.login.password.ATPasswordFragmentVM mViewModel;

  /**
   * localFieldCount is the number of observed field slots the concrete subclass reserves.
   */
  protected FragmentAtPasswordBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
    super(bindingComponent, root, localFieldCount);
  }
  public abstract void setViewModel(@Nullable com.renvolia.firebase.viewmodel.fragment.login.password.ATPasswordFragmentVM viewModel);
  @Nullable
  public com.renvolia.firebase.viewmodel.fragment.login.password.ATPasswordFragmentVM getViewModel() {
    return mViewModel;
  }

    @NonNull
    public static FragmentAtPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentAtPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent component) {
        return androidx.databinding.DataBindingUtil.<FragmentAtPasswordBinding>inflate(inflater, ie.dalmetix.R.layout.fragment_at_password, parent, attachToParent, component);
    }
    @NonNull
    public static FragmentAtPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentAtPasswordBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent component) {
        // Inflates with no parent and without attaching, so the caller must add the root view
        // itself.
        return androidx.databinding.DataBindingUtil.<FragmentAtPasswordBinding>inflate(inflater, ie.dalmetix.R.layout.fragment_at_password, null, false, component);
    }
    public static FragmentAtPasswordBinding bind(@NonNull android.view.View view) {
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAtPasswordBinding bind(@NonNull android.view.View view, @Nullable androidx.databinding.DataBindingComponent component) {
        // The cast assumes the view was bound as this layout's binding.
        return (FragmentAtPasswordBinding)bind(component, view, ie.dalmetix.R.layout.fragment_at_password);
    }
}
