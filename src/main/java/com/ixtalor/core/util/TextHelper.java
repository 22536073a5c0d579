/*
 * Checks and formats text: emptiness, phone numbers, 18-character ID numbers, masking, clipboard
 * copy and HTML parsing.
 */
package com.ixtalor.core.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.widget.EditText;

import com.ixtalor.core.provider.ApplicationWrapper;

public class TextHelper {
    /**
     * Weight of each of the first seventeen digits, in order.
     */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * The check character is taken from this string at index sum % 11.
     */
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    /**
     * The field's text, trimmed; never null.
     */
    public static String getEditText(EditText editText) {
        // Null field or null text both give "".
        if (editText == null || editText.getText() == null) return "";
        return editText.getText().toString().trim();
    }

    /**
     * Eleven digits starting with 1.
     */
    public static boolean isMobile(String mobile) {
        // Only the length and the leading 1 are checked; any other digits pass.
        return mobile != null && mobile.matches("1\\d{10}");
    }

    /**
     * Eighteen characters: seventeen digits, then the check digit (0-9 or X) they give.
     */
    public static boolean isIdCard(String card) {
        // The regex also accepts a lowercase x as the last character.
        if (card == null || !card.matches("\\d{17}[\\dXx]")) return false;
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Worked example: seventeen 1s give the sum of the weights, 100.
            sum += (card.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
        }
        // 100 % 11 is 1, which picks '0', so 111111111111111110 passes; the last character is
        // upper-cased before comparing.
        return Character.toUpperCase(card.charAt(17)) == ID_CARD_CHECK_CODES.charAt(sum % 11);
    }

    /**
     * 13812345678 becomes 138****5678; anything but eleven characters is returned as it is.
     */
    public static String hideMobileNumber(String mobile) {
        // A null number becomes "", so callers never get null back.
        if (mobile == null || mobile.length() != 11) return mobile == null ? "" : mobile;
        // Keeps characters 0-2 and 7-10 and replaces the four in between.
        return mobile.substring(0, 3) + "****" + mobile.substring(7);
    }

    /**
     * Copies the text to the clipboard, then runs the callback.
     */
    public static void plainText(String text, Runnable callback) {
        // The clipboard service comes from the application context, so this works without an
        // activity.
        ClipboardManager manager = (ClipboardManager) ApplicationWrapper.context().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is the fixed word "text"; the callback runs straight after, on the same
        // thread.
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
        if (callback != null) callback.run();
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // From Android N on, FROM_HTML_MODE_LEGACY asks for the same layout the one-argument call
        // gives on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }
}
