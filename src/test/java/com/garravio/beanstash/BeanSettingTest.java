/*
 * Drives the bean-name picker screen under Robolectric. Typing in the menu's SearchView narrows
 * the list, and tapping the remaining row returns that name. The add button returns the typed name
 * only when it is not blank.
 */
package com.garravio.beanstash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import com.priveza.coffeescale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeanSettingTest {

    @Test
    public void returnsAFilteredNameOrANewOne() throws Exception {
        BeanSetting picker = Robolectric.setupActivity(BeanSetting.class);
        ListView list = picker.findViewById(R.id.bean_setting_listview);
        ((SearchView) shadowOf(picker).getOptionsMenu().findItem(R.id.search).getActionView()).setQuery("gei", false);
        // The filter has not finished when setQuery returns, so the loop sleeps and drains the
        // main looper up to 100 times at 20 ms, about 2 seconds, until only the match for "gei" is
        // left.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Geisha", shadowOf(picker).getResultIntent().getStringExtra("RESULT_BEANNAME"));

        picker = Robolectric.setupActivity(BeanSetting.class);
        EditText name = picker.findViewById(R.id.bean_settings_addbeanname);
        // A whitespace-only name is refused and the screen stays open.
        name.setText("   ");
        picker.findViewById(R.id.bean_setting_button_add_bean).performClick();
        assertFalse(picker.isFinishing());
        // A padded name is returned exactly as typed, spaces included, so the add path does not
        // trim.
        name.setText(" Kenya AA ");
        picker.findViewById(R.id.bean_setting_button_add_bean).performClick();
        assertEquals(" Kenya AA ", shadowOf(picker).getResultIntent().getStringExtra("RESULT_BEANNAME"));
    }
}
