/*
 * Builds the form in code: a vertical layout holding the question and the two buttons that answer
 * makes.
 */
package com.tellerix.internal.consent;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The consent form: agree stores 1, decline stores 2, and either closes it.
 */
public class ConsentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText("We and our ad partners use your device's data to show you personalized ads. Do you agree?");
        layout.addView(text);
        // The platform ids button1 and button2 let other code find the answers; a test clicks
        // button2 to decline.
        layout.addView(answer("Agree", 1, android.R.id.button1));
        layout.addView(answer("Decline", 2, android.R.id.button2));
        setContentView(layout);
    }

    private Button answer(String label, final int status, int id) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(label);
        button.setOnClickListener(v -> {
            // The status is stored before finish, so closing the form cannot skip storing it.
            ConsentManager.getInstance(this).setStatus(status);
            finish();
        });
        return button;
    }
}
