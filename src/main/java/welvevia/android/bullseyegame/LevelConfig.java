/*
 * Turns a level or bonus-level number into game settings: setLevel and setBonusLevel write the
 * level, hardness, sound, mode, highScore and vibrate fields of the shared Registry.settings, and
 * set the title, points and stage kept here. pickSecrets then reads those settings to draw the
 * secret permutations for Registry.solver, so it must run after a level is configured. All random
 * values come from one private generator whose state can be saved and restored, so the same
 * choices can be replayed.
 */
package welvevia.android.bullseyegame;

import welvevia.android.bullseyegame.geometry.SeededRandom;
import welvevia.android.bullseyegame.logic.Shuffle;

/** Level state object. */
public class LevelConfig {
	
	/**
	 * Indexed directly by bonus level, with 0 at index 0 so levels 1 to 5 line up; any number
	 * outside 0 to 5 throws ArrayIndexOutOfBoundsException.
	 */
	private final static int[] bonusPoints = {0, 1000, 2000, 3500, 5500, 8000};
	/**
	 * Indexed directly by level, with 0 at index 0; e.g. level 4 earns 3000.
	 */
	private final static int[] levelPoints = {0,1000,1500,2000,3000,5000,7000,9000,11000,13500,16000};
	
	/**
	 * setLevel, setBonusLevel and pickSecrets all draw from this one generator, so restoring a
	 * saved state repeats their choices in the same order.
	 */
	private final SeededRandom random = new SeededRandom();

	public boolean bonusRound;
	public int points;
	public String levelTitle;
	public int stage;

	private String textFor(int id) {
		return Registry.rules.getString(id);
	}

	public int getLevelPoints(int level) {
		return levelPoints[level];
	}
	
	public void reseed() {
		random.setSeed(-1);
	}
	
	public void restoreRandomState(int[] state) {
		random.restoreStateFrom(state);
	}
	/** Picks a permutation for the wheel, and with sound enabled a second one for the colours.
	 */
	public void pickSecrets() {
		final GameSettings settings = Registry.settings;
		// Both calls read settings.hardness and settings.level as they are now, so a level must
		// have been set first for the secret to fit it.
		int[] permutation = Shuffle.pickDistinct(settings.hardness, settings.level, random);
		int[] colourPermutation = null;
		// With sound on, the second permutation is the colour code.
		if (settings.sound) {
			colourPermutation = Shuffle.pickDistinct(settings.hardness, settings.level, random);
		}
		else {
			colourPermutation = permutation;			
		}
		Registry.solver.setSecrets(permutation, settings.sound ? colourPermutation : null);
	}
	
	public int getBonusPoints(int level) {
		return bonusPoints[level];
	}

	/** Returns the state of the random generator so it can be restored later.
	 * 
	 */
	public int[] getRandomState() {
		return random.saveState();
	}
	
