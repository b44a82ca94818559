/*
 * The client of the facility webservice. Every call puts the operator ID, and the booking ID where
 * there is one, into the path under one base URL, which is read in buildUrl alone: the system
 * property apc.webservice.url, or by default the stand-in webservice on this machine. The
 * connection's own exceptions are let through, so callers can tell a missing host
 * (UnknownHostException) from a rejected ID (FileNotFoundException on a 404).
 */
package com.vallenix.android.apc;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Scanner;

public class NetworkUtils {

    // Constants
    // =========
    static final String BASE_URL_PROPERTY = "apc.webservice.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080";

    // Inner Classes
    // =============
    /*
     * The outcome of a network task: a success flag, and a message for the user or the raw JSON
     * text that the caller parses.
     */
    public static class Result {
        public final boolean mIsSuccess;
        public final String mMessage;

        public Result(boolean isSuccess, String message) {
            mIsSuccess = isSuccess;
            mMessage = message;
        }
    }

    // URL Builders
    // ============
    public static URL buildUrlGetFacilityInfo(String operatorId) {
        return buildUrl("GetFacilityInfo", operatorId);
    }

    public static URL buildUrlGetValidCheckins(String operatorId) {
        return buildUrl("GetValidCheckins", operatorId);
    }

    public static URL buildUrlGetValidCheckouts(String operatorId) {
        return buildUrl("GetValidCheckouts", operatorId);
    }

    public static URL buildUrlGetBooking(String operatorId, String bookingId) {
        return buildUrl("GetBooking", operatorId, bookingId);
    }

    private static URL buildUrl(String call, String... ids) {
        String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + "/" + call;
        for (String id : ids) {
            url += "/" + Uri.encode(id);
        }
        try {
            return new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Requests
    // ========
    public static String getResponseFromHttpUrl(URL url) throws IOException {
        return getResponse((HttpURLConnection) url.openConnection());
    }

    public static String doNetworkTaskPutRedeem(String operatorId, String bookingId) throws IOException {
        HttpURLConnection urlConnection =
                (HttpURLConnection) buildUrl("PutRedeem", operatorId, bookingId).openConnection();
        urlConnection.setRequestMethod("PUT");
        return getResponse(urlConnection);
    }

    // Returns the whole body, or null for an empty one.
    private static String getResponse(HttpURLConnection urlConnection) throws IOException {
        try {
            InputStream in = urlConnection.getInputStream();
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : null;
        } finally {
            urlConnection.disconnect();
        }
    }
}
