/*
 * Converts a BigDecimal to Arabic-Indic text by formatting it with ASCII digits, then mapping each
 * character.
 */
package com.zenrivel.goyemen.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats an amount for display in Arabic: grouped Arabic-Indic digits followed by the currency
 * name, so 1500 with "YER" gives "١٬٥٠٠ ريال يمني".
 */
public class CurrencyFormatter {

    public static String convertToArabic(BigDecimal amount, String currency) {
        // US symbols fix the separators to ',' and '.', which the loop below relies on. The
        // pattern keeps at most two decimals and drops trailing zeros, so 1234.50 gives "1,234.5".
        String number = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(amount);
        StringBuilder arabic = new StringBuilder();
        for (char c : number.toCharArray()) {
            if (c >= '0' && c <= '9') {
                // Offsets from U+0660, the Arabic-Indic zero, so '7' becomes U+0667.
                arabic.append((char) ('\u0660' + (c - '0')));
            } else if (c == ',') {
                // ',' and '.' become the Arabic thousands and decimal separators, so "1,234.5"
                // ends as "١٬٢٣٤٫٥".
                arabic.append('\u066C');
            } else if (c == '.') {
                arabic.append('\u066B');
            } else {
                arabic.append(c);
            }
        }
        // Only the Yemeni rial has an Arabic name here; any other code is shown as given.
        return arabic + " " + (currency.equals("YER") ? "ريال يمني" : currency);
    }
}
