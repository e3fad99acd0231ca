/*
 * Shows the first onboarding text page by inflating a fixed layout, with no views wired and
 * nothing taken from its arguments.
 */
package ie.dalmetix.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.dalmetix.R;

/**
 * Onboarding text page fragment
 */
public class OnboardingText1Fragment extends BaseFragment {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        // Inflated with attachToRoot false so the container attaches it; the view is kept in the
        // inherited rootView field.
        rootView = inflater.inflate(R.layout.fragment_onboarding_text1, container, false);

        Bundle bundle = this.getArguments();

        return rootView;
    }

}
