/*
 * Tracks one round of a peg-guessing game: one secret, or two when settings().sound is on, plus
 * the guesses made against them and a running score. reset(maxGuesses) clears all round and score
 * state and picks the per-peg rates from settings().level. generateSecret or setSecrets then
 * installs the secrets and their color-presence tables, and both must run before addGuess, which
 * reads them. addGuess rates each guess, appends it, updates the per-round maxima and the solved
 * flag, then calls scoreRound to add points. save and restore move the secrets, guesses, score and
 * hint tracker through SaveData, and restore rebuilds the guess list by replaying addGuess.
 */
package welvevia.android.bullseyegame.logic;

import welvevia.android.bullseyegame.GameEngine;
import welvevia.android.bullseyegame.GameSettings;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.data.SaveData;

import java.util.ArrayList;
import java.util.Arrays;

public class GameBoard {
    int[] secret = null;                 // Secret peg colors for current round.
    /**
     * Second secret for double-secret games; filled by generateSecret only when settings().sound
     * is on, or by setSecrets when a second array is given.
     */
    int[] secondSecret = null;
    /**
     * Indexed by color and sized settings().hardness; true for each color that appears anywhere in
     * secret, so a peg's color can be checked in constant time.
     */
    boolean[] secretUsed = null;
    boolean[] secondSecretUsed = null;
    /**
     * Guesses in the order they were added; getGuessCount is its size, so the newest guess is
     * already counted by the time scoreRound runs.
     */
    ArrayList<Guess> guesses = new ArrayList<Guess>();
    
    // Maximum of all guesses performed this round
    private int maxFirstColorMatches = 0;
    /**
     * In single-secret games maxFirstMisplaced holds the best exact-match count instead, because
     * addGuess feeds it exactMatches there.
     */
    private int maxSecondColorMatches = 0;
    private int maxFirstMisplaced = 0;
    private int maxSecondMisplaced = 0;
    
    /**
     * Set by reset; restore passes settings.mode here. addGuess refuses new guesses once the count
     * reaches this value.
     */
    private int maxGuesses;
    
    // Score keeping states
    private boolean solved = false;
    /**
     * Largest pegsMatched value seen from any guess this round.
     */
    private int maxRoundPegs = 0;
    /**
     * Each of these two flags is set at most once per round, when a guess first accounts for every
     * peg of that secret, so the 300-point bonus is not paid twice.
     */
    private boolean firstBonusAwarded = false;
    private boolean secondBonusAwarded = false;
    
    // State related to optional hint system.
    private Guesser tracker = null;

    /**
     * Per-peg rates chosen by reset from the level. For example, level 5 gives 12 per exact peg, 7
     * per misplaced peg and 3 per color-only peg.
     */
    private int pointsPerPeg = 0;
    private int firstMisplacedMultiplier = 0;
    private int colorMultiplier = 0;
    /**
     * Cumulative over all guesses in the round; reset sets it to zero, while restore and setScore
     * overwrite it.
     */
    private int score = 0;
    /**
     * The fields from here on hold the score components read back through the getters; reset
     * clears all of them.
     */
    private int exactPoints = 0;
    private int firstMisplacedPoints = 0;
    private int secondMisplacedPoints = 0;
    private int firstColorPoints = 0;
    private int secondColorPoints = 0;
    private int roundPoints = 0;
    private int bonusPoints = 0;
    private int streakMultiplier = 0;
    private int timeBonus = 0;
    private int roundBonus = 0;
    private int streakBonus = 0;
    private int gameBonus = 0;
    private int fewTriesBonus = 0;
    private int noHintBonus = 0;
    private int speedBonus = 0;
    private int prizeBonus = 0;
    
    /**
     * Indexed by settings().highScore/30-1 in computeTimeBonus. For example, a highScore of 60
     * gives index 1, which selects multiplier 6.
     */
    private static final int[] BONUS_MULTIPLIERS = {12,6,3,2,1,1,1,1};
    /**
     * Indexed by settings().mode/10-1 for the solve bonus. For example, mode 10 selects 200 and
     * mode 20 selects 50.
     */
    private static final int[] LEVEL_SCORES = {200,50,25,10,5};
        
    /**
     * Registry.settings is read on every call, so the level, hardness and sound mode used are
     * whatever they are at call time.
     */
    private GameSettings settings() {
        return Registry.settings;
    }
    
