/*
 * Exercises the booking scan screen for operator 1001 against a fresh FacilityWebservice per test:
 * typed and scanned booking IDs, the success and error displays with their sounds, results
 * arriving while paused, input errors, the onboarding showcase sequence and the drawer. IDs go in
 * through submit, which runs the request's AsyncTask and its posting back before anything is
 * checked, and the scan window is judged by its drawable's resource and its message.
 */
package com.vallenix.android.apc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import webservice.FacilityWebservice;

@RunWith(RobolectricTestRunner.class)
public class ScanBookingActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FacilityWebservice webservice;
    private ActivityController<ScanBookingActivity> controller;
    private ScanBookingActivity activity;

    @Before
    public void setUp() throws Exception {
        webservice = Harness.startWebservice();
        // Logging in before setup gives the activity an operator ID; later tests change or remove
        // it after creation and expect that to count at submit time.
        Harness.logIn("1001");
        controller = Robolectric.buildActivity(ScanBookingActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        webservice.stop();
    }

    @Test
    public void typedBookingIdIsCheckedInAndShown() {
        submit("5001");
        assertEquals("Doe, Jane", activity.tvScanResultName.getText().toString());
        // BookingDate in Harness.DATA is ten days before check-in, hence day(-10); the amounts
        // "12" and "7.5" show as $12.00 and $7.50.
        assertEquals("Booking ID: 5001\nBooked on: " + Harness.day(-10)
                + "\nPaid online: $12.00\nAmount due: $7.50\nCheck in: " + Harness.day(0)
                + " 9:00 AM\nCheck out: " + Harness.day(1) + " 9:00 AM",
                activity.tvScanResultBookingDetails.getText().toString());
        assertScanWindow(R.drawable.scan_window_background_success, R.string.check_in_successful);
        assertEquals(View.VISIBLE, activity.llScanResultBookingDetails.getVisibility());
        // Both raw sounds were registered with ShadowMediaPlayer by Harness.startWebservice.
        assertTrue(activity.mediaPlayerScanResultSuccess.isPlaying());
    }

    @Test
    public void secondRedeemShowsTheServersMessage() {
        submit("5001");
        // Each test has its own webservice, so 5001 is unredeemed at the first submit and already
        // redeemed at the second, whose refusal message is shown as the server gave it.
        submit("5001");
        assertEquals("Booking 5001 was already redeemed.", activity.tvScanResultErrorMessage.getText().toString());
        assertScanWindow(R.drawable.scan_window_background_unsuccessful, R.string.check_in_error);
        assertEquals(View.GONE, activity.llScanResultBookingDetails.getVisibility());
        assertTrue(activity.mediaPlayerScanResultError.isPlaying());
    }

    @Test
    public void resultArrivingWhileAwayIsShownOnReturn() {
        activity.etBookingId.setText("5001");
        activity.btSubmitBookingId.performClick();
        // Pausing before the tasks run makes the result arrive while the activity is paused; it
        // must still be displayed after resume.
        controller.pause();
        Harness.runTasks();
        controller.resume();
        assertEquals("Doe, Jane", activity.tvScanResultName.getText().toString());
    }

    @Test
    public void bookingReplyLackingFieldsIsAnError() {
        // The switch to 3003 comes after creation, so it counts only if the ID is read on submit;
        // OAK's 7001 lacks names and amounts.
        Harness.logIn("3003");
        submit("7001");
        assertEquals(app.getString(R.string.network_result_message_unknown_error),
                activity.tvScanResultErrorMessage.getText().toString());
        assertScanWindow(R.drawable.scan_window_background_unsuccessful, R.string.check_in_error);
    }

    @Test
    public void emptyFieldOrNoOperatorIdShowsADialogAndAsksNothing() {
        // An empty field is rejected before any request, so the loading indicator never shows.
        activity.btSubmitBookingId.performClick();
        assertEquals("Error: " + app.getString(R.string.error_no_booking_id_entered), Harness.latestDialog());
        assertEquals(View.GONE, activity.pbLoadingIndicator.getVisibility());

        // With the operator ID removed, a filled field is rejected the same way.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("operator_id").commit();
        activity.etBookingId.setText("5001");
        activity.btSubmitBookingId.performClick();
        assertEquals("Error: " + app.getString(R.string.error_operator_id_not_found), Harness.latestDialog());
        assertEquals(View.GONE, activity.pbLoadingIndicator.getVisibility());
    }

    @Test
    public void heldScanButtonScansABookingIn() {
        // Pressing the button shows the camera view in place of the scan window; the decode and
        // the lookup follow while it is held.
        touchFab(MotionEvent.ACTION_DOWN);
        assertEquals(View.VISIBLE, activity.bvBooking.getVisibility());
        assertEquals(View.GONE, activity.rlScanWindow.getVisibility());

        Harness.scan(activity.bvBooking, "5001");
        Harness.runTasks();
        // Releasing after the lookup must leave the scanned ID in the field and the result on
        // screen, with the camera hidden.
        touchFab(MotionEvent.ACTION_UP);
        assertEquals("5001", activity.etBookingId.getText().toString());
        assertEquals("Doe, Jane", activity.tvScanResultName.getText().toString());
        assertEquals(View.VISIBLE, activity.svScanResult.getVisibility());
        assertEquals(View.GONE, activity.bvBooking.getVisibility());
    }

    @Test
    public void onboardingShowsOnFirstRunAndFromInstructions() {
        // Removing is_first_run, which logIn set to false, makes this a first run.
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("is_first_run").commit();
        ScanBookingActivity firstRun = Robolectric.buildActivity(ScanBookingActivity.class).setup().get();
        // Nothing shows straight after setup, since the first item waits out its delay.
        assertNull(showcase(firstRun));
        dismissShowcase(firstRun, 1000, app.getString(R.string.onboarding_instruction_scan), "OK");
        // The second item's 500 ms delay counts from the first one's dismissal, since
        // MaterialShowcaseSequence shows each item only after the one before it is dismissed.
        dismissShowcase(firstRun, 500, app.getString(R.string.onboarding_instruction_manual_entry), "Done");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(showcase(firstRun));

        // The first run is expected to have recorded itself, so this run shows nothing even after
        // two seconds; the drawer's instructions item then replays the sequence.
        ScanBookingActivity secondRun = Robolectric.buildActivity(ScanBookingActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(showcase(secondRun));
        secondRun.navigationView.getMenu().performIdentifierAction(R.id.nav_instructions, 0);
        dismissShowcase(secondRun, 1000, app.getString(R.string.onboarding_instruction_scan), "OK");
    }

    @Test
    public void drawerLeadsToEachScreen() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Back with the drawer open must close it, not finish the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // 7777 is not in Harness.DATA; what matters is that a result view is showing before the
        // drawer resets it.
        submit("7777");
        assertEquals(View.VISIBLE, activity.svScanResult.getVisibility());
        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_scan_booking, 0);
        assertEquals(View.GONE, activity.svScanResult.getVisibility());
        assertScanWindow(R.drawable.scan_window_background_default, R.string.scan_booking_id_instruction);

        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_reservations, 0);
        assertEquals(ReservationsActivity.class.getName(), lastStartedActivity());

        activity.navigationView.getMenu().performIdentifierAction(R.id.nav_log_out, 0);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("is_logged_in", true));
        assertEquals(LoginActivity.class.getName(), lastStartedActivity());
        assertTrue(activity.isFinishing());
    }

    private void submit(String bookingId) {
        activity.etBookingId.setText(bookingId);
        activity.btSubmitBookingId.performClick();
        Harness.runTasks();
    }

    private void touchFab(int action) {
        activity.fab.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    private void assertScanWindow(int background, int message) {
        assertEquals(background, shadowOf(activity.ivScanWindow.getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(message), activity.tvScanWindowMessage.getText().toString());
    }

    private String lastStartedActivity() {
        String last = null;
        // Drains every queued started intent, so one from an earlier step is not read instead;
        // intents without a component are skipped and the last named one is kept.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            last = next.getComponent() == null ? last : next.getComponent().getClassName();
        }
        return last;
    }

    private static MaterialShowcaseView showcase(ScanBookingActivity screen) {
        // The showcase is added straight to the decor view, so only its direct children are
        // searched.
        ViewGroup window = (ViewGroup) screen.getWindow().getDecorView();
        for (int i = 0; i < window.getChildCount(); i++) {
            if (window.getChildAt(i) instanceof MaterialShowcaseView) {
                return (MaterialShowcaseView) window.getChildAt(i);
            }
        }
        return null;
    }

    /** Waits out the item's delay, checks its texts and presses its button. */
    private static void dismissShowcase(ScanBookingActivity screen, long delayMillis, String content, String button) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(delayMillis));
        View item = showcase(screen);
        // Harness.texts collects shown TextViews, buttons included, so the content and the button
        // text must both be on screen.
        assertTrue(Harness.texts(item).containsAll(Arrays.asList(content, button)));
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText can match more than the button, so only Button instances are clicked.
        item.findViewsWithText(views, button, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) {
            if (view instanceof Button) {
                view.performClick();
            }
        }
        // Checked at once, so the next item must not appear before its own delay.
        assertNull(showcase(screen));
    }
}
