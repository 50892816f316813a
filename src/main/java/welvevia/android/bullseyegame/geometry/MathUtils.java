/*
 * Static helpers for random ranges, clamping, range tests, integer rounding division, bit tests
 * and small combinatorics, used by the geometry and game classes. PaintUtils uses clampFloat,
 * Point uses square, and MultiplayerSession uses randomIntInclusive and isAnyOf3. The random
 * helpers draw either from Math.random or from a Random the caller passes, so a seeded generator
 * gives repeatable results.
 */
package welvevia.android.bullseyegame.geometry;

import java.util.Random;

public class MathUtils {
    /**
     * Both lookups in bitCount mask their index to 0..15, so the table needs 16 entries.
     */
    static int[] bitCounts = {
            /* 00 */ 0, 1, 1, 2,
            /* 04 */ 1, 2, 2, 3,
            /* 08 */ 1, 2, 2, 3,
            /* 12 */ 2, 3, 3, 4,
    };

    /**
     * The arithmetic is done in double and then narrowed, giving values in [lo, hi) apart from
     * float rounding. For example, lo=2, hi=4 and sample 0.25 give 2.5.
     */
    public static float randomRange(float lo, float hi) {
        double spread = hi - lo;
        double sample = Math.random();
        return (float) (lo + spread * sample);
    }

    /**
     * This is the same mapping as randomRange but drawn from rng, so a seeded Random repeats its
     * values.
     */
    public static float randomRangeWith(float lo, float hi, Random rng) {
        return lo + (hi - lo) * rng.nextFloat();
    }

    /**
     * Splits the byte into its low and high 4-bit halves and adds their table entries. The
     * unsigned shift plus mask keeps negative bytes in range; for example, (byte)0xF3 reads
     * indices 3 and 15.
     */
    public static int bitCount(byte val) {
        int lo = bitCounts[val & 0x0f];
        int hi = bitCounts[(val >>> 4) & 0x0f];
        return lo + hi;
    }

    /**
     * Sets the lowest bits; for example, bits=3 gives 7. Java masks the shift count, so bits=32
     * shifts by 0 and the result is 0.
     */
    public static int lowBitsMask(int bits) {
        return (1 << bits) - 1;
    }

    /**
     * Rounds up for positive operands; for example, 7 and 3 give (7+2)/3 = 3.
     */
    public static int ceilDiv(int a, int b) {
        return (a + b - 1) / b;
    }

    /**
     * Both ends are included: lo=1 and hi=6 give width 6 and values 1..6. If hi < lo, nextInt
     * receives a non-positive bound and throws.
     */
    public static int randomInt(int lo, int hi, Random rng) {
        int width = hi - lo + 1;
        return lo + rng.nextInt(width);
    }

    public static boolean inRangeFloat(float val, float lo, float hi) {
        return lo <= val && val <= hi;
    }

    public static boolean inRange(int val, int lo, int hi) {
        return lo <= val && val <= hi;
    }

    /**
     * Compares identity with ==, not equals().
     */
    public static <T> boolean isAnyOf2(T val, T opt1, T opt2) {
        return val == opt1 || val == opt2;
    }

    public static <T> boolean isAnyOf3(T val, T opt1, T opt2, T opt3) {
        return val == opt1 || val == opt2 || val == opt3;
    }

    public static float lerp(float start, float end, float progress) {
        return start + (end - start) * progress;
    }

    public static int clampInt(int n, int lo, int hi) {
        if (n < lo) return lo;
        if (n > hi) return hi;
        return n;
    }

    /**
     * Returns -1 above 20 because 21! does not fit in a long. For n of 1 or less the loop does not
     * run and the result is 1; 5 gives 120.
     */
    public static long factorial(int n) {
        if (n > 20) return -1L;

        long product = 1L;
        for (int i = 2; i <= n; i++) {
            product *= i;
        }

        return product;
    }

    public static boolean testBit(int mask, int index) {
        int flag = 1 << index;
        return (mask & flag) != 0;
    }

    /**
     * PaintUtils.scaleColor uses this to keep each channel within 0..255.
     */
    public static float clampFloat(float n, float lo, float hi) {
        if (n < lo) return lo;
        if (n > hi) return hi;
        return n;
    }

    public static int square(int n) {
        return n * n;
    }

    public static int randomIntInclusive(int lo, int hi) {
        // Scales Math.random over hi-lo+1 slots and truncates, so both ends can occur.
        // MultiplayerSession uses 0..127 to pick its key index.
        return (int) (lo + Math.random() * (hi - lo + 1));
    }

    public static int rangeSize(int lo, int hi) {
        return hi - lo + 1;
    }

    /**
     * Rounds half up for positive operands; for example, 7 and 2 give (7+1)/2 = 4.
     */
    public static int roundedDiv(int a, int b) {
        return (a + b / 2) / b;
    }

    /**
     * Multiplies the k terms n, n-1, …, n-k+1; for example, n=5, k=2 gives 20. k <= 0 gives 1.
     */
    public static long fallingFactorial(int n, int k) {
        long product = 1;
        for (int i = n; i > n - k; i--) {
            product *= i;
        }

        return product;
    }

    /**
     * Divides the falling product by k!; for example, n=5, k=2 gives 20/2 = 10.
     */
    public static long binomial(int n, int k) {
        long numerator = 1;
        for (int i = n; i > n - k; i--) {
            numerator *= i;
        }

        long denominator = factorial(k);
        return numerator / denominator;
    }
}
