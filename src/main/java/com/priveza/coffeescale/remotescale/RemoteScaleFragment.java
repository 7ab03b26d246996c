/*
 * Shows one brewer page (V60, Chemex, Clever or espresso) and fills its picture with water as
 * weight events arrive on the default EventBus. newInstance sets the page name, onCreate restores
 * it from saved state and registers for events, and onCreateView picks the layout and clip
 * drawable from that name. onEvent then chooses a full-scale value by unit and mode and hands it
 * to setWaterHeight, which turns the weight into a clip level.
 */
package com.priveza.coffeescale.remotescale;

import android.graphics.Bitmap;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.utils.ApplicationUtils;

import de.greenrobot.event.EventBus;

public final class RemoteScaleFragment extends Fragment {

	/**
	 * Bundle key under which onSaveInstanceState keeps the page name, so onCreate can restore it
	 * when the fragment is recreated.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	/**
	 * Page names compared by equals in onCreateView; they must agree with the names the adapter
	 * passes to newInstance, and any other name gets the espresso layout.
	 */
	String[] CONTENT = new String[] { "V60", "Chemex", "Clever", "Espresso" };

	Bitmap bitmap;
	EventBus bus = EventBus.getDefault();

	private ImageView coffeeWaterImage;
	private boolean isEspressoMode = false;
	
	/**
	 * Clip layer of the brewer image; its level (0 to 10000) shows the water height. Null until
	 * onCreateView runs, so weight events before then draw nothing.
	 */
	private ClipDrawable mImageDrawable;



	public static RemoteScaleFragment newInstance(String content) {
		RemoteScaleFragment fragment = new RemoteScaleFragment();

		fragment.mContent = content;

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers for WeightChangeEvent; onDestroy unregisters the fragment from the default
		// bus.
		bus.register(this);

		if ((savedInstanceState != null)
				&& savedInstanceState.containsKey(KEY_CONTENT)) {
			mContent = savedInstanceState.getString(KEY_CONTENT);
		}

	}

	@Override
	public void onDestroy() {
		bus.unregister(this);
		super.onDestroy();
	}

	/**
	 * Full scale is 2 oz or 57 g in espresso mode and 70.17544 oz or 2000 g otherwise;
	 * isEspressoMode stays false until onCreateView has run.
	 */
	public void onEvent(WeightChangeEvent e) {
		// get weight information and update picture.

		if (e.if_ounce) {
			if (isEspressoMode) {
				// espresso 57 gram max, 2 ounce
				setWaterHeight(e.newWeight, 2/*ounce*/);
			} else {
				// 2000 gram max, 70.17544 ounce
				setWaterHeight(e.newWeight, 70.17544f/*ounce*/);
			}
		} else {
			if (isEspressoMode) {
				// espresso 57 gram max, 2 ounce
				setWaterHeight(e.newWeight, 57f/*gram*/);
			} else {
				// 2000 gram max, 70.17544 ounce
				setWaterHeight(e.newWeight, 2000f/*gram*/);
			}
		}
	}

	/**
	 * Used when the fragment is built without newInstance or saved state; it matches no name, so
	 * onCreateView shows the espresso layout.
	 */
	private String mContent = "???";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;

		if (mContent.equals(CONTENT[0])) {
			isEspressoMode = false;
			v = inflater.inflate(R.layout.fragment_v60, container, false);
			coffeeWaterImage = (ImageView) v.findViewById(R.id.p1_coffee_v60);
			mImageDrawable = (ClipDrawable) coffeeWaterImage.getDrawable();
		} else if (mContent.equals(CONTENT[1])) {
			isEspressoMode = false;
			v = inflater
					.inflate(R.layout.fragment_chemex, container, false);
			coffeeWaterImage = (ImageView) v
					.findViewById(R.id.p1_coffee_chemex);
			mImageDrawable = (ClipDrawable) coffeeWaterImage.getDrawable();
		} else if (mContent.equals(CONTENT[2])) {
			isEspressoMode = false;
			v = inflater
					.inflate(R.layout.fragment_clever, container, false);
			coffeeWaterImage = (ImageView) v
					.findViewById(R.id.p1_coffee_clever);
			mImageDrawable = (ClipDrawable) coffeeWaterImage.getDrawable();
		} else {
			isEspressoMode = true;
			v = inflater.inflate(R.layout.fragment_espresso,
					container, false);
			coffeeWaterImage = (ImageView) v
					.findViewById(R.id.p1_coffee_espresso);
			mImageDrawable = (ClipDrawable) coffeeWaterImage.getDrawable();
		}

		return v;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	public void setWaterHeight(float weight, float full) {
		// asuming we got the current coffee weight
		// draw the filling

		if (weight > 2000f)
			weight = 2000f;

		if (mImageDrawable != null) {
			if (isEspressoMode) {
				// The espresso level is the filled fraction times 10000 times 0.4: 28.5 g of 57 g
				// gives 0.5 × 10000 × 0.4 = 2000.
				int level = (int) (weight / full * 10000f * 0.4);
				ApplicationUtils.logcat(
						"RemoteScaleFragment",
						"height/full : " + String.valueOf(level));

				mImageDrawable.setLevel(level);

			} else {
				// Other brewers double the fraction, so the clip reaches 10000 at half the full
				// value: 1000 g of 2000 g gives 10000.
				mImageDrawable.setLevel((int) (weight / full * 10000f * 2));
			}
		}

	}

}
