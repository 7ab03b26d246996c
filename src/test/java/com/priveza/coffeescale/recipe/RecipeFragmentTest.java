/*
 * Checks MainProfileBrewPrintFragment's list of stored brewprints inside a bare FragmentActivity:
 * the order of the rows, opening one by a click, and deleting one by a long press and its
 * confirmation. The entities are saved by brew before the fragment is added, so the fragment's
 * load finds both of them. The list is filled on another thread, so the test idles the main looper
 * in a loop until the rows appear.
 */
package com.priveza.coffeescale.recipe;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.garravio.profile.MainProfileBrewPrintFragment;
import com.priveza.acaiacoffee.entities.BrewprintEntity;
import com.priveza.acaiacoffee.newbrewprint.RecipeContentActivityNew;
import com.priveza.coffeescale.R;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecipeFragmentTest {

    /** Two stored brews are listed newest first; one opens, the other is deleted by a long press. */
    @Test
    public void listsOpensAndDeletesBrewprints() throws Exception {
        BrewprintEntity older = brew("Kenya", 1000L);
        BrewprintEntity newer = brew("Ethiopia", 2000L);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MainProfileBrewPrintFragment()).commitNow();
        ListView list = null;
        // Waits up to 50 rounds of 100 ms, about five seconds, until the view exists and holds
        // both rows; the main looper is idled each round so posted results reach the list.
        for (int i = 0; i < 50 && (list == null || list.getChildCount() < 2); i++) {
            Thread.sleep(100); // the list is read on a thread of its own
            shadowOf(Looper.getMainLooper()).idle();
            list = host.findViewById(R.id.recipe_list);
        }
        // Ethiopia has start time 2000 and Kenya 1000, so Ethiopia in the first row shows the
        // newest-first order.
        assertEquals("Ethiopia", ((TextView) list.getChildAt(0).findViewById(R.id.recipe_item_bean_name)).getText().toString());

        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(RecipeContentActivityNew.class.getName(), open.getComponent().getClassName());
        // The started intent must carry the id of the clicked newer entity; getLongExtra returns
        // the default 0 when the extra is absent.
        assertEquals((long) newer.getId(), open.getLongExtra(RecipeContentActivityNew.brewpint_entity_id, 0));

        // The listener is called directly with position 1, which holds Kenya, the older brew,
        // after sorting.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idled so that the deletion's effect on the adapter is applied before the rows are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        // findById returning null shows that the row was removed from the database, not only from
        // the list.
        assertEquals(null, BrewprintEntity.findById(BrewprintEntity.class, older.getId()));
    }

    private static BrewprintEntity brew(String bean, long start) {
        BrewprintEntity b = new BrewprintEntity();
        b.uuid = bean; b.method = "V60"; b.beanmame = bean; b.fileweightcsv = ""; b.skip = "[]";
        b.beanweight = 15; b.ratio = 16; b.waterweight = 240; b.temp = 92; b.grind = 5; b.totaltime = 100;
        b.photo = ""; b.smallphoto = ""; b.graphphoto = ""; b.note = ""; b.rating = 4;
        // All three dates take the same value, and starttime is what sets the order the test
        // checks.
        b.starttime = new Date(start); b.sharetime = new Date(start); b.lastlocalupdated = new Date(start);
        // save() assigns the id that the click assertion later compares with.
        b.save();
        return b;
    }
}
