/*
 * Checks ExportDataActivity end to end. After the action button is pressed, the activity must save
 * an EventLog object on the Parse server and put a JSON request into the RabbitMQ queue
 * "export_request". The test reads both back and matches them against each other and against the
 * account fields set in AccountPreference. The userId is random, so the event can be told apart
 * from those of earlier runs.
 */
package com.priveza.coffeescale.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.AccountPreference;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.GetResponse;

import java.util.UUID;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Export: an EventLog on the Parse server, then the request in RabbitMQ's queue. Needs
 * server/parse/run.sh and server/rabbitmq/run.sh started (.ci/run does it).
 */
@RunWith(RobolectricTestRunner.class)
public class ExportDataActivityTest {

    @Test
    public void exportSavesEventLogAndQueuesTheRequest() throws Exception {
        // A random id makes the later query match only this run's event.
        String userId = "export-" + UUID.randomUUID();
        AccountPreference account = new AccountPreference(RuntimeEnvironment.getApplication());
        account.setUserId(userId);
        account.setId("ann@example.com");
        account.setToken("token-1");
        ConnectionFactory factory = new ConnectionFactory(); // the rabbitmq_* settings' server
        Connection connection = factory.newConnection();
        Channel channel = connection.createChannel();
        // The queue is declared durable, non-exclusive and not auto-deleted, and it is purged so
        // that basicGet later reads this run's message and not a leftover one.
        channel.queueDeclare("export_request", true, false, false, null);
        channel.queuePurge("export_request");

        ExportDataActivity activity = Robolectric.buildActivity(ExportDataActivity.class).setup().get();
        activity.findViewById(R.id.button_action).performClick();

        // Thirty seconds is the most the test waits for the server round trip.
        long end = System.currentTimeMillis() + 30000;
        AlertDialog dialog; // the answer, after the wait screen's ProgressDialog
        // Loops while the latest dialog is still the wait screen's ProgressDialog; the loop ends
        // at the answer dialog or at the deadline.
        while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) instanceof ProgressDialog && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertEquals("Sent export request successfully.", shadowOf(dialog).getMessage().toString());

        // getFirst asks the Parse server directly and throws if no matching object exists.
        ParseObject event = ParseQuery.getQuery("EventLog").whereEqualTo("userId", userId).getFirst();
        assertEquals("ann@example.com", event.getString("email"));
        assertEquals("co.priveza.coffeescale.android.export", event.getString("event"));
        // autoAck true removes the message from the queue; basicGet returns null if the queue is
        // empty.
        GetResponse message = channel.basicGet("export_request", true);
        JSONObject body = new JSONObject(new String(message.getBody(), "UTF-8"));
        // The message names the event by its object id, which ties the queue entry to the saved
        // EventLog.
        assertEquals(event.getObjectId(), body.getString("eventId"));
        assertEquals(userId, body.getString("userId"));
        assertEquals("token-1", body.getString("token"));
        connection.close();
    }
}
