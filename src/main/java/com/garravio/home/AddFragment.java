/*
 * Shows the add screen and turns two of its layout rows into launch buttons: tapping the
 * brewing-print row starts BrewingToolPourOverActivity, and tapping the bean-stash row starts
 * CreateBeanStash. The listeners are wired in onCreateView, so each new view hierarchy gets its
 * own handlers.
 */
package com.garravio.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.BrewingToolPourOverActivity;
import com.garravio.beanstash.CreateBeanStash;

public class AddFragment extends Fragment {

    RelativeLayout add_coffeeShotLayout;
    RelativeLayout add_beanStashLayout;
    RelativeLayout add_brewingPrintLayout;

    public AddFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with attachToRoot false leaves attaching to the fragment manager, which adds
        // the returned view to the container itself.
        View rootView = inflater.inflate(R.layout.fragment_add, container, false);

        add_brewingPrintLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_add_brewingprint_layout);
        add_brewingPrintLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent names its target class directly and carries no extras, so the started
                // screen opens empty.
                Intent intent = new Intent(getActivity(), BrewingToolPourOverActivity.class);
                startActivity(intent);
            }
        });
        add_beanStashLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_add_beanstash_layout);
        add_beanStashLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CreateBeanStash.class);
                startActivity(intent);
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

}
