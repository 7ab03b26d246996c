/*
 * Runs two flows for a paid data export. Tapping export shows a wait dialog and saves an
 * "EventLog" object to Parse. After that save succeeds, a JSON request is published to a RabbitMQ
 * queue on a background thread, and the result is shown in an alert. The purchase side is driven
 * by IabHelper listeners: an inventory query shows the price, starts the purchase flow or picks up
 * an unconsumed earlier purchase, and a finished purchase has its receipt uploaded to Parse before
 * it is consumed and recorded in AccountPreference. Failures on these paths are reported through
 * complain, which also hides the wait dialog.
 */
package com.priveza.coffeescale.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.priveza.coffeescale.R;
import com.priveza.coffeescale.object.AccountPreference;
import com.priveza.util.IabBroadcastReceiver;
import com.priveza.util.IabHelper;
import com.priveza.util.IabResult;
import com.priveza.util.Inventory;
import com.priveza.util.Purchase;
import com.priveza.util.SkuDetails;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.SaveCallback;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends data export requests and handles the in-app purchase of the export product.
 */
public class ExportDataActivity extends FragmentActivity {

    // Whether the export product has been bought
    private boolean hasBoughtProduct = true;

    // Debug tag, for logging
    static final String TAG = "ExportData";

    /**
     * Its text is set to the price after the first inventory query and to the export label after a
     * purchase.
     */
    private Button btnAction;

    // The helper object
    private IabHelper mHelper;
    private AccountPreference account;
    /**
     * Set in onCreate; while true, the inventory listener only shows the price instead of starting
     * a purchase.
     */
    private boolean bInitializing;

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    // Product ID of the export purchase
    private static final String SKU_EXPORT = "co.priveza.coffeescale.android.export";

    private IabBroadcastReceiver mBroadcastReceiver;
    /**
     * Created lazily on first use by setWaitScreen and reused afterwards.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Written by requestServer2Export on the AsyncTask worker thread and read by onPostExecute on
     * the UI thread.
     */
    private volatile boolean exportRequestFailed;

	private static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAk7mRZhbNEFh7uEqZqY8gfBx2aRJwrgnyOO31LtaH+IvPoupWGqq9JnIB2IlPFtvJaCAO+8XwSQcwt1TqQmlRrmZqm0CGBh+ocDjTHLOon+AeYNsH2wA2BFGD6GCcl23UKad+pjjJAXAjDNvfDr/eC+Fwrq5/xI080jTVgrn6Wkg7gaO2kcUd1IF2OnAh2wv+tMR+SOljzCOBtA0+kj9lUC3jT9kEt4iGxm7CkZ8RUVfqlNK5noybTEnyfpLeRoYdlSXWECHHLQuSULXDNtnw26gu7VrXfa7RbNSaZdY89wPtUTN+By9GR9AP1thNw+nXFlcqOtX3aHkxpHr5uCGSwwIDAQAB";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export_data);
        setupActionBar();

        btnAction = (Button) findViewById(R.id.button_action);

        account = new AccountPreference(this);

