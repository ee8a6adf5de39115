package com.torbelio.sman10semarang;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Shown in place of the app when the server asks for an update: it shows the server's
 * "str_msg_app" message that Splash hands on.
 */
public class ActivityUpdateApp extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txt_msg_app = new TextView(this);
        txt_msg_app.setGravity(Gravity.CENTER);
        txt_msg_app.setPadding(32, 32, 32, 32);
        txt_msg_app.setText(getIntent().getStringExtra("str_msg_app"));
        setContentView(txt_msg_app);
    }
}
