/*
 * Shows the privacy policy screen by inflating its layout; LoginActivity opens it from the privacy
 * policy button.
 */
package org.lormetro.staffqr.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import org.lormetro.staffqr.R;

public class PrivacyPolicyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
    }
}
