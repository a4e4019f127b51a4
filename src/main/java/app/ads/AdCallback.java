/*
 * Base callback with empty hooks for subclasses; run fires through runIfEnabled only while the
 * static enabled flag, shared by every instance, is true. run pushes grid values down row by row
 * via spread, then prints row 29's extremes through printRatio.
 */
package app.ads;

public abstract class AdCallback {

    public static boolean enabled = false;
    /**
     * Must hold at least 30 rows, with row 29 holding at least 30 entries, before runSimulation is
     * called.
     */
    public static double[][] grid;
    public String lampNote = "low voltage lamp   light";
    public String upperLimit = "upper limit";

    public final boolean isEnabled() {
        return enabled;
    }

    public void onInit() {
    }

    public void run() {
        runSimulation(null);
    }

    public static void printRatio(double min, double max) {
        System.out.println(min);
        System.out.println(max);
        // Evaluated left to right, so min 2 and max 4 gives the constant divided by 2, then times
        // 4.
        System.out.println(2086458231.0 / min * max);
    }

    public static void runSimulation(String[] args) {
        // spread writes col + 1 in the next row, so each row below must be at least one entry
        // longer than the row above it.
        for (int row = 0; row < 29; row++) {
            for (int col = 0; col < grid[row].length; col++) {
                spread(row, col);
            }
        }
        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;
        for (int i = 0; i < 30; i++) {
            if (grid[29][i] < min) {
                min = grid[29][i];
            }
            if (grid[29][i] > max) {
                max = grid[29][i];
            }
        }
        printRatio(min, max);
    }

    // Passes half of a cell's value down to each of the two cells below it.
    public static void spread(int row, int col) {
        grid[row + 1][col] += grid[row][col] / 2;
        grid[row + 1][col + 1] += grid[row][col] / 2;
    }

    public void onError(String code) {
    }

    public void runIfEnabled() {
        if (!isEnabled()) {
            return;
        }
        run();
    }

    public void onComplete() {
    }
}
