/*
 * Drives LoginActivity under Robolectric against a fresh FacilityWebservice per test, started in
 * setUp and stopped in tearDown. A login is typed or scanned, its AsyncTask and what that posts
 * back are run by Harness.runTasks, and success is read from the shared preferences and the next
 * started activity, failure from the latest dialog and the submit button's clickable state.
 */
package com.vallenix.android.apc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.FacilityWebservice;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
    private FacilityWebservice webservice;
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        webservice = Harness.startWebservice();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        webservice.stop();
    }

    @Test
    public void launcherOpensLoginWhichAsksForTheCamera() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        // Built from the launch intent itself, as the launcher would start it, and only the
        // request for CAMERA is checked.
        LoginActivity launched = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(launched).getLastRequestedPermission().requestedPermissions);

        // A denial is answered with a dialog, read back by Harness.latestDialog as "title:
        // message".
        launched.onRequestPermissionsResult(0, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("Permission not granted: " + app.getString(R.string.permission_explanation_camera),
                Harness.latestDialog());
    }

    @Test
    public void typedOperatorIdLogsIn() {
        activity.etOperatorId.setText("1001");
        activity.btSubmitOperatorId.performClick();
        // Without this the login request would stay queued on the paused executor and nothing
        // would be stored.
        Harness.runTasks();
        assertLoggedInAs("1001");
    }

    @Test
    public void scannedOperatorIdLogsIn() {
        // The decoded text is expected to fill the field as well as log in.
        Harness.scan(activity.bvOperatorId, "1001");
        Harness.runTasks();
        assertEquals("1001", activity.etOperatorId.getText().toString());
        assertLoggedInAs("1001");
    }

    @Test
    public void failedLoginShowsWhyAndFreesTheButton() {
        String invalid = "Login error: " + app.getString(R.string.network_result_message_invalid_operator_id);
        // Harness.DATA knows only 1001, 2002 and 3003, so 9999 is unknown; the malformed ID gives
        // the same message.
        assertLoginFails("9999", invalid);  // unknown: {}
        assertLoginFails("10a1", invalid);  // malformed: 404
        // With the webservice stopped the connection fails outright, which gives the generic error
        // rather than the invalid-ID one.
        webservice.stop();
        assertLoginFails("1001", "Login error: " + app.getString(R.string.network_result_message_unknown_error));
    }

    @Test
    public void facilityInfoNeedsAnAirportCodeAndJson() throws JSONException {
        assertFalse(LoginActivity.getIsFacilityInfoValid("{\"AirportCode\": null}"));
        assertThrows(JSONException.class, () -> LoginActivity.getIsFacilityInfoValid("<html>"));
    }

    private void assertLoginFails(String operatorId, String dialog) {
        activity.etOperatorId.setText(operatorId);
        activity.btSubmitOperatorId.performClick();
        // The button is expected to stay unclickable until the task's result is handled, and to be
        // freed after the dialog appears.
        assertFalse(activity.btSubmitOperatorId.isClickable());
        Harness.runTasks();
        assertEquals(dialog, Harness.latestDialog());
        assertTrue(activity.btSubmitOperatorId.isClickable());
        // Nothing may be stored under is_logged_in on failure, not even false.
        assertFalse(preferences.contains("is_logged_in"));
    }

    private void assertLoggedInAs(String operatorId) {
        assertTrue(preferences.getBoolean(app.getString(R.string.prefs_is_logged_in), false));
        assertEquals(operatorId, preferences.getString(app.getString(R.string.prefs_operator_id), null));
        // The next started activity must be the scan screen.
        assertEquals(ScanBookingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
