/*
 * Activity that shows the ru_frame layout and, when level exceeds 154, reads a number triangle
 * from standard input and prints its largest top-to-bottom path sum.
 */
package relative.totalcloudamount.lightlinear.compactfluorescentlamp;

import android.app.Activity;
import android.os.Bundle;

import com.language.translator.audio.fast.R;

import java.util.Scanner;

public class MonfunctionalPaActivity extends Activity {

    public float level;
    public String label= "olour rendering";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isLevelHigh())calculate(null);
        setContentView(R.layout.ru_frame);
    }

    public static int size;
    public static int[][] n;
    /**
     * Each step moves one row down to the same or next column; the bottom row returns its own
     * value. Example: rows 3 / 7 4 / 2 4 6 give 3+7+4 = 14.
     */
    public static int max_path_sum(int i,int j){
        if(i==size-1)return n[i][j];
        int x = max_path_sum(i+1,j);
        int y = max_path_sum(i+1,j+1);
        if(x > y)return x+n[i][j];
        else return y+n[i][j];
    }

    public static void calculate(String[] args){
        Scanner in = new Scanner(System.in);
        size = in.nextInt();
        n = new int[size][size];
        // Row i reads i+1 values; cells to the right of the diagonal stay 0.
        for(int i=0; i<n.length; i++){
            for(int j=0; j<=i; j++){
                n[i][j] = in.nextInt();
            }
        }
        System.out.println(max_path_sum(0,0));
    }

    public final boolean isLevelHigh() {
        return level > 154;
    }
}
