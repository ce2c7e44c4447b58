/*
 * Checks whether the user has granted the fitness read scopes, and asks for them if not, by
 * connecting a separate Fitness client for the default account. The result arrives through the
 * callbacks that onCreate registers on that client. A successful connect means the scopes are
 * already granted, so the client is disconnected and the activity closes. A failure that carries a
 * resolution starts that resolution, and the activity then closes as well. The client lives only
 * inside this activity.
 */
package com.solradex.watchfaceglobals;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

/**
 * Asks the user to grant the fitness scopes: connects its own client and, when the connection fails
 * with a resolution, starts that resolution. It finishes once the outcome is known.
 */
public class ActivityAPIRequestOauth extends Activity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private GoogleApiClient apiClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for the activity, body and location read scopes together, so one consent covers all
        // three Fitness APIs added here.
        apiClient = new GoogleApiClient.Builder(this)
                .useDefaultAccount()
                .addApi(Fitness.SENSORS_API)
                .addApi(Fitness.HISTORY_API)
                .addApi(Fitness.RECORDING_API)
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.activity.read"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.body.read"))
                .addScope(new Scope("https://www.googleapis.com/auth/fitness.location.read"))
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        apiClient.connect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // A connect succeeds only once consent is in place; the client was needed just to learn
        // that.
        apiClient.disconnect();
        finish();
    }

    @Override
    public void onConnectionSuspended(int i) {
        finish();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("ActivityAPIRequestOauth", "Fitness scopes not granted, cause: " + result.getErrorCode());
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 1);
            } catch (IntentSender.SendIntentException e) {
                Log.e("ActivityAPIRequestOauth", "Unable to start the resolution: " + e.getMessage());
            }
        }
        // Reached on every failure, with or without a resolution, so the activity never stays open
        // after the failure.
        finish();
    }
}
