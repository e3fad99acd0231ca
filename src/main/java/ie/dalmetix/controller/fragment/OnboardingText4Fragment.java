/*
 * Supplies an onboarding page as a fragment whose view is just the static
 * fragment_onboarding_text4 layout, with no listeners or data bound to it.
 */
package ie.dalmetix.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.dalmetix.R;

public class OnboardingText4Fragment extends BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves attaching to the fragment framework, which adds
        // the returned view to the container itself; the view is also kept in the inherited
        // rootView field.
        rootView = inflater.inflate(R.layout.fragment_onboarding_text4, container, false);

        getArguments();

        return rootView;
    }
}
