/*
 * Serializable bundle of game state: two score boards, several resettable groups, and optional
 * move, turn and round snapshots. The constructor fixes the row index maps of both boards and ends
 * with reset. The nested classes are inner classes, so each instance carries a link to its
 * GameData.
 */
package welvevia.android.bullseyegame;

import java.io.Serializable;

import welvevia.android.bullseyegame.data.SaveData;
import welvevia.android.bullseyegame.data.ScoreBoard;
import welvevia.android.bullseyegame.data.Status;

public class GameData implements Serializable {
    public ScoreBoard  directions = new ScoreBoard(3);
    public ScoreBoard  tiles     = new ScoreBoard(2);
    public Status      status  = new Status();
    public Counters    counters     = new Counters();
    public TextInfo    info    = new TextInfo();
    public Flags       flags   = new Flags();
    public FlagSet    progress = new FlagSet();
    public SaveData    move    = null;
    public Turn        turn    = null;
    public Round       round  = null;
    public Round       lastRound   = null;
    public String      label    = null;
    public int         selection   = -1;

    GameData() {
        // Index 0 maps to -1 and indexes 1 to 3 map to rows 0 to 2.
        directions.rowIndex = new int[] { -1,  0,  1,  2 };
        // Eleven entries all map to -1, except index 5 (row 0) and index 10 (row 1).
        tiles.rowIndex     = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        tiles.rowIndex[5]  = 0;
        tiles.rowIndex[10] = 1;
        // Ending with reset() gives counters a choice and ratio of 1 and flags true, overriding the declared
        // defaults.
        reset();
    }

    /**
     * Only selection and the four groups are reset. The boards, progress, move, turn, round,
     * lastRound and label keep their values.
     */
    public void reset() {
        selection = -1;
        status.reset();
        counters.reset();
        info.reset();
        flags.reset();
    }

    /**
     * Its reset puts both indexes at 1, not their declared 0.
     */
    public class Counters extends Status {
        public int choiceIndex = 0;
        public int ratioIndex = 0;

        @Override
        public void reset() {
            super.reset();
            choiceIndex = 1;
            ratioIndex = 1;
        }
    }

    public class TextInfo extends Status {
        public String customLabel = null;
        public String token      = null;
        public int        toggleIndex = 0;
        public int        ratioIndex = 0;

        @Override
        public void reset() {
            super.reset();
            customLabel = null;
            token      = null;
            toggleIndex = 0;
            ratioIndex = 0;
        }
    }

    /**
     * Fields start false, but reset, which the constructor calls, turns all three flags on and
     * zeroes hits.
     */
    public class Flags implements Serializable {
        public boolean enabled = false;
        public boolean visible = false;
        public boolean locked  = false;
        public int     hits    = 0;

        public void reset() {
            enabled = true;
            visible = true;
            locked  = true;
            hits    = 0;
        }
    }

    /**
     * GameLogic keeps the random state in cells, the board in move and its strength flag in
     * finished.
     */
    public class Turn extends SaveData {
        /**
         * cells stays null until GameLogic.save stores the random state here.
         */
        public int[] cells;
        public SaveData move = new SaveData();
        public boolean finished = false;
    }

    /**
     * Round adds values and count; nothing here fills them.
     */
    public class Round extends Turn {
        public int[] values;
        public int       count;
    }

}
