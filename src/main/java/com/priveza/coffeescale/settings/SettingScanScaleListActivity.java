/*
 * Registers on the EventBus and posts ManualScanEvent to start a scan. Each FoundNewScaleEvent
 * adds the scale's name to the list and its macId to mMacIds at the same position. Tapping a row
 * posts ConnectNewScaleEvent with that macId, and a ScaleConnectionEvent reporting a connection
 * closes the screen. Registration lasts until onDestroy.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import co.priveza.communications.scaleevent.ScaleConnectionEvent;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.events.ConnectNewScaleEvent;
import com.priveza.coffeescale.events.FoundNewScaleEvent;
import com.priveza.coffeescale.events.ManualScanEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the scales that the scale service's scan finds and connects the one tapped; closes once
 * it is connected.
 */
public class SettingScanScaleListActivity extends Activity {

    private final EventBus bus = EventBus.getDefault();
    /**
     * Parallel to the adapter's rows: index i holds the macId of row i, so the two are only ever
     * added to together.
     */
    private final List<String> mMacIds = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_scan_scale_list);

        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.scan_scale_list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bus.post(new ConnectNewScaleEvent(mMacIds.get(position)));
            }
        });

        // Registered before the scan is requested, so scales reported in reply to it reach this
        // screen.
        bus.register(this);
        bus.post(new ManualScanEvent());
    }

    @Override
    protected void onDestroy() {
        bus.unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread, as changes to the adapter require; a scale reported twice gets two
     * rows.
     */
    public void onEventMainThread(FoundNewScaleEvent event) {
        mMacIds.add(event.macId);
        mAdapter.add(event.scaleName);
    }

    public void onEventMainThread(ScaleConnectionEvent event) {
        if (event.isConnected()) {
            finish();
        }
    }
}
