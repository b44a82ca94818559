/*
 * Shows today's bookings for the logged-in operator and switches between arrivals and departures.
 * currentMode chooses which list is requested. onCreate reads the operator ID from the default
 * shared preferences and starts GetValidCheckinoutsTask. Each tap on the unselected tab flips the
 * mode, recolours both tabs and starts the task again. The task fetches the matching URL off the
 * UI thread and passes the raw JSON array text as its message when the array is non-empty and
 * every booking parses. Its completion step parses that text into BookingDetails, renders them
 * as HTML in one text view and updates the count header. The drawer either returns to the
 * previous screen or logs out.
 */
package com.vallenix.android.apc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservationsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    // Enums
    // =====
    // modes the reservations screen can be showing
    private enum Mode {
        CHECKING_IN,
        CHECKING_OUT
    }

    // Constants
    // =========
    private static final String TAG = LoginActivity.class.getSimpleName();

    // Instance Variables
    // ==================
    TextView tvCheckingIn;
    TextView tvCheckingOut;
    TextView tvNumCheckingInOut;
    TextView tvBookings;
    TextView tvNavVersionName;
    LinearLayout llTopButtons;
    ProgressBar pbLoadingIndicator;
    NavigationView navigationView;

    View vSeparator;

    String operatorId;

    /**
     * Shared by the tab click handlers, toggleCheckingInOutModes and onPostExecute. It is changed
     * before each task starts, so the request and the header text use the same mode.
     */
    Mode currentMode = Mode.CHECKING_IN;

    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    // Lifecycle Methods
    // =================
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_reservations);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The instructions entry is removed from the drawer menu on this screen only.
        navigationView.getMenu().removeItem(R.id.nav_instructions);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {
            // Clearing every check mark when the drawer closes means no item stays highlighted.
            // The Reservations item does nothing, and the other items leave this screen.
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                // Hide all the menu item checkmarks
                int size = navigationView.getMenu().size();
                for (int i = 0; i < size; i++) {
                    navigationView.getMenu().getItem(i).setChecked(false);
                }
            }
        };
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        llTopButtons = findViewById(R.id.ll_top_buttons);
        tvCheckingIn = findViewById(R.id.tv_checking_in);
        tvCheckingOut = findViewById(R.id.tv_checking_out);
        tvNumCheckingInOut = findViewById(R.id.tv_num_checking_inout_today);
        vSeparator = findViewById(R.id.v_separator);

        pbLoadingIndicator = findViewById(R.id.pb_loading_indicator);

        tvBookings = findViewById(R.id.tv_bookings);

        tvCheckingIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // only switch to checking in mode if currently checking out
                if (currentMode == Mode.CHECKING_OUT) {
                    toggleCheckingInOutModes();
                }
            }
        });
        tvCheckingOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // only switch to checking out mode if currently checking in
                if (currentMode == Mode.CHECKING_IN) {
                    toggleCheckingInOutModes();
                }
            }
        });

        tvNavVersionName = findViewById(R.id.tv_nav_version_name);
        // The version number is fixed text appended to the localized label.
        tvNavVersionName.setText(getString(R.string.version) + " 1.0.0");

        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();

        // LoginActivity writes this value on a successful login. If the key is missing, null is
        // handed to the URL builders.
        operatorId = preferences.getString(getResources().getString(R.string.prefs_operator_id), null);

        new ReservationsActivity.GetValidCheckinoutsTask().execute(currentMode);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_scan_booking) {
            // Finishing returns to whichever activity started this one.
            finish();

        } else if (id == R.id.nav_reservations) {
            // do nothing; we are already on this screen

        } else if (id == R.id.nav_log_out) {

            // commit writes synchronously, so the logged-out flag is stored before the login
            // screen starts.
            preferencesEditor.putBoolean(getResources().getString(R.string.prefs_is_logged_in), false);
            preferencesEditor.commit();

            Intent mainActivityIntent = new Intent(ReservationsActivity.this, LoginActivity.class);
            // CLEAR_TASK together with NEW_TASK empties the back stack, so pressing Back on the
            // login screen cannot return to the logged-in screens.
            mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(mainActivityIntent);
            finish();
        }

        // Reached for every item, including log out after finish has already been requested.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    // Private Methods
    // ===============
    private void toggleCheckingInOutModes() {

        // Both tabs stay unclickable until the new task's onPostExecute re-enables them, so
        // another tap cannot start a second fetch while one is loading.
        if (currentMode == Mode.CHECKING_IN) {
            tvCheckingIn.setBackgroundColor(getResources().getColor(R.color.checking_inout_unselected));
            tvCheckingIn.setClickable(false);
            tvCheckingOut.setBackgroundColor(getResources().getColor(R.color.checking_inout_selected));
            tvCheckingOut.setClickable(false);
            currentMode = Mode.CHECKING_OUT;
        }
        else if (currentMode == Mode.CHECKING_OUT) {
            tvCheckingOut.setBackgroundColor(getResources().getColor(R.color.checking_inout_unselected));
            tvCheckingOut.setClickable(false);
            tvCheckingIn.setBackgroundColor(getResources().getColor(R.color.checking_inout_selected));
            tvCheckingIn.setClickable(false);
            currentMode = Mode.CHECKING_IN;
        }

        // Started after currentMode changes, so the task fetches the list for the tab just
        // selected.
        new ReservationsActivity.GetValidCheckinoutsTask().execute(currentMode);
    }

    /**
     * Parses the raw array text into one BookingDetails per element, in order. A missing key or
     * wrong type anywhere makes the whole call return null instead of a partial array. Exceptions
     * thrown by the BookingDetails constructor, such as NumberFormatException, are not caught
     * here.
     */
    private BookingDetails[] getBookingsDetailsFromValidCheckinoutsResponse(String validCheckinoutsResponse) {
        BookingDetails[] bookingDetailsArray;
        try {
            JSONArray validCheckinoutsResponseJson = new JSONArray(validCheckinoutsResponse);
            bookingDetailsArray = new BookingDetails[validCheckinoutsResponseJson.length()];

            for (int i = 0; i < validCheckinoutsResponseJson.length(); i++) {
                JSONObject validCheckinout = validCheckinoutsResponseJson.getJSONObject(i);
                int bookingID = validCheckinout.getInt("BookingID");
                String firstName = validCheckinout.getString("FirstName");
                String lastName = validCheckinout.getString("LastName");
                String bookingDate = validCheckinout.getString("BookingDate");
                String checkIn = validCheckinout.getString("Checkin");
                String checkOut = validCheckinout.getString("Checkout");
                String amountPaidOnline = validCheckinout.getString("AmountPaidOnline");
                // The amount due is read from the AmountDueAtLot key.
                String amountDue= validCheckinout.getString("AmountDueAtLot");
                bookingDetailsArray[i] = new BookingDetails(bookingID, firstName, lastName, bookingDate, checkIn,
                        checkOut, amountPaidOnline, amountDue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.v(TAG, "getBookingDetailsFromBookingResponse: JSON Exception.");
            bookingDetailsArray = null;
        }
        return  bookingDetailsArray;
    }

    private void populateBookingDetails(BookingDetails[] bookingsDetails) {
        Log.v(TAG, "populateBookingDetails");

        // Format the checkIn and checkOut dates
        String checkInOutTimeFormatString = "M/d/yyyy h:mm a";

        String bookingDetailsText = "";

        // Each booking adds a bold name line followed by ID, amount due, check-in and check-out
        // lines, with a blank line between bookings. amountPaidOnline is not shown.
        for (BookingDetails bookingDetails : bookingsDetails) {

            bookingDetailsText += "<b>" + bookingDetails.lastName + ", " + bookingDetails.firstName + "</b>" + "<br>";

            bookingDetailsText += "<b>Booking ID: </b>" + bookingDetails.bookingId + "<br>";
            bookingDetailsText += "<b>Amount Due: </b>" + bookingDetails.amountDue + "<br>";

            // The pattern gives the month and day without leading zeros and a 12-hour time with an
            // AM/PM marker.
            String checkIn = DateFormat.format(checkInOutTimeFormatString, bookingDetails.checkIn).toString();
            bookingDetailsText += "<b>Check in: </b>" + checkIn + "<br>";

            String checkOut = DateFormat.format(checkInOutTimeFormatString, bookingDetails.checkOut).toString();
            bookingDetailsText += "<b>Check out: </b>" + checkOut + "<br><br>";
        }

        String numCheckingInOutToday = null;
        // For example, three bookings in check-in mode give "3 " followed by the
        // reservations_checking_in text.
        if (currentMode == Mode.CHECKING_IN) {
            numCheckingInOutToday = Integer.toString(bookingsDetails.length) + " " + getText(R.string.reservations_checking_in);
        } else if(currentMode == Mode.CHECKING_OUT) {
            numCheckingInOutToday = Integer.toString(bookingsDetails.length) + " " + getText(R.string.reservations_checking_out);
        }

        tvNumCheckingInOut.setText(numCheckingInOutToday);
        tvBookings.setText(Html.fromHtml(bookingDetailsText));
    }

    // Nested Classes
    // ==============
    /*
     * AsyncTask used to get valid checkins or checkouts for today.
     */
    public class GetValidCheckinoutsTask extends AsyncTask<Mode, Void, NetworkUtils.Result> {

        /**
         * Copied on the UI thread in onPreExecute, so the background step reads a snapshot instead
         * of the activity field.
         */
        String mOperatorId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pbLoadingIndicator.setVisibility(View.VISIBLE);
            mOperatorId = operatorId;
        }

        @Override
        protected NetworkUtils.Result doInBackground(Mode... mode) {

            // This local hides the activity's currentMode. The mode passed to execute chooses the
            // URL, while onPostExecute reads the activity's field.
            Mode currentMode = mode[0];

            URL getValidCheckInOutRequestUrl = null;

            if (currentMode == Mode.CHECKING_IN) {
                getValidCheckInOutRequestUrl = NetworkUtils.buildUrlGetValidCheckins(mOperatorId);
            } else if (currentMode == Mode.CHECKING_OUT) {
                getValidCheckInOutRequestUrl = NetworkUtils.buildUrlGetValidCheckouts(mOperatorId);
            }

            String getValidCheckinoutsResponse;
            try {
                getValidCheckinoutsResponse = NetworkUtils.getResponseFromHttpUrl(getValidCheckInOutRequestUrl);
                Log.v(TAG, "doInBackground: Valid checkin/outs retrieved successfully.");
            } catch (UnknownHostException unknownHostException) {
                Log.v(TAG, "doInBackground: Error retrieving valid checkin/outs. UnknownHostException (no internet)");
                return new NetworkUtils.Result(false, getString(R.string.network_result_message_no_internet));
            } catch (Exception exception) {
                exception.printStackTrace();
                Log.v(TAG, "doInBackground: Error retrieving valid checkin/outs. Network Exception.");
                return new NetworkUtils.Result(false, getString(R.string.network_result_message_unknown_error));
            }

            NetworkUtils.Result result;
            try {
                JSONArray validCheckinoutsResponseJson = new JSONArray(getValidCheckinoutsResponse);
                // An empty array is reported as unsuccessful with an empty message, so the
                // completion step shows the no-bookings text instead of an empty list.
                if (validCheckinoutsResponseJson.length() == 0) {
                    Log.v(TAG, "doInBackground: No check in/outs today.");
                    result = new NetworkUtils.Result(false, "");
                } else if (getBookingsDetailsFromValidCheckinoutsResponse(getValidCheckinoutsResponse) == null) {
                    // A booking that lacks a key or has a wrong type is reported like malformed JSON.
                    result = new NetworkUtils.Result(false, getString(R.string.network_result_message_unknown_error));
                } else {
                    // On success the message carries the raw JSON text, which onPostExecute parses
                    // again into BookingDetails.
                    result = new NetworkUtils.Result(true, getValidCheckinoutsResponse);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Log.v(TAG, "doInBackground: Error retrieving valid checkin/outs. JSON Exception.");
                result = new NetworkUtils.Result(false, getString(R.string.network_result_message_unknown_error));
            }
            return result;
        }

        @Override
        protected void onPostExecute(NetworkUtils.Result validCheckinoutsResult) {

            // The tabs are re-enabled for both outcomes, undoing the lock set in
            // toggleCheckingInOutModes.
            pbLoadingIndicator.setVisibility(View.GONE);
            tvCheckingIn.setClickable(true);
            tvCheckingOut.setClickable(true);

            if (validCheckinoutsResult.mIsSuccess) {

                BookingDetails[] bookingsDetails = getBookingsDetailsFromValidCheckinoutsResponse(
                        validCheckinoutsResult.mMessage);

                populateBookingDetails(bookingsDetails);

                // Shows again any views that an earlier empty result hid.
                tvNumCheckingInOut.setVisibility(View.VISIBLE);
                vSeparator.setVisibility(View.VISIBLE);
                tvBookings.setVisibility(View.VISIBLE);

            } else {
                // no checkins or checkouts today so display an appropriate message to the user

                vSeparator.setVisibility(View.GONE);

                // Every unsuccessful result ends up here, including network and JSON errors. Their
                // mMessage is displayed; only an empty day, whose message is empty, gets the
                // no-checkins or no-checkouts text.
                String numCheckingInOutToday = null;
                if (!validCheckinoutsResult.mMessage.isEmpty()) {
                    numCheckingInOutToday = validCheckinoutsResult.mMessage;
                } else if (currentMode == Mode.CHECKING_IN) {
                    numCheckingInOutToday = "No checkins today";
                } else if (currentMode == Mode.CHECKING_OUT) {
                    numCheckingInOutToday = "No checkouts today";
                }

                tvNumCheckingInOut.setText(numCheckingInOutToday);
                tvBookings.setVisibility(View.GONE);
            }
        }
    }
}
