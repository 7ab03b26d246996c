/*
 * Shows one text string, centred, as the fragment's whole view; newInstance sets the text, and
 * saved state carries it across recreation.
 */
package com.garravio.home;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Placeholder page of the home, discovery and profile pagers: a page past their known ones shows
 * its title, centred.
 */
public final class TestFragment extends Fragment {

    private static final String KEY_CONTENT = "TestFragment:Content";

    /**
     * Shown when the fragment was made without newInstance and has no saved text.
     */
    private String mContent = "???";

    public static TestFragment newInstance(String content) {
        TestFragment fragment = new TestFragment();
        // The text goes into a field, not into arguments, so after the system recreates the
        // fragment it survives only through onSaveInstanceState.
        fragment.mContent = content;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when the key is present; otherwise the field keeps its current text.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(mContent);
        return text;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
}
