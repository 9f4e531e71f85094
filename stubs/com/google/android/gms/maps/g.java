/*
 * Stand-in for the Play-services map fragment (obfuscated name g, as the app calls it): a Fragment
 * whose view is the map c.
 */
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class g extends Fragment {
    private c map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new c(inflater.getContext());
        return map;
    }

    /** The map, or null before the view exists. */
    public final c a() {
        return map;
    }
}
