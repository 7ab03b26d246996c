/*
 * Lists the brewing methods by their shown names (R.array.brewing_tool_method). Picking one
 * stores its key (the item of R.array._brewing_tool_method at the same place) as the brewing tool
 * setting and returns it to the caller in the "keymethod" extra with RESULT_OK. Leaving without a
 * pick returns RESULT_CANCELED.
 */
package com.priveza.coffeescale.brewingtool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.SettingPreference;

public class BrewingToolChooseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brewing_tool_choose);

        final String[] keys = getResources().getStringArray(R.array._brewing_tool_method);
        ListView list = (ListView) findViewById(R.id.brewing_tool_choose_listview);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.brewing_tool_method)));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                new SettingPreference(BrewingToolChooseActivity.this).setBrewingTool(keys[position]);
                setResult(RESULT_OK, new Intent().putExtra("keymethod", keys[position]));
                finish();
            }
        });
    }
}
