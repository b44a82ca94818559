/*
 * Lets an attendant log in by scanning or typing an operator ID, which is checked against the
 * facility-info webservice before the booking scanner opens. The camera callback and the submit
 * button both go through submitOperatorId, which records the ID and starts LogInOperatorTask. The
 * task fetches and checks the facility JSON in the background. On the UI thread it then either
 * saves the logged-in flag and operator ID to the default shared preferences and opens
 * ScanBookingActivity, or shows an error dialog and restarts the scanner. The scanner is paused
 * while a lookup runs and follows the activity's onPause/onResume.
 */
package com.vallenix.android.apc;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.io.FileNotFoundException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Activity to allow the operator/attendant to log in
 */

public class LoginActivity extends AppCompatActivity {

    // Constants
    // =========
    private static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * Passed to requestPermissions and checked again in onRequestPermissionsResult to pick out the
     * answer to the camera request.
     */
    private static final int PERMISSION_REQUEST_CODE = 0;

    // Instance Variables
    // ==================
    SharedPreferences preferences;
    /**
     * Created once in onCreate and reused for every successful login; changes are written with
     * apply.
     */
    SharedPreferences.Editor preferencesEditor;

    Button btSubmitOperatorId;
    BarcodeView bvOperatorId;
    EditText etOperatorId;
    Vibrator vibrator;

    ProgressBar pbLoadingIndicator;

    /**
     * Set by submitOperatorId and read in onPostExecute, because the task's result carries only a
     * success flag and a message, not the ID that was tried.
     */
    String lastScannedOperatorId = null;

    // Lifecycle Methods
    // =================
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Remove the status bar
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // Create the layout for this activity
        setContentView(R.layout.activity_login);

