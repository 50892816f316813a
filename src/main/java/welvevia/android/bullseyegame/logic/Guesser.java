/*
 * Picks and prices hints for a code-guessing game. getHintFlags(true) rolls which hint kinds are
 * on offer, chooseHint serves the first kind in a mask by naming a secret position, and
 * computeCost prices it and, when adding, charges the board's score and records the pick.
 * Positions come either from a random shuffle or from counting how past guesses used the secret's
 * colors. Every method that reads history needs setHistory to have been called first. Each paid
 * attempt is stored, so later hints for the same secret skip positions already given.
 */
package welvevia.android.bullseyegame.logic;

import welvevia.android.bullseyegame.GameSettings;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.SeededRandom;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Guesser implements Cloneable, Serializable {
							 
	/**
	 * Not serialized; reseed rebuilds it from savedState.
	 */
	private transient SeededRandom random = new SeededRandom();
	
	/**
	 * Not serialized, so setHistory must be called again after deserialization.
	 */
	private transient GameBoard history = null;
	private int attempts;
	private int minScore;
	private int minPenalty;
	/**
	 * hintMask holds the kinds offered by the last getHintFlags(true); hintBits marks those that
	 * use board history instead of a random position, and they cost more.
	 */
	private int hintMask;
	private int hintBits;
	/**
	 * Earliest guess count at which canHint allows a hint; stays 50 until reset.
	 */
	private int minTurn = 50;
	private int lastChoice;
	/**
	 * weights[i] and choices[i] describe attempt i. Weight 5 (bits 1 and 4) marks a first-secret
	 * hint, and weight 10 (bits 2 and 8) a second-secret hint.
	 */
	private int weights[];
	private int choices[];
	private int[] savedState = null;
	

	Guesser() {
		choices = new int[3];
		weights = new int[3];
		this.random.setSeed(-1);
	}

	/**
	 * Example: after a mask-4 hint on position 2, weights[0] is 5, so masks 1 or 4 exclude
	 * position 2, while masks 2 or 8 do not.
	 */
	private boolean isExcluded(int mask,int choice) {
		for (int i=0;i<this.attempts;i++) {
			if ((weights[i]&mask)!=0 && this.choices[i]==choice) return true;
		}		
		return false;
	}
	
	private int pickCandidate(int mask, int[] secret,int[] values) {
		
		final GameSettings settings = Registry.settings;
		
		int which = 0;
		int selected = -1;
		int max = 0;
		
		// With 1 or 2 (two chances in three) the pick prefers unexplored colors; with 0 it takes
		// the highest count.
		which = random.nextBounded(3);
		
		if (which>0) {
			
			int total =0;
			// Pick first unused if available
			for (int j=0;j<settings.level;j++) {
				if (values[secret[j]] == 0) {
					if (isExcluded(mask, j)) {
						// At -1 the color is neither counted as unexplored nor positive, so
						// neither later search can select it.
						values[secret[j]] = -1;
					} else {
						total++;					
					}
				}
			}
			
			// If there are any unexplored, choose one randomly
			if (total > 0) {
				int idx = random.nextBounded(total);
				
				for (int j=0,k=0;j<settings.level;j++) {
					if (values[secret[j]] == 0) {
						if (idx == k) {
							// Returns the position j, not the color.
							return j;
						}
						k++;					
					}
				}				
			}
			
			// If none are unexplored, pick a minimum count
			max = 50;
			
			// Past choices are positions, so the loop runs over the secret's positions.
			for (int p=0;p<settings.level;p++) {
				int j = secret[p];
				if (values[j]>0 && values[j]<max && !isExcluded(mask,p)) {
					max = values[j];
					selected = j;
				}
			}
			
		} else {
			// Pick the highest count
			
			for (int p=0;p<settings.level;p++) {
				int j = secret[p];
				if (values[j]>0 && values[j]>max && !isExcluded(mask,p)) {
					max = values[j];
					selected = j;
				}
			}
			
		} 
		
		// Maps the chosen color back to its first position; if nothing was selected, i runs up to
		// settings.level and that value is returned.
		int i=0;
		while (i<settings.level && secret[i] != selected) {
			i++;
		}
		return i;
		
	}
	
	private int randomGuess(int mask) {
		
	    final GameSettings settings = Registry.settings;
		
		// Gives every position in shuffled order; the method returns -1 when all of them are
		// excluded.
		int order[] = Shuffle.pickDistinct(settings.level, settings.level, random);
		
		for (int idx : order) {
			if (!isExcluded(mask, idx)) {
				return idx;
			}
		}
		
		return -1; 
		
	}
	
	private boolean isHintEnabled(int hintMask) {
		return (hintMask&hintBits)!=0;
	}
	
	/**
	 * Counts, per color, how often guesses used colors of the chosen secret; firstSecret true means
	 * the first secret.
	 */
	private int guessFromWeights(int hintMask,boolean firstSecret) {
		
		if (!isHintEnabled(hintMask)) {
			return randomGuess(hintMask);
		}
		
		int[] secret = firstSecret?history.secret:history.secondSecret;
		ArrayList<Guess> guesses = history.guesses;
		
		final GameSettings settings = Registry.settings;
		// Indexed by color; each time a secret color appears anywhere in a guess, it is counted
		// once.
		int counts[] = new int[settings.hardness];
		Arrays.fill(counts,0);
		
		if (firstSecret) {
			for (Guess g:guesses) {
	            for (int i:g.colors) {
	            	if (history.secretUsed[i]) {
	            		counts[i]++;
	            	}
	            }
				
			}
		} else {
			for (Guess g:guesses) {
	            for (int i:g.secondColors) {
	            	if (history.secondSecretUsed[i]) {
	            		counts[i]++;
	            	}
	            }
			}
		}
		
		return pickCandidate(hintMask, secret, counts);		
	}
	
	private int guessFromHistory(int hintMask,boolean firstSecret) {
		
		if ((hintBits&hintMask)==0) {
			return randomGuess(hintMask);
		}
		
		ArrayList<Guess> guesses = history.guesses;
		int[] secret = firstSecret?history.secret:history.secondSecret;
		
		final GameSettings settings = Registry.settings;
		int counts[] = new int[settings.hardness];
		Arrays.fill(counts,0);
	
		if (firstSecret) {
			for (Guess g:guesses) {
				for (int i=0;i<g.colors.length;i++) {
					// Only exact-position matches count, and they are credited to the secret's
					// color at that position.
					if (secret[i] == g.colors[i]) {
						counts[secret[i]]++;
					}
				}
			}
		} else {
			for (Guess g:guesses) {
				for (int i=0;i<g.secondColors.length;i++) {
					if (secret[i] == g.secondColors[i]) {
						counts[secret[i]]++;
					}
				}
			}
		}
		
		return pickCandidate(hintMask, secret, counts);		

	}
	
	public int getAttempts() {
		return attempts;
	}
	
	public int chooseHint(int hintMask) {
		lastChoice = -1;
		// Only the first set bit is served, checked in the order 1, 2, 4, 8; if none is set, -1 is
		// returned.
		if ((hintMask & 1) != 0) {	
			lastChoice = guessFromWeights(1,true);
		} else if ((hintMask & 2) != 0) { 
			lastChoice = guessFromWeights(2,false);
		} else if ((hintMask & 4) != 0) {
			lastChoice = guessFromHistory(4,true);
		} else if ((hintMask & 8) != 0) { 
			lastChoice = guessFromHistory(8,false);
		} 
		
		return lastChoice;
	}	
	
	public int computeCost(int hintMask,boolean add) {
		int hints = history.maxHintCount();
		// Example: with hints=2 the factor is 0.04, so at score 1000 hint 1 costs
		// (int)(1000*0.19)=190 when enabled and 140 when not, and hints 4 or 8 cost 340.
		float hintFactor =  (4 - hints)*0.02F;
		
		int ret =0;
		int score = history.getScore();
		
		
		if ((hintMask&1)!=0) {
			if (isHintEnabled(1)) {
				ret = (int)(score*(0.15+hintFactor));	
			} else {
				ret = (int)(score*(0.1+hintFactor));
			}
		} else if ((hintMask&2)!=0) {
			if (isHintEnabled(2)) {
				ret = (int)(score*(0.15+hintFactor));	
			} else {
				ret = (int)(score*(0.1+hintFactor));
			}
		} else if ((hintMask & 4) != 0) {
			ret = (int)(score*(0.3+hintFactor));
		} else if ((hintMask & 8) != 0) {
			ret = (int)(score*(0.3+hintFactor));
		}
		
		if (add) {
			
			final GameSettings settings = Registry.settings;

			int base = (settings.mode<=10?3:5); 
			int guessCount = history.getGuessCount();
			
			history.setScore(score-ret);
			// Each paid hint pushes back the next one and raises both thresholds; for example,
			// minScore 1000 becomes 1250 and minPenalty 800 becomes 1120.
			minTurn = random.nextInRange(guessCount+base, guessCount+base+3);
			minScore*=1.25f;
			minPenalty*=1.4f;
			
			choices[this.attempts]=lastChoice;
			
			// Keeps only the first-secret kinds, so any of them selects weight 5 and the rest
			// select 10.
			hintMask&=(1|4);
			
			weights[this.attempts]=hintMask!=0?5:10; 
			
			// canHint stops at 3 attempts, which keeps this index inside the size-3 arrays.
			this.attempts++;
		}
		return ret;
	}
	
	public int getHintFlags(boolean add) {

		if (!add) {
			return this.hintMask;
		}
		
		final GameSettings settings = Registry.settings;


		hintMask = 0;
		hintBits = 0;
		
		int guessCount = history.getGuessCount();
		
		if (settings.sound) {
			
			// passes is 1 to 3: bit 1 offers the first secret and bit 2 the second. A secret whose
			// colors are all already matched is dropped.
			int passes = random.nextBounded(3)+1;
			
			if (history.getMaxFirstColorMatches() == settings.level) {
				passes&=~1;
			}

			if (history.getMaxSecondColorMatches() == settings.level) {
				passes&=~2;
			}
			
			
			if ((passes&1) != 0) {
				hintMask|=1;
				
				// Uses history with a 30% chance, or always once the guess count is two past
				// minTurn.
				if (random.nextBounded(10)<3 ||
						guessCount>=minTurn+2) {
					hintBits|=1;
				}
				
			}
			
			if ((passes&2)!= 0) {
				hintMask|=2;
				
				if (random.nextBounded(10)<3 ||
						guessCount>=minTurn+2) {
					hintBits|=2;
				}
			}
			
		} else {
			if (history.getMaxFirstColorMatches()<settings.level) {
				hintMask=1;
				
				if (random.nextBounded(10)<3 ||
						guessCount>=minTurn+3) {
					hintBits|=1;
				}
				
			}
		}
		
		// When the score is below minPenalty, the field hints 4 and 8 are not offered.
		if (history.getScore()<minPenalty) {
			return hintMask;
		}
		
		int diff = settings.sound?3:4;
		
		// Consider issuing the field hint
		if (settings.sound) {
			
			int passes = random.nextBounded(3)+1;

			if (history.getMaxFirstMisplaced() == settings.level) {
				passes&=~1;
			}

			if (history.getMaxSecondMisplaced() == settings.level) {
				passes&=~2;
			}
			
			
			if ((passes&1) != 0) {
				hintMask|=4;
				if (random.nextBounded(10)<2 ||
						guessCount>=minTurn+diff) {
					hintBits|=4;
				}
			}
			
			if ((passes&2) != 0) {
				hintMask|=8;
				if (random.nextBounded(10)<2 ||
						guessCount>=minTurn+diff) {
					hintBits|=8;
				}
			}
		} else {
			// Without sound, only the first-secret field hint is possible, and only half the time.
			if (random.nextBounded(2)<1) {
				hintMask|=4;
				if (random.nextBounded(10)<2 ||
						guessCount>=minTurn+diff) {
					hintBits|=4;
				}
			}
		}
		
		return hintMask;
	}
	
	public void setHistory(GameBoard history) {
		this.history = history;
	}
	
	
	public void reset() {
		
		final GameSettings settings = Registry.settings;
		
		attempts = 0;
		// history must already be set, since every threshold scales with maxHintCount.
		minTurn = (settings.mode<=10?3:5);
		minScore = 500*history.maxHintCount();
		minPenalty = (!settings.sound? 800:
										500)*history.maxHintCount();
	}
	
	
	public boolean canHint() {
		// getHintFlags(true) comes last, so flags are only re-rolled when the other checks pass;
		// it sets the hintMask and hintBits that chooseHint and computeCost then read.
		return Registry.gameData.flags.visible && attempts < 3 &&
			   history.getGuessCount()>=minTurn && 
			   history.getScore()>=minScore &&
			   getHintFlags(true)!=0;
	}

	@Override
	public Guesser clone() {	
		Guesser ret = null;
		try {
			ret = (Guesser) super.clone();
			// savedState records the RNG state so that reseed can rebuild the generator after
			// serialization drops it.
			ret.random.restoreStateFrom(this.random.saveState());
			ret.savedState = this.random.saveState();
		} catch (CloneNotSupportedException ex) {
			// Cannot occur while Guesser is Cloneable; if it did, null would be returned.
			ex.printStackTrace();
		}
		return ret;
	}
	
	// After Java serialization discards the RNG state,
	//  Restore from saved one
	
	public void reseed() {
		// Depends on savedState, which only clone assigns.
		this.random = new SeededRandom();
		this.random.restoreStateFrom(this.savedState);
	}
	
	
}
