package welvevia.android.bullseyegame.data;

import java.io.Serializable;

/**
 * The values of one game setup page. Each index selects an entry of its GameConstants table:
 * smallSizeIndex the code length (codeLengths), largeSizeIndex the number of symbols (symbolCounts),
 * pointsIndex the maximum guesses (guessLimits) and timeLimitIndex the time limit (timeLimits).
 */
public class Status implements Serializable {
	public int smallSizeIndex;
	public int largeSizeIndex;
	/** 1 plays two codes, numbers and colours; 0 numbers only. */
	public int soundOption;
	public int pointsIndex;
	public boolean timeLimitEnabled;
	public int timeLimitIndex;
	public boolean timerOptionEnabled;

	/** Four of ten symbols, 20 guesses, no time limit. */
	public void reset() {
		smallSizeIndex = 1;
		largeSizeIndex = 4;
		soundOption = 0;
		pointsIndex = 1;
		timeLimitEnabled = false;
		timeLimitIndex = 3;
		timerOptionEnabled = false;
	}
}
