/*
 * Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment: a support-library
 * fragment (inflatable from a <fragment> tag) whose view is a plain FrameLayout that the
 * stand-in GoogleMap draws its markers into. getMap() answers null until the view exists.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(inflater.getContext());
        map = new GoogleMap(layout);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public GoogleMap getMap() {
        return map;
    }
}
