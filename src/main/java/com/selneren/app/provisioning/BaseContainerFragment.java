package com.selneren.app.provisioning;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Abstract base class for fragments that contain a child fragment manager,
 * e.g. Wizards, ViewPager
 */
public abstract class BaseContainerFragment extends Fragment {

    /**
     * Saved fragment state is kept in the application object so it outlives this fragment
     * instance.
     */
    private ProvisioningApplication mProvisioningApplication;

    protected int getFragmentLayoutResource() {
        return R.layout.container_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app's Application class must be ProvisioningApplication, or this cast throws.
        mProvisioningApplication = (ProvisioningApplication) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(getFragmentLayoutResource(), container, false);
        SavedState savedState = mProvisioningApplication.getFragmentSavedState(getSavedStateKey());
        // The first step is added only on a fresh start. When either saved state exists, the child
        // fragment manager restores the current step instead.
        if (savedInstanceState == null && savedState == null) {
            // Kept off the back stack, so that no pop can take the first step away and leave the
            // container empty.
            getChildFragmentManager().beginTransaction().replace(R.id.wizard_content, getFirstNestedFragment())
                    .commit();
        }
        return fragView;
    }

    /**
     * Called from {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * when no saved state exists. The fragment for the first part of the
     * wizard is retrieved here.
     * 
     * @return the first fragment in the wizard
     */
    protected abstract Fragment getFirstNestedFragment();

    @Override
    public void onPause() {
        super.onPause();
        // Saved on every pause under getSavedStateKey(), so reopening the container resumes where
        // the wizard was.
        mProvisioningApplication.setFragmentSavedState(getSavedStateKey(), getActivity().getSupportFragmentManager()
                .saveFragmentInstanceState(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so the next creation under this key starts again from the first
        // nested fragment.
        mProvisioningApplication.setFragmentSavedState(getSavedStateKey(), null);
    }

    /**
     * Returns the key to be used for saving and restoring the state of this
     * fragment.
     * 
     * @return the key
     */
    protected abstract String getSavedStateKey();
}
