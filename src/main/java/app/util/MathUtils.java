/*
 * Clamps a double, int or long into the range min to max, raising the value to min first and then
 * lowering it to max.
 */
package app.util;

/**
 * Pure math helpers.
 */
public final class MathUtils {

    public static double clampDouble(double value, double min, double max) {
        // If min exceeds max, max wins: clampInt(5, 10, 3) raises 5 to 10, then lowers it to 3.
        return Math.min(max, Math.max(min, value));
    }

    public static int clampInt(int value, int min, int max) {
        return Math.min(max, Math.max(min, value));
    }

    public static long clampLong(long value, long min, long max) {
        return Math.min(max, Math.max(min, value));
    }
}
