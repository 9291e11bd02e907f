package com.selneren.app.provisioning;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Utility methods to navigate to parent Fragments and Activities.
 * 
 * @see {@link #getParent(Fragment, Class)} {@link #getParentFragmentManager(
 *      Fragment)}
 */
public class FragmentUtils {

    /**
     * Returns the parent Fragment or Activity's FragmentManager
     * 
     * @param frag
     *            the current Fragment
     * @return the parent Fragment's child FragmentManager, else the
     *         Activity's FragmentManager, null if there is neither
     */
    public static FragmentManager getParentFragmentManager(Fragment frag) {
        // Returns null when the fragment has no parent fragment and is not attached to an
        // activity.
        FragmentManager fm = null;
        Fragment parentFrag = frag.getParentFragment();
        if (parentFrag != null) {
            fm = parentFrag.getChildFragmentManager();
        } else {
            FragmentActivity activity = frag.getActivity();
            if (activity != null) {
                fm = activity.getSupportFragmentManager();
            }
        }
        return fm;
    }

    /**
     * Returns the parent Fragment or Activity cast to the class ({@code T})
     * passed in. This allows for type checking when fetching the parent's
     * functionalities, which would be provided by custom Interfaces.
     * 
     * @param frag
     *            the current Fragment
     * @param callbackInterface
     *            the {@link Class} to be used for casting the parent
     * @return the parent Fragment, or else the Activity, cast to
     *         {@code callbackInterface}, null if neither is an instance of the
     *         passed in class
     */
    public static <T> T getParent(Fragment frag, Class<T> callbackInterface) {
        // The parent fragment wins only if it implements the requested type; otherwise the
        // activity is tried.
        Object parent = frag.getParentFragment();
        if (parent == null || !callbackInterface.isInstance(parent)) {
            FragmentActivity activity = frag.getActivity();
            if (activity != null && callbackInterface.isInstance(activity)) {
                parent = activity;
            } else {
                parent = null;
            }
        }
        // Unchecked cast. The isInstance checks above leave parent either null or an instance of
        // T.
        return (T) parent;
    }
}
