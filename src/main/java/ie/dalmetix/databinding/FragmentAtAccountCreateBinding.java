/*
 * Abstract data-binding base for fragment_at_account_create, holding the @Bindable view model
 * field and offering static inflate and bind factories. Overloads without a component fall back to
 * DataBindingUtil's default component, and each inflate overload inflates the same layout
 * resource. setViewModel is left abstract for the generated subclass to implement.
 */
package ie.dalmetix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Base binding for fragment_at_account_create (first and last name, password and its
 * confirmation). It holds the bindable view model, and the generated subclass does the view updates.
 */
public abstract class FragmentAtAccountCreateBinding extends ViewDataBinding {
  // variables
  @Bindable
  protected com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM mViewModel;

  protected FragmentAtAccountCreateBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, int localFieldCount) {
    // bindingComponent, root and localFieldCount are passed unchanged to ViewDataBinding.
    super(bindingComponent, root, localFieldCount);
  }
  public abstract void setViewModel(@Nullable com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM viewModel);
  @Nullable
  public com.renvolia.firebase.viewmodel.fragment.login.account.ATAccountCreateFragmentVM getViewModel() {
    // Null until setViewModel has been called.
    return mViewModel;
  }

    @NonNull
    public static FragmentAtAccountCreateBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent) {
        // With attachToParent true, the inflated root is added to parent.
        return inflate(inflater, parent, attachToParent, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentAtAccountCreateBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup parent, boolean attachToParent, @Nullable androidx.databinding.DataBindingComponent component) {
        return androidx.databinding.DataBindingUtil.<FragmentAtAccountCreateBinding>inflate(inflater, ie.dalmetix.R.layout.fragment_at_account_create, parent, attachToParent, component);
    }
    @NonNull
    public static FragmentAtAccountCreateBinding inflate(@NonNull android.view.LayoutInflater inflater) {
        return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentAtAccountCreateBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable androidx.databinding.DataBindingComponent component) {
        // With no parent and no attach, the caller must add the returned root to a view tree.
        return androidx.databinding.DataBindingUtil.<FragmentAtAccountCreateBinding>inflate(inflater, ie.dalmetix.R.layout.fragment_at_account_create, null, false, component);
    }
    public static FragmentAtAccountCreateBinding bind(@NonNull android.view.View view) {
        // Uses the default component, as the inflate overloads without one do.
        return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }
    public static FragmentAtAccountCreateBinding bind(@NonNull android.view.View view, @Nullable androidx.databinding.DataBindingComponent component) {
        // This throws if the view was not inflated from fragment_at_account_create.
        return (FragmentAtAccountCreateBinding)bind(component, view, ie.dalmetix.R.layout.fragment_at_account_create);
    }
}
