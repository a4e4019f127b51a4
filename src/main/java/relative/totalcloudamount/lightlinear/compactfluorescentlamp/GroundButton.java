/*
 * Button subclass whose one-argument constructor prints the sum of the first 100 triangular
 * numbers when value exceeds 113; the other constructors only pass their arguments to Button.
 */
package relative.totalcloudamount.lightlinear.compactfluorescentlamp;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class GroundButton extends Button {
    public float value;

    /**
     * 构造
     */
    public GroundButton(Context context){
        super(context);
        if(isAboveLimit())printTriangularSum(null);
    }

    /**
     * Adds i(i+1)/2 for i from 1 to 100, giving 100·101·102/6 = 171700.
     */
    public static void printTriangularSum(String[] args){
        int sum = 0;
        for(int i=1; i<=100; i++){
            sum += i*(i+1)/2;
        }
        System.out.println(sum);
    }

    public final boolean isAboveLimit() {
        return value > 113;
    }

    public GroundButton(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    public GroundButton(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
    }

}