    /**
     * Adds one guess's points to score. Callers pass seconds as given to addGuess, and restore
     * passes 1. The guess has already been appended, so each getGuessCount() here includes it.
     */
    private void scoreRound(Guess result, int seconds) {
        // Total of every kind of match. In single-secret games only exactMatches and
        // firstColorMatches can be nonzero.
        int pegsMatched = result.exactMatches + result.secondColorMatches + 
                          result.secondMisplaced + result.firstMisplaced + result.firstColorMatches;

        computeStreakMultiplier(seconds);
        computeTimeBonus(seconds);
        
        // Sets the roundBonus field as a side effect and returns a separate bonus based on
        // maxGuesses.
        int maxGuessBonus = computeRoundBonus(pegsMatched);
        
        // Compute all the base scores
        exactPoints = result.exactMatches*pointsPerPeg;
        firstMisplacedPoints = result.firstMisplaced*firstMisplacedMultiplier;
        secondMisplacedPoints = result.secondMisplaced*firstMisplacedMultiplier;
        firstColorPoints = result.firstColorMatches*colorMultiplier;
        secondColorPoints = result.secondColorMatches*colorMultiplier;
        
        // During the first three guesses, a guess that hits nothing of a secret earns bonusPoints.
        // For example, hardness 8 at level 4 gives 8/4-1 = 1, so 1000-200 = 800 points.
        streakBonus = 0;
        if (getGuessCount() < 4) {
            int bonusPoints = 1000 - (settings().hardness/settings().level-1)*200;
            if (settings().sound) {
                // With two secrets, each secret is checked on its own, so one guess can earn this
                // bonus twice.
                if ((result.exactMatches+result.firstMisplaced + result.firstColorMatches) == 0)
                    streakBonus += bonusPoints;
                if ((result.exactMatches+result.secondMisplaced + result.secondColorMatches) == 0)
                    streakBonus += bonusPoints;
            } else {
                if (getGuessCount() < 4 && pegsMatched == 0) streakBonus = bonusPoints;
            }
        }
        
        // Base points before any multipliers. For example, at level 4, two exact pegs plus one
        // color-only peg give 20+2 = 22.
        roundPoints = exactPoints+firstMisplacedPoints+secondMisplacedPoints+firstColorPoints+secondColorPoints;
        
        // This is the field: the local bonusPoints above is scoped to the earlier if block.
        bonusPoints = 0;
        if (settings().sound) {
            if (!firstBonusAwarded) {
                // A secret is fully accounted for when its exact, misplaced and color matches
                // together equal the peg count.
                if ((result.exactMatches+result.firstMisplaced + result.firstColorMatches) == settings().level) {
                    firstBonusAwarded = true;
                    bonusPoints = 300;
                }
            }
            if (!secondBonusAwarded) {
                if ((result.exactMatches+result.secondMisplaced + result.secondColorMatches) == settings().level) {
                    secondBonusAwarded = true;
                    bonusPoints += 300;
                }
            }
        } else {
            if (!firstBonusAwarded) {
                // Single-secret form of the same test, using every match kind.
                if (pegsMatched == settings().level) {
                    firstBonusAwarded = true;
                    bonusPoints = 300;
                }
            }
        }
        
        // Multiply by level
        bonusPoints *= settings().level;
        
        maxRoundPegs = Math.max(maxRoundPegs, pegsMatched);
        
        // Net effect: roundPoints*(1+streakMultiplier+roundBonus+maxGuessBonus) plus the flat
        // bonuses. For example, 22 base points with multiplier 5, roundBonus 3 and maxGuessBonus 4
        // add 22*13 = 286.
        score += roundPoints;
        score += streakMultiplier * roundPoints;
        score += roundPoints*(roundBonus+maxGuessBonus);
        score += streakBonus;
        score += bonusPoints;
        score += timeBonus;
        
        // Both values are cleared on every guess and only set again on the solving guess.
        gameBonus = 0;
        fewTriesBonus = 0;
        if (solved) {
            // Add bonus
            gameBonus = 1000*maxHintCount();
            // Pays for unused guesses. For example, level 5 (maxHintCount 2), mode 10 and 4
            // guesses give 2000 + 2*6*200 = 4400.
            gameBonus += maxHintCount()*(settings().mode-getGuessCount())*LEVEL_SCORES[settings().mode/10-1];
            score += gameBonus;
            if (getGuessCount() < 4) {
                // For example, solving on guess 2 at hardness 8 gives (4-2)*500 = 1000.
                fewTriesBonus = (4-getGuessCount())*(settings().hardness < 9 ? 500 : 2000);
                if (settings().hardness > 11 && settings().level > 4) {
                    // For example, hardness 13 at level 6 adds ((4-2)+(3-1))*2500 = 10000.
                    fewTriesBonus += ((4-(15-settings().hardness))+(3-(7-settings().level)))*2500;
                }
                score += fewTriesBonus;
            }
            
            // Paid only when the tracker reports zero attempts and the hardness is at least 9.
            if (tracker.getAttempts() == 0 && settings().hardness >= 9) {
                noHintBonus += maxHintCount()*500;
                score += noHintBonus;
            }
            
            GameEngine controller = Registry.controller;
            if (controller.getMode() != 1) {
                speedBonus = maxHintCount()*250;
                score += speedBonus;
            }
            
            if (controller.getPlayerMode() == 1 && controller.getLevel()==5) {
                prizeBonus = maxHintCount()*1000;
            } else if (controller.getPlayerMode() == 2 && controller.getLevel()==10) {
                prizeBonus = maxHintCount()*2000;
            }

            score += prizeBonus;
        }
    }
    
