/*
 * Send feedback: the user writes it, and Send hands it to an e-mail app (ACTION_SENDTO to the
 * feedback address, with a subject) and closes the screen.
 */
package com.priveza.coffeescale.settings;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.priveza.coffeescale.R;

public class FeedbackInitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        final EditText text = (EditText) findViewById(R.id.feedback_text);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_email)));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject));
                intent.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No e-mail app is available; keep the screen open so the text is not lost.
                    return;
                }
                finish();
            }
        });
    }
}
