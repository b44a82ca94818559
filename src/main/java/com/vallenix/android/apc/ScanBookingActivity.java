package com.vallenix.android.apc;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

public class ScanBookingActivity
							extends AppCompatActivity
							implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * The tag reuses LoginActivity's simple name, so log lines from this screen appear under that
	 * tag.
	 */
	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Request code for the camera permission; onRequestPermissionsResult only resumes the scanner
	 * when the result carries this code.
	 */
	private static final int PERMISSION_REQUEST_CODE = 0;

	EditText etBookingId;
	Button btSubmitBookingId;
	ProgressBar pbLoadingIndicator;
	BarcodeView bvBooking;
	NavigationView navigationView;
	RelativeLayout rlScanWindow;
	LinearLayout llBookingIdEntry;
	LinearLayout llScanResultBookingDetails;
	ImageView ivScanWindowIcon;
	ImageView ivScanWindow;
	TextView tvScanWindowMessage;
	TextView tvScanResultErrorMessage;
	ScrollView svScanResult;
	TextView tvScanResultName;
	TextView tvScanResultBookingDetails;
	FloatingActionButton fab;
	TextView tvNavVersionName;
	/**
	 * Drives the fab release handler and the nav "scan booking" item: a result screen stays up
	 * until something explicitly resets it to SCAN_DEFAULT.
	 */
	Mode currentMode;
	Vibrator vibrator;
	MediaPlayer mediaPlayerScanResultError;
	MediaPlayer mediaPlayerScanResultSuccess;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;

	/**
	 * View states of the screen: SCAN_DEFAULT shows the prompt and manual entry, SCANNING shows
	 * the camera preview, SCAN_RESULT shows the check-in outcome.
	 */
	private enum Mode {
		SCAN_DEFAULT,
		SCANNING,
		SCAN_RESULT
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Hide the notification bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_scan_booking);
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		navigationView = findViewById(R.id.nav_view);
		navigationView.setNavigationItemSelectedListener(this);

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
				// Remove check marks from nav items when drawer closes
				int size = navigationView.getMenu().size();
				for (int i = 0; i < size; i++) {
					navigationView.getMenu().getItem(i).setChecked(false);
				}
			}
		};
		drawer.addDrawerListener(toggle);
		toggle.syncState();

		fab = findViewById(R.id.fab);

		// Setup listener for scan button to start camera on click and pause camera on release
		fab.setOnTouchListener(new FloatingActionButton.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Scanning is press-and-hold: the camera runs only while the fab is held down.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Start camera and scanner if fab is being pressed
					resumeScanner();
					showModeScanning();
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					// Pause camera and scanner if fab is not being pressed
					pauseScanner();
					if (currentMode != Mode.SCAN_RESULT) {
						// Only change the view if it's not currently showing a result
						// ie. only change the view if user is scanning
						showModeScanDefault();
					}
				}
				// Returning true consumes the touch, so the fab never gets a normal click; all
				// behaviour lives in this listener.
				return true;
			}
		});

		llBookingIdEntry = findViewById(R.id.ll_booking_id_entry);
		rlScanWindow = findViewById(R.id.rl_scan_window);
		ivScanWindow = findViewById(R.id.iv_scan_window);
		tvScanWindowMessage = findViewById(R.id.tv_scan_window_message);
		ivScanWindowIcon = findViewById(R.id.iv_scan_window_icon);
		svScanResult = findViewById(R.id.sv_scan_result);
		llScanResultBookingDetails = findViewById(R.id.ll_scan_results_booking_details);
		tvScanResultName = findViewById(R.id.tv_scan_result_name);
		tvScanResultBookingDetails = findViewById(R.id.tv_scan_result_booking_details);
		tvScanResultErrorMessage = findViewById(R.id.tv_scan_result_error_message);
		bvBooking = findViewById(R.id.bv_booking);
		etBookingId = findViewById(R.id.et_booking_id);
		btSubmitBookingId = findViewById(R.id.bt_submit_booking_id);
		btSubmitBookingId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideVirtualKeyboard();
				getBookingDetails(etBookingId.getText().toString());
			}

			private void hideVirtualKeyboard() {
				InputMethodManager inputManager = (InputMethodManager)
						getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow((null == getCurrentFocus()) ? null :
						getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

			}
		});

		pbLoadingIndicator = findViewById(R.id.pb_loading_indicator);

		tvNavVersionName = findViewById(R.id.tv_nav_version_name);
		tvNavVersionName.setText(getString(R.string.version) + "1.0.0");

		currentMode = Mode.SCAN_DEFAULT;

		// Request camera permission if it's not already granted
		requestPermission();

		// The callback can fire more than once per press because decoding is continuous; it pauses
		// the scanner first so the same code is not submitted again while the request runs.
		bvBooking.decodeContinuous(new BarcodeCallback() {
			@Override
			public void barcodeResult(BarcodeResult result) {
				// Pause scanner until appropriate UI is visible
				pauseScanner();
				// Update booking ID edit text box with booking ID
				updateEtBookingCode(result.getText());

				// Get booking details from booking ID if valid, display error message otherwise
				getBookingDetails(result.getText());

				// Vibrate phone
				vibrator.vibrate(100);
			}

			@Override
			public void possibleResultPoints(List<ResultPoint> resultPoints) {
				// Currently not used
			}
		});

		// The vibrator is assigned after the scan callback is registered; the callback only runs
		// once the scanner is resumed, which needs a later fab press, so the field is set by then.
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		preferencesEditor = preferences.edit();

		// The flag defaults to true, so onboarding shows when the preference has never been
		// written.
		Boolean isFirstRun = preferences.getBoolean(getResources().getString(R.string.prefs_is_first_run), true);
		if (isFirstRun) {
			showOnboarding();
		}
		// Whether this is the first run or not, set the preference to false for future "first run" checks
		preferencesEditor.putBoolean(getResources().getString(R.string.prefs_is_first_run), false);
		// apply() writes asynchronously; losing it only means onboarding shows again on the next
		// launch.
		preferencesEditor.apply();
	}

	private void showOnboarding() {
		ShowcaseConfig config = new ShowcaseConfig();

		MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this);

		sequence.setConfig(config);

		sequence.addSequenceItem(
						new MaterialShowcaseView.Builder(this)
							.setTarget(fab)
							.setTitleText(getString(R.string.scan))
							.setContentText(getString(R.string.onboarding_instruction_scan))
							.setDismissText(android.R.string.ok)
							.setMaskColour(getResources().getColor(R.color.title_bar_transparent))
							.setDelay(1000)
							.setShapePadding(128)
							.build()
		);

		sequence.addSequenceItem(
						new MaterialShowcaseView.Builder(this)
							.setTarget(llBookingIdEntry)
							.setContentText(getString(R.string.onboarding_instruction_manual_entry))
							.setDismissText(getString(R.string.done))
							.setMaskColour(getResources().getColor(R.color.title_bar_transparent))
							.setDelay(500)
							.withRectangleShape()
							.setShapePadding(-9)
							.build()
		);

		sequence.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Remove check marks from nav items when the activity resumes
		int size = navigationView.getMenu().size();
		for (int i = 0; i < size; i++) {
			navigationView.getMenu().getItem(i).setChecked(false);
		}

		// Setup media player for scan errors
		mediaPlayerScanResultError = MediaPlayer.create(ScanBookingActivity.this, R.raw.scan_failed);
		// Setup media player for scan successes
		mediaPlayerScanResultSuccess = MediaPlayer.create(ScanBookingActivity.this, R.raw.scan_succeeded);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop camera and scan when activity loses focus
		pauseScanner();

		// Release media player
		mediaPlayerScanResultSuccess.release();
		// Fields are nulled after release so a released player is never reused; onResume creates
		// fresh ones.
		mediaPlayerScanResultSuccess = null;
		mediaPlayerScanResultError.release();
		mediaPlayerScanResultError = null;

	}

	private void showModeScanDefault() {
		// Hide the camera preview
		bvBooking.setVisibility(View.GONE);
		// Reset the text entry box
		resetEtBookingCode();
		// Show the text entry box
		llBookingIdEntry.setVisibility(View.VISIBLE);

		// Show the scan window and message
		rlScanWindow.setVisibility(View.VISIBLE);
		// Set scan window to have a default background
		ivScanWindow.setImageDrawable(getResources().getDrawable(R.drawable.scan_window_background_default));
		// Show default prompt message on scan window
		tvScanWindowMessage.setText(R.string.scan_booking_id_instruction);
		// Show and set the scan symbol
		ivScanWindowIcon.setImageDrawable(getResources().getDrawable(R.drawable.scan_icon));
		// The scan icon uses no padding, unlike the X icon in the error state, so the padding must
		// be reset whenever this state is shown.
		ivScanWindowIcon.setPadding(0, 0, 0, 0);

		// Hide scan results
		svScanResult.setVisibility(View.GONE);

		// Set the mode
		currentMode = Mode.SCAN_DEFAULT;
	}

	/**
	 * When isSuccessful is true, scanResultErrorMessage is not shown; callers pass the raw booking
	 * JSON there and populate details separately.
	 */
	private void showModeScanResult(boolean isSuccessful, String scanResultErrorMessage) {
		// Hide the camera preview
		bvBooking.setVisibility(View.GONE);
		// Hide the text entry box
		llBookingIdEntry.setVisibility(View.GONE);

		// Show the scan window and message
		rlScanWindow.setVisibility(View.VISIBLE);
		// Show scan results
		svScanResult.setVisibility(View.VISIBLE);

		if (isSuccessful) {
			// Set the scan window background according to isSuccessful value
			ivScanWindow.setImageDrawable(getResources().getDrawable(R.drawable.scan_window_background_success));
			// Set success message on scan window
			tvScanWindowMessage.setText(R.string.check_in_successful);
			// Show the checkmark symbol
			ivScanWindowIcon.setImageDrawable(getResources().getDrawable(R.drawable.check_icon));
			ivScanWindowIcon.setPadding(0, 0, 0, 0);

			// Hide the error message
			tvScanResultErrorMessage.setVisibility(View.GONE);
			// Show booking details
			llScanResultBookingDetails.setVisibility(View.VISIBLE);

			// Play success sound, unless onPause has released the player
			if (mediaPlayerScanResultSuccess != null) {
				mediaPlayerScanResultSuccess.start();
			}
		}
		else {
			// Set the scan window background according to isSuccessful value
			ivScanWindow.setImageDrawable(getResources().getDrawable(R.drawable.scan_window_background_unsuccessful));
			// Set error message on scan window
			tvScanWindowMessage.setText(R.string.check_in_error);
			// Show the 'X' symbol
			ivScanWindowIcon.setImageDrawable(getResources().getDrawable(R.drawable.x_icon));
			// Set padding on 'X'
			int paddingPx = getResources().getDimensionPixelOffset(R.dimen.x_icon_padding);
			ivScanWindowIcon.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

			// Hide the booking details
			llScanResultBookingDetails.setVisibility(View.GONE);
			// Show error message
			tvScanResultErrorMessage.setVisibility(View.VISIBLE);
			// Update error text
			tvScanResultErrorMessage.setText(scanResultErrorMessage);

			// Play error sound, unless onPause has released the player
			if (mediaPlayerScanResultError != null) {
				mediaPlayerScanResultError.start();
			}
		}

		// Set the mode
		currentMode = Mode.SCAN_RESULT;
	}

	private void showModeScanning() {
		// Hide the scan window and message
		rlScanWindow.setVisibility(View.GONE);
		// Hide scan results
		svScanResult.setVisibility(View.GONE);

		// Show the camera preview
		bvBooking.setVisibility(View.VISIBLE);
		// Reset the text entry box
		resetEtBookingCode();
		// Show the text entry box
		llBookingIdEntry.setVisibility(View.VISIBLE);

		// Set the mode
		currentMode = Mode.SCANNING;
	}

	/**
	 * The operator id is checked before the booking id, so with both missing only the operator
	 * error is shown. The caller must pass a non-null bookingId.
	 */
	private void getBookingDetails(String bookingId) {
		// Get the operator id from shared preferences
		String operatorId = preferences.getString(getResources().getString(R.string.prefs_operator_id), null);

		// If no operator id is found, show error message
		if (operatorId == null) {
			// No request is started here, so the controls stay enabled and the mode is unchanged.
			showAlertDialog(getString(R.string.error), getString(R.string.error_operator_id_not_found));
		}
		else if (bookingId.equals("")) {
			// If no booking id is entered, show error message
			showAlertDialog(getString(R.string.error), getString(R.string.error_no_booking_id_entered));
		}
		else {
			Log.v(TAG, "getBookingDetails: OperatorID= " +
					operatorId + ", BookingID= " + bookingId);
			// Get booking details from the web service
			new GetBookingDetailsTask().execute(operatorId, bookingId);
		}
	}

	/**
	 * Redeems the booking first and fetches its details only if redeeming succeeded; every failure
	 * becomes a Result with success false and a user-facing message.
	 */
	public class GetBookingDetailsTask extends AsyncTask<String, Void, NetworkUtils.Result> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both entry points are disabled while a request is in flight so a second submit
			// cannot start a parallel redeem.
			btSubmitBookingId.setClickable(false);
			fab.setEnabled(false);
			pbLoadingIndicator.setVisibility(View.VISIBLE);
		}

		@Override
		protected NetworkUtils.Result doInBackground(String... params) {
			NetworkUtils.Result result;
			String operatorId;
			String bookingId;

			// If there are fewer than 2 parameters, return null for error handling
			if (params.length < 2) {
				// A null result here reaches onPostExecute, which dereferences it without a check.
				result = null;
				return result;
			}

			// Get this data from parameters given to this function
			operatorId = params [0];
			bookingId = params [1];

			// Redeem booking
			String putRedeemResponse;

			try {
				putRedeemResponse = NetworkUtils.doNetworkTaskPutRedeem(
						operatorId, bookingId);
				Log.v(TAG, "doInBackground: Booking redeeming successfully.");
			} catch (UnknownHostException e) {
				Log.v(TAG, "doInBackground: Error redeeming booking. UnknownHostException (no internet)");
				result = new NetworkUtils.Result(false,
						getString(R.string.network_result_message_no_internet));
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				Log.v(TAG, "doInBackground: Error redeeming booking. Network Exception.");
				result = new NetworkUtils.Result(false,
						getString(R.string.network_result_message_unknown_error));
				return result;
			}

			try {
				JSONObject putRedeemResponseJson = new JSONObject(putRedeemResponse);
				// PutRedeem call was successful. However, this does not mean redeeming was successful.
				// Get "success" value to check if redeeming was successful.
				boolean isSuccess = false;
				// "success" is compared as the string "true"; any other value, such as "True",
				// counts as failure, but a missing key throws and becomes the unknown-error
				// message.
				if ("true".equals(putRedeemResponseJson.getString("success"))) {
					isSuccess = true;
				}

				// Get "message" from the response, store in result to be
				// used in onPostExecute()
				result = new NetworkUtils.Result(isSuccess,
						putRedeemResponseJson.getString("message"));
			} catch (JSONException e) {
				Log.v(TAG, "doInBackground: Error redeeming booking. JSON Exception.");
				result = new NetworkUtils.Result(false,
						getString(R.string.network_result_message_unknown_error));
				return result;
			}

			// If booking was redeemed successfully, get booking details
			if (result.mIsSuccess) {
				URL getBookingRequestUrl = NetworkUtils.buildUrlGetBooking(
						operatorId, bookingId);

				String getBookingResponse;
				// Call getBooking
				try {
					getBookingResponse = NetworkUtils
							.getResponseFromHttpUrl(getBookingRequestUrl);
					Log.v(TAG, "doInBackground: Booking retrieved successfully.");
				} catch (UnknownHostException e) {
					Log.v(TAG, "doInBackground: Error retrieving booking. UnknownHostException (no internet)");
					result = new NetworkUtils.Result(false,
							getString(R.string.network_result_message_no_internet));
					return result;
				} catch (Exception e) {
					e.printStackTrace();
					Log.v(TAG, "doInBackground: Error retrieving booking. Network Exception.");
					result = new NetworkUtils.Result(false,
							getString(R.string.network_result_message_unknown_error));
					return result;
				}

				try {
					JSONObject bookingResponseJson = new JSONObject(getBookingResponse);

					// Check if the response indicates that there was no booking with the entered ID found
					if (bookingResponseJson.has("Success")) {
						Log.v(TAG, "doInBackground: No BookingID.");
						// Store server's message for no BookingID
						String responseMessage = bookingResponseJson.getString("message");
						result = new NetworkUtils.Result(false, responseMessage);
					}
					else if (getBookingDetailsFromBookingResponse(getBookingResponse) == null) {
						// A reply that lacks a field or has a wrong type is reported like malformed JSON.
						result = new NetworkUtils.Result(false,
								getString(R.string.network_result_message_unknown_error));
					}
					else {
						// On success the raw JSON text is carried in the message field and parsed
						// again in onPostExecute.
						result = new NetworkUtils.Result(true, getBookingResponse);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.v(TAG, "doInBackground: Error retrieving booking. JSON Exception.");
					result = new NetworkUtils.Result(false,
							getString(R.string.network_result_message_unknown_error));
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(NetworkUtils.Result bookingResult) {
			pbLoadingIndicator.setVisibility(View.GONE);
			btSubmitBookingId.setClickable(true);
			fab.setEnabled(true);

			Log.v(TAG, "onPostExecute: bookingResult.mMessage= " + bookingResult.mMessage);
			Log.v(TAG, "onPostExecute: bookingResult.mIsSuccess= " + bookingResult.mIsSuccess);

			// The result view is shown before the details are filled in; doInBackground has already
			// checked that the details parse.
			showModeScanResult(bookingResult.mIsSuccess, bookingResult.mMessage);

			if (bookingResult.mIsSuccess) {
				// Not null: doInBackground turns a reply that lacks an expected field into an error.
				BookingDetails bookingDetails = getBookingDetailsFromBookingResponse (bookingResult.mMessage);
				populateBookingDetails(bookingDetails);
			}
		}

		private BookingDetails getBookingDetailsFromBookingResponse (String message) {
			BookingDetails bookingDetails;
			try {
				JSONObject bookingResponseJson = new JSONObject(message);

				// Grab JSON values from returned JSON and store in BookingDetails for populating views
				int bookingID = bookingResponseJson.getInt("BookingID");
				String firstName = bookingResponseJson.getString("FirstName");
				String lastName = bookingResponseJson.getString("LastName");
				String bookingDate = bookingResponseJson.getString("BookingDate");
				String checkIn = bookingResponseJson.getString("Checkin");
				String checkOut = bookingResponseJson.getString("Checkout");
				String amountPaidOnline = bookingResponseJson.getString("AmountPaidOnline");
				String amountDue = bookingResponseJson.getString("AmountDueAtLot");

				bookingDetails = new BookingDetails (bookingID, firstName, lastName, bookingDate, checkIn, checkOut, amountPaidOnline, amountDue);
			}
			catch (JSONException e) {
				e.printStackTrace();
				Log.v(TAG, "getBookingDetailsFromBookingResponse: JSON Exception.");
				bookingDetails = null;
			}

			return bookingDetails;
		}
	}

	/** private void populateBookingDetails(BookingDetails bookingDetails) method
	 *
	 * Fills the scan result views with the name and formatted details of the booking
	 *
	 * */
	private void populateBookingDetails (BookingDetails bookingDetails) {

		String bookedOnDateFormatString = "M/d/yyyy";
		String checkInOutTimeFormatString = "M/d/yyyy h:mm a";

		// Show booking name in LastName, FirstName format
		tvScanResultName.setText(bookingDetails.lastName + ", " + bookingDetails.firstName);

		// Format booking ID, booking date, paid online amount, and due amount
		String bookingDetailsString = getString(R.string.booking_id) + " " + String.valueOf(bookingDetails.bookingId) + "\n";
		// The date strings are passed as CharSequence, so DateFormat.format treats them as formats
		// and does not parse them.
		String bookingDate = DateFormat.format(bookedOnDateFormatString, bookingDetails.bookingDate).toString();
		bookingDetailsString += getString(R.string.scan_results_booked_on) + bookingDate + "\n";
		bookingDetailsString += getString(R.string.scan_results_amount_paid_online) + " " + bookingDetails.amountPaidOnline + "\n";
		bookingDetailsString += getString(R.string.scan_results_amount_due) + bookingDetails.amountDue + "\n";
		bookingDetailsString += getString(R.string.check_in) + DateFormat.format(checkInOutTimeFormatString, bookingDetails.checkIn).toString() + "\n";
		bookingDetailsString += getString(R.string.check_out) + DateFormat.format(checkInOutTimeFormatString, bookingDetails.checkOut).toString();

		// Update booking details text view
		tvScanResultBookingDetails.setText(bookingDetailsString);
	}

	/** private void updateEtBookingCode(String bookingCode) method
	 *
	 * Updates the booking ID text field with the scanned booking barcode (or numbers)
	 *
	 * @param bookingCode The code to set to the booking code text field.
	 *
	 * */
	private void updateEtBookingCode(String bookingCode) {
		etBookingId.setText(bookingCode);
	}

	/** private void resetEtBookingCode() method
	 *
	 * Resets the booking ID text field to default by setting text to null
	 *
	 * */
	private void resetEtBookingCode() {
		etBookingId.setText(null);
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

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		// Handle navigation view item clicks here.
		int id = item.getItemId();

		// Each branch handles one drawer item; every path falls through to close the drawer.
		if (id == R.id.nav_scan_booking) {
			// If currently showing scan result, refresh the view to scan default mode
			// Otherwise, don't do anything
			if (currentMode == Mode.SCAN_RESULT) {
				showModeScanDefault();
			}
		} else if (id == R.id.nav_reservations) {
			startActivity(new Intent(ScanBookingActivity.this, ReservationsActivity.class));
		} else if (id == R.id.nav_instructions) {
			showModeScanDefault();
			showOnboarding();
		} else if (id == R.id.nav_log_out) {
			// Set shared preference for is logged in to false
			preferencesEditor.putBoolean(getResources().getString(R.string.prefs_is_logged_in), false);
			// commit() writes synchronously, so the logged-out flag is stored before LoginActivity
			// starts and this activity finishes.
			preferencesEditor.commit();
			// Send user to login page
			startActivity(new Intent(ScanBookingActivity.this, LoginActivity.class));
			finish();
		}

		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);
		return true;
	} // End public boolean onNavigationItemSelected(MenuItem item) method

	/** protected void pauseScanner() method
	 *
	 * Pauses barcode scanner (thus stopping camera preview as well)
	 *
	 * */
	protected void pauseScanner () {
		bvBooking.pause();
	}

	/** protected void resumeScanner() method
	 *
	 * Resumes barcode scanner (thus starting camera preview as well)
	 *
	 * */
	protected void resumeScanner () {
		// Only call resume if the scanner is not yet activated
		if (!bvBooking.isActivated()) {
			bvBooking.resume();
		}
	}

	void requestPermission() {
		int permissionCheck = ContextCompat.checkSelfPermission(this,
				Manifest.permission.CAMERA);

		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Check if the request is this activity's camera request and was granted
		if (requestCode == PERMISSION_REQUEST_CODE && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Setup camera if it's not already set up
			bvBooking.resume();
		}
		else {
			// Show alert indicating camera permission was not granted
			showAlertDialog(getString(R.string.permission_not_granted),
					getString(R.string.permission_explanation_camera));
		}
	}

	/** private void showAlertDialog(String dialogTitle, String dialogMessage) method
	 *
	 * Displays a Material alert dialog with the specified title and message.
	 *
	 * @param dialogTitle	The title of the alert dialog to be displayed.
	 * @param dialogMessage	The message of the alert dialog to be displayed.
	 *
	 * */
	private void showAlertDialog (String dialogTitle, String dialogMessage) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ScanBookingActivity.this);
		alertDialogBuilder.setTitle(dialogTitle)
				.setMessage(dialogMessage)
				// OK option and implementation
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					// Do nothing. Dialog will dismiss anyways.
					}
				})
				.show();
	}
}