    /**
     * Marks the colors of the first level entries of secret. Every color must be below hardness,
     * since usedColors has that length.
     */
    private void markSecret(int[] secret, boolean[] usedColors) {
        Arrays.fill(usedColors, false);
        for (int i=0; i<settings().level; ++i) {
            usedColors[secret[i]] = true;
        }
    }
    
    /**
     * Starts from the second guess, and only for non-negative seconds, so a call with seconds -1
     * gets no multiplier. Times of 61 to 239 seconds go through a formula on 240-seconds+1 over
     * 60.
     */
    private void computeStreakMultiplier(int seconds) {
        streakMultiplier = 0;
        if (getGuessCount() > 1 && seconds >= 0) {
            if (seconds <= 10) streakMultiplier = 20;
            else if (seconds <= 30) streakMultiplier = 10;
            else if (seconds <= 60) streakMultiplier = 5;
            else if (seconds >= 240) streakMultiplier = 0;
            else {
                streakMultiplier = MathUtils.ceilDiv(240-seconds+1,60);
            }
        }
    }
    
    /**
     * Pays only from the second guess, for a time inside 0..120 that beats a nonzero highScore.
     * For example, highScore 90 and 40 seconds give index 2, so 3*50 = 150, then times
     * maxHintCount.
     */
    private void computeTimeBonus(int seconds) {
        timeBonus = 0;
        if (settings().highScore != 0 && MathUtils.inRange(seconds,0,120) &&
            settings().highScore > seconds && getGuessCount() > 1) {
            int multiIndex = settings().highScore / 30-1;
            if (multiIndex < BONUS_MULTIPLIERS.length) {
                timeBonus = BONUS_MULTIPLIERS[multiIndex]*(settings().highScore-seconds);
                timeBonus *= maxHintCount();
            }
        }
    }
    
    /**
     * Applies once at least half the pegs, rounded up, have been matched. For example, maxGuesses
     * 10 returns (50-10)/10 = 4, and roundBonus shrinks as the guess count grows.
     */
    private int computeRoundBonus(int pegsMatched) {
        int bonus;
        roundBonus = 0;
        if (pegsMatched >= MathUtils.ceilDiv(settings().level, 2)) {
            bonus = (50-maxGuesses)/10;
            if (getGuessCount() <= 2) roundBonus = 5;
            else if (getGuessCount() <= 7) roundBonus = 3;
            else if (getGuessCount() <= 12) roundBonus = 2;
            else roundBonus = 0;
        } else {
        	bonus = 0;
        }
        
        return bonus;
    }
    

    
    /**
     * A negative index counts back from the end, so -1 is the newest guess.
     */
    private Guess guessAt(int i) {
        return guesses.get(i<0 ? getGuessCount()+i : i);
    }
    
    /**
     * Returns {@code true} when the round is solved or all allowed guesses have been made.
     */
    public boolean isOver() {
        // Requires at least one guess, so a board with maxGuesses 0 and no guesses is not over.
        return (getGuessCount() >0 && getGuessCount() == maxGuesses) || solved;
    }
    
