/*
 * Random source whose position can be saved as three ints and restored. With a sequence size of 0
 * it draws directly from a seeded java.util.Random and counts the draws in index. With a positive
 * size it precomputes that many values from the seed and cycles through them. saveState and
 * restoreStateFrom exchange {seed, cache size, index}. Restoring re-seeds and then either points
 * index back into the rebuilt cache or replays index draws.
 */
package welvevia.android.bullseyegame.geometry;

import java.util.Random;

public class SeededRandom {
    /**
     * Holds the seed actually used, after -1 is replaced by the clock, so saveState records a
     * value that can be replayed.
     */
    private int seed;
    private int[] sequence = null;
    /**
     * In cached mode, this is the next slot to read; in uncached mode, it is the number of draws
     * made so far.
     */
    private int index = 0;
    private final Random random = new Random();

    public void setSeed(int newSeed) {
        initSequence(newSeed, 0);
    }

    public void initSequence(int newSeed, int sequenceSize) {
        // -1 requests a seed from the current time, truncated to int.
        if (newSeed == -1) {
            newSeed = (int) System.currentTimeMillis();
        }

        seed = newSeed;
        random.setSeed(newSeed);

        if (sequenceSize == 0) {
            sequence = null;
            index = 0;
            return;
        }
        sequence = new int[sequenceSize];
        // Cached values are drawn below 0x40000000, so they are never negative and ret % bound
        // stays within 0..bound-1.
        int range = 0x40000000;

        random.nextInt();    // skip 1st value
        index = 0;
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = random.nextInt(range);
        }
    }

    public void restoreState(int newSeed, int cacheSize, int idx) {
        initSequence(newSeed, cacheSize);
        index = idx;

        // Only uncached mode needs a replay. Cached mode rebuilds the same array from the same
        // seed, and index just points into it.
        if (cacheSize == 0) {
            for (int i = 0; i < index; i++) {
                random.nextInt();
            }
        }
    }

    /**
     * The state array must hold at least three ints, in the order saveState writes them.
     */
    public void restoreStateFrom(int[] state) {
        int newSeed = state[0];
        int cacheSize = state[1], idx = state[2];
        restoreState(newSeed, cacheSize, idx);
    }

    public int[] saveState() {
        int cacheSize = sequence != null ? sequence.length : 0;
        return new int[]{seed, cacheSize, index};
    }

    /**
     * In cached mode the stored value is reduced modulo bound; for example, 1000 with bound 6
     * gives 4. The bound must be positive.
     */
    public int nextBounded(int bound) {
        if (sequence == null) {
            index++;
            return random.nextInt(bound);
        }

        int ret = sequence[index];
        index = (index + 1) % sequence.length;
        return ret % bound;
    }

    /**
     * Both ends are included: lo=3, hi=5 draws with bound 3 and gives 3..5.
     */
    public int nextInRange(int lo, int hi) {
        int range = hi - lo + 1;
        return lo + nextBounded(range);
    }
}
