package com.garravio.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.login.MainLogInActivity;

/**
 * Shows a login prompt; its button opens MainLogInActivity for a result with request code LOGIN,
 * and onActivityResult consumes a successful login without passing it on.
 */
public class MainProfileBeanStashFragment extends Fragment {
	
	// Request code for the login screen
	static public final int LOGIN = 0;
	
	/**
	 * Assigned in onCreateView, so it is null until the view has been created.
	 */
	public Button btnLogin;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflates with an inflater from the host activity rather than the one passed in.
		LayoutInflater _Inflator = LayoutInflater.from(getActivity());

		View v = _Inflator.inflate(R.layout.fragment_main_profile_beanstash, container, false);
		
		btnLogin = (Button) v.findViewById(R.id.fragment_main_profile_beanstash_login);
		btnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.setClass(MainProfileBeanStashFragment.this.getActivity(), MainLogInActivity.class);
				startActivityForResult(i, LOGIN);
			}
		});
		
		return v;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful login returns early and does nothing; all other results go to the
		// superclass.
		if (requestCode == LOGIN && resultCode == Activity.RESULT_OK) {
			return;
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
