/*
 * Provides stateless string helpers: searching an array, grouping digits with commas, hashing to
 * lowercase hex MD5, dumping bytes as hex, and formatting seconds as clock time. Locale.ENGLISH is
 * passed to String.format so digits don't follow the device locale.
 */
package welvevia.android.bullseyegame.geometry;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Static string-related methods
 */

public class Strings {

    public static int indexOf(String target, String[] stringList) {
        for (int i = 0; i < stringList.length; i++) {
            // Returns the index of the first match, so duplicates report the earliest one, and -1
            // when no entry matches.
            if (stringList[i].equals(target)) {
                return i;
            }
        }
        return -1;
    }

    public static String formatThousands(int number) {
        String result = null;

        // Formats the magnitude and prepends the sign afterwards; e.g. -1234567 becomes 1,234,567
        // (1, 1234 % 1000 = 234, 567) and then -1,234,567.
        int num = Math.abs(number);
        if (num < 1000) {
            // ABC
            result = String.valueOf(num);
        } else if (num < 1000000) {
            // A,BCD
            result = String.format(Locale.ENGLISH,"%d,%03d",
                    num / 1000,
                    num % 1000);
        } else if (num < 1000000000) {
            // A,BCD,EFG
            result = String.format(Locale.ENGLISH,"%d,%03d,%03d",
                    num / (1000 * 1000),
                    (num / 1000) % 1000,
                    num % 1000);
        }
        if (number < 0) {
            result = "-" + result;
        }
        return result;
    }

    public static String md5(String s) {
        String result = "";
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte[] messageDigest = digest.digest();

            StringBuffer hexString = new StringBuffer();

            String digits = "0123456789abcdef";
            for (byte b : messageDigest) {
                // Masks to 0..255. Each byte becomes two lowercase hex characters, 32 in all for
                // the 16-byte MD5 digest.
                int data = b & 0xFF;
                hexString.append(digits.charAt((data >> 4) & 15));
                hexString.append(digits.charAt(data & 15));
            }
            result = hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // On this failure the stack trace is printed and the empty string is returned.
            e.printStackTrace();
        }
        return result;
    }

    // Returns String of Hex Dump format
    public static String hexDump(byte[] bytes, int len,
                                 boolean outputAsHex) {
        // Like:  xxd -i <bytes>
        StringBuilder result = new StringBuilder();
        // A len of -1 means dump the whole array.
        if (len == -1) {
            len = bytes.length;
        }
        for (int i = 0; i < len; i++) {
            int data = bytes[i];
            // Hex output
            if (outputAsHex) {
                result.append("0x");
            }
            String digits = "0123456789ABCDEF";
            // The & 15 keeps each nibble in 0..15 even though data holds the signed byte; e.g.
            // byte -1 prints FF.
            result.append(digits.charAt((data >> 4) & 15)); // upper nibble
            result.append(digits.charAt(data & 15)); // lower nibble
            // Hex mode follows every entry, including the last, with ", ". Otherwise entries are
            // separated by a space and the character column follows.
            result.append(outputAsHex ? ", " : ' ');
        }
        if (!outputAsHex) {
            // Character output
            for (int i = 0; i < len; i++) {
                char c = (char) bytes[i];
                // Only ASCII letters and digits are shown as themselves; every other byte prints
                // as a dot.
                if (!(c >= 'A' && c <= 'Z' ||
                        c >= 'a' && c <= 'z' ||
                        c >= '0' && c <= '9')) {
                    c = '.';
                }
                result.append(c);
            }
        }
        return result.toString();
    }

    public static String formatDuration(int elapsedSeconds) {
        // Splits the total into parts; e.g. 3725 gives 1 hour, 2 minutes and 5 seconds, printed as
        // 1:02:05, while 125 prints 02:05.
        int seconds = (elapsedSeconds % 60);
        int minutes = (elapsedSeconds % 3600) / 60;
        int hours = elapsedSeconds / 3600;
        if (hours > 0) {
            // H:MM:SS
            return String.format(Locale.ENGLISH,"%d:%02d:%02d", hours, minutes, seconds);
        } else {
            // MM:SS
            return String.format(Locale.ENGLISH,"%02d:%02d", minutes, seconds);
        }
    }

}
