/*
 * Starts LoginActivity with loginState "event_simChanged" on each broadcast it receives, which
 * clears the stored profile.
 */
package com.obtario.apbwlogin.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obtario.apbwlogin.client.WGLoginClient;

public class SimChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (LoginActivity.class != null && WGLoginClient.class != null) {
            Intent afterSIMChanged = new Intent(context, LoginActivity.class);
            afterSIMChanged.putExtra("loginState","event_simChanged");
            // The flag is needed because the receiver's context is not an Activity.
            afterSIMChanged.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(afterSIMChanged);
        }

    }

}
