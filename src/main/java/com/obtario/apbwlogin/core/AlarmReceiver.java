package com.obtario.apbwlogin.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily alarm that LoginActivity sets and starts it again to log in silently.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Starting from a receiver context needs FLAG_ACTIVITY_NEW_TASK. The event makes
        // LoginActivity log in again and finish at once.
        Intent restart = new Intent(context, LoginActivity.class);
        restart.putExtra("loginState", "event_restart");
        restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(restart);
    }

}
