package welvevia.android.bullseyegame.data;

import java.io.Serializable;

/** One score entry of a score board row. */
public class ScoreData implements Serializable {

	/** 
	 * The score value itself.
	 */
	public int score = 0;
	/** The name of the player. */
	public String name;
	/** Play time for the score */
	public int playTime = 0; 
	public int hitCount = 0;
	public int missCount = 0;
	/**
	 * Stays -1 for an entry that was never filled; ScoreBoard.fillEntry sets 1 or 0.
	 */
	public int hitFlag = -1; 
	/** Category for which this is a score. */
	public int category = 0;
	public int hits = 0;
	/** Rank for which the score is registered. */
	public int rank;
	
	public int expiryTime;
	public int limit;
	/** When filled, from System.currentTimeMillis() */
	public long timestamp;
	
	@Override
	public String toString() {
		// A null name prints as "null" through string concatenation.
		return "ScoreData: name(" + name + ") score(" + score + ") playTime(" + playTime + ")";
	}
}