    public boolean hasSecret() {
        return secret != null;
    }
    
    public boolean isSolved() {
        return solved;
    }
    
    public Guesser getTracker() {
        return tracker;
    }
    
    /**
     * Clears the guesses but not the score. The secrets array holds the primary secret in its
     * first level entries and the second secret in the next level entries.
     */
    public void generateSecret(int seed) {
        guesses.clear();
        int[] newSecrets = Shuffle.generateSecrets(settings().hardness, 
                settings().level, settings().sound, seed);
        secret = Arrays.copyOf(newSecrets,settings().level);
        secretUsed = new boolean[settings().hardness];
        markSecret(secret, secretUsed);
        
        if (settings().sound) {
            secondSecret = new int[settings().level];
            System.arraycopy(newSecrets,settings().level,secondSecret,0,settings().level);
            secondSecretUsed = new boolean[settings().hardness];
            markSecret(secondSecret,secondSecretUsed);
        }
    }
        
    /**
     * Restores this game board to the state described by {@code save}.
     */
    public void restore(SaveData save) {
        GameSettings settings = Registry.settings;
        // Uses settings.mode as the guess limit and clears all state before the replay.
        reset(settings.mode);
        // scoreCounts holds the primary secret and rankCounts the second. flags and marks hold
        // each guess's colors as level consecutive bytes.
        if (save.scoreCounts != null) {        
            setSecrets(save.scoreCounts, save.rankCounts);
            int[] pegs = new int[settings.level];
            int[] secondPegs = save.rankCounts != null ? new int[settings.level] : null;

            // For example, 12 flag bytes at level 4 give 3 turns.
            int turns = save.flags != null ? save.flags.length / settings.level : 0;
            
            int index = 0;
            int secondIndex = 0;
            for (int i=0; i<turns; ++i) {
                // Load the saved guess in and add it.
                for (int j=0; j<pegs.length; ++j) {
                    pegs[j] = save.flags[index++];
                }
                if (secondPegs != null) {
                    for (int j=0; j< secondPegs.length; ++j) {
                        secondPegs[j] = save.marks[secondIndex++];
                    }
                }
                
                // The pegs arrays are reused on each turn, which works because addGuess clones
                // them. Scoring runs during the replay, but score is replaced by save.money below.
                addGuess(pegs,secondPegs,1);
            }
        }
        
        score = save.money;
        tracker = save.wallet;
        // The saved tracker is bound to this board and reseeded before use.
        tracker.setHistory(this);
        tracker.reseed();
    }
    
    /**
     * The destination arrays need at least level entries; the second one is filled only in
     * double-secret games.
     */
    public void copySecretTo(int[] primarySecrets, int[] secondarySecrets) {
        for (int i=0; i<settings().level; ++i) primarySecrets[i] = secret[i];
        if (secondarySecrets != null && settings().sound) {
            for (int i=0; i<settings().level; ++i) secondarySecrets[i] = secondSecret[i];
        }
    }
    
