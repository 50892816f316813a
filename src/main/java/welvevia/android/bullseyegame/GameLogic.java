/*
 * Drives a computer solver over one hidden code, or over two when settings.sound is true, and
 * posts each guess it finds to scoreBoard. update does one step: each unsolved CodeSolver proposes
 * a guess, the guess is decoded into a buffer, and both buffers are submitted together with a
 * pause derived from timer. reset and save first call awaitIdle, which stops the trackers and
 * spins on ready until update has finished. random is shared by both trackers and is saved to, and
 * restored from, GameData.Turn.cells.
 */
package welvevia.android.bullseyegame;

import android.graphics.Color;

import welvevia.android.bullseyegame.board.BoardView;
import welvevia.android.bullseyegame.data.SaveData;
import welvevia.android.bullseyegame.geometry.SeededRandom;
import welvevia.android.bullseyegame.geometry.Ticker;
import welvevia.android.bullseyegame.logic.CodeSolver;
import welvevia.android.bullseyegame.logic.GameBoard;

/**
 * Drives the score board: loads and saves its state, sets the secrets and
 * evaluates guesses.
 */
public class GameLogic {
    private final BoardView scoreBoard = new BoardView();
    private final CodeSolver primaryTracker = new CodeSolver();
    private final CodeSolver secondaryTracker = new CodeSolver();
    private final SeededRandom random = new SeededRandom();
    private final Ticker timer = new Ticker();
    /**
     * Cleared at the start of update and set again on each of its exits; awaitIdle spins while it
     * is false.
     */
    private volatile boolean ready = true;
    /**
     * Passed to both trackers in reset and stored as Turn.finished in save.
     */
    private boolean strong = false;
    private boolean primaryFound = false;
    private boolean secondaryFound = false;
    /**
     * Sized to settings.level in reset. A null secondaryBuffer means there is no second code.
     */
    private int[] primaryBuffer = null;
    private int[] secondaryBuffer = null;
    private GameBoard solver;

    public GameLogic() {
        solver = scoreBoard.getLogic();
        scoreBoard.setRowColors(Color.rgb(90, 30, 150), Color.rgb(130, 20, 60));
        scoreBoard.setGradientColors(0xFF280A5A, 0xFF2850FF);
    }

    private GameSettings getSettings() {
        return Registry.settings;
    }

    public BoardView getScoreBoard() {
        return scoreBoard;
    }

    public void setStrong(boolean strong) {
        this.strong = strong;
    }

    /**
     * The SaveData must be a GameData.Turn, or the cast throws ClassCastException.
     */
    public void load(SaveData data) {
        GameData.Turn state = (GameData.Turn) data;
        // Set before reset() because reset passes strong to the trackers' setup.
        strong = state.finished;

        reset();

        // Restoring after reset overwrites the -1 seed that reset just set, so play continues from
        // the saved random state.
        random.restoreStateFrom(state.cells);
        solver.restore(state.move);

        // The secrets are copied back only when the saved move has scoreCounts.
        if (state.move.scoreCounts != null) {
            int[] primary = new int[getSettings().level];
            int[] secondary = null;
            if (secondaryBuffer != null) {
                secondary = new int[getSettings().level];
            }
            solver.copySecretTo(primary, secondary);
            primaryTracker.setHiddenCode(primary);
            if (secondary != null) {
                secondaryTracker.setHiddenCode(secondary);
            }
        }

        //restore number of solve attempts
        boolean found = false;
        int numCodes = 0;
        int flagIndex = 0;
        int markIndex = 0;
        // flags holds past guesses back to back, level values each, and marks holds the second
        // code's guesses the same way. For example, level 4 and 12 flags replay 3 guesses.
        if (state.move.flags != null) {
            numCodes = state.move.flags.length / Registry.settings.level;
        }
        for (int ii = 0; ii < numCodes; ii++) {
            for (int jj = 0; jj < primaryBuffer.length; jj++) {
                primaryBuffer[jj] = state.move.flags[flagIndex];
                ++flagIndex;
            }
            found = primaryTracker.evaluateGuess(primaryBuffer);
            // Once a replayed guess is found, the flag stays true for the rest of the loop.
            if (!primaryFound) {
                if (found) {
                    primaryFound = true;
                }
            }
            if (secondaryBuffer != null) {
                for (int jj = 0; jj < secondaryBuffer.length; jj++) {
                    secondaryBuffer[jj] = state.move.marks[markIndex];
                    ++markIndex;
                }
                found = secondaryTracker.evaluateGuess(secondaryBuffer);
                if (!secondaryFound) {
                    if (found) {
                        secondaryFound = true;
                    }
                }
            }
        }

        // Adds one display row per guess the restored board reports.
        for (int ii = 0; ii < solver.getGuessCount(); ii++) {
            scoreBoard.addRow();
        }

    }

