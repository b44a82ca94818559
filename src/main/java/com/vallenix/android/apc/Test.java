/*
 * Formats each sample amount in turn by adding a leading dollar sign and padding the cents to two
 * digits, printing each step to the console.
 */
package com.vallenix.android.apc;

import java.util.Arrays;

public class Test {
    public static void main (String[] args) {
        String str = "0";
        formatDollarAmount(str);
        str = "1.0";
        formatDollarAmount(str);
        str = "1.00";
        formatDollarAmount(str);
        str = "$1.0";
        formatDollarAmount(str);
        str = "$1.00";
        formatDollarAmount(str);

        str = "50.0";
        formatDollarAmount(str);
    }

    private static void formatDollarAmount(String inAmount) {
        System.out.println("formatDollarAmount: inAmount= " + inAmount);
        // Only the first character is checked, so "$1.0" keeps its single sign; an empty string
        // throws here.
        if (inAmount.charAt(0) != '$') {
            inAmount = "$" + inAmount;
            System.out.println("After adding $ inAmount= " + inAmount);
        }

        // Without a decimal point, zero cents are appended: "0" becomes "$0.00".
        if (!inAmount.contains(".")) {
            inAmount += ".00";
            System.out.println("After . check, inAmount= " + inAmount);
        }
        else {
            // If it contains .'s, split it. Only need to check the cents to satisfy last use case
            String[] inAmountSplit = inAmount.split("\\.");
            System.out.println("inAmountSplit[]= " + Arrays.toString(inAmountSplit));
            // One cents digit gets a trailing zero: "$50.0" splits into "$50" and "0", giving
            // "$50.00".
            if (inAmountSplit[1].length() == 1) {
                inAmount += "0";
                System.out.println("After length check, inAmount= " + inAmount);
            }
        }
        System.out.println("formatDollarAmount: end inAmount= " + inAmount + "\n");
    }


}
