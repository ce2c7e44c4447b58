package com.solradex.watchfaceglobals.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Base of the started services that poll data for the watch: it records when data was last sent
 * and logs the poll's events.
 */
public abstract class PollWeatherServiceBase extends Service {

    /**
     * The key under which the time of the last update is stored in the "appDataSP" preferences.
     */
    protected abstract String lastUpdateKey();

    protected void beforeSendData() {
        getSharedPreferences("appDataSP", MODE_PRIVATE).edit()
                .putString(lastUpdateKey(), String.valueOf(System.currentTimeMillis()))
                .apply();
    }

    protected void logEvent(String tag, String event, String source, String action, String detail,
                            boolean success) {
        Log.d(tag, event + " " + action + " from " + source + " " + detail
                + (success ? "" : " (failed)"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
