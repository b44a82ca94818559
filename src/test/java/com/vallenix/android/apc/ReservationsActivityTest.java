/*
 * Checks the reservations screen for operators of Harness.DATA: the day's check-ins shown on
 * opening, the check-outs after switching tabs, the messages for an empty day or a failed fetch,
 * and the drawer's two ways out. Each screen is opened through open, which logs in, builds the
 * activity and runs its first fetch.
 */
package com.vallenix.android.apc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import webservice.FacilityWebservice;

@RunWith(RobolectricTestRunner.class)
public class ReservationsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FacilityWebservice webservice;

    @Before
    public void setUp() throws Exception {
        webservice = Harness.startWebservice();
    }

    @After
    public void tearDown() {
        webservice.stop();
    }

    @Test
    public void listsTodaysCheckinsThenCheckouts() {
        // 1001 is SFO: booking 5001 checks in today at 9 and out tomorrow at 9, while 5002 checked
        // in yesterday and leaves today at 17, so each tab lists one booking.
        ReservationsActivity activity = open("1001");
        assertEquals("1 checking in today", activity.tvNumCheckingInOut.getText().toString());
        // AmountDueAtLot "7.5" is shown as $7.50.
        assertEquals("Doe, Jane\nBooking ID: 5001\nAmount Due: $7.50\nCheck in: " + Harness.day(0)
                + " 9:00 AM\nCheck out: " + Harness.day(1) + " 9:00 AM",
                activity.tvBookings.getText().toString().trim());

        activity.tvCheckingOut.performClick();
        // Switching tabs starts another fetch, which must be run before the list changes.
        Harness.runTasks();
        assertEquals("1 checking out today", activity.tvNumCheckingInOut.getText().toString());
        assertTrue(activity.tvBookings.getText().toString().startsWith("Roe, John\nBooking ID: 5002\n"));
        assertEquals(app.getColor(R.color.checking_inout_selected), colour(activity.tvCheckingOut));
        assertEquals(app.getColor(R.color.checking_inout_unselected), colour(activity.tvCheckingIn));
    }

    @Test
    public void emptyDaySaysSo() {
        // 2002 is LAX, whose one booking, 6001, ran from three days ago to yesterday, so neither
        // list has an entry today.
        ReservationsActivity activity = open("2002");
        assertEquals("No checkins today", activity.tvNumCheckingInOut.getText().toString());
        assertEquals(View.GONE, activity.tvBookings.getVisibility());
        activity.tvCheckingOut.performClick();
        Harness.runTasks();
        assertEquals("No checkouts today", activity.tvNumCheckingInOut.getText().toString());
    }

    @Test
    public void failedFetchShowsWhy() {
        String unknownError = app.getString(R.string.network_result_message_unknown_error);
        // OAK's booking 7001 has no names or amounts, and that reply is expected to end in the
        // same generic error as a stopped webservice.
        assertEquals(unknownError, open("3003").tvNumCheckingInOut.getText().toString());  // booking lacks fields
        webservice.stop();
        assertEquals(unknownError, open("1001").tvNumCheckingInOut.getText().toString());
    }

    @Test
    public void drawerReturnsOrLogsOut() {
        ReservationsActivity activity = open("1001");
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_scan_booking, 0);
        // Choosing the scan screen only finishes this activity.
        assertTrue(activity.isFinishing());

        activity = open("1001");
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_log_out, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_logged_in", true));
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen must start in a new task that clears this one.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        assertTrue(activity.isFinishing());
    }

    private static ReservationsActivity open(String operatorId) {
        // The operator ID must be stored before the activity is built and its fetch run.
        Harness.logIn(operatorId);
        ReservationsActivity activity = Robolectric.buildActivity(ReservationsActivity.class).setup().get();
        Harness.runTasks();
        return activity;
    }

    private static int colour(TextView tab) {
        return ((ColorDrawable) tab.getBackground()).getColor();
    }
}
