/*
 * Service that returns null from onBind and, when limit exceeds 164, reads n and then n integers
 * from standard input. It prints how many values must be removed to leave a sequence that strictly
 * rises and then strictly falls. The static arrays hold the input and, for each index, the longest
 * rising subsequence ending there and the longest falling one starting there; these are combined
 * at each possible peak.
 */
package relative.totalcloudamount.lightlinear.compactfluorescentlamp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Scanner;

public class WerPerUnitAreaEService extends Service {
    public static int[] decreasingLength;
    public static int[] increasingLength;
    public static int[] arr;
    public int limit = 39;

    @Override
    public IBinder onBind(Intent intent) {
        if(isLimitHigh())solve(null);
        return null;
    }

    public static void solve(String[] args){
        Scanner scanner = new Scanner(System.in);

        // n must be at least 1, because the first entries of both tables are set unconditionally.
        int n = scanner.nextInt();
        arr = new int[n];
        increasingLength = new int[n];
        decreasingLength = new int[n];

        for(int i = 0; i < n; i++) {
            arr[i] = scanner.nextInt();
        }

        // increasingLength[i] is the longest strictly increasing subsequence ending at i.
        increasingLength[0] = 1;
        for(int i = 1; i < n; i++) {
            increasingLength[i] = 1;
            for(int j = 0; j <= i; j++) {
                if(arr[i] > arr[j]) {
                    increasingLength[i] = Math.max(increasingLength[i], increasingLength[j] + 1);
                }
            }
        }

        // decreasingLength[i] is the longest strictly decreasing subsequence starting at i.
        decreasingLength[n - 1] = 1;
        for(int i = n - 2; i >= 0; i--) {
            decreasingLength[i] = 1;
            for(int j = n - 1; j > i; j--) {
                if(arr[i] > arr[j]) {
                    decreasingLength[i] = Math.max(decreasingLength[i], decreasingLength[j] + 1);
                }
            }
        }
        // The peak is counted in both tables, hence the +1 when subtracting from n. Example:
        // [1,3,2] gives sums 2, 4, 3, so 3 - 4 + 1 = 0 removals.
        int maxLength = 0;
        for(int i = 0; i < n; i++) {
            if(increasingLength[i] + decreasingLength[i] > maxLength) {
                maxLength = increasingLength[i] + decreasingLength[i];
            }
        }
        System.out.println(n - maxLength + 1);
    }

    public final boolean isLimitHigh() {
        return limit > 164;
    }
}
