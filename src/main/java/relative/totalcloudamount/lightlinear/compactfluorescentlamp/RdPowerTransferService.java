/*
 * Service that returns null from onBind, so it offers no binding; before that it prints 171700,
 * the sum of the first 100 triangular numbers, when the static counter exceeds 142.
 */
package relative.totalcloudamount.lightlinear.compactfluorescentlamp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class RdPowerTransferService extends Service {
    public static long counter = 1;

    @Override
    public IBinder onBind(Intent intent) {
        if(isCounterHigh())printTriangularSum(null);
        return null;
    }
    public static void printTriangularSum(String[] args) {
        int sum = 0;
        for(int i=1; i<=100; i++){
            sum += i*(i+1)/2;
        }
        System.out.println(sum);
    }

    public final boolean isCounterHigh() {
        return counter > 142;
    }
}
