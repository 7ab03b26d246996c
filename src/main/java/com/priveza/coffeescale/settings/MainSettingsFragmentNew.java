/*
 * Drives the settings screen: it builds the views, mirrors the connected scale's state (name,
 * battery, auto-off time, unit, sound, key lock, capacity) into them, and turns user choices into
 * ScaleCommandEvent posts on the default EventBus. Scale reports arrive through the onEvent
 * handlers, which may run off the main thread, so every view change they make goes through
 * runOnUiThread. Two-way controls use guard flags and a small sound state machine. These keep a
 * value written because the scale reported it from being echoed back as a command, and keep a
 * report that arrives while the user is touching a switch from overwriting it. A java.util.Timer
 * running AutoGetSettingTask every second runs while a scale is known and is stopped on disconnect
 * or destroy.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import co.priveza.communications.AutoGetSettingTask;
import co.priveza.communications.events.ScaleDataEvent;
import co.priveza.communications.scaleService.gatt.Log;
import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;
import co.priveza.communications.scaleevent.ScaleConnectionEvent;
import co.priveza.communications.scaleevent.ScaleSettingUpdateEvent;
import co.priveza.communications.scaleevent.ScaleSettingUpdateEventType;

import com.priveza.acaiacoffee.misc.CurrentUnitHelper;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.db.ScaleInfo;
import com.priveza.coffeescale.db.ScaleInfoDAO;
import com.priveza.coffeescale.db.SettingElementDAO;
import com.priveza.coffeescale.events.DisconnectedEvent;
import com.priveza.coffeescale.events.FoundCurrentConnectedScale;
import com.priveza.coffeescale.events.GetCurrentConnectedScaleEvent;
import com.priveza.coffeescale.events.UpdateSleepTimeEvent;
import com.priveza.coffeescale.events.UpdateSoundEvent;
import com.priveza.coffeescale.main.MainActivity;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.coffeescale.object.CustomAlertListDialog;
import com.priveza.coffeescale.object.SettingPreference;
import com.priveza.coffeescale.utils.ApplicationUtils;
import com.priveza.coffeescale.utils.BluetoothHelper;
import com.priveza.utility.GlobalSettings;
import com.priveza.utils.DialogHelper;
import com.priveza.utils.PermissionUtil;

import de.greenrobot.event.EventBus;

import java.util.Timer;

public class MainSettingsFragmentNew extends Fragment {

	private String TAG = MainSettingsFragmentNew.class.getSimpleName();
	/**
	 * Shared default bus; the same instance is used for registering this fragment and for posting
	 * requests, while commands are posted through EventBus.getDefault() directly.
	 */
	EventBus bus = EventBus.getDefault();
	private RelativeLayout selectEditProfile, selectChangePassword;
	private RelativeLayout autoOff;
	private TextView autoOffText;
	private TextView tempTextView;
	private TextView unitTextView;
	private TextView deactivaTextView;
	private LinearLayout scaleSettings;
	private TextView scaleBatteryTextView,scaleNameTextView;
	private Switch toggleDisableKey, toggleSoundSwitch,toggleAutoConnect;
	private RelativeLayout sendFeedBack;
	private RelativeLayout selectTimer,privezaWebLink,selectTemp;
	private RelativeLayout selectCapacity,selectScale;
	private TextView capacityTextView;
	private LinearLayout titleAccount;
	private Space accountSpacer;
	private View accountDivider, changePasswordDivider,_viewCapacity;
	private TextView versionTextView;
	private View advanced;

	private AccountPreference account;
	SharedPreferences settings;
	SettingElementDAO settingElementDAO;
	private View exportBrewData;



	/**
	 * States of the sound switch. INIT means the scale's setting is not known yet. STABLE means
	 * the switch and the scale agree. ISSETTING means the user tapped and the scale has not yet
	 * confirmed the new value.
	 */
	private static final int SOUND_INIT = 5;
	private static final int UNIT_INIT = 15;
	private static final int SOUND_ON_STABLE = 1;
	private static final int SOUND_OFF_STABLE = 2;
	private static final int SOUND_ON_ISSETTING = 3;
	private static final int SOUND_OFF_ISSETTING = 4;


	/**
	 * Duration sent with SEND_SET_DISABLE_KEY when the user turns the key-lock switch on; turning
	 * it off sends 0.
	 */
	private static final int disable_key_secs = 60;

	/**
	 * Request codes for startActivityForResult; onActivityResult matches on them to drop cancelled
	 * results.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	private static final int ABOUT = 2;
	private static final int CHANGE_PW = 3;
	private static final int PROFILE = 4;

	private final int PERMISSIONS_FINE_LOCATION = 10;

	/**
	 * Static, so one value is shared by every instance; it changes the larger capacity label from
	 * "2000g" to "3000g" in both the report handler and the capacity dialog.
	 */
	public static boolean isPEARLS = false;

	private Timer getSettingTimer;

	/**
	 * Synchronized because it is reached both from bus handlers and from the UI thread. The null
	 * check makes repeated calls start only one timer, which first fires after 20 ms and then
	 * every 1000 ms.
	 */
	private synchronized void start_get_setting_timer() {
		if (getSettingTimer == null) {
			getSettingTimer = new Timer();
			getSettingTimer.schedule(new AutoGetSettingTask(), 20, 1000);
		}
	}

	/**
	 * Cancels and clears the timer so a later start builds a new one; a cancelled java.util.Timer
	 * cannot be scheduled again.
	 */
	private synchronized void stop_get_setting_timer() {
		if (getSettingTimer != null) {
			getSettingTimer.cancel();
			getSettingTimer = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_settings_new,
				container, false);
		// Created here and closed in onDestroy, so it lives for the whole fragment instance.
		settingElementDAO = new SettingElementDAO(getActivity());
		// init_views ends by hiding the scale section and stopping the timer, so scale controls
		// stay hidden until a connection or found-scale event calls enableFunctions.
		init_views(view);
		// Asks for the currently connected scale; details for a scale that is already connected
		// are applied by onEvent(FoundCurrentConnectedScale) below.
		bus.post(new GetCurrentConnectedScaleEvent());
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ApplicationUtils.logcat(TAG, "Main setting fragment destroy");
		// Closing and unregistering are wrapped so that a failure in either step does not stop the
		// timer from being stopped below.
		try {
			if (settingElementDAO != null)
				settingElementDAO.close();
			// This is the only place the fragment leaves the bus, so it keeps receiving events
			// while paused.
			bus.unregister(this);
		} catch (Exception e) {

		}

		stop_get_setting_timer();
	}

	@Override
	public void onResume() {
		super.onResume();
		// EventBus throws if the subscriber is already registered, which happens on every resume
		// after the first because unregistering happens only in onDestroy; the catch keeps the
		// existing registration.
		try {
			bus.register(this);
		} catch (Exception e) {

		}
		// Re-evaluates the account rows on each resume, since login state can change in activities
		// opened from this screen.
		if (account != null) {
			updateAccountSection();
		}
	}

	/**
	 * Dispatches one scale setting report by comparing event.get_type() with the ordinals of
	 * ScaleSettingUpdateEventType.event_type. Any exception is printed and the report is dropped,
	 * so one bad value cannot break later reports.
	 */
	public void onEvent(ScaleSettingUpdateEvent event) {
		try {
			int get_type = event.get_type();
			if (get_type == ScaleSettingUpdateEventType.event_type.EVENT_AUTO_OFF_TIME.ordinal()) {
				ApplicationUtils.logcat(TAG, "auto off time=" + event.get_val());
				// setAutoOffFromOption checks the range, so out-of-range values from the scale are
				// ignored rather than throwing.
				setAutoOffFromOption((int) event.get_val());
			}

			else if (get_type == ScaleSettingUpdateEventType.event_type.EVENT_BATTERY.ordinal()) {
				setBatteryPower(String.valueOf(event.get_val()));
			}

			else if (get_type == ScaleSettingUpdateEventType.event_type.EVENT_BEEP.ordinal()) {

				ApplicationUtils.logcat(TAG, "got update beep" + event.get_val());

				// While the user's finger is on the sound switch, or within 1200 ms after lifting
				// it, beep reports are ignored entirely.
				if (lock_sound_switch == false) {

					int soundState = (int) event.get_val();

					if (soundState == ScaleSettingUpdateEventType.event_sound_on_off.ON.ordinal()) {
						// A report that matches the value the user just chose confirms it; a
						// report in INIT is adopted, and the switch is set with byAuto true so its
						// checked listener does not send the value back. Reports in a STABLE
						// state, or ones that contradict a pending choice, change nothing here.
						if (current_sound_setting_state == SOUND_ON_ISSETTING) {
							current_sound_setting_state = SOUND_ON_STABLE;
						} else if (current_sound_setting_state == SOUND_INIT) {
							current_sound_setting_state = SOUND_ON_STABLE;
							toggleSoundKey(true, true);
						}
					} else if (soundState == ScaleSettingUpdateEventType.event_sound_on_off.OFF.ordinal()) {
						if (current_sound_setting_state == SOUND_OFF_ISSETTING) {
							current_sound_setting_state = SOUND_OFF_STABLE;
						} else if (current_sound_setting_state == SOUND_INIT) {
							current_sound_setting_state = SOUND_OFF_STABLE;
							toggleSoundKey(false, true);
						}
					}
				}
			}

			else if (get_type == ScaleSettingUpdateEventType.event_type.EVENT_CAPACITY.ordinal()) {
				final int capacity = (int) event.get_val();

				Log.v("Cinco debug", "is cinco: " + String.valueOf(event.isCinco));
				// isCinco reports hide the capacity row and its divider; other scales show it.
				if (event.isCinco == false) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							selectCapacity.setVisibility(View.VISIBLE);
							_viewCapacity.setVisibility(View.VISIBLE);

							int type = capacity;
							// Only 1000 and 2000 relabel the row. For example, 2000 shows "3000g"
							// when isPEARLS is set and "2000g" otherwise, and any other value
							// keeps the current text.
							if (type == 1000) {
								capacityTextView.setText("1000g");
							} else if (type == 2000) {
								if (isPEARLS) {
									capacityTextView.setText("3000g");
								} else {
									capacityTextView.setText("2000g");
								}
							}
						}
					});

				} else {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							selectCapacity.setVisibility(View.GONE);
							_viewCapacity.setVisibility(View.GONE);
						}
					});
				}
			}

			else if (get_type == ScaleSettingUpdateEventType.event_type.EVENT_KEY_DISABLED_ELAPSED_TIME.ordinal()) {
				updateKeyDisableByTime((int) event.get_val());
			}

			else if (get_type == ScaleSettingUpdateEventType.event_type.EVENT_UNIT.ordinal()) {

				// Maps the scale's unit ordinal to the 0/1 index setUnit uses; unknown ordinals
				// are ignored.
				int unitType = (int) event.get_val();

				if (unitType == ScaleSettingUpdateEventType.event_unit.GRAM.ordinal()) {
					setUnit(0);
				} else if (unitType == ScaleSettingUpdateEventType.event_unit.OZ.ordinal()) {
					setUnit(1);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//For sending first request command for setting timer
	public void onEvent(FoundCurrentConnectedScale scale) {
		try {
			MainActivity.logDebug("MainSettings FoundCurrentConnectedScale");

			// Looks up the stored name by the device's MAC address; without a stored record the
			// default scale name is shown and, unlike the connection handler, no record is
			// created.
			ScaleInfoDAO dao = new ScaleInfoDAO(getActivity());
			ScaleInfo info = dao.getScaleInfoWithMacID(scale.device.getAddress());

			// Shows the scale section and starts the settings polling timer before the name is
			// filled in.
			enableFunctions();

			if (info != null) {
				setDefaultScaleName(info.scale_name);
			} else {
				setDefaultScaleName(ApplicationUtils.getResStr(getActivity(), R.string._privezaCoffeeScale));
			}

			dao.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEvent(ScaleDataEvent event) {
		// Only battery data is handled here: its battery value is shown without a space after the
		// label, and it also makes sure the polling timer is running (start is a no-op if one
		// exists).
		if (event.get_data_type() == ScaleDataEvent.DATA_TYPE_BATTERY) {
			try {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String batStr = ApplicationUtils.getResStr(getActivity(), R.string._BatteryLevel) + event.get_Battery_life_val() + "%";
						scaleBatteryTextView.setText(batStr);
					}
				});

				//update timer
				start_get_setting_timer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void init_views(View view) {
		accountDivider = view.findViewById(R.id.view1);
		changePasswordDivider = view.findViewById(R.id.view02);
		// Must be set before any click handler or updateAccountSection runs, since both read
		// account.get("type").
		account = new AccountPreference(getActivity());
		accountSpacer = (Space) view.findViewById(R.id.space01);
		titleAccount = (LinearLayout) view.findViewById(R.id.setting_title_accountSetting);
		selectEditProfile = (RelativeLayout) view.findViewById(R.id.settings_rl_edit_profile);
		selectEditProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty account type means nobody is logged in, and the tap does nothing.
				if (!account.get("type").equals("")) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ProfileActivity.class);
					startActivityForResult(intent, PROFILE);
				}
			}
		});
		selectChangePassword = (RelativeLayout) view.findViewById(R.id.settings_rl_change_password);
		selectChangePassword.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ChangePasswordActivity.class);
				startActivityForResult(intent, CHANGE_PW);
			}
		});
		scaleSettings = (LinearLayout) view.findViewById(R.id.setting_ll_scale_setting);
		autoOffText = (TextView) view.findViewById(R.id.settings_autoOffTime);
		autoOff = (RelativeLayout) view.findViewById(R.id.settings_rl_autoOffTime);
		autoOff.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationUtils.logcat(TAG, "show auto off...");
				showAutoOffTimeDialog(autoOffText);
			}
		});
		scaleBatteryTextView = (TextView) view.findViewById(R.id.p4_battery_view);
		scaleNameTextView = (TextView) view.findViewById(R.id.p4_scale_name_textview);
		// Placeholder battery text until the first battery report replaces it.
		scaleBatteryTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string._BatteryLevel) + " "
				+ ApplicationUtils.getResStr(getActivity(), R.string._None));
		deactivaTextView = (TextView) view.findViewById(R.id.p4_deactivate_button_view);

		tempTextView = (TextView) view.findViewById(R.id.settings_temp);

		final SettingPreference setting = new SettingPreference(getActivity());

		String tempUnit = setting.getTemperature();
		// The stored unit is prefixed with "°", so a stored "C" shows as "°C", the form
		// showTempratureDialog compares against.
		tempTextView.setText("°" + tempUnit);

		selectTemp = (RelativeLayout) view.findViewById(R.id.setting_temp_container);
		selectTemp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showTempratureDialog();
			}
		});

		tempTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String temp = tempTextView.getText().toString();
				// Strips the prefix back off, for example "°F" splits into "" and "F", and "F" is
				// stored under the "temprature" key. Any text change on this view persists,
				// including one made by the dialog.
				String splitTemp = temp.split("°")[1];
				setting.set("temprature", splitTemp);
			}
		});

		toggleDisableKey = (Switch) view.findViewById(R.id.p4_switch_disablekey);

		// Down and move set the lock; up releases it 1200 ms later so a late scale report cannot
		// flip the switch back right after a tap. Returning false lets the switch still handle the
		// touch and toggle.
		toggleDisableKey.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						lock_disableKey_switch = true;
						break;
					case MotionEvent.ACTION_MOVE:
						lock_disableKey_switch = true;
						break;
					case MotionEvent.ACTION_CANCEL:
						lock_disableKey_switch = false;
						break;
					case MotionEvent.ACTION_UP:
						Runnable unlock = new Runnable() {
							@Override
							public void run() {
								lock_disableKey_switch = false;
							}
						};
						lock_handler.postDelayed(unlock, 1200);
						break;
				}

				return false;
			}

		});

		// Every checked change, including one made by updateKeyDisableByTime following the scale,
		// posts a disable-key command: 60 seconds when on, 0 when off.
		toggleDisableKey.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					EventBus.getDefault().post(
							new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SET_DISABLE_KEY
									.ordinal(), disable_key_secs));
				} else {
					EventBus.getDefault().post(
							new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SET_DISABLE_KEY
									.ordinal(), 0));
				}

			}
           
		});


		toggleAutoConnect = (Switch) view.findViewById(R.id.switch_autoconnect);

		// Reflects the stored preference at build time; the listener is attached afterwards, so
		// this initial setChecked does not write the preference back.
		if(setting.getAutoConnect()){
			toggleAutoConnect.setChecked(true);
		}
		else{
			toggleAutoConnect.setChecked(false);
		}

		toggleAutoConnect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				  if(isChecked){
					  setting.setAutoConnect(true);
				  }
				  else{
					  setting.setAutoConnect(false);
				  }
				
			}
          
		});

		View changeThemeButton = view.findViewById(R.id.background_image_container);

		changeThemeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SelectBackgroundActivity.goSelectBackgroundImage(getActivity());
			}
		});


		toggleSoundSwitch = (Switch) view.findViewById(R.id.p4_toggle_sound);

		toggleSoundSwitch.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {

				// Same lock timing as the key-lock switch, but the release also moves the state
				// machine to the value the tap is expected to produce. For example, ON_STABLE
				// becomes OFF_ISSETTING, and a second tap before confirmation turns OFF_ISSETTING
				// into ON_ISSETTING. INIT is left unchanged.
				switch (event.getAction()) {

					case MotionEvent.ACTION_DOWN:
						lock_sound_switch = true;
						break;

					case MotionEvent.ACTION_MOVE:
						lock_sound_switch = true;
						break;

					case MotionEvent.ACTION_CANCEL:
						lock_sound_switch = false;
						break;

					case MotionEvent.ACTION_UP:

						switch (current_sound_setting_state) {
							case SOUND_ON_STABLE:
								current_sound_setting_state = SOUND_OFF_ISSETTING;
								break;
							case SOUND_OFF_STABLE:
								current_sound_setting_state = SOUND_ON_ISSETTING;
								break;
							case SOUND_ON_ISSETTING:
								current_sound_setting_state = SOUND_OFF_ISSETTING;
								break;
							case SOUND_OFF_ISSETTING:
								current_sound_setting_state = SOUND_ON_ISSETTING;
								break;
						}

						ApplicationUtils.logcat(TAG, "Current Sound Setting" + String.valueOf
								(current_sound_setting_state));

						lock_sound_switch = true;

						Runnable unlock = new Runnable() {
							@Override
							public void run() {
								lock_sound_switch = false;
							}
						};
						lock_handler.postDelayed(unlock, 1200);
						break;
				}

				return false;
			}

		});

		toggleSoundSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


				// last_set_by_auto marks a change made to mirror the scale; that change is not
				// sent back. The flag is cleared after every callback, so it suppresses only one
				// change.
				if (last_set_by_auto == false) {//set by user
					// Calls setSound with the value the switch already has; setSound only calls
					// setChecked when the state differs.
					toggleSoundKey(isChecked, false);

					if (isChecked) {
						EventBus.getDefault().post(
								new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SOUND_ONOFF.ordinal(),
										ScaleCommandType.set_sound_on_off.ON.ordinal()));
					} else {
						EventBus.getDefault().post(
								new ScaleCommandEvent(ScaleCommandType.command_id.SEND_SOUND_ONOFF.ordinal(),
										ScaleCommandType.set_sound_on_off.OFF.ordinal()));
					}

				}
				last_set_by_auto = false;
			}
		});


		unitTextView = (TextView) view.findViewById(R.id.p4_switch_unit);

		RelativeLayout changeUnit = (RelativeLayout) view.findViewById(R.id.p4_unit_change);

		// Initial label comes from the stored metric: "g" shows the gram string, and anything else
		// shows the ounce string.
		String defaultUnit = CurrentUnitHelper.get_current_metric_string(getActivity());

		if (defaultUnit.equals("g")) {
			unitTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string.unit_item_gram));
		} else {
			unitTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string.unit_item_ounce));
		}

		changeUnit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) { showUnitDailog(); }
		});

		unitTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// setUnit sets last_set_unit_by_auto before changing this text, so a unit reported
				// by the scale is shown without being sent back. Only a change from the dialog
				// posts SEND_CHANGE_UNIT and stores 0 for gram or 1 for ounce in GlobalSettings.
				if (last_set_unit_by_auto == false) {

					ApplicationUtils.logcat(TAG, "unit string " + s);
					String unitString = s.toString();

					// Any text other than the gram string is treated as ounce.
					if (unitString.equals(ApplicationUtils.getResStr(getActivity(), R.string.unit_item_gram))) {
						EventBus.getDefault().post(
								new ScaleCommandEvent(ScaleCommandType.command_id.SEND_CHANGE_UNIT.ordinal(),
										ScaleCommandType.set_unit.GRAM.ordinal()));

						GlobalSettings.setCurrentUnit(getActivity(), 0);
					} else {
						EventBus.getDefault().post(
								new ScaleCommandEvent(ScaleCommandType.command_id.SEND_CHANGE_UNIT.ordinal(),
										ScaleCommandType.set_unit.OZ.ordinal()));

						GlobalSettings.setCurrentUnit(getActivity(), 1);
					}
				}
				last_set_unit_by_auto = false;
			}
		});

		selectTimer = (RelativeLayout) view.findViewById(R.id.p4_timer_setting);
		selectTimer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), SelectTimers.class);
				startActivity(intent);
			}
		});

		selectScale = (RelativeLayout) view.findViewById(R.id.p4_select_scale);
		selectScale.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// With Bluetooth off, the system enable prompt opens first, and onActivityResult
				// continues on RESULT_OK.
				if (!BluetoothHelper.isEnabled(getActivity())) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
				} else {
					goSelectScale();
				}
			}
		});

		capacityTextView = (TextView) view.findViewById(R.id.setting_capacity);
		_viewCapacity = (View) view.findViewById(R.id.select_capacity_view_line);
		selectCapacity = (RelativeLayout) view.findViewById(R.id.settings_rl_capacity);
		selectCapacity.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMaxWeightDialog();
			}
		});

		privezaWebLink = (RelativeLayout) view.findViewById(R.id.p4_priveza_web);

		privezaWebLink.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
						.parse(ApplicationUtils.getResStr(getActivity(), R.string._URL)));
				startActivity(browserIntent);
			}
		});

		sendFeedBack = (RelativeLayout) view.findViewById(R.id.send_feed_back);
		sendFeedBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), FeedbackInitActivity.class);
				getActivity().startActivity(intent);
			}
		});

		RelativeLayout selectAbout = (RelativeLayout) view.findViewById(R.id.settings_rl_about);
		selectAbout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), AboutActivity.class);
				startActivityForResult(intent, ABOUT);
			}
		});
		// Version label is built once from the installed package version.
		versionTextView = (TextView) view.findViewById(R.id.setting_tv_version);
		versionTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string._version) + " "
				+ ApplicationUtils.getVersionNumber(getActivity()));

		exportBrewData = (View) view.findViewById(R.id.export_brew_data);
		advanced = (View) view.findViewById(R.id.advancedView);

		exportBrewData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ExportDataActivity.class);
				getActivity().startActivity(intent);
			}
		});

		// Order matters: account rows are set from the login state, then scale controls are hidden
		// and the timer stopped until a scale is reported.
		updateAccountSection();
		disableFunctions();
	}

	/**
	 * Opens the scan list only once fine location is granted; otherwise it asks, and
	 * onRequestPermissionsResult calls this method again after a grant.
	 */
	private void goSelectScale() {
		if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_FINE_LOCATION);
		} else {
			Intent intent = new Intent(getActivity().getApplicationContext(), SettingScanScaleListActivity.class);
			startActivity(intent);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The request code is not checked and only the first result is read. An empty result
		// array, as when the request is interrupted, does nothing.
		if (grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				goSelectScale();
			} else {
				// A permanent denial gets a dialog pointing the user to grant it elsewhere; a
				// plain denial only gets a short toast.
				if (PermissionUtil.isPermissionForeverDenied(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)) {
					DialogHelper.showRequestPermissionDialog(getActivity(), getString(R.string.msg_request_location));
				} else {
					Toast.makeText(getActivity(), "You denied the permission", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results from any of the four requests are dropped before the superclass sees
		// them.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			//Bluetooth not enabled.
			return;
		}
		if (requestCode == ABOUT && resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		if (requestCode == CHANGE_PW && resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		if (requestCode == PROFILE && resultCode == Activity.RESULT_CANCELED) {
			return;
		}

		// After Bluetooth is enabled, the scan list opens directly, without going through
		// goSelectScale's location check.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_OK) {
			Intent intent = new Intent(getActivity().getApplicationContext(), SettingScanScaleListActivity.class);
			startActivity(intent);
			return;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean isLogInWithEmail() {
		return account.get("type").equals("email");
	}

	/**
	 * The account section is shown for any non-empty login type; the change-password row and its
	 * divider only appear for type "email".
	 */
	private void updateAccountSection() {
		if (!account.get("type").equals("")) {

			accountSpacer.setVisibility(View.VISIBLE);
			titleAccount.setVisibility(View.VISIBLE);
			selectEditProfile.setVisibility(View.VISIBLE);
			accountDivider.setVisibility(View.VISIBLE);

			if (!isLogInWithEmail()) {
				hideChangePwLayout();
			} else {
				showChangePwLayout();
			}
			advanced.setVisibility(View.VISIBLE);
		} else {
			accountSpacer.setVisibility(View.GONE);
			titleAccount.setVisibility(View.GONE);
			selectEditProfile.setVisibility(View.GONE);
			accountDivider.setVisibility(View.GONE);
			selectChangePassword.setVisibility(View.GONE);
			changePasswordDivider.setVisibility(View.GONE);
			advanced.setVisibility(View.GONE);
		}
	}

	private void hideChangePwLayout() {
		selectChangePassword.setVisibility(View.GONE);
		changePasswordDivider.setVisibility(View.GONE);
	}

	private void showChangePwLayout() {
		selectChangePassword.setVisibility(View.VISIBLE);
		changePasswordDivider.setVisibility(View.VISIBLE);
	}

	/**
	 * Posts the show to the UI thread because callers include bus handlers, then starts polling;
	 * calling it repeatedly does not add timers.
	 */
	private void enableFunctions() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scaleSettings.setVisibility(View.VISIBLE);
				}
			});

			start_get_setting_timer();
		} catch (Exception e) {
			e.printStackTrace();

		}

	}

	/**
	 * Called from init_views, from the disconnect handlers and from inside UI runnables, so the
	 * hide is always posted; the timer stop runs directly.
	 */
	private void disableFunctions() {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scaleSettings.setVisibility(View.GONE);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		stop_get_setting_timer();
	}

	private void setAutoOff(final String val) {
		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					autoOffText.setText(val);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void onEvent(UpdateSleepTimeEvent event) {
		// Uses event.val directly as an index into the auto-off labels, without the range check
		// setAutoOffFromOption applies.
		setAutoOff(getResources().getStringArray(R.array._autotimer_array)[event.val]);
	}

	/**
	 * Created while the fragment is constructed, so it posts the 1200 ms unlock runnables to the
	 * thread that built the fragment.
	 */
	Handler lock_handler = new Handler();
	private boolean lock_disableKey_switch = false;
	private boolean lock_sound_switch = false;
	private boolean last_set_unit_by_auto = false;

	/**
	 * Written on the calling thread and read by the later UI runnable, which shows whatever value
	 * the field holds when it runs.
	 */
	String target = "Default:2 mins";

	/**
	 * Turns the scale's remaining key-lock seconds into a label and makes the switch follow the
	 * scale. For example, 90 gives minutes 1 and seconds 30, shown as "1 <mins> 30 <secs>" using
	 * the localized unit strings, and 0 shows the closed string.
	 */
	public void updateKeyDisableByTime(int time) {

		ApplicationUtils.logcat(TAG, "UpdateDisableKeyVal time=" + time);

		try {
			if (time == 0) {
				target = ApplicationUtils.getResStr(getActivity(), R.string._DisableClose);

				//Follow the scale's state unless the user is touching the switch
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The lock flag keeps a report from unchecking the switch while the user
						// is touching it.
						if (toggleDisableKey.isChecked() && !lock_disableKey_switch) {
							toggleDisableKey.setChecked(false);
						}
					}
				});
			} else {
				final int minutes = time / 60;
				final int seconds = time % 60;
				target = minutes + " " + ApplicationUtils.getResStr(getActivity(), R.string._DisableMins) + " "
						+ seconds + " " + ApplicationUtils.getResStr(getActivity(), R.string._DisableSecs);

				//Follow the scale's state unless the user is touching the switch
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						try {
							if (!toggleDisableKey.isChecked() && !lock_disableKey_switch){
								toggleDisableKey.setChecked(true);
							}
						} catch (Exception e) {
							
						}
					}
				});
			}

			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// Skips setText when the label is unchanged, which avoids redundant view
						// updates on every periodic report.
						if (!deactivaTextView.getText().toString().equals(target)) {
							deactivaTextView.setText(target);
						}
					} catch (Exception e) {
						ApplicationUtils.logError(TAG, e.getMessage());

					}
				}
			});

		} catch (Exception e) {
			ApplicationUtils.logError(TAG, e.getMessage());
		}
	}

	public void setBatteryPower(final String s) {

		// Drops ".0" from the value, so "85.0" becomes "85" and the label reads "<Battery level>
		// 85%". Any ".0" inside the string is removed too.
		final String newBatt = ApplicationUtils.getResStr(getActivity(), R.string._BatteryLevel) + " "
				+ s.replace(".0", "") + "%";

		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scaleBatteryTextView.setText(newBatt);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onEvent(DisconnectedEvent event) {

		try {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					scaleNameTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string._None));
					// Runs inside the UI runnable; disableFunctions posts its own hide and stops
					// the timer.
					disableFunctions();
				}
			});
		} catch (Exception e) {
			MainActivity.logDebug("MainSettings DisconnectedEvent, error=" + e);
		}
	}

	public void onEvent(ScaleConnectionEvent event) {

		try {

			if (event.isConnected()) {

				String deviceAddr = event.getAddr();

				ApplicationUtils.logcat(TAG, "Update scale conneciton event " + deviceAddr);

				if (event.getBluetoothDevice() != null) {

					final String name = event.getBluetoothDevice().getName();

					// Device names starting with either prefix hide the capacity row; like the
					// report handler, the change is posted with runOnUiThread.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (name != null && (name.startsWith("CINCO") || name.startsWith("PYXIS"))) {
								selectCapacity.setVisibility(View.GONE);


							} else {
								selectCapacity.setVisibility(View.VISIBLE);
							}
						}
					});
				}


				// A known address enables the scale section and shows the stored name.
				if (deviceAddr != null) {

					ScaleInfoDAO dao = new ScaleInfoDAO(getActivity());
					ScaleInfo info = dao.getScaleInfoWithMacID(deviceAddr);

					enableFunctions();

					if (info != null) {

						setDefaultScaleName(info.scale_name);
						dao.close();
					} else {
						// An unknown scale gets a record with the default name, and the record is
						// read back so the displayed name always comes from storage.
						ApplicationUtils.logcat(TAG, "info == null ");
						dao.createScaleInfo(deviceAddr,
								ApplicationUtils.getResStr(getActivity(), R.string._privezaCoffeeScale));
						info = dao.getScaleInfoWithMacID(deviceAddr);

						setDefaultScaleName(info.scale_name);
						dao.close();
					}
				} else {
					ApplicationUtils.logcat(TAG, "deviceAddr == null ");
				}

			} else {
				// A disconnection resets the name and battery labels to the "none" string and
				// stops polling.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						disableFunctions();
						scaleNameTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string._None));
						scaleBatteryTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string._BatteryLevel)
								+ ApplicationUtils.getResStr(getActivity(), R.string._None));
					}
				});
			}

		} catch (Exception e) {
			ApplicationUtils.logError(TAG, e.getMessage());
		}
	}

	/**
	 * Falls back to the default scale name when the stored name is null.
	 */
	private void setDefaultScaleName(final String scaleName) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (scaleName != null) {
					scaleNameTextView.setText(scaleName);
				} else {
					scaleNameTextView.setText(ApplicationUtils.getResStr(getActivity(), R.string._privezaCoffeeScale));
				}
			}
		});
	}

	private void setSound(final boolean if_on) {

		try {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// setChecked is called only when the state differs, so no checked callback
					// fires when the switch already matches.
					if (if_on) {
						if (!toggleSoundSwitch.isChecked())
							toggleSoundSwitch.setChecked(true);
					} else {
						if (toggleSoundSwitch.isChecked())
							toggleSoundSwitch.setChecked(false);
					}
				}

			});

		} catch (Exception e) {
			ApplicationUtils.logError(TAG, e.getMessage());
		}
	}

	/**
	 * Starts in INIT until the first sound report or user tap sets a definite value.
	 */
	private int current_sound_setting_state = SOUND_INIT;

	private boolean last_set_by_auto = false;

	/**
	 * With byAuto true, the checked callback this change fires is treated as scale-driven and sends
	 * no command; when the switch already shows the value, no callback fires and nothing is marked.
	 */
	private void toggleSoundKey(boolean on, boolean byAuto) {
		if (byAuto && toggleSoundSwitch.isChecked() != on) {
			last_set_by_auto = true;
		}
		setSound(on);
	}

	public void onEvent(UpdateSoundEvent event) {

		boolean if_on = event.if_on;

		// Handles the scale's answer to a sound command. If the answer matches the pending choice,
		// the state becomes STABLE. If not, the switch is set back to the user's choice with
		// byAuto false, so its listener sends the command again. In INIT the reported value is
		// adopted, and the resulting switch change is also posted as a command. STABLE states
		// ignore the event.
		switch (current_sound_setting_state) {

			case SOUND_ON_ISSETTING://result from the user toggling the sound switch

				if (if_on) { // The user have changed the setting and if the response is ON
					current_sound_setting_state = SOUND_ON_STABLE;
				} else {
					toggleSoundKey(true, false);
				}

				break;
			case SOUND_OFF_ISSETTING://result from the user toggling the sound switch

				if (!if_on) {// The user have changed the setting and if the response is OFF
					current_sound_setting_state = SOUND_OFF_STABLE;
				} else {
					toggleSoundKey(false, false);
				}

				break;
			case SOUND_INIT:

				if (if_on) {
					current_sound_setting_state = SOUND_ON_STABLE;
				} else {
					current_sound_setting_state = SOUND_OFF_STABLE;
				}

				toggleSoundKey(if_on, false);

				break;
		}
	}

	private void showTempratureDialog() {

		String[] stringArray = new String[] { "°C", "°F" };

		String defaultString = tempTextView.getText().toString();
		int defaultOption;

		// The current label, for example "°C", picks the dialog's preselected row; anything else
		// preselects "°F".
		if (defaultString.equals(stringArray[0])) {
			defaultOption = 0;
		} else {
			defaultOption = 1;
		}

		// tempTextView is handed to the dialog; the TextWatcher on it is what stores the chosen
		// unit.
		CustomAlertListDialog _dialog_grams = new CustomAlertListDialog(getActivity(), stringArray,
				ApplicationUtils.getResStr(getActivity(), R.string._TemperatureUnit), tempTextView,
				0);
		_dialog_grams.init();
		_dialog_grams.setDefaultOption(defaultOption);
		_dialog_grams.show();
	}

	private void showUnitDailog() {

		String[] stringArray = new String[] {
				ApplicationUtils.getResStr(getActivity(), R.string.unit_item_gram),
				ApplicationUtils.getResStr(getActivity(), R.string.unit_item_ounce)
		};

		String defaultString = unitTextView.getText().toString();
		int defaultOption;

		// The gram label preselects row 0, and any other text preselects row 1 (ounce).
		if (defaultString.equals(stringArray[0])) {
			defaultOption = 0;
		} else {
			defaultOption = 1;
		}

		// unitTextView is handed to the dialog; its TextWatcher sends the unit command when the
		// text changes.
		CustomAlertListDialog _dialog_grams = new CustomAlertListDialog(getActivity(), stringArray,
				ApplicationUtils.getResStr(getActivity(), R.string._WeightUnit), unitTextView,
				3);
		_dialog_grams.init();
		_dialog_grams.setDefaultOption(defaultOption);
		_dialog_grams.show();

	}

	private void setAutoOffFromOption(int val) {

		final String[] offTimeArry = getResources().getStringArray(R.array._autotimer_array);

		// Index 0 and anything at or past the array length are ignored. For example, with a
		// six-entry array, 3 shows entry 3 and 6 is dropped.
		if (val <= 0 || val >= offTimeArry.length) {
			return;
		}

		getActivity().runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						autoOffText.setText(offTimeArry[val]);
					}
				});
	}

	private void showAutoOffTimeDialog(TextView view) {

		String[] stringArray = getResources().getStringArray(R.array._autotimer_array);

		String defaultString = autoOffText.getText().toString();
		int defaultOption = 0;

		// Matches the current label against the first six entries; a label matching none of them
		// leaves row 0 preselected.
		if (defaultString.equals(stringArray[0])) {
			defaultOption = 0;
		} else {
			if (autoOffText.getText().toString().equals(stringArray[1])) {
				defaultOption = 1;
			} else if (autoOffText.getText().toString().equals(stringArray[2])) {
				defaultOption = 2;
			} else if (autoOffText.getText().toString().equals(stringArray[3])) {
				defaultOption = 3;
			} else if (autoOffText.getText().toString().equals(stringArray[4])) {
				defaultOption = 4;
			} else if (autoOffText.getText().toString().equals(stringArray[5])) {
				defaultOption = 5;
			}
		}

		CustomAlertListDialog _dialog_grams = new CustomAlertListDialog(getActivity(),
				stringArray, ApplicationUtils.getResStr(getActivity(), R.string._AutoOffTime), view,
				1);
		_dialog_grams.init();
		_dialog_grams.setDefaultOption(defaultOption);
		_dialog_grams.show();
	}

	private void setUnit(final int unit) {

		try {

			// Set before the text change so unitTextView's watcher treats the next change as
			// scale-driven and sends nothing back; the watcher clears it afterwards.
			last_set_unit_by_auto = true;

			final String[] tempArry = new String[] {
					ApplicationUtils.getResStr(getActivity(), R.string.unit_item_gram),
					ApplicationUtils.getResStr(getActivity(), R.string.unit_item_ounce)
			};

			getActivity().runOnUiThread(
					new Runnable() {
						@Override
						public void run() {
							// Compares the 0/1 index passed by the report handler with the
							// event_unit ordinals to pick the gram or ounce label.
							if (unit == ScaleSettingUpdateEventType.event_unit.GRAM.ordinal()) {
								unitTextView.setText(tempArry[0]);
							} else if (unit == ScaleSettingUpdateEventType.event_unit.OZ.ordinal()) {
								unitTextView.setText(tempArry[1]);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showMaxWeightDialog() {

		// The second option follows isPEARLS so it matches the label the capacity report handler
		// writes.
		String[] stringArray = new String[] { "1000g", isPEARLS ? "3000g" : "2000g" };

		String defaultString = capacityTextView.getText().toString();
		int defaultOption;

		// Only an exact "1000g" preselects the first row; any other text, including an empty
		// label, preselects the larger capacity.
		if (defaultString.equals(stringArray[0])) {
			defaultOption = 0;
		} else {
			defaultOption = 1;
		}

		CustomAlertListDialog _dialog_grams = new CustomAlertListDialog(getActivity(), stringArray,
				ApplicationUtils.getResStr(getActivity(), R.string._MaximumWeight), capacityTextView,
				2);
		_dialog_grams.init();
		_dialog_grams.setDefaultOption(defaultOption);
		_dialog_grams.show();
	}
}