        // Makes the first inventory result fill in the price rather than start a purchase.
        bInitializing = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item, not only home, leads back.
        super.onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupActionBar() {
        ActionBar actionbar = this.getActionBar();
        if(actionbar != null) {
            actionbar.setTitle(getResources().getString(R.string._Export));
            actionbar.setIcon(R.drawable.iconempty);
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
    }

    // Enables or disables the "please wait" screen.
    public void setWaitScreen(boolean set) {
        // The dialog cannot be cancelled by back or by a touch outside, so the wait lasts until
        // code calls setWaitScreen(false). Hiding it when nothing is showing does nothing.
        if(set) {
            if(mProgressDialog == null) {
                mProgressDialog = new ProgressDialog(ExportDataActivity.this);
                mProgressDialog.setMessage("Loading, please wait.");
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setCanceledOnTouchOutside(false);
            }
            mProgressDialog.show();
        } else {
            if((mProgressDialog != null) && mProgressDialog.isShowing())
                mProgressDialog.dismiss();
        }
    }

    /**
     * Besides showing the alert, it hides the wait dialog. This way each error path, and also the
     * success message of an export request, leaves the screen usable again.
     */
    void complain(String message) {
        Log.e(TAG, "Error: " + message);
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        Log.d(TAG, "Showing alert dialog: " + message);
        bld.create().show();
        setWaitScreen(false);
    }

    public void onExportButtonClicked(View arg0) {
        // The wait dialog stays up until request2Export reports the outcome through complain.
        setWaitScreen(true);
		request2Export(SKU_EXPORT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if(!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "Activity result handled by IabHelper");
        }
    }

    /** The developer payload is not compared; every purchase is accepted. */
    boolean verifyDeveloperPayload(Purchase p) {
        p.getDeveloperPayload();
        return true;
    }

    /**
     * After a successful query, three cases are tried in order. An unconsumed earlier purchase
     * goes to upload and consumption. Otherwise, during initialization, the button shows the price
     * and the wait ends. Otherwise a purchase flow starts with an empty developer payload.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");

            // Stops without any message once no helper is set.
            if(mHelper == null)
                return;

            if(result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory result:" +  inventory.getSkuDetails(SKU_EXPORT).getTitle());
            // An unconsumed earlier purchase is uploaded and consumed first
            Purchase export = inventory.getPurchase(SKU_EXPORT);
            if(export != null && verifyDeveloperPayload(export)) {
                Log.d(TAG, "Found previous purchase. Consuming it.");
                uploadReceiptToServer(export, mConsumeFinishedListener);
                return;
            }

            if(bInitializing){
                SkuDetails exportInfo = inventory.getSkuDetails(SKU_EXPORT);
                // "%s%s" joins the label and the price with nothing between them, so a label "Buy
                // " and a price "1.99" give "Buy 1.99"; any space has to be part of the label
                // text.
                btnAction.setText(String.format("%s%s", getString(R.string.label_export_buy), exportInfo.getPrice()));
                setWaitScreen(false);

                Log.d(TAG, "Initial inventory query finished; enabling main UI.");

            }else{
                // Kept up while the purchase screen runs; the consume listener hides it on
                // success, and complain hides it on error.
                setWaitScreen(true);
                try {
                    mHelper.launchPurchaseFlow(ExportDataActivity.this,
                            SKU_EXPORT,
                            RC_REQUEST,
                            mPurchaseFinishedListener,"");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    complain("Error launching purchase flow. Another async operation in progress." );
                }
            }
        }
    };

    /**
     * A successful purchase is handed to uploadReceiptToServer, which saves it on the server and
     * then consumes it with mConsumeFinishedListener.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if(mHelper == null)
                return;

            if(result.isFailure()) {
                complain(result.getMessage());
                return;
            }

            if(!verifyDeveloperPayload(purchase)) {
                complain("Error purchasing. Authenticity verification failed.");
            }

            uploadReceiptToServer(purchase, mConsumeFinishedListener);
            // The label changes as soon as the upload starts, before the server saves and the
            // consumption have finished.
            btnAction.setText(getText(R.string.label_export_button));
        }
    };

    /**
     * Consumption is the last step of the purchase chain. Only a successful one records the
     * product in the account preferences and sets hasBoughtProduct.
     */
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if(mHelper == null)
                return;

            if(result.isSuccess()) {
                // successfully consumed, so record the bought product
                Log.d(TAG, "Consumption successful. Provisioning.");
                account.addBoughtProduct(purchase.getSku());
                hasBoughtProduct = true;
                setWaitScreen(false);

            } else {
                complain("Error while consuming: " + result);
            }

            Log.d(TAG, "End consumption flow.");
        }
    };

    /**
     * Runs three asynchronous steps, each started only when the one before succeeds. It saves the
     * purchase JSON as a "receipt.txt" file, then saves a "Features" object naming the user, the
     * product, the purchase time and that file, and then consumes the purchase with the given
     * listener. A failure at either save shows a message and stops before consumption, so the
     * purchase stays unconsumed and a later inventory query sends it through this method again.
     */
    void uploadReceiptToServer(final Purchase purchase, final IabHelper.OnConsumeFinishedListener consumeFinishedListener) {
        // The bytes come from the platform default charset.
        final ParseFile receipt = new ParseFile("receipt.txt", purchase.getOriginalJson().getBytes());
        receipt.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e != null) {
                    Log.e(TAG, "Failed to update the transaction to server, reason:" + e.getLocalizedMessage());
                    complain("Failed to update the transaction to server, please try again.");
                } else {
                    ParseObject feature = new ParseObject("Features");
                    ParseACL acl = new ParseACL();
                    acl.setPublicReadAccess(true);
                    acl.setPublicWriteAccess(true);
                    feature.setACL(acl);
                    feature.put("userId", account.getUserId());
                    feature.put("feature", purchase.getSku());
                    // The purchase time is a millisecond count, turned into a Date here.
                    feature.put("paidAt", new Date(purchase.getPurchaseTime()));
                    feature.put("app", "coffee");
                    feature.put("platform", "android");
                    // Links the file saved above, which is why this object is built only after
                    // that save has succeeded.
                    feature.put("receipt", receipt);
                    feature.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if(e != null) {
                                Log.e(TAG, "Failed to update the transaction to server, reason:" + e.getLocalizedMessage());
                                complain("Failed to update the transaction to server, please try again.");
                            } else {
                                try {
                                    // Consuming comes last, so the purchase is only used up once
                                    // the server holds its record.
                                    mHelper.consumeAsync(purchase, consumeFinishedListener);
                                } catch (IabHelper.IabAsyncInProgressException e1) {
                                    complain("Error consuming gas. Another async operation in progress.");
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The event must be saved first because its object id, assigned by the save, is sent in the
     * queue message as eventId. The queue publish runs in an AsyncTask because it does network
     * I/O, which Android does not allow on the main thread. onPostExecute then reports the outcome
     * on the UI thread.
     */
    void request2Export(String SKU) {
        final ParseObject event = new ParseObject("EventLog");
        ParseACL acl = new ParseACL();
        acl.setPublicReadAccess(true);
        acl.setPublicWriteAccess(true);
        event.setACL(acl);
        event.put("userId", account.getUserId());
        event.put("email", account.getId());
        event.put("event", SKU);
        event.put("app", "coffee");
        event.put("platform", "android");
        event.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if(e != null) {
                    Log.e(TAG, "Failed to send export request to server, reason:" + e.getLocalizedMessage());
                    complain("Failed to send export request to server, please try again.");
                } else {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            // The object id is set at this point, since this code runs only after
                            // the save succeeded.
                            requestServer2Export(event.getObjectId(), SKU);
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // The flag is reset at the start of requestServer2Export, so it
                            // reflects only this attempt.
                            if(exportRequestFailed) {
                                complain("Failed to send export request to server, please try again.");
                            } else {
                                complain("Sent export request successfully.");
                            }
                        }
                    }.execute();
                }
            }
        });
    }

    /**
     * Runs on the worker thread. It builds a connection from string resources and publishes one
     * JSON message to a durable queue. Any I/O, timeout or JSON error is recorded in
     * exportRequestFailed for onPostExecute.
     */
    void requestServer2Export(String eventId, String SKU) {
        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(getString(R.string.rabbitmq_host));
        factory.setPassword(getString(R.string.rabbitmq_password));
        // The port resource must hold a decimal integer.
        factory.setPort(Integer.valueOf(getString(R.string.rabbitmq_port)));
        factory.setUsername(getString(R.string.rabbitmq_username));
        factory.setVirtualHost(getString(R.string.rabbitmq_vhost));

        // Cleared before each attempt so a failure from an earlier request does not carry over.
        exportRequestFailed = false;
        Connection connection = null;
        try {
            connection = factory.newConnection();
            Channel channel = connection.createChannel();
            String queueName = getString(R.string.rabbitmq_queue);

            JSONObject body = new JSONObject();
            body.put("userId", account.getUserId());
            body.put("email", account.getId());
            body.put("name", account.getName());
            body.put("productIdentifier", SKU);
            body.put("eventId", eventId);
            // Epoch time in milliseconds, sent as a string rather than a number.
            body.put("requestedAt", Long.toString(new Date().getTime()));
            body.put("db-staging", false);
            body.put("env", "prod");
            body.put("token", account.getToken());
            body.put("platform", "android");
            // The queue is declared durable, not exclusive, not auto-deleted and without
            // arguments. Declaring an existing queue with the same settings leaves it as it is,
            // while one with other settings makes the declare fail with an IOException, which
            // marks the request failed. Publishing to the default exchange "" with the queue name
            // as routing key delivers straight to that queue.
            channel.queueDeclare(queueName, true, false, false, null);
            // The body bytes use the platform default charset.
            channel.basicPublish("",  queueName, null, body.toString().getBytes());
            // The logged copy leaves out the user's token
            JSONObject logged = new JSONObject(body.toString());
            // Only the copy loses the token; the published body already went out with it.
            logged.remove("token");
            Log.d(TAG, logged.toString());
            Log.d(TAG, String.format("Send request to %s, content:%s", connection.toString(), logged.toString()));
            // On the normal path both are closed here, and the finally block then sees the
            // connection closed and skips it.
            channel.close();
            connection.close();
        } catch (IOException | TimeoutException | JSONException e) {
            exportRequestFailed = true;
            e.printStackTrace();
        } finally {
            // After an exception the connection may still be open, for example when channel
            // creation or publishing failed, and it is closed here; an error while closing is only
            // printed.
            if(connection != null && connection.isOpen()) {
                try {
                    connection.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
