/*
 * Fixed ascending tables of option values, for example code lengths 3 to 7 and round counts 1, 3
 * or 5.
 */
package welvevia.android.bullseyegame;

public final class GameConstants {
    public static final int[] guessLimits = { 10, 20, 30, 40, 50 };
    public static final int[] codeLengths = { 3, 4, 5, 6, 7 };
    public static final int[] symbolCounts = { 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
    public static final int[] timeLimits = { 30, 60, 90, 120, 180, 240, 300, 360, 480, 600 };
    public static final int[] roundCounts = { 1, 3, 5 };
}
