package com.garritia.schoolconnect.fragments;

import androidx.fragment.app.Fragment;

/**
 * BaseActivity gives the top fragment of its stack the back press first.
 */
public class BaseFragment extends Fragment {

    /**
     * Returns true when the fragment handled the back press itself.
     */
    public boolean onFragmentBackPress() {
        return false;
    }
}
