/*
 * Checks how BookingDetails turns its string arguments into fields, and reads the amounts that
 * Test.main prints as traces to standard output.
 */
package com.vallenix.android.apc;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class BookingDetailsTest {

    // "12" and "7.5" are shown by the check-in and reservations tests.
    @Test
    public void amountsWithTheirSignOrCentsStayAsTheyAre() {
        // Per the asserts, the last two arguments become amountPaidOnline and amountDue: "$3.25"
        // is kept as given, and "2.125" only gains its dollar sign, keeping all three decimals.
        BookingDetails details = new BookingDetails(1, "Jane", "Doe", "0", "0", "0", "$3.25", "2.125");
        assertEquals("$3.25", details.amountPaidOnline);
        assertEquals("$2.125", details.amountDue);
    }

    @Test
    public void fractionalEpochSecondsAreCutOff() {
        // 1500000000.9 seconds become 1500000000000 milliseconds, so the .9 is dropped, not
        // rounded up to 1500000001000.
        BookingDetails details = new BookingDetails(1, "Jane", "Doe", "1500000000.9", "0", "0", "0", "0");
        assertEquals(new Date(1500000000000L), details.bookingDate);
    }

    @Test
    public void testMainPrintsItsTraces() {
        // System.out is swapped for a buffer and put back in finally, so a throwing main cannot
        // leave later tests printing into it.
        PrintStream out = System.out;
        ByteArrayOutputStream traces = new ByteArrayOutputStream();
        System.setOut(new PrintStream(traces));
        try {
            com.vallenix.android.apc.Test.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        List<String> results = new ArrayList<>();
        for (String line : traces.toString().split("\n")) {
            if (line.startsWith("formatDollarAmount: end inAmount= ")) {
                results.add(line.substring(line.indexOf("= ") + 2));
            }
        }
        assertEquals(Arrays.asList("$0.00", "$1.00", "$1.00", "$1.00", "$1.00", "$50.00"), results);
    }
}
