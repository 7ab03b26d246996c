/*
 * Robolectric tests for NewViewBeanStashActivity's read-only and edit cycle. Each test saves a
 * stash, opens the activity with that id as a long extra, and switches between edit and done
 * through the options menu. Afterwards it reads the row back from the database. The first test
 * checks that the fields load and that the rating bar stays disabled until Edit. It then checks
 * that Done writes the new rating as an UPDATE without touching other fields or adding a row. The
 * second test checks that one tap on the roasted-bean section while editing drops that part of the
 * saved status.
 */
package com.priveza.acaiacoffee.newbeanstash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import com.priveza.acaiacoffee.entities.BeanStashEntity;
import com.priveza.coffeescale.R;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ViewBeanStashTest {

    @Test
    public void opensReadOnlyAndEditSavesTheNewRatingAsAnUpdate() {
        // No status is set here, yet the saved row is later expected to read "RoastBean".
        BeanStashEntity stash = BeanStashEntity.getEmptyReady4SaveBeanStash(RuntimeEnvironment.getApplication());
        stash.beanname = "Kenya AA";
        stash.farmName = "Gatomboya";
        stash.rate = 2;
        stash.roasting = "Medium";
        // A fixed epoch-millisecond value lets the stored roastDate be compared for exact equality
        // after the round trip.
        stash.roastDate = new Date(1700000000000L);
        stash.save();

        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewViewBeanStashActivity.class)
                .putExtra(NewViewBeanStashActivity.beanstash_id, (long) stash.getId());
        // setup() takes the activity through create, start and resume, so its views and options
        // menu exist.
        NewViewBeanStashActivity view = Robolectric.buildActivity(NewViewBeanStashActivity.class, open).setup().get();
        RatingBar rating = view.findViewById(R.id.beanstash_ratingbar);
        EditText farm = view.findViewById(R.id.beanstash_edit_farm_product);
        assertEquals("Gatomboya", farm.getText().toString());
        assertEquals(2f, rating.getRating(), 0f);
        // A disabled rating bar is how read-only mode shows here.
        assertFalse(rating.isEnabled());

        // clickMenuItem hands the item to the activity's options-menu handling, as a tap in the
        // action bar would.
        shadowOf(view).clickMenuItem(R.id.bean_stash_detail_action_edit);
        assertTrue(rating.isEnabled());
        rating.setRating(4);
        shadowOf(view).clickMenuItem(R.id.bean_stash_detail_action_done);

        assertFalse(rating.isEnabled());
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast());
        BeanStashEntity saved = BeanStashEntity.findById(BeanStashEntity.class, stash.getId());
        assertEquals(4, saved.rate);
        // The operation field marks the write as an update of an existing row. The size check
        // below confirms that no second row was inserted.
        assertEquals("UPDATE", saved.operation);
        assertEquals("Kenya AA", saved.beanname);
        assertEquals("Medium", saved.roasting);
        assertEquals(new Date(1700000000000L), saved.roastDate);
        assertEquals("RoastBean", saved.status);
        assertEquals(1, BeanStashEntity.listAll(BeanStashEntity.class).size());
    }

    @Test
    public void oneTapOnAShownSectionHeaderHidesItFromTheSavedStatus() {
        BeanStashEntity stash = BeanStashEntity.getEmptyReady4SaveBeanStash(RuntimeEnvironment.getApplication());
        stash.status = "GreenRoastBean";
        stash.save();
        Intent open = new Intent(RuntimeEnvironment.getApplication(), NewViewBeanStashActivity.class)
                .putExtra(NewViewBeanStashActivity.beanstash_id, (long) stash.getId());
        NewViewBeanStashActivity view = Robolectric.buildActivity(NewViewBeanStashActivity.class, open).setup().get();

        shadowOf(view).clickMenuItem(R.id.bean_stash_detail_action_edit);
        // The status starts as "GreenRoastBean". Tapping the shown roasted section once while
        // editing is expected to leave "GreenBean" after Done.
        view.findViewById(R.id.layout_statusroastedbean).performClick();
        shadowOf(view).clickMenuItem(R.id.bean_stash_detail_action_done);

        assertEquals("GreenBean", BeanStashEntity.findById(BeanStashEntity.class, stash.getId()).status);
    }
}
