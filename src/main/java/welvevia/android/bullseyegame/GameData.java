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
        directions.rowIndex = new int[] { -1,  0,  1,  2 };
        // Of the 11 slots, only 5 and 10 map to rows 0 and 1; the others hold -1.
        tiles.rowIndex     = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
        tiles.rowIndex[5]  = 0;
        tiles.rowIndex[10] = 1;
        // Ending with reset() gives counters a scale of 1 and flags true, overriding the declared
        // defaults.
        reset();
    }

    /**
     * directions, tiles, progress, move, turn, rounds and label are left untouched.
     */
    public void reset() {
        selection = -1;
        status.reset();
        counters.reset();
        info.reset();
        flags.reset();
    }

    public class Counters extends Status {
        public int scaleX = 0;
        public int scaleY = 0;

        @Override
        public void reset() {
            super.reset();
            scaleX = 1;
            scaleY = 1;
        }
    }

    public class TextInfo extends Status {
        public String title      = null;
        public String subtitle   = null;
        public int        level    = 0;
        public int        rank     = 0;

        @Override
        public void reset() {
            super.reset();
            title      = null;
            subtitle   = null;
            level      = 0;
            rank       = 0;
        }
    }

    /**
     * As a non-static inner class it holds a hidden reference to its GameData, which serialization
     * writes as well.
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
     * GameLogic keeps the random state in cells, the board in move and its running flag in
     * finished.
     */
    public class Turn extends SaveData {
        public int[] cells;
        public SaveData move = new SaveData();
        public boolean finished = false;
    }

    public class Round extends Turn {
        public int[] values;
        public int       count;
    }

}