    /**
     * Adds the specified guess, which is assumed to be valid and will be rated to determine how many
     * exact, position, and color matches there is.
     * 
     * @param newGuess The colors of the guess.
     * @param newGuess2 The second colors of the guess, or {@code null} for single secret games.
     * @param seconds The seconds taken for the guess, or -1 to skip the check for repeated guesses.
     * @return {@code true} if the guess was added and {@code false} if it was not.  A guess will not be
     * added if it exactly matches a previous guess, unless {@code seconds} is -1.  It could also be false
     * if the max guess number is already met.
     */
    public boolean addGuess(int[] newGuess, int[] newGuess2, int seconds) {
        if (getGuessCount() == maxGuesses) return false;
        
        if (seconds != -1) {
            if (matchesAnyGuess(newGuess,newGuess2)) return false;
        }
        
        Guess results = new Guess();
        
        // Cloned so the caller can reuse its arrays.
        results.colors = newGuess.clone();
        if (newGuess2 != null) {
            results.secondColors = newGuess2.clone();
            
            for (int i=0; i<settings().level; ++i) {
                int current = newGuess[i];
                int currentSecond = newGuess2[i];
                // A peg is exact only when both secrets match at its position. If only one side
                // matches, it counts as misplaced for that side, and the other side's color is
                // still checked. For example, with secrets (0,1) and (2,3), peg (0,3) at position
                // 0 counts as firstMisplaced and, because 3 is in the second secret,
                // secondColorMatches.
                if (current == secret[i] && currentSecond == secondSecret[i]) {
                    results.exactMatches++;
                } else {
                    if (current == secret[i]) {
                        results.firstMisplaced++;
                        if (secondSecretUsed[currentSecond]) results.secondColorMatches++;
                    } else if (currentSecond == secondSecret[i]) {
                        results.secondMisplaced++;
                        if (secretUsed[current]) results.firstColorMatches++;
                    } else {
                        if (secretUsed[current]) results.firstColorMatches++;
                        if (secondSecretUsed[currentSecond]) results.secondColorMatches++;
                    }
                }
            }
            
            maxFirstMisplaced = Math.max(maxFirstMisplaced, results.firstMisplaced);
            maxSecondMisplaced = Math.max(maxSecondMisplaced, results.secondMisplaced);
        } else {
            // Single-secret rating: an exact position match, otherwise a color-present match.
            for (int i=0; i<settings().level; ++i) {
                int current = newGuess[i];
                if (current == secret[i]) {
                    results.exactMatches++;
                } else if (secretUsed[current]) results.firstColorMatches++;
            }
            maxFirstMisplaced = Math.max(maxFirstMisplaced, results.exactMatches);
        }
        maxFirstColorMatches = Math.max(maxFirstColorMatches, results.firstColorMatches);
        maxSecondColorMatches = Math.max(maxSecondColorMatches, results.secondColorMatches);
        
        guesses.add(results);
        // Reassigned on every guess from the newest guess alone.
        solved = results.exactMatches == settings().level;
        
        scoreRound(results, seconds);
        
        return true;
    }
    
    /**
     * For example, level 5 gives (5-1)/2 = 2, doubled to 4 in double-secret games.
     */
    int maxHintCount() {
        int maxHints = (settings().level-1)/2;
        return settings().sound ? maxHints*2 : maxHints;
    }
    
    public int secondSecretAt(int i) {
        return secondSecret[i];
    }
    
    /**
     * Colors are stored as bytes, so they must fit in a byte. flags and marks are written only
     * when at least one guess exists.
     */
    public void save(SaveData save) {
        if (secret != null) {
            save.scoreCounts = secret.clone();
            if (secondSecret != null) save.rankCounts = secondSecret.clone();
            
            if (getGuessCount() > 0) {
                save.flags = new byte[guesses.size()*secret.length];
                if (secondSecret != null) {
                    save.rankCounts = secondSecret.clone();
                    save.marks = new byte[guesses.size()*secondSecret.length];
                }
                int index = 0;
                int secondIndex = 0;
    
                for (Guess guess : guesses) {
                    // Save guess data
                    for (int i=0; i<guess.colors.length; ++i) {
                        save.flags[index++] = (byte)guess.colors[i];
                    }
                    if (secondSecret != null) {
                        for (int i=0; i<guess.secondColors.length; ++i) {
                            save.marks[secondIndex++] = (byte)guess.secondColors[i];
                        }
                    }
                }
            }
        }
        
        save.money = score;
        save.wallet = tracker.clone();
    }
    
    /**
     * Linear scan comparing the colors of every stored guess.
     */
    public boolean matchesAnyGuess(int[] newGuess, int[] newGuess2) {
        for (int i=0; i<guesses.size(); ++i) {
            if (guesses.get(i).matches(newGuess,newGuess2)) {
                return true;
            }
        }
        return false;
    }

    public int getExactPoints() {
        return exactPoints;
    }

    /**
     * Like generateSecret, but uses the given arrays; both are cloned before being stored.
     */
    public void setSecrets(int primarySecret[], int secondarySecret[]) {
        guesses.clear();
        secret = primarySecret.clone();
        secretUsed = new boolean[settings().hardness];
        markSecret(secret, secretUsed);
        
        if (secondarySecret != null) {
            this.secondSecret = secondarySecret.clone();
            secondSecretUsed = new boolean[settings().hardness];
            markSecret(secondSecret,secondSecretUsed);
        }
    }

    /**
     * Returns the stored array itself, so changes made by the caller alter the recorded guess.
     */
    public int[] secondColorsAt(int guess) {
        return guesses.get(guess).secondColors;
    }