        // Get references to views in the layout
        bvOperatorId = findViewById(R.id.bv_operator_id);
        etOperatorId = findViewById(R.id.et_operator_id);
        btSubmitOperatorId = findViewById(R.id.bt_submit_operator_id);
        // Typed IDs take the same path as scanned ones. The button becomes unclickable while a
        // lookup runs and is re-enabled only when it fails.
        btSubmitOperatorId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitOperatorId(etOperatorId.getText().toString());
            }
        });
        pbLoadingIndicator = findViewById(R.id.pb_loading_indicator);

        // Request permission to use the camera
        requestPermission();

        // Continuously scan for barcodes
        bvOperatorId.decodeContinuous(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                // Pausing first stops the continuous decoder from firing again on the same code
                // during the lookup; resumeScanner is called again only after a failed login.
                pauseScanner();
                updateEtOperatorId(result.getText());
                submitOperatorId(result.getText());
                // A 100 ms vibration tells the operator the code was read.
                vibrator.vibrate(100);
            }

            @Override
            public void possibleResultPoints(List<ResultPoint> resultPoints) {
                // we don't care about possible result points
            }
        });

        // Get the vibrator so we can give feedback when we have scanned a barcode
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        // Get a reference to the shared preferences and set up a shared preferences editor
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        preferencesEditor = preferences.edit();
    }

    // Private Methods
    // ===============
    private void submitOperatorId(String scannedOperatorId) {

        lastScannedOperatorId = scannedOperatorId;

        // Execute the login operator task to get a response from the cloud to see if the operator is logged in
        // successfully
        new LogInOperatorTask().execute(scannedOperatorId);
    }

    private void updateEtOperatorId(String text) {
        etOperatorId.setText(text);
    }

    protected void pauseScanner() {
        bvOperatorId.pause();
    }

    protected void resumeScanner() {
        if (!bvOperatorId.isActivated()) {
            bvOperatorId.resume();
        }
    }

    /**
     * The camera is requested only when it is not already granted. If it was granted earlier,
     * onResume starts the scanner rather than the permission callback.
     */
    void requestPermission() {
        // request permission if the user hasn't granted it yet
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // if request was canceled, result arrays are empty.
        if (requestCode == PERMISSION_REQUEST_CODE
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // On a grant the scanner is started here, because onResume may already have run before
            // permission was given.
            bvOperatorId.resume();
        }
        else {
            String title = getString(R.string.permission_not_granted);
            String explanation = getString(R.string.permission_explanation_camera);
            showAlertDialog(title, explanation);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseScanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeScanner();
    }

    private void showAlertDialog(String title, String explanation) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(title)
                .setMessage(explanation)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // do nothing
                    }
                })
                .show();
    }

    /**
     * Parsing happens outside the try, so malformed JSON reaches the caller as a JSONException;
     * doInBackground's general catch then reports an unknown error. Inside the try, org.json's get
     * throws on a missing key, which is caught and treated as an invalid operator. For example,
     * {"AirportCode":"X"} gives true, and {} and {"AirportCode":null} give false.
     */
    public static Boolean getIsFacilityInfoValid(String facilityInfoResponse) throws JSONException {

        Boolean isResponseValid;

        JSONObject facilityInfoJson = new JSONObject(facilityInfoResponse);
        // if no Airport Code is listed, then the operator id is invalid
        try {
            if (facilityInfoJson.get("AirportCode") == JSONObject.NULL) {
                Log.v(TAG, "AirportCode is null.");
                isResponseValid = false;
            } else {
                Log.v(TAG, "AirportCode=" + facilityInfoJson.get("AirportCode"));
                isResponseValid = true;
            }
        } catch(JSONException jsonException) {
            Log.v(TAG, "No AirportCode field found in JSON.");
            isResponseValid = false;
        }

        return isResponseValid;
    }

    // Inner Classes
    // =============
    /*
     * Asynctask used to log in operator.
     */
    private class LogInOperatorTask extends AsyncTask<String, Void, NetworkUtils.Result> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            btSubmitOperatorId.setClickable(false);
            pauseScanner();
            pbLoadingIndicator.setVisibility(View.VISIBLE);
        }

        @Override
        protected NetworkUtils.Result doInBackground(String... operatorIds) {

            // With no argument there is nothing to look up, and null is returned as the result.
            if (operatorIds.length == 0) {
                return null;
            }

            NetworkUtils.Result result = null;

            String operatorId = operatorIds[0];
            // Only the first ID is used; any further arguments are ignored.
            URL facilityInfoRequestUrl = NetworkUtils.buildUrlGetFacilityInfo(operatorId);
            try {
                // The catch order matters: the UnknownHostException and FileNotFoundException
                // handlers must come before the general Exception handler to get their own
                // messages.
                String facilityInfoResponse = NetworkUtils.getResponseFromHttpUrl(facilityInfoRequestUrl);
                // if we receive valid facility info from the webservice, then the operator ID is valid
                // and the operator will be logged in
                if (getIsFacilityInfoValid(facilityInfoResponse)) {
                    Log.v(TAG, "doInBackground: Operator logged in successfully.");
                    result = new NetworkUtils.Result(true, null);
                } else {
                    Log.v(TAG, "doInBackground: Error logging in. Invalid operator id.");
                    result = new NetworkUtils.Result(false, getString(R.string.network_result_message_invalid_operator_id));
                }
            } catch (UnknownHostException unknownHostException) {
                Log.v(TAG, "doInBackground: Error logging in. UnknownHostException (no internet)");
                result = new NetworkUtils.Result(false, getString(R.string.network_result_message_no_internet));
            } catch (FileNotFoundException fileNotFoundException) { // occurs if invalidOperatorID format
                Log.v(TAG, "doInBackground: Error logging in. FileNotFoundException (invalidOperatorID format)");
                fileNotFoundException.printStackTrace();
                result = new NetworkUtils.Result(false, getString(R.string.network_result_message_invalid_operator_id));
            } catch (Exception exception) {
                Log.v(TAG, "doInBackground: Error logging in. Exception.");
                exception.printStackTrace();
                result = new NetworkUtils.Result(false, getString(R.string.network_result_message_unknown_error));
            }

            return result;
        }

        @Override
        protected void onPostExecute(NetworkUtils.Result loginResult) {

            // Runs on the UI thread for every outcome, so the indicator is hidden before the
            // branch.
            pbLoadingIndicator.setVisibility(View.INVISIBLE);

            // if login attempt was success then store the logged in state and operator id in the shared preferences
            if (loginResult.mIsSuccess) {

                // The keys come from string resources shared with other screens;
                // ReservationsActivity reads this operator ID and clears the logged-in flag on log
                // out.
                preferencesEditor.putBoolean(getResources().getString(R.string.prefs_is_logged_in), true);
                preferencesEditor.putString(getResources().getString(R.string.prefs_operator_id), lastScannedOperatorId);
                preferencesEditor.apply();

                // This activity is not finished here, so it stays on the back stack beneath
                // ScanBookingActivity.
                startActivity(new Intent(LoginActivity.this, ScanBookingActivity.class));
            }
            // if login attempt was a failure then display the failure message in a dialog
            // and resume the scanner so the operator can try to log in again
            else {
                showAlertDialog(getString(R.string.login_error), loginResult.mMessage);
                // The button is re-enabled only on failure, so it stays locked once a login
                // succeeds and the next screen opens.
                btSubmitOperatorId.setClickable(true);
                resumeScanner();
            }
        }
    }
}
