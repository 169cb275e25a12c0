// Stand-in for the SDK's base library net.owan.android (not served): string checks the SDK calls.
package net.owan.android.common.util;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    /** The value without surrounding blanks; null stays null. */
    public static String normalize(String s) {
        return s == null ? null : s.trim();
    }
}
