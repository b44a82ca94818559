/*
 * Holds one reservation from the webservice's check-in/out list and converts its raw strings when
 * it is built, so callers get values ready to display. Epoch-second timestamps become Date
 * objects. Money strings get a leading dollar sign and two decimals. The fields are
 * package-private and the reservations screen reads them directly.
 */
package com.vallenix.android.apc;

import java.util.Date;

/*
 * Class to keep track of all the booking details we get from the webservice that we need on the Reservations page
 * (check in/out mode)
 */

public class BookingDetails {

    // Instance Variables
    // ==================
    int bookingId;
    String firstName;
    String lastName;
    Date bookingDate;
    Date checkIn;
    Date checkOut;
    String amountPaidOnline;
    String amountDue;

    // Constructor
    // ===========
    public BookingDetails(
            int bookingId,
            String firstName,
            String lastName,
            String bookingDate,
            String checkIn,
            String checkOut,
            String amountPaidOnline,
            String amountDue
    ) {
        this.bookingId = bookingId;
        this.firstName = firstName;
        this.lastName = lastName;
        // The cast applies before the multiply, so fractional seconds are cut off before scaling
        // to milliseconds: "1500000000.9" becomes 1500000000 and then 1500000000000 ms. A
        // non-numeric string throws NumberFormatException out of the constructor.
        this.bookingDate = new Date((long) Double.parseDouble(bookingDate) * 1000);
        this.checkIn = new Date((long) Double.parseDouble(checkIn) * 1000);
        this.checkOut = new Date((long) Double.parseDouble(checkOut) * 1000);
        this.amountPaidOnline = formatDollarAmount(amountPaidOnline);
        this.amountDue = formatDollarAmount(amountDue);
    }

    // Private Static Methods
    // ======================
    // helper function to format a dollar amount in the format $xx.xx
    private static String formatDollarAmount(String inAmount) {

        // The input must be non-empty, because charAt(0) is read first. Traces: "12" becomes "$12"
        // and then "$12.00"; "7.5" becomes "$7.50"; "$3.25" is returned unchanged.
        String outAmount = inAmount;

        // Ensure there is a $ sign at the front
        if (inAmount.charAt(0) != '$') {
            outAmount = '$' + outAmount;
        }

        // Ensure there are two decimal places
        if (!outAmount.contains(".")) {
            // If there is no decimal point, add one and two zeros
            outAmount += ".00";
        } else {
            // Only the text after the first point is checked. A single digit there gets one zero
            // appended, and two or more digits are left as they are.
            String[] outAmountSplit = outAmount.split("\\.");
            if (outAmountSplit[1].length() == 1) {
                outAmount += "0";
            }
        }

        return outAmount;
    }

    // toString
    // ========
    @Override
    public String toString() {
        return "BookingDetails{" +
                "bookingId=" + bookingId +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", bookingDate=" + bookingDate +
                ", checkIn=" + checkIn +
                ", checkOut=" + checkOut +
                ", amountPaidOnline=" + amountPaidOnline +
                ", amountDue=" + amountDue +
                '}';
    }
}
