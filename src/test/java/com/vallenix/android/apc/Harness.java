package com.vallenix.android.apc;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import webservice.FacilityWebservice;

/** The host's part for the tests: the stand-in webservice, AsyncTasks, sounds and what the screen shows. */
final class Harness {

    static final String DATA = "{\"operators\": {\"1001\": \"SFO\", \"2002\": \"LAX\", \"3003\": \"OAK\"}, \"bookings\": ["
            + booking("SFO", 5001, "Jane", "Doe", today(9), today(9) + 86400)
            + "," + booking("SFO", 5002, "John", "Roe", today(8) - 86400, today(17))
            + "," + booking("LAX", 6001, "Ann", "Poe", today(10) - 86400 * 3, today(10) - 86400)
            // OAK's one booking lacks names and amounts
            + ",{\"AirportCode\": \"OAK\", \"BookingID\": 7001, \"Checkin\": \"" + today(9) + "\", \"Checkout\": \"" + today(17) + "\"}]}";

    private static PausedExecutorService executor;

    private Harness() {
    }

    /** Epoch seconds of today at that hour, on this machine's clock. */
    static long today(int hour) {
        return LocalDate.now().atTime(hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    /** The app's M/d/yyyy form of the day that many days from today. */
    static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("M/d/yyyy"));
    }

    private static String booking(String airport, int id, String first, String last, long checkin, long checkout) {
        return String.format("{\"AirportCode\": \"%s\", \"BookingID\": %d, \"FirstName\": \"%s\", \"LastName\": \"%s\","
                + " \"BookingDate\": \"%d\", \"Checkin\": \"%d\", \"Checkout\": \"%d\", \"AmountPaidOnline\": \"12\","
                + " \"AmountDueAtLot\": \"7.5\"}", airport, id, first, last, checkin - 86400 * 10, checkin, checkout);
    }

    /** Starts the stand-in on a free loopback port with DATA, and points the app at it. */
    static FacilityWebservice startWebservice() throws Exception {
        Path data = Files.createTempFile("facility", ".json");
        Files.write(data, DATA.getBytes("UTF-8"));
        FacilityWebservice webservice = new FacilityWebservice(data.toString(), 0);
        System.setProperty(NetworkUtils.BASE_URL_PROPERTY, "http://localhost:" + webservice.getPort());
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        for (int sound : new int[] {R.raw.scan_succeeded, R.raw.scan_failed}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.vallenix.android.apc/" + sound),
                    new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        return webservice;
    }

    /** Runs the AsyncTasks that were started, then what they post back. */
    static void runTasks() {
        executor.runAll();
        shadowOf(getMainLooper()).idle();
    }

    static void logIn(String operatorId) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("operator_id", operatorId).putBoolean("is_first_run", false).commit();
    }

    /** Hands the view's decoder result handler a decoded barcode, as its decoder thread does. */
    static void scan(BarcodeView view, String text) {
        Handler resultHandler = ReflectionHelpers.getField(view, "resultHandler");
        BarcodeResult result = new BarcodeResult(new Result(text, null, null, BarcodeFormat.CODE_128), null);
        resultHandler.obtainMessage(R.id.zxing_decode_succeeded, result).sendToTarget();
        shadowOf(getMainLooper()).idle();
    }

    /** "title: message" of the dialog shown last. */
    static String latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText() + ": "
                + ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /** The texts of the TextViews shown below view, buttons included. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
