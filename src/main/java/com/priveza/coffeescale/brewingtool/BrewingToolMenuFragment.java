/*
 * Fragment with two tappable tiles. The brew print tile opens BrewingToolPourOverActivity. The
 * bean stash tile only shows a "Bean Stash" toast and does not navigate anywhere.
 */
package com.priveza.coffeescale.brewingtool;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

public class BrewingToolMenuFragment extends Fragment {

	private RelativeLayout rlBrewPrint;
	private RelativeLayout rlBeanStash;
	
	public final static String POUROVER = "Pour Over";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_add, container, false);
		
		
		rlBrewPrint = (RelativeLayout) view.findViewById(R.id.fragment_add_brewingprint_layout);
		rlBrewPrint.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The pour-over screen is opened with no extras, so it starts without any preset
				// data.
				Intent intent = new Intent(getActivity(), BrewingToolPourOverActivity.class);
				startActivity(intent);
			}
		});
		
		rlBeanStash = (RelativeLayout) view.findViewById(R.id.fragment_add_beanstash_layout);
		rlBeanStash.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ApplicationUtils.toaster(getActivity(), "Bean Stash");
			}
		});
		
		return view;
	}

}
