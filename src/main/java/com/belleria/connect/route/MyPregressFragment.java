package com.belleria.connect.route;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belleria.connect.R;

/**
 * Full-area busy mask with a spinner. Screens add it to their R.id.layoutContainer under
 * {@link #TAG} while they work and remove it when done; while it is there it takes the touches.
 */
public class MyPregressFragment extends Fragment {

    public static final String TAG = MyPregressFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mypregress, container, false);
    }
}
