/*
 * Gives the fragment_at_almost_done layout a typed binding whose only variable is an
 * ATAlmostDoneFragmentVM. The static inflate and bind methods hand the layout resource to
 * DataBindingUtil or ViewDataBinding, which create the concrete subclass for that layout. Callers
 * then supply the view model through setViewModel, which subclasses must implement so that the
 * views refresh.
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

import com.renvolia.firebase.viewmodel.fragment.login.almostdone.ATAlmostDoneFragmentVM;

import ie.dalmetix.R;

public abstract class FragmentAtAlmostDoneBinding extends ViewDataBinding {
  @Bindable
  protected ATAlmostDoneFragmentVM mViewModel;

  protected FragmentAtAlmostDoneBinding(DataBindingComponent _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * Implementations must store the model and schedule a rebind; passing null leaves the views
   * bound to null values.
   */
  public abstract void setViewModel(@Nullable ATAlmostDoneFragmentVM viewModel);

  @Nullable
  public ATAlmostDoneFragmentVM getViewModel() {
    return mViewModel;
  }

  /**
   * Uses the default DataBindingComponent. When attachToRoot is false, root only supplies layout
   * parameters.
   */
  @NonNull
  public static FragmentAtAlmostDoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAtAlmostDoneBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent component) {
    // DataBindingUtil inflates the layout and creates the binding registered for it; the cast
    // comes from the type argument.
    return DataBindingUtil.<FragmentAtAlmostDoneBinding>inflate(inflater, R.layout.fragment_at_almost_done, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and the default component, so the caller must attach the returned root
   * view itself.
   */
  @NonNull
  public static FragmentAtAlmostDoneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentAtAlmostDoneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable DataBindingComponent component) {
    // A null parent with attachToRoot false means the root gets no layout parameters from a
    // container.
    return DataBindingUtil.<FragmentAtAlmostDoneBinding>inflate(inflater, R.layout.fragment_at_almost_done, null, false, component);
  }

  /**
   * Binds a view that is already inflated, using the default component.
   */
  public static FragmentAtAlmostDoneBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static FragmentAtAlmostDoneBinding bind(@NonNull View view,
      @Nullable DataBindingComponent component) {
    // The layout id lets ViewDataBinding check the view and build the matching binding; the result
    // is cast to this type.
    return (FragmentAtAlmostDoneBinding)bind(component, view, R.layout.fragment_at_almost_done);
  }
}
