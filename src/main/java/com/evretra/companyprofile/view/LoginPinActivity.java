/*
 * Displays the activity_login_pin layout, with no views wired and no data read or stored.
 */
package com.evretra.companyprofile.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evretra.companyprofile.R;

public class LoginPinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_pin);
    }
}
