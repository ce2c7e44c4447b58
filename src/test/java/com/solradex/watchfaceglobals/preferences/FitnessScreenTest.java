/*
 * Exercises the fitness settings screen end to end in Robolectric. Turning fitness on connects a
 * Fitness client, and a failure with a resolution starts ActivityAPIRequestOauth. A missing
 * body-sensor permission brings up a dialog whose buttons either turn fitness off or request the
 * permission. Several tests call onConnected and onConnectionFailed directly to reach these
 * branches without a real client. Permission answers are fed back as the result of the request the
 * activity started.
 */
package com.solradex.watchfaceglobals.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.solradex.watchfaceglobals.ActivityAPIRequestOauth;
import com.solradex.wearlibrary.activities.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FitnessScreenTest {
    private static final String BODY_SENSORS = "android.permission.BODY_SENSORS";
    private SettingsActivity activity;
    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private MyPreferenceFragmentFitness open() {
        Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                MyPreferenceFragmentFitness.class.getName());
        activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (MyPreferenceFragmentFitness) activity.getFragmentManager().getFragments().get(0);
    }

    private static void awaitConnection() {
        // Polls up to 50 times, 50 ms apart (about 2.5 s at most), until the screen logs under its
        // tag. Each round idles the main looper so a connection callback posted there can run.
        for (int i = 0; i < 50 && ShadowLog.getLogsForTag("MyPreferenceFragment").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void enablingFitnessConnectsAndAFailureWithAResolutionAsksForTheScopes() {
        MyPreferenceFragmentFitness fragment = open();
        prefs.edit().putBoolean("fitnessEnabled", true).commit();
        awaitConnection();
        // The first logged message is expected to be a connection failure, and no activity is
        // expected to start.
        assertTrue(logs("MyPreferenceFragment").get(0).startsWith("Fitness API client connection failed"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        PendingIntent resolution = PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        // A SIGN_IN_REQUIRED result with a PendingIntent has a resolution, which the screen is
        // expected to hand to ActivityAPIRequestOauth.
        fragment.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, resolution));
        assertEquals(ActivityAPIRequestOauth.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The request activity connects its own client and is expected to finish whatever the
        // outcome.
        ActivityAPIRequestOauth request = Robolectric.setupActivity(ActivityAPIRequestOauth.class);
        for (int i = 0; i < 50 && !request.isFinishing(); i++) awaitConnection();
        assertTrue(request.isFinishing());
    }

    /** Turns fitness on without the body-sensor permission, lets the client connect and presses a dialog button. */
    private void pressInBodySensorDialog(int button) {
        // Committed before open, so the screen already sees location and sensor estimate turned
        // off when it is created.
        prefs.edit().putBoolean("fitnessUseLocation", false).putBoolean("fitnessUseSensorEstimate", false).commit();
        MyPreferenceFragmentFitness fragment = open();
        prefs.edit().putBoolean("fitnessEnabled", true).commit();
        // Called directly instead of waiting for a real connection; fitnessEnabled was committed
        // just before.
        fragment.onConnected(null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMissingBodySensorPermissionCanTurnFitnessOff() {
        pressInBodySensorDialog(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(prefs.getBoolean("fitnessEnabled", true));
        // The negative button is expected to store false and send it as the only entry.
        assertTrue(logs("MobileMessenger").contains("Sending to com.example.omegawatchface.mobile: {fitnessEnabled=false}"));
    }

    /** Answers the next body-sensor request the way Android does: as the result of that request. */
    private void answer(int result) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 0, with body sensors as the first name, identifies the request being
        // answered.
        assertEquals(0, request.requestCode);
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(BODY_SENSORS, names[0]);
        // The result carries the permission names and results extras of a platform permission
        // answer, so it arrives like a real one.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    /** Presses OK and denies the request, with Android still asking about the permission or not. */
    private void denyAfterOk(boolean androidStillAsks) {
        pressInBodySensorDialog(DialogInterface.BUTTON_POSITIVE);
        // Set before answering, because whether the screen asks again after a denial depends on
        // this rationale flag.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(BODY_SENSORS, androidStillAsks);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAnswerToOkPollsWhenGrantedAndAsksAgainWhenDenied() {
        denyAfterOk(true);
        // Clears the log so the first MobileMessenger line is the one caused by the grant.
        ShadowLog.clear();
        answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(logs("MobileMessenger").get(0).startsWith("Sending to com.example.omegawatchface.mobile: {pollFitness="));
    }

    @Test
    public void aDenialThatAndroidNoLongerAsksAboutIsNotRequestedAgain() {
        denyAfterOk(false);
        // With the rationale flag false, no new permission request follows the denial.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aClientThatAnswersAfterTheScreenIsGoneStartsNothing() {
        prefs.edit().putBoolean("fitnessEnabled", true).commit();
        MyPreferenceFragmentFitness fragment = open();
        // Removed before the callbacks arrive, imitating a client that answers after the screen is
        // gone.
        activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
        fragment.onConnected(null);
        fragment.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
                PendingIntent.getActivity(activity, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE)));
        // Once the fragment is removed, neither the connected path nor the failure with a
        // resolution may show a dialog or start an activity.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aStoredStringForEnabledBecomesABooleanOnAttach() {
        // getBoolean on a key stored as a String throws ClassCastException, so this passes only if
        // attaching rewrote the value as a boolean.
        prefs.edit().putString("fitnessEnabled", "true").commit();
        open();
        assertTrue(prefs.getBoolean("fitnessEnabled", false));
    }
}
