/*
 * Stand-in for the facility webservice, which can't be had here: a small HTTP server on a loopback
 * port that answers the calls of NetworkUtils from a JSON data file of operators and bookings,
 *   {"operators": {"<operator ID>": "<AirportCode>", ...},
 *    "bookings": [{"AirportCode": "<the facility's>", "BookingID": 1, "FirstName": "...", ...}]}
 * and keeps redemptions in memory. Run by itself:
 *   java -cp <classes>:<android-all jar, for org.json> webservice.FacilityWebservice <data file> [port]
 */
package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class FacilityWebservice {

    private final JSONObject operators;
    private final JSONArray bookings;
    private final Set<Integer> redeemed = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    /** Port 0 takes a free one; getPort tells which. */
    public FacilityWebservice(String dataFile, int port) throws IOException, JSONException {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        operators = data.getJSONObject("operators");
        bookings = data.getJSONArray("bookings");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        FacilityWebservice webservice = new FacilityWebservice(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Facility webservice stand-in on http://localhost:" + webservice.getPort());
    }

    private void handle(HttpExchange exchange) throws IOException {
        // /{call}/{operatorId}[/{bookingId}], already decoded
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Object answer = null;
        try {
            if (path.length >= 2 && path[1].matches("\\d+")) {
                String airportCode = operators.optString(path[1], null);
                switch (exchange.getRequestMethod() + " " + path[0] + " " + path.length) {
                    case "GET GetFacilityInfo 2":
                        answer = airportCode == null ? new JSONObject() : new JSONObject().put("AirportCode", airportCode);
                        break;
                    case "GET GetValidCheckins 2":
                        answer = bookingsOfToday(airportCode, "Checkin");
                        break;
                    case "GET GetValidCheckouts 2":
                        answer = bookingsOfToday(airportCode, "Checkout");
                        break;
                    case "PUT PutRedeem 3":
                        answer = redeem(findBooking(airportCode, path[2]));
                        break;
                    case "GET GetBooking 3":
                        JSONObject booking = findBooking(airportCode, path[2]);
                        answer = booking != null ? booking
                                : new JSONObject().put("Success", "false").put("message", "No booking with ID " + path[2] + ".");
                        break;
                }
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        byte[] body = (answer == null ? "Not found" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONArray bookingsOfToday(String airportCode, String dateField) throws JSONException {
        JSONArray today = new JSONArray();
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject booking = bookings.getJSONObject(i);
            Instant instant = Instant.ofEpochSecond((long) Double.parseDouble(booking.getString(dateField)));
            if (booking.getString("AirportCode").equals(airportCode)
                    && LocalDate.ofInstant(instant, ZoneId.systemDefault()).equals(LocalDate.now())) {
                today.put(booking);
            }
        }
        return today;
    }

    /** The operator's facility's booking with that ID, or null. */
    private JSONObject findBooking(String airportCode, String bookingId) throws JSONException {
        for (int i = 0; i < bookings.length(); i++) {
            JSONObject booking = bookings.getJSONObject(i);
            if (booking.getString("AirportCode").equals(airportCode) && booking.getString("BookingID").equals(bookingId)) {
                return booking;
            }
        }
        return null;
    }

    private JSONObject redeem(JSONObject booking) throws JSONException {
        if (booking == null) {
            return new JSONObject().put("success", "false").put("message", "Booking not found for this facility.");
        }
        if (!redeemed.add(booking.getInt("BookingID"))) {
            return new JSONObject().put("success", "false").put("message", "Booking " + booking.getInt("BookingID") + " was already redeemed.");
        }
        return new JSONObject().put("success", "true").put("message", "Booking " + booking.getInt("BookingID") + " redeemed.");
    }
}
