/*
 * Serializable holder of saved state: counters, score and rank arrays, per-entry byte and time
 * arrays, and two settings objects whose classes share a name.
 */
package welvevia.android.bullseyegame.data;

import welvevia.android.bullseyegame.logic.Guesser;

import java.io.Serializable;

/** Serializable container for saved game data. */
public class SaveData implements Serializable {
	/**
	 * This GameSettings comes from the parent package, unlike options below.
	 */
	public welvevia.android.bullseyegame.GameSettings settings;
	public int version;
	public Guesser wallet;
	public GameSettings options;
	public int[] scoreCounts;
	public int[] rankCounts;
	public int bestScore;
	public int gamesPlayed;
	public int money;
	public int shots;

	public int lastIndex;
	public byte[] flags;
	public long[] times;
	public byte[] marks;
	public int lastGain;
}
