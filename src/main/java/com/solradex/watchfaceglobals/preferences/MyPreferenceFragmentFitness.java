/*
 * Lets the user configure fitness tracking, and before any poll change is reported it checks that
 * the fitness services can be reached and that the body sensor permission is held. A preference
 * change stores its key in pendingPreferenceKey. Until a connection has succeeded, a new
 * GoogleApiClient is connected and onConnected carries on from there. Otherwise the fragment
 * either shows a dialog that leads to a runtime permission request or calls pollIfSettingsChanged,
 * which may notify the listener and then clears the pending key.
 */
package com.solradex.watchfaceglobals.preferences;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Toast;

import com.solradex.watchfaceglobals.ActivityAPIRequestOauth;
import com.solradex.watchfaceglobals.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.Fitness;

public class MyPreferenceFragmentFitness extends BasePreferenceFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onAttach and cleared in onDetach; the dialog handlers and the permission check test
     * it for null to tell whether the fragment is still attached.
     */
    private Context context;
    /**
     * Only one client is kept, and each connect attempt first disconnects the previous one.
     */
    private GoogleApiClient apiClient;
    /**
     * Key of the latest preference change, kept across the asynchronous connect and permission
     * steps so the poll check can run on it later; the empty string matches none of the fitness
     * keys.
     */
    private String pendingPreferenceKey = "";
    /**
     * Becomes true the first time a connection succeeds and is never set back to false in this
     * class, so later changes go straight to the permission check.
     */
    private boolean apiConnected = false;

    /**
     * Each call disconnects the previous client, then builds and connects a new client with three
     * APIs and the read scopes for activity, body and location. The outcome arrives in onConnected
     * or onConnectionFailed.
     */
    private void connectFitnessClient() {
        if (apiClient != null) apiClient.disconnect();
        apiClient =
                new GoogleApiClient.Builder(context)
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref_fitness);
        setHasOptionsMenu(true);
    }

    /**
     * Runs before onCreate in the fragment lifecycle, so the context and the boolean form of the
     * enabled flag are ready before the screen is built.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // save fitness enabled boolean as new type
        boolean fitnessEnabled = false;
        // getBoolean throws ClassCastException when the key holds a string; the catch then parses
        // that string, so "true" in any letter case gives true and anything else gives false.
        try {
            fitnessEnabled = sharedPreferences.getBoolean(preferenceKeys.fitnessEnabledKey, false);
        } catch (ClassCastException cce) {
            try {
                fitnessEnabled = Boolean.parseBoolean(
                        sharedPreferences.getString(
                                preferenceKeys.fitnessEnabledKey,
                                String.valueOf(false)
                        )
                );
            } catch (Exception e) {
                fitnessEnabled = false;
            }
            // Removing the key and writing it back as a boolean lets the next getBoolean on it
            // succeed without this fallback.
            sharedPreferences
                    .edit()
                    .remove(preferenceKeys.fitnessEnabledKey)
                    .putBoolean(preferenceKeys.fitnessEnabledKey, fitnessEnabled)
                    .apply();
        }

        if (fitnessEnabled) {
            if (!apiConnected) connectFitnessClient();
            else {
                if (needsBodySensorPermission()) showBodySensorPermissionDialog();
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        super.onSharedPreferenceChanged(sharedPreferences, key);
        // Saved before the key check, so any change, even one outside the four fitness keys,
        // replaces the pending key.
        pendingPreferenceKey = key;
        if (key.equals(preferenceKeys.fitnessEnabledKey) ||
                key.equals(preferenceKeys.fitnessLocationKey) ||
                key.equals(preferenceKeys.fitnessSensorKey) ||
                key.equals(preferenceKeys.fitnessPollIntervalKey)) {

            // Until a connection has succeeded, every matching change reconnects and leaves the
            // rest to onConnected or onConnectionFailed.
            if (!apiConnected) {
                connectFitnessClient();
            } else {
                if (needsBodySensorPermission()) showBodySensorPermissionDialog();
                else pollIfSettingsChanged(pendingPreferenceKey);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        // Clearing context makes later null checks on it, in the dialog and permission code, take
        // their detached branches.
        if (apiClient != null) apiClient.disconnect();
        context = null;
        super.onDetach();
    }

    /**
     * The client is disconnected as soon as it connects. Only the fact that the connection
     * succeeded is kept, in apiConnected, and then the pending key is handled.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d("MyPreferenceFragment", "Fitness API client is connected");
        apiClient.disconnect();
        apiConnected = true;
        if (needsBodySensorPermission()) {
            showBodySensorPermissionDialog();
        } else {
            pollIfSettingsChanged(pendingPreferenceKey);
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("MyPreferenceFragment", "Fitness API client connection suspended");
    }

    /**
     * A failure opens ActivityAPIRequestOauth only when it carries a resolution and the fragment
     * is attached. Any other failure is just logged, and apiConnected stays false, so the next
     * change tries again.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.d("MyPreferenceFragment", "Fitness API client connection failed, Cause: " +
                result.getErrorCode());

        if (result.hasResolution() && context != null) {
            startActivity(new Intent(context, ActivityAPIRequestOauth.class));
        }
    }

    /**
     * Returns false when the fragment is detached, when the permission is already granted, or below
     * KITKAT_WATCH where the permission is not checked. Otherwise it returns true only when fitness
     * is enabled and both the sensor and location keys are false. The sensor and location keys
     * default to true when unset.
     */
    private boolean needsBodySensorPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (context != null && ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.BODY_SENSORS) ==
                    PackageManager.PERMISSION_GRANTED) {
                // we have permission
                return false;
            } else {
                // we need to request permission
                // check if this is the only thing left that we need permission for
                if (context != null) {
                    try {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                        boolean fitnessEnabled = sp.getBoolean(
                                preferenceKeys.fitnessEnabledKey,
                                false);
                        boolean useEstimate = sp.getBoolean(
                                preferenceKeys.fitnessSensorKey,
                                true);
                        boolean useLocation = sp.getBoolean(
                                preferenceKeys.fitnessLocationKey,
                                true);
                        return fitnessEnabled && !useEstimate && !useLocation;
                    } catch (NullPointerException npe) {
                        Log.d("MyPreferenceFragment", "NullPointerException: "+npe.getMessage());
                        return true;
                    }
                } else {
                    // no context, so no screen to ask on
                    return false;
                }
            }
        } else {
            // permission is granted by default at lower SDK
            return false;
        }
    }

    /**
     * Reports a poll change only for the four fitness keys. It reads the stored interval and calls
     * onFitnessPollChanged when fitness is enabled, the location key is false and the interval is
     * positive. For example, enabled true, location false and interval "15" notifies, while
     * interval "0" does not. The sensor key is among the trigger keys but does not enter the
     * condition.
     */
    private void pollIfSettingsChanged(String prefKey) {
        if (prefKey.equals(preferenceKeys.fitnessEnabledKey) ||
                prefKey.equals(preferenceKeys.fitnessSensorKey) ||
                prefKey.equals(preferenceKeys.fitnessLocationKey) ||
                prefKey.equals(preferenceKeys.fitnessPollIntervalKey)) {

            if (context != null) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // An unset interval falls back to the resource default; parseInt throws on text
                // that is not a decimal integer.
                int interval = Integer.parseInt(
                        sharedPreferences.getString(
                                preferenceKeys.fitnessPollIntervalKey,
                                getResources().getString(R.string.fitness_poll_interval_default)
                        )
                );

                if (sharedPreferences.getBoolean(preferenceKeys.fitnessEnabledKey, false) &&
                        !sharedPreferences.getBoolean(preferenceKeys.fitnessLocationKey, true) &&
                        interval > 0 &&
                        settingsChangeListener != null)
                    settingsChangeListener.onFitnessPollChanged();
            }
        }
        // Cleared on every path, including keys that matched nothing, so a later callback without
        // a new change finds nothing to poll.
        pendingPreferenceKey = "";
    }

    /**
     * Explains the need for the body sensor permission, with the app name in the message. OK
     * starts the runtime request, and the other button turns the fitness feature off instead. The
     * dialog is built on context, so the fragment must be attached.
     */
    private void showBodySensorPermissionDialog() {
        String appName = getResources().getString(R.string.my_digital_name);
        String message = getResources().getString(R.string.body_sensor_permission_message, appName);
        new AlertDialog.Builder(context)
                .setTitle(R.string.body_sensor_permission_title)
                .setMessage(message)
                .setPositiveButton(
                        R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The answer comes back later in onRequestPermissionsResult, which
                                // then polls with the pending key.
                                requestBodySensorPermission();
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(
                        R.string.disable_feature,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // disable fitness feature locally first
                                if (context != null) {
                                    SharedPreferences.Editor editor =
                                            PreferenceManager.getDefaultSharedPreferences(context).edit();
                                    editor.putBoolean(preferenceKeys.fitnessEnabledKey, false);
                                    editor.apply();
                                } else {
                                    showToast("Unable to save setting, please try again");
                                }

                                // Called whether or not the local write worked, so the base class
                                // gets the disabled value either way.
                                updateSetting(preferenceKeys.fitnessEnabledKey, "false");

                                dialog.dismiss();
                            }
                        }
                ).create().show();
    }

    /**
     * Uses request code 0. The fragment asks itself, so Android hands the answer to its
     * onRequestPermissionsResult. Nothing happens when the fragment is detached or the SDK is below
     * M, where runtime permissions begin.
     */
    private void requestBodySensorPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // request permission
            if (getActivity() != null) {
                requestPermissions(
                        new String[]{Manifest.permission.BODY_SENSORS},
                        0
                );
            }
        }
    }

    /**
     * Only the first result is checked. A denial shows a toast and asks again straight away, unless
     * the user chose not to be asked again, when Android would answer at once without asking. An
     * empty result array goes to the poll branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(context, R.string.permission_denied_message, Toast.LENGTH_SHORT).show();
            if (shouldShowRequestPermissionRationale(Manifest.permission.BODY_SENSORS))
                requestBodySensorPermission();
        } else {
            // A grant, or a result with no entries, continues with the pending key, as onConnected
            // does after a connection.
            pollIfSettingsChanged(pendingPreferenceKey);
        }
    }
}
