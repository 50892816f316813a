package welvevia.android.bullseyegame.data;


import java.io.Serializable;

/** Rows of score entries; a category selects its row through rowIndex.
 * Each row is kept sorted by decreasing score.
 */

public class ScoreBoard implements Serializable {

	/** New score board with n rows */
	public ScoreBoard(int n) {
		scores = new ScoreData[n][ScoreBoard.size];
		for (int i=0; i<n; i++) {
			for (int j=0; j<ScoreBoard.size; ++j) {
				scores[i][j] = new ScoreData();
			}
		}
	}
	
	/** Inserts score data at position r of the row of opt's category, shifting the rest down */
	public void insertScore(int r, String name, int rank, GameSettings opt, welvevia.android.bullseyegame.GameSettings sets) {
		int i = rowIndex[opt.category];
		// When r is the last position, nothing shifts and the entry at r is overwritten in place.
		if (r + 1 < scores[i].length) {
			for (int j=scores[i].length - 1; j > r; --j) {
				// Only references move: the last entry is dropped and slots r and r + 1 share one
				// object, so slot r gets a fresh ScoreData.
				scores[i][j] = scores[i][j - 1];
			}
			scores[i][r] = new ScoreData();
		}
		fillEntry(i, r, name, rank, opt, sets);
	}
	
	/** Returns the position at which score would rank for this cat, or -1 */ 
	public int findRank(int cat, int score) {
		// Needs rowIndex to be set first. A strictly lower score is required, so a tie ranks after
		// the existing equal entries.
		int i = rowIndex[cat];
		for (int j=0; j < scores[i].length; ++j)
			if (scores[i][j].score < score)
				return j;
		return -1;
	}
	
	/** stored scores, indexed by row on the first index, sorted
	 * by score within the row on second index.
	 */
	public ScoreData[][] scores = null;
	
	/** Maps categories to rows */
	public int[] rowIndex = null;
	
	/** Fills the score entry at row r, position c */
	private void fillEntry(int r, int c, String name, int rank, GameSettings opt, welvevia.android.bullseyegame.GameSettings sets) {
		ScoreData p = scores[r][c];
		p.name = name;
		p.score = opt.score;
		p.playTime = opt.playTime;
		// These three fields take the code length, the number of symbols and the sound setting (1 on, 0
		// off).
		p.hitCount = sets.level;
		p.missCount = sets.hardness;
		p.hitFlag = sets.sound? 1 : 0;
		p.rank = rank;
		p.category = opt.category;
		p.hits = opt.hits;
		p.expiryTime = opt.expiryTime;
		p.limit = opt.limit;
		p.timestamp = System.currentTimeMillis();
	}
	/** Entries per row */
	private static final int size = 10;
}
