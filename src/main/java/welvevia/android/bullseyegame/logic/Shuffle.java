package welvevia.android.bullseyegame.logic;

import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.SeededRandom;

import java.util.Random;

public class Shuffle {
    private static Random random = new Random();
    
    /**
     * Returns an array with {@code pickSize} values that represents a series of unique numbers in the range
     * from zero to {@code setSize} minus one
     * 
     * @param setSize The maximum value (exclusive) that can be used.
     * @param pickSize The number of unique values to build into an array interpreted as an index array.
     * @return An array holding unique (non repeating values) where each value is between zero and
     * {@code setSize} - 1
     */
    public static int[] pickDistinct(int setSize, int pickSize) {
        // The cast selects the Random overload, which falls back to the shared static generator; a
        // bare null would not resolve to it.
        return pickDistinct(setSize,pickSize,(Random)null);
    }
    
    /**
     * Returns an array with {@code pickSize} values that represents a series of unique numbers in the range
     * from zero to {@code setSize} minus one
     * 
     * @param setSize The maximum value (exclusive) that can be used.
     * @param pickSize The number of unique values to build into an array interpreted as an index array.
     * @param random Instance of the specialized {@link SeededRandom} object to use.
     * @return An array holding unique (non repeating values) where each value is between zero and
     * {@code setSize} - 1
     */
    public static int[] pickDistinct(int setSize, int pickSize, SeededRandom random) {
        // pickSize must not exceed setSize, since selection[i] is read for every i below pickSize.
        // A pickSize of zero returns an empty array.
        int[] selection = new int[setSize];
        int tmp;
        int r;
        int[] data = new int[pickSize];
        
        for (int i=0; i<setSize; ++i) selection[i] = i;
        
        for (int i=0; i<pickSize; ++i) {
            // Swapping a slot from i onward into position i leaves the rest unpicked, so no value
            // repeats. Example: setSize 6, pickSize 3 yields three distinct values in 0..5.
            r = random.nextInRange(i,setSize-1);
            if (i!=r) {
                tmp = selection[i];
                selection[i] = selection[r];
                selection[r] = tmp;
            }
            data[i] = selection[i];
        }
        
        return data;
    }
    
    public static int[] pickDistinct(int setSize, int pickSize, Random random) {
        // Falling back to the shared generator lets generateSecrets control these picks through
        // its seed.
        if (random == null) random = Shuffle.random;
        int[] selection = new int[setSize];
        int tmp;
        int r;
        int[] data = new int[pickSize];
        
        for (int i=0; i<setSize; ++i) selection[i] = i;
        
        for (int i=0; i<pickSize; ++i) {
            r = MathUtils.randomInt(i,setSize-1,random);
            if (i!=r) {
                tmp = selection[i];
                selection[i] = selection[r];
                selection[r] = tmp;
            }
            data[i] = selection[i];
        }
        
        return data;
    }
    
    /**
     * Returns an array of secrets where each secret is non-repeating and each value is in the range from
     * {@code 0} to {@code numColors} - 1
     * 
     * @param numColors The number of colors that can be used.
     * @param pegCount The number of pegs in one secret.
     * @param doubleSecret Whether a second secret is appended after the first one.
     * @param seed Seed value to control the random values, or -1 to use the current time
     * @return A new array containing the secret values.
     */
    public static int[] generateSecrets(int numColors, int pegCount, boolean doubleSecret, long seed) {
        // Reseeds the shared generator used by the two-argument pickDistinct, so the same seed
        // gives the same secrets. Each secret is distinct within itself, but the two may share
        // colors; numColors must be at least pegCount.
        if (seed == -1) seed = System.currentTimeMillis();
        random.setSeed(seed);
        // The first secret fills 0..pegCount-1 and the second fills pegCount..2*pegCount-1.
        int[] dst = new int[doubleSecret ? 2*pegCount : pegCount];
        
        System.arraycopy(pickDistinct(numColors,pegCount), 0, dst, 0, pegCount);
        if (doubleSecret) {
            System.arraycopy(pickDistinct(numColors,pegCount), 0, dst, pegCount, pegCount);
        }
        return dst;
    }
}
