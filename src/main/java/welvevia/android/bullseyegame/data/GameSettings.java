/*
 * Holds one game's progress values. reset restores the starting values. clone returns a
 * field-by-field copy from Object.clone; since every field is an int or a boolean, the copy shares
 * nothing with the original.
 */
package welvevia.android.bullseyegame.data;

import java.io.Serializable;

public class GameSettings implements Cloneable, Serializable {
	public int level;
	public int score;
	public int playTime;
	public int category; // selects the score board row
	public int hits;	
	public int expiryTime;
	public int limit;
		
	public void reset() {
		level = 1;
		score = 0;
		playTime = 0;
		hits = 0;
		category = 0;
		finished = false;
		// The product is 31,536,000, the number of seconds in a 365-day year.
		final int oneYear = 60*60*24*365; 
		expiryTime = oneYear; 
		limit = 50;
	}
	
	@Override
	public GameSettings clone() {
		GameSettings that;
		try {
			that = (GameSettings)super.clone();
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
			that = null;
		}
		return that;
	}

	public boolean finished;
}