	/** Configures the game settings for the given level.
	 *
	 */
	public void setLevel(int level) {
		
		GameSettings settings = Registry.settings;
		
		// Speed is reset before the switch; a level outside 1 to 10 matches no case and keeps the
		// previous settings and title, then scores 0 for level 0 or throws in getLevelPoints for
		// anything above 10 or below 0.
		settings.speed = 10;
		// Cleared first so only the cases that mark a bonus round leave it true.
		bonusRound = false;
		switch (level) {
		case 1:
			// Most cases fix the other fields and draw level and hardness between two bounds from
			// the generator; case 10 draws nothing.
			settings.level = random.nextInRange(3,4);
			settings.hardness = random.nextInRange(6,7);
			settings.sound = false;
			settings.mode = 40;
			settings.highScore = 0;
			settings.vibrate = false;
			settings.speed = 10;
			levelTitle = textFor(298);
			break;
		case 2:
			settings.level = random.nextInRange(5,6);
			settings.hardness = random.nextInRange(10,12);
			settings.sound = false;
			settings.mode = 30;
			settings.highScore = 0;
			settings.vibrate = false;
			levelTitle = textFor(299);
			break;
		case 3:
			settings.level = random.nextInRange(3,4);
			settings.hardness = random.nextInRange(7,9);
			settings.sound = false;
			settings.mode = 30;
			settings.highScore = 120;
			settings.vibrate = true;
			levelTitle = textFor(300);
			break;
		case 4:
			settings.level = random.nextInRange(3,4);
			settings.hardness = random.nextInRange(8,10);
			settings.sound = false;
			settings.mode = 30;
			settings.highScore = 180;
			settings.vibrate = true;
			bonusRound = true;
			// Registry.logic strength is set only on bonus-round levels. Other levels leave whatever
			// the last bonus round set.
			Registry.logic.setStrong(false);
			levelTitle = textFor(301);
			break;
		case 5:
			settings.level = random.nextInRange(3,4);
			settings.hardness = random.nextInRange(7,9);
			settings.sound = true;
			settings.mode = 30;
			settings.highScore = 0;
			settings.vibrate = false;
			bonusRound = true;
			Registry.logic.setStrong(true);
			levelTitle = textFor(302);
			break;
		case 6:
			settings.level = random.nextInRange(6,7);
			settings.hardness = random.nextInRange(13,15);
			settings.sound = false;
			settings.mode = 30;
			settings.highScore = 600;
			settings.vibrate = false;
			levelTitle = textFor(303);
			break;
		case 7:
			settings.level = random.nextInRange(4,5);
			settings.hardness = random.nextInRange(9,11);
			settings.sound = true;
			settings.mode = 30;
			settings.highScore = 480;
			settings.vibrate = true;
			bonusRound = true;
			Registry.logic.setStrong(true);
			levelTitle = textFor(304);
			break;
		case 8:
			settings.level = random.nextInRange(5,6);
			settings.hardness = random.nextInRange(10,12);
			settings.sound = true;
			settings.mode = 30;
			settings.highScore = 300;
			settings.vibrate = true;
			bonusRound = true;
			Registry.logic.setStrong(true);
			levelTitle = textFor(305);
			break;
		case 9:
			settings.level = random.nextInRange(4,5);
			settings.hardness = random.nextInRange(10,12);
			settings.sound = true;
			settings.mode = 30;
			settings.highScore = 300;
			settings.vibrate = false;
			bonusRound = true;
			Registry.logic.setStrong(true);
			levelTitle = textFor(306);
			break;
		case 10:
			settings.level = 7;
			settings.hardness = 15;
			settings.sound = true;
			settings.mode = 30;
			settings.highScore = 240;
			settings.vibrate = true;
			bonusRound = true;
			Registry.logic.setStrong(true);
			levelTitle = textFor(307);
			break;
		}
		// Stage is 2 for a bonus-round level and 1 otherwise; e.g. level 5 gets stage 2 and 5000
		// points, level 6 gets stage 1 and 7000.
		points = getLevelPoints(level);
		stage = bonusRound ? 2 : 1;
	}

	/** Configures the game settings for the given bonus level.
	 *
	 */
	public void setBonusLevel(int bonusLevel) {
		
		GameSettings settings = Registry.settings;
		
		// Bonus levels run at speed 5 instead of the 10 that setLevel uses.
		settings.speed = 5;
		bonusRound = false;
		
		// Only cases 1 to 5 exist; other numbers keep earlier settings, and getBonusPoints throws
		// above 5 or below 0.
		switch (bonusLevel) {
		case 1:
			settings.level = random.nextInRange(3,4);
			settings.hardness = random.nextInRange(6,8);
			settings.sound = false;
			settings.mode = 20;
			settings.highScore = 0;
			settings.vibrate = false;
			levelTitle = textFor(293);
			break;
		case 2:
			settings.level = random.nextInRange(4,5);
			settings.hardness = random.nextInRange(10,12);
			settings.sound = false;
			settings.mode = 20;
			settings.highScore = 180;
			settings.vibrate = true;
			levelTitle = textFor(294);
			break;
		case 3:
			// This case calls nextInRange only once, so it uses fewer generator draws than the
			// other cases.
			settings.level = 3;
			settings.hardness = random.nextInRange(11,13);
			settings.sound = false;
			settings.mode = 30;
			settings.highScore = 240;
			settings.vibrate = true;
			bonusRound = true;
			Registry.logic.setStrong(false);
			levelTitle = textFor(295);
			break;
		case 4:
			settings.level = random.nextInRange(3,4);
			settings.hardness = random.nextInRange(8,10);
			settings.sound = true;
			settings.mode = 40;
			settings.highScore = 360;
			settings.vibrate = true;
			bonusRound = true;
			Registry.logic.setStrong(true);
			levelTitle = textFor(296);
			break;
		case 5:
			settings.level = random.nextInRange(4,5);
			settings.hardness = random.nextInRange(11,13);
			settings.sound = true;
			settings.mode = 30;
			settings.highScore = 360;
			settings.vibrate = false;
			bonusRound = true;
			Registry.logic.setStrong(true);
			levelTitle = textFor(297);
			break;
		}
		// E.g. bonus level 3 turns bonusRound on, giving stage 2 and 3500 points.
		points = getBonusPoints(bonusLevel);
		stage = bonusRound ? 2 : 1;		
	}
}