    public void setSecrets(int[] primary, int[] secondary) {
        primaryTracker.setHiddenCode(primary);
        if (secondary != null) {
            secondaryTracker.setHiddenCode(secondary);
        }

        // The board is reset with settings.mode before it receives the secrets.
        solver.reset(getSettings().mode);
        solver.setSecrets(primary, secondary);
    }

    public int getElapsed() {
        return (int) timer.getCount();
    }

    public void save(SaveData data) {
        GameData.Turn state = (GameData.Turn) data;
        state.finished = strong;

        awaitIdle();
        // Saving after awaitIdle means random is not captured in the middle of an update step.
        state.cells = random.saveState();
        solver.save(state.move);
    }

    public void reset() {
        awaitIdle();
        scoreBoard.initialize();

        // Reseeds with the fixed value -1 before both trackers are set up from it.
        random.setSeed(-1);

        primaryFound = false;
        primaryBuffer = new int[getSettings().level];
        primaryTracker.setup(random, strong);

        secondaryBuffer = null;
        // Without sound, secondaryFound is forced true, so isSolved depends on the primary code
        // alone.
        if (getSettings().sound) {
            secondaryTracker.setup(random, strong);
            secondaryBuffer = new int[getSettings().level];
            secondaryFound = false;
        } else {
            secondaryFound = true;
        }

    }

    public boolean isStrong() {
        return strong;
    }

    public boolean isSolved() {
        return primaryFound && secondaryFound;
    }

    public void awaitIdle() { //stops both trackers and busy-waits until update() has finished
        primaryTracker.stop();
        secondaryTracker.stop();
        while (!ready) { }
    }

    public void update() {
        ready = false;
        timer.reset(1000);
        int index;
        boolean result;
        // If a tracker reports itself stopped, the snapshot is restored and nothing is submitted.
        // An interrupted step therefore leaves random as it was.
        final int[] seed = random.saveState();
        final int guesses = solver.getGuessCount();

        if (!primaryFound) {
            index = primaryTracker.nextGuess(guesses);
            if (primaryTracker.isStopped()) {
                random.restoreStateFrom(seed);
                ready = true;
                return;
            }
            result = primaryTracker.addCandidate(index);
            primaryTracker.decodeCode(index, primaryBuffer);
            primaryFound = result;
        }

        if (!secondaryFound && getSettings().sound) {
            index = secondaryTracker.nextGuess(guesses);
            if (secondaryTracker.isStopped()) {
                random.restoreStateFrom(seed);
                ready = true;
                return;
            }
            result = secondaryTracker.addCandidate(index);
            primaryTracker.decodeCode(index, secondaryBuffer);
            secondaryFound = result;
        }

        timer.advance();
        int pause = -1;
        // A count of 1 or less leaves pause at -1. Up to 10 it is 10 per unit (7 gives 70), and
        // beyond 10 it adds 4 per extra unit (15 gives 120).
        if (timer.getCount() > 1) {
            final int sec = (int) timer.getCount();
            if (sec <= 10) {
                pause = (10 * sec);
            } else {
                pause = (100 + 4 * (sec - 10));
            }
        }

        // The board is refreshed only when submitGuess reports true.
        if (scoreBoard.submitGuess(primaryBuffer, secondaryBuffer, pause)) {
            scoreBoard.refresh();
        }

        ready = true;
    }

}
