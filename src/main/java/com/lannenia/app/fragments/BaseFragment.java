/*
 * Builds each fragment's view in a fixed order: it sets res and TAG, inflates the subclass layout,
 * then calls initViews to find views and manipulateViews to wire them, and returns the root.
 */
package com.lannenia.app.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {

    public String TAG;
    public Resources res;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        res = getResources();
        TAG = getClass().getName();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(getLayoutResourceId(), container, false);
        initViews(rootView, savedInstanceState);
        manipulateViews(rootView);
        return rootView;
    }

    protected abstract int getLayoutResourceId();
    protected abstract void initViews(View view, Bundle savedInstanceState);
    protected abstract void manipulateViews(View view);
}
