/*
 * Shows the connect-scale screen, whose cancel button only broadcasts on the default EventBus: a
 * StopAutoScanEvent and then a ConnectionFailedEvent. Whatever subscribes to those events does the
 * actual stopping and failure handling.
 */
package com.priveza.coffeescale.brewingtool;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.ConnectionFailedEvent;
import com.priveza.coffeescale.events.StopAutoScanEvent;

import de.greenrobot.event.EventBus;

public class BrewingToolConnectScaleFragment extends Fragment {
	Fragment thisFragment;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		thisFragment = this;

		View view = inflater.inflate(R.layout.brewing_tool_connect_scale_fragment, container,false);

		Button btnCancelNotify = (Button) view.findViewById(R.id.p2_2_cancel);
		btnCancelNotify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			    // Posted in this order, so the stop-scan event is sent before the failure event.
			    EventBus.getDefault().post(new StopAutoScanEvent());
			    EventBus.getDefault().post(new ConnectionFailedEvent());
			}
		});

		return view;
	}
}
