/*
 * Fluent request carrying a callback, activity and unit id, set with the with methods and read
 * back by getters. It also holds a longest-common-substring demo whose result flows through the
 * static fields max and updatedMax rather than return values, so fillTable and updateBest must
 * finish before longestCommonLength reads max.
 */
package app.ads;

import android.app.Activity;

public class AdRequestBuilder {

    public AdCallback callback;
    public Activity activity;
    public boolean ready = false;
    public String adUnitId;
    public boolean built = false;

    /**
     * Static, so every call and thread shares one running best.
     */
    public static int max;
    public static int updatedMax;

    public static void runDemo(String[] args) {
        printDemo();
    }

    public static void printDemo() {
        String str1 = "abcdakk";
        String str2 = "baabcdadabc";
        System.out.println(longestCommonLength(str1, str2));
    }

    public static int longestCommonLength(String str1, String str2) {
        char[] chars1 = str1.toCharArray();
        char[] chars2 = str2.toCharArray();
        // Seeds the running best at 0; with an empty string or no matching characters that stays
        // the result.
        int max = 0;
        // One extra row and column of zeros lets i - 1 and j - 1 read a border cell at the table
        // edges.
        int[][] lengths = new int[chars1.length + 1][chars2.length + 1];
        fillTable(lengths, chars1, chars2, max);
        // For the demo strings this is 5, from the shared run "abcda".
        return AdRequestBuilder.max;
    }

    // Dynamic-programming table of common substring lengths; the longest one ends up in max.
    public static void fillTable(int[][] lengths, char[] chars1, char[] chars2, int max) {
        AdRequestBuilder.max = max;
        for (int i = 1; i < lengths.length; i++) {
            for (int j = 1; j < lengths[i].length; j++) {
                if (chars1[i - 1] == chars2[j - 1]) {
                    // Cells without a match keep the array's initial 0, so a run of matches
                    // restarts after any mismatch.
                    lengths[i][j] = lengths[i - 1][j - 1] + 1;
                    // updateBest puts the larger of the current best and this cell into updatedMax,
                    // and the next line copies it back into max.
                    updateBest(lengths, i, j, AdRequestBuilder.max);
                    AdRequestBuilder.max = AdRequestBuilder.updatedMax;
                }
            }
        }
    }

    public static void updateBest(int[][] lengths, int i, int j, int max) {
        // Starts from the current best, so updatedMax never drops below it.
        updatedMax = max;
        if (lengths[i][j] > max) {
            updatedMax = lengths[i][j];
        }
    }

    public static AdRequestBuilder create() {
        return new AdRequestBuilder();
    }

    public void run() {
        runDemo(null);
    }

    public AdRequestBuilder() {
    }

    public final boolean isReady() {
        return ready;
    }

    public Activity getActivity() {
        if (isReady()) {
            // When ready is true, the demo result is printed before the activity is returned.
            run();
        }
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdCallback getCallback() {
        return callback;
    }

    public AdRequestBuilder withActivity(Activity activity) {
        setActivity(activity);
        return this;
    }

    public AdRequestBuilder withAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    public AdRequestBuilder withCallback(AdCallback callback) {
        this.callback = callback;
        return this;
    }
}
