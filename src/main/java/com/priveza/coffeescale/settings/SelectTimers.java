/*
 * Lists the brewing methods by their shown names (R.array.brewing_tool_method). Picking one opens
 * TimerSettings for that method: its key (the item of R.array._brewing_tool_method at the same
 * place) as TARGET and its shown name as BREWING_TOOL.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.brewingtool.TimerSettings;

public class SelectTimers extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_timers);

        final String[] keys = getResources().getStringArray(R.array._brewing_tool_method);
        final String[] names = getResources().getStringArray(R.array.brewing_tool_method);
        ListView list = (ListView) findViewById(R.id.select_timers_listview);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SelectTimers.this, TimerSettings.class);
                intent.putExtra(TimerSettings.TARGET, keys[position]);
                intent.putExtra(TimerSettings.BREWING_TOOL, names[position]);
                startActivity(intent);
            }
        });
    }
}
