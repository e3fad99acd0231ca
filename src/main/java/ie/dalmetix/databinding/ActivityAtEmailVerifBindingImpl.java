/*
 * Keeps the email verification screen's root frame in step with its view model and turns its text
 * view into a logout button. Setting the model or invalidating marks bits in mDirtyFlags and
 * requests a rebind. executeBindings takes and clears those bits, passes the model to the
 * template, and then runs the template's pending work. The click listener is installed only on a
 * full rebind, because the same listener object serves every model. When a click arrives, the
 * listener reads whichever model is current at that moment.
 */
package ie.dalmetix.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import ie.dalmetix.BR;
import ie.dalmetix.R;
import ie.dalmetix.generated.callback.OnClickListener;

/**
 * Binds the email verification screen: the view model is handed on to the included activity_at_template
 * (binding 1), and the logout button (binding 2) logs the user out. The bits in mDirtyFlags are 0x1 view model replaced and 0x2 full rebind.
 */
public class ActivityAtEmailVerifBindingImpl extends ActivityAtEmailVerifBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // the root (index 0) includes activity_at_template as binding 1
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0,
            new String[] {"activity_at_template"},
            new int[] {1},
            new int[] {R.layout.activity_at_template});
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;
    @Nullable
    private final ActivityAtTemplateBinding mboundView01;
    @NonNull
    private final com.renvolia.framework.view.AimTextView mboundView2;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    /**
     * Starts with every bit set so the binding reads as pending until the constructor's
     * invalidateAll narrows it to 0x2. Bit 0x2 also controls whether the click listener is
     * installed.
     */
    private long mDirtyFlags = -1;
    public ActivityAtEmailVerifBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The array has three slots: 0 is the root frame, 1 is the template's binding and 2 is the
        // text view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityAtEmailVerifBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Local field 0 is the only observable slot, and it holds the view model.
        super(bindingComponent, root, 1
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView01 = (ActivityAtTemplateBinding) bindings[1];
        // Once the template is linked to this binding, any rebind it requests goes through this
        // one.
        setContainedBinding(this.mboundView01);
        this.mboundView2 = (com.renvolia.framework.view.AimTextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ie.dalmetix.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2 outright, which also replaces the starting -1. Because
                // executeBindings tests 0x3, a full rebind still reaches the template.
                mDirtyFlags = 0x2L;
        }
        // The template must be invalidated too, or executeBindingsOn would find nothing pending in
        // it.
        mboundView01.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mboundView01.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((com.renvolia.firebase.viewmodel.activity.login.emailverif.ATEmailVerifActivityVM) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable com.renvolia.firebase.viewmodel.activity.login.emailverif.ATEmailVerifActivityVM ViewModel) {
        // Moves the observer to the new model on local field 0. A null model only removes the old
        // observer.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Example: after construction the flags are 0x2, and this raises them to 0x3. The next
            // executeBindings then rebinds the template and sets the listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        mboundView01.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Only local field 0 is registered, so every other id returns false.
                return onChangeViewModel((com.renvolia.firebase.viewmodel.activity.login.emailverif.ATEmailVerifActivityVM) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(com.renvolia.firebase.viewmodel.activity.login.emailverif.ATEmailVerifActivityVM ViewModel, int fieldId) {
        // the properties this screen shows are bound by the included template, which observes the
        // same view model itself
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and zeroing the flags in one locked step means bits set during binding are
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.renvolia.firebase.viewmodel.activity.login.emailverif.ATEmailVerifActivityVM viewModel = mViewModel;
        if ((dirtyFlags & 0x3L) != 0) {
            this.mboundView01.setViewModel(viewModel);
        }
        if ((dirtyFlags & 0x2L) != 0) {
            // If the flags are 0x1 alone, the model changes but the listener is left as it is.
            this.mboundView2.setOnClickListener(mCallback1);
        }
        // This runs even with no local bits, since the template may have pending changes of its
        // own.
        executeBindingsOn(mboundView01);
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        com.renvolia.firebase.viewmodel.activity.login.emailverif.ATEmailVerifActivityVM viewModel = mViewModel;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = (viewModel) != (null);
        // With no model set, the click does nothing. sourceId is not checked because 1 is the only
        // callback.
        if (viewModelJavaLangObjectNull) {
            viewModel.logout();
        }
    }
}
