/*
 * Base fragment for the auth screens. onAttach requires the host to implement the callback type,
 * which inProgress forwards to. onCreateView asks the subclass for its binding, takes the
 * binding's root as the view, and only then asks for the view model. The navigation helpers start
 * activities with task-clearing flags and finish the host's task only when the start succeeded.
 * onDestroyView releases the view model and drops the binding and app context, but keeps rootView
 * and the callback.
 */
package com.renvolia.framework.firebaseauth.controller.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.renvolia.framework.firebaseauth.AFBAuth;
import com.renvolia.framework.firebaseauth.viewmodel.fragment.AFBFragmentVM;

@SuppressWarnings("unused")
public abstract class AFBFragment<T extends AFBFragmentVM, Z extends AFBFragment.FragmentCallback, B extends ViewDataBinding> extends Fragment {
    private static final String TAG = "AFBFragment";

    protected Application appContext;
    protected T vm;
    protected B binding;
    protected View rootView;
    protected Z fragmentCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        appContext = AFBAuth.getApplication();
        binding = getBinding(inflater, container);
        // When the binding is null, rootView keeps its previous value, which is null on a first
        // creation, and that value is returned.
        if (binding != null) rootView = binding.getRoot();
        // The view model is requested after the binding, so a subclass's getViewModel can read
        // binding.
        vm = getViewModel();
        return rootView;
    }

    protected abstract B getBinding(LayoutInflater inflater, ViewGroup container);

    protected abstract T getViewModel();


    // Global - ACTIONS
    public void inProgress(boolean inProgress) {
        // fragmentCallback is null before onAttach, and then the call is silently dropped.
        if (fragmentCallback == null) return;
        fragmentCallback.inProgress(inProgress);
    }

    protected void startHomeActivityAndFinish(Intent intent) {
        if (intent == null) return;
        startAFBActivityAndFinishTask(intent);
    }

    protected void startAFBActivityAndFinishTask(Intent intent) {
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // startAFBActivity(Intent) returns false when the intent is null or startActivity throws.
        if (!startAFBActivity(intent)) return;
        // Runs only when the start succeeded, closing every activity in this task.
        finishTask();
    }

    /**
     * Logs any failure as a warning and reports success as a boolean, so the caller can skip
     * finishTask.
     */
    private boolean startAFBActivity(Intent intent) {
        if (intent == null) return false;
        try {
            startActivity(intent);
            return true;
        } catch (Exception ex) {
            Log.w(TAG, ex.getMessage());
            return false;
        }
    }

    /**
     * Starts the class without flags and finishes nothing, so the current screens stay in the back
     * stack.
     */
    protected void startAFBActivity(Class clazz) {
        Log.d(TAG, "AFB:- startAFBActivity(" + clazz + ")");
        if (clazz == null) {
            Log.e(TAG, "clazz == null");
            return;
        }
        try {
            startActivity(new Intent(getContext(), clazz));
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage());
            ex.printStackTrace();
        }
    }

    public void showHome() {
        // getActivity is null when the fragment is detached, and then nothing starts.
        Activity a = getActivity();
        if (a == null) return;
        Class homeActivityClass = AFBAuth.getInstance().getHomeActivityClass();
        if (homeActivityClass == null) return;
        startHomeActivityAndFinish(new Intent(a, homeActivityClass));
    }

    public void finishTask() {
        Activity a = getActivity();
        if (a == null) return;
        ActivityCompat.finishAffinity(a);
    }

    public void finish() {
        Activity a = getActivity();
        if (a == null) return;
        a.finish();
    }

    public void toast(String message) {
        if (message == null) return;
        // onDestroyView clears appContext, so this falls back to the application from AFBAuth.
        Context c = appContext != null ? appContext : AFBAuth.getApplication();
        if (c == null) return;
        Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
    }


    // Global - LIFECYCLE
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Z erases to FragmentCallback, so the runtime check only confirms that interface. A
            // host that implements it but not a narrower Z passes here.
            fragmentCallback = (Z) context;
        } catch (ClassCastException castException) {
            // Rethrown with the host and the fragment class named in the message, so a wrongly
            // wired host fails at attach.
            throw new ClassCastException(context.toString() + " must implement fragment callback for " + AFBFragment.this.getClass().getSimpleName());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // clearDown is called before the reference is dropped, so the view model can release its
        // state while the view is torn down.
        if (vm != null) vm.clearDown();
        vm = null;

        appContext = null;
        binding = null;
    }

    /**
     * The host activity implements this to receive progress changes from the fragment.
     */
    public interface FragmentCallback {
        void inProgress(boolean inProgress);
    }
}
