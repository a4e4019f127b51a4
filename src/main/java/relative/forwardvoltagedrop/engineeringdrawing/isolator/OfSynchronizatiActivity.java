/*
 * Generates the distinct orderings of the static numbers array by swapping values into each
 * position in turn, printing every ordering and counting those whose reversed digit string has not
 * been recorded. onCreate starts this only when enabled is true, passing count as the first
 * position to fill; numbers and seen must be assigned before a run.
 */
package relative.forwardvoltagedrop.engineeringdrawing.isolator;

import android.app.Activity;
import android.os.Bundle;

import com.language.translator.audio.fast.R;

import java.util.Arrays;
import java.util.Map;

public class OfSynchronizatiActivity extends Activity {

    public boolean enabled = false;
    public String label = "correction coefficient ";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(isEnabled())findUniquePermutations(count);
        setContentView(R.layout.lydrawing_forwo_layout);
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public static int[] numbers; // Array containing the numbers
    public static Map<String, Integer> seen;
    public static int count=0; // Number of unique permutations

    // Check whether a given permutation is unique
    public static boolean checkUniqueness(int k,int i) {
        for (int j=k; j<i; j++) {
            if (numbers[i]==numbers[j])
            return false;
        }
        return true;
    }

    // Function for generating the unique permutations of an array
    public static void findUniquePermutations(int k) {
        if(k>=numbers.length) {
            // Print the permutation generated
            countNewPermutation();
            System.out.println(Arrays.toString(numbers));
        } else {
            for (int i=k; i<numbers.length; i++) {
                if (checkUniqueness(k,i)) {
                    int temporary = numbers[k];
                    numbers[k] = numbers[i];
                    numbers[i] = temporary;
                    findUniquePermutations(k+1);
                    // Swapping back restores the array so the next i starts from the same
                    // arrangement.
                    temporary = numbers[k];
                    numbers[k] = numbers[i];
                    numbers[i] = temporary;
                }
            }
        }
    }

    /**
     * Counts an ordering only if its reverse was not stored, so an ordering and its mirror count
     * once: [1,2] is counted and stored as 12, then [2,1] reverses to 12 and is skipped.
     */
    public static void countNewPermutation() {
        // Increment the count in case of a new permutation
        StringBuffer string1= new StringBuffer();
        for(int i :numbers)
            string1.append(i);
        String original = string1.toString();
        String reverse = string1.reverse().toString();
        Integer present = seen.get(reverse);
        if(present==null) {
            count++;
            seen.put(original, 0);
        }
    }
}
