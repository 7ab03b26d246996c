/*
 * Robolectric tests for the bean stash list that NewBeanStashFragment shows. Each test saves its
 * stash rows with stash(), then hosts the fragment in a bare FragmentActivity through startList().
 * Because the list fills from a background load, each test then polls with waitForRows() until the
 * adapter holds the expected count. The first test checks newest-first order, the text in each
 * row, the lock icon, and that a tap starts NewViewBeanStashActivity with the stash id. The second
 * test confirms a long-press delete through the dialog, then checks both the adapter and the
 * database.
 */
package com.priveza.acaiacoffee.newbeanstash;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.coffeescale.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BeanStashListTest {

    /**
     * Saves one stash built on the empty ready-to-save entity. A green status stores the name as
     * the variety and any other status stores it as the bean name, so the list's bean column reads
     * whichever field the status selects. shareTime is set only for a shared stash.
     */
    private static BeanStashEntity stash(String status, String name, long time, boolean shared) {
        BeanStashEntity b = BeanStashEntity.getEmptyReady4SaveBeanStash(RuntimeEnvironment.getApplication());
        b.status = status;
        // status must be non-null here, since equals is called on it.
        if (status.equals(NewBeanStashFragment.BEAN_STATUS_GREEN)) b.variety = name; else b.beanname = name;
        b.farmName = "Farm " + name;
        b.rate = 3;
        b.time = new Date(time);
        if (shared) b.shareTime = new Date(time);
        b.save();
        return b;
    }

    /** Runs the main looper until the list's background load has shown the expected rows. */
    private static void waitForRows(ListView list, int rows) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, which is about 5 s. The sleep gives the background
        // load time to run, and idling the main looper delivers the result it posts. On timeout,
        // the assertEquals after the loop reports the count that was actually reached.
        for (int i = 0; i < 100 && list.getAdapter().getCount() != rows; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(rows, list.getAdapter().getCount());
    }

    private static ListView startList() {
        // setupActivity creates and resumes the host. commitNow attaches the fragment
        // synchronously, so its list view exists before findViewById runs.
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new NewBeanStashFragment()).commitNow();
        return host.findViewById(R.id.beanstash_list);
    }

    /**
     * Fails with a ClassCastException if the id is not a TextView, and with a NullPointerException
     * if the row lacks that id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsNewestFirstAndTapOpensTheStash() throws Exception {
        long now = System.currentTimeMillis();
        // This stash is one day (86,400,000 ms) older, so newest-first order puts it in the second
        // row.
        stash(NewBeanStashFragment.BEAN_STATUS_GREEN, "_SL28", now - 86400000L, false);
        BeanStashEntity newer = stash(NewBeanStashFragment.BEAN_STATUS_ROASTED, "Kenya AA", now, true);

        ListView list = startList();
        waitForRows(list, 2);

        // A null convertView makes the adapter inflate a fresh row, so the check does not depend
        // on the ListView's own layout.
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Kenya AA", text(first, R.id.bean_stash_list_item_bean));
        assertEquals("Farm Kenya AA", text(first, R.id.bean_stash_list_item_farm_product));
        // The shared stash (shareTime set) hides its lock; the unshared one below shows it.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.bean_stash_list_lock).getVisibility());
        // a green stash shows its variety, the "_" key as its display text
        assertEquals("SL28", text(second, R.id.bean_stash_list_item_bean));
        assertEquals(View.VISIBLE, second.findViewById(R.id.bean_stash_list_lock).getVisibility());

        // Position 0 is the newest stash. The -1 default makes a missing id extra fail the
        // comparison.
        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewViewBeanStashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals((long) newer.getId(), started.getLongExtra(NewViewBeanStashActivity.beanstash_id, -1));
    }

    @Test
    public void longPressDeletesTheStash() throws Exception {
        long now = System.currentTimeMillis();
        // Kept is 1000 ms older, so Gone sits at position 0, the row the long-press targets.
        BeanStashEntity kept = stash(NewBeanStashFragment.BEAN_STATUS_ROASTED, "Kept", now - 1000, false);
        stash(NewBeanStashFragment.BEAN_STATUS_ROASTED, "Gone", now, false);
        ListView list = startList();
        waitForRows(list, 2);

        // The listener is called directly with a null view and id 0, so this works only while the
        // delete relies on the position alone.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The latest dialog is the delete confirmation; its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After one idle the adapter already shows one row. The database count is then polled
        // separately for up to 600 × 50 ms, about 30 s.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Kept", text(list.getAdapter().getView(0, null, list), R.id.bean_stash_list_item_bean));
        for (int i = 0; i < 600 && BeanStashEntity.count(BeanStashEntity.class, null, null) != 1; i++) {
            Thread.sleep(50);
        }
        // The single remaining database row must be the older, kept stash.
        assertEquals(kept.getId(), BeanStashEntity.listAll(BeanStashEntity.class).get(0).getId());
    }
}
