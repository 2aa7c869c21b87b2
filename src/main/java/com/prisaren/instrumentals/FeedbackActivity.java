/*
 * Collects a free-text message and passes it to an email app. The send button's listener trims the
 * text and rejects an empty one with a toast. Otherwise it builds a mailto intent with the app
 * name as subject and the text as body.
 */
package com.prisaren.instrumentals;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.morataxoparaca.gsgrapinstrumentalmannaoemsfsf.R;
import com.prisaren.instrumentals.config.AppConfig;
import com.prisaren.instrumentals.util.Toaster;

/**
 * A message box whose text the send button hands to a mail app.
 */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText message = findViewById(R.id.feedback_message);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a message of only spaces or newlines counts as empty and is
                // refused.
                String text = message.getText().toString().trim();
                if (text.isEmpty()) {
                    Toaster.getInstance(FeedbackActivity.this).show(getString(R.string.empty_feedback));
                    return;
                }
                // ACTION_SENDTO with a mailto URI offers only apps that handle email, not every
                // share target.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.parse("mailto:" + AppConfig.feedbackEmail));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                intent.putExtra(Intent.EXTRA_TEXT, text);
                // With no email app installed startActivity throws; the catch turns that into a
                // toast instead of a crash.
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toaster.getInstance(FeedbackActivity.this).show(getString(R.string.no_app));
                }
            }
        });
    }
}
