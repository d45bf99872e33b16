/*
 * Shows the stored Setting as one "name=value" pair per line in a plain TextView, and re-reads it
 * from ClientConfig each time a local "UPDATE_SETTINGS_ACTION" broadcast arrives while the
 * activity exists.
 */
package com.calldorado.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.android.CalldoradoApplication;

/**
 * Shows the SDK's current settings and redraws them on each "UPDATE_SETTINGS_ACTION" broadcast.
 */
public class SettingsActivity extends Activity {
    private TextView settingsView;

    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showSettings();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settingsView = new TextView(this);
        setContentView(settingsView);
        showSettings();
        // Registered after settingsView is set, so the receiver never calls showSettings with a
        // null view.
        LocalBroadcastManager.getInstance(this).registerReceiver(updateReceiver, new IntentFilter("UPDATE_SETTINGS_ACTION"));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver stops firing for a destroyed
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    private void showSettings() {
        // Replacing commas with newlines turns "wic=true,wicOption=false" into two lines.
        settingsView.setText(CalldoradoApplication.getInstance(this).getClientConfig().getSettings().toString().replace(",", "\n"));
    }
}