    public int getFewTriesBonus() {
        return fewTriesBonus;
    }

    public int secretAt(int i) {
        return secret[i];
    }

    public int getBonusPoints() {
        return bonusPoints;
    }

    public int[] colorsAt(int guess) {
        return guesses.get(guess).colors;
    }

    public int getSecondColorScore() {
        return secondColorPoints;
    }

    /**
     * Through guessAt, negative indices are accepted here, unlike colorsAt.
     */
    public int exactAt(int guess) {
        return guessAt(guess).exactMatches;
    }

    public int getFirstColorScore() {
        return firstColorPoints;
    }

    public int secondColorMatchesAt(int guess) {
        return guessAt(guess).secondColorMatches;
    }

    public int getTimeBonus() {
        return timeBonus;
    }

    public int firstColorMatchesAt(int guess) {
        return guessAt(guess).firstColorMatches;
    }

    public int getRoundBonus() {
        return roundBonus;
    }

    public int secondMisplacedAt(int guess) {
        return guessAt(guess).secondMisplaced;
    }

    public int getNoHintBonus() {
        return noHintBonus;
    }

    public int firstMisplacedAt(int guess) {
        return guessAt(guess).firstMisplaced;
    }

    public int getStreakBonus() {
        return streakBonus;
    }
    
    public void reset(int maxGuesses) {
        // Creates a new list sized for maxGuesses, replacing the old one.
        guesses = new ArrayList<Guess>(maxGuesses);
        this.maxGuesses = maxGuesses;
        
        // Score keeping reset
        solved = false;
        maxRoundPegs = 0;
        firstBonusAwarded = false;
        secondBonusAwarded = false;

        // Reset second colors stuff and guess stats.
        maxFirstColorMatches = 0;
        maxSecondColorMatches = 0;
        maxFirstMisplaced = 0;
        maxSecondMisplaced = 0;

        // Score info needs to be reset as well.
        score = 0;
        exactPoints = 0;
        firstMisplacedPoints = 0;
        secondMisplacedPoints = 0;
        firstColorPoints = 0;
        secondColorPoints = 0;
        roundPoints = 0;
        bonusPoints = 0;
        streakMultiplier = 0;
        timeBonus = 0;
        roundBonus = 0;
        streakBonus = 0;
        gameBonus = 0;
        fewTriesBonus = 0;
        noHintBonus = 0;
        speedBonus = 0;
        prizeBonus = 0;
        
        // Higher levels raise all three per-peg rates.
        if (settings().level<=4) {
            pointsPerPeg = 10;
            colorMultiplier = 2;
            firstMisplacedMultiplier = 5;
        } else if (settings().level<=6) {
            pointsPerPeg = 12;
            colorMultiplier = 3;
            firstMisplacedMultiplier = 7;
        } else {
            pointsPerPeg = 15;
            colorMultiplier = 4;
            firstMisplacedMultiplier = 9;
        }
        
        // A fresh hint tracker bound to this board.
        tracker = new Guesser();
        tracker.setHistory(this);
        tracker.reset();
                
        // Secrets are cleared, so hasSecret is false until generateSecret or setSecrets runs.
        secret = null;
        secondSecret = null;
    }

    public int getRoundPoints() {
        return roundPoints;
    }

    public void setScore(int points) {
        score = points;
    }

    public int getSecondMisplacedPoints() {
        return secondMisplacedPoints;
    }

    public int getFirstMisplacedPoints() {
        return firstMisplacedPoints;
    }

    public int getStreakMultiplier() {
        return streakMultiplier;
    }

    public int getPrizeBonus() {
        return prizeBonus;
    }

    public int getGameBonus() {
        return gameBonus;
    }

    public int getSpeedBonus() {
        return speedBonus;
    }

    public int getGuessCount() {
        return guesses.size();
    }

    public int getMaxSecondMisplaced() {
        return maxSecondMisplaced;
    }

    public int getMaxFirstMisplaced() {
        return maxFirstMisplaced;
    }

    public int getMaxSecondColorMatches() {
        return maxSecondColorMatches;
    }

    public int getMaxFirstColorMatches() {
        return maxFirstColorMatches;
    }

    public int getScore() {
        return score;
    }

    public boolean isSecondBonusAwarded() {
        return secondBonusAwarded;
    }

    public boolean isFirstBonusAwarded() {
        return firstBonusAwarded;
    }
}
