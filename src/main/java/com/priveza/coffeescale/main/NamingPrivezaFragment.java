/*
 * Lets the user name a newly connected scale while it shows the scale's live weight and offers a
 * tare button. Weight readings arrive as NEW_WEIGHT messages on scaleHandler, which
 * getScaleHandler exposes. Each reading updates the display, posts a WeightChangeEvent and marks
 * the scale connected, which enables tare. Enter, Save and Cancel all call setNameToScale. It
 * stores the name for the macid argument through ScaleInfoDAO, then swaps in ScaleMainFragment,
 * passing it the same scaleHandler and registering it in MainActivity's static current-fragment
 * fields.
 */
package com.priveza.coffeescale.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import co.priveza.communications.scalecommand.ScaleCommandEvent;
import co.priveza.communications.scalecommand.ScaleCommandType;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.db.ScaleInfoDAO;
import com.priveza.coffeescale.remotescale.ScaleMainFragment;
import com.priveza.coffeescale.remotescale.WeightChangeEvent;
import com.priveza.coffeescale.utils.ApplicationUtils;

import de.greenrobot.event.EventBus;

/**
 * Naming Priveza.
 */
public class NamingPrivezaFragment extends Fragment{
	private static final String TAG = "NamingPrivezaFragment";

	private String macId;

	/**
	 * Set by the first weight message and never cleared here; until it is set, the tare button
	 * only shows a no-connection toast.
	 */
	private boolean if_connected = false;

	private EditText editScaleName;
	public static final int NEW_WEIGHT = 0;
	private TextView textWeight;
	private TextView textUnit;
	private Handler mainActivityHandler;
	ScaleMainFragment scaleFragment;
	private ImageView btnTare;

    private Button btnCancel;
    private Button btnSave;

    private Handler scaleHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			if(msg.what == NEW_WEIGHT){
        		// Any exception in this block is dropped and the message is ignored; for example,
        		// getActivity() returns null once the fragment is detached.
        		try {
	                getActivity().runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
                            if_connected = true;
                            // A WEIGHT of "12,5" becomes "12.5" so Float.valueOf can parse it, and
                            // the event then carries 12.51f. A UNIT of 0 shows g and sends false
                            // for the ounce flag; any other value shows oz and sends true. A null
                            // WEIGHT still marks the scale connected but changes nothing else.
                            String weightText = msg.getData().getString("WEIGHT");
		        			boolean isCinco = msg.getData().getBoolean("isCinco");
		        			if (weightText!=null){
		        				weightText = weightText.replace(",", ".");
		        				// unit 0 is grams, otherwise ounces
		        				if (msg.getData().getInt("co.priveza.scale.service.UNIT") == 0){
		        					textUnit.setText("g");
									EventBus.getDefault().post(new WeightChangeEvent(Float.valueOf(weightText) + 0.01f, false, isCinco));
		        				}else{
		        					textUnit.setText("oz");
									EventBus.getDefault().post(new WeightChangeEvent(Float.valueOf(weightText) + 0.01f, true, isCinco));
		        				}
		        				textWeight.setText(weightText);
        					}
		                }
	                });
        		} catch (Exception e){

        		}
	    		super.handleMessage(msg);
	    	}
		}
	};

	Fragment thisFragment;

	/**
	 * Does not set arguments, so the caller must supply a macid argument before the view is
	 * created, because onCreateView reads it from getArguments().
	 */
	public static Fragment makeFragment(Handler handler) {
		NamingPrivezaFragment fragment = new NamingPrivezaFragment();
		fragment.setHandler( handler );
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		thisFragment = this;
		View view = inflater.inflate(R.layout.fragment_naming_priveza, container, false);
		macId = getArguments().getString("macid");
		setActionBar();
		init_view(view);
		return view;
	}
	
	private void setActionBar() {
		getActivity().getActionBar().setTitle(
				ApplicationUtils.getResStr(getActivity(), R.string._NamePriveza));
		getActivity().getActionBar().setIcon(null);
	}

	private void init_view(View view){
		this.editScaleName =(EditText) view.findViewById(R.id.naming_priveza_editName);
		this.textWeight = (TextView) view.findViewById( R.id.naming_priveza_weight );
		this.textUnit = (TextView) view.findViewById( R.id.naming_priveza_unit );
        this.btnTare = (ImageView) view.findViewById( R.id.naming_priveza_btnTare );

        this.btnCancel = (Button) view.findViewById(R.id.naming_cancel);
        this.btnSave = (Button) view.findViewById(R.id.naming_save);

        editScaleName.setFocusableInTouchMode(true);
        editScaleName.requestFocus();
        editScaleName.setOnKeyListener( new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter on key-down saves the typed name; returning true consumes the key so the
                // EditText does not also handle it.
                if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    setNameToScale(editScaleName.getText().toString());
                    return true;
                }
                return false;
            }
        });

        btnTare.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(if_connected) {
                    EventBus.getDefault().post(new ScaleCommandEvent(ScaleCommandType.command_id.SEND_TARE.ordinal()));
                }
                else{
                    ApplicationUtils.toaster(getActivity(), R.string.no_connection);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNameToScale(editScaleName.getText().toString());
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setNameToScale(editScaleName.getText().toString());
            }
        });
	}

	private void setNameToScale(final String name){
        // An empty field is replaced by the default scale-name string, so a record is still
        // written. Any exception from the DAO or from navigation is swallowed, which leaves the
        // user on this screen.
        if(name != null){
            try{
                ScaleInfoDAO scaleInfoDAO = new ScaleInfoDAO( getActivity() );
			if(name.length()>0){
				scaleInfoDAO.createScaleInfo(macId, name);
			}else{
				scaleInfoDAO.createScaleInfo(macId, ApplicationUtils.getResStr(getActivity(), R.string._privezaCoffeeScale));
			}
			scaleInfoDAO.close();
			backRemoteScale();
            }catch(Exception e){

	        }
        }
	}

    /**
     * Replaces this fragment with a new ScaleMainFragment. First, MainActivity's static
     * mCurrentFragmentHandler and mCurrentFragment are pointed at it. It then receives this
     * fragment's scaleHandler as its handler. commitAllowingStateLoss lets the swap go ahead even
     * after the activity has saved its state.
     */
    private void backRemoteScale(){
        scaleFragment = new ScaleMainFragment();
		MainActivity.mCurrentFragmentHandler = scaleFragment.getScaleMainHandler();
		MainActivity.mCurrentFragment = 0;
        getActivity().getActionBar().setTitle( ApplicationUtils.getResStr(getActivity(), R.string._RemoteScale) );
        if (scaleFragment != null) {
            scaleFragment.setHandler(scaleHandler);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace( R.id.content_frame, scaleFragment )
                    .commitAllowingStateLoss();
        }
    }

	public void setHandler(Handler handler) {
		mainActivityHandler = handler;
	}

	/**
	 * Lets the owner route scale messages to this fragment while it is shown.
	 */
	public Handler getScaleHandler(){
		return scaleHandler;
	}
}
