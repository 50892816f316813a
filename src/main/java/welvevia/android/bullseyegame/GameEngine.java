/*
 * Drives the game: the constructor fills the shared Registry holders, and setActivity loads
 * GameData and builds the menu. After that the render thread calls update and draw each frame, and
 * the view routes every touch through onTouch. A round passes through PHASE_SECRET while the
 * player enters a code for the opponent, PHASE_PLAY while guesses are submitted, and PHASE_OVER
 * while endDelay counts down to nextRound. Solo, computer, Bluetooth and trophy games all share
 * this path. They differ in who guesses against the player, how rounds are counted and which
 * GameData slot storeGame fills.
 */
package welvevia.android.bullseyegame;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;

import welvevia.android.bullseyegame.board.BoardView;
import welvevia.android.bullseyegame.board.BullseyeBoard;
import welvevia.android.bullseyegame.board.GameRenderer;
import welvevia.android.bullseyegame.data.SaveData;
import welvevia.android.bullseyegame.data.ScoreBoard;
import welvevia.android.bullseyegame.data.Status;
import welvevia.android.bullseyegame.dialog.YesNoDialog;
import welvevia.android.bullseyegame.geometry.Rect2;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.geometry.Strings;
import welvevia.android.bullseyegame.lang.LanguageManager;
import welvevia.android.bullseyegame.layout.GameScene;
import welvevia.android.bullseyegame.layout.GameScene2;
import welvevia.android.bullseyegame.layout.StatsPanel;
import welvevia.android.bullseyegame.license.MultiplayerSession;
import welvevia.android.bullseyegame.logic.GameBoard;
import welvevia.android.bullseyegame.logic.Guesser;
import welvevia.android.bullseyegame.remoteplay.bluetooth.BluetoothService;
import welvevia.android.bullseyegame.render.Palette;

/**
 * The controller that joins the game's parts. It creates them and fills the Registry holders,
 * runs the menu while it is up, plays the turns of the current game in every mode, and saves
 * GameData. The view draws its layers and hands it every touch first.
 */
public class GameEngine {
    /**
     * File in the app's private storage that load reads and save writes; it holds one serialized
     * GameData object.
     */
    private static final String SAVE_FILE = "gamedata.ser";
    /** The player gives the code the opponent must find. */
    private static final int PHASE_SECRET = 0;
    /** Both sides guess. */
    private static final int PHASE_PLAY = 1;
    /** The round is over; the next round or the menu follows. */
    private static final int PHASE_OVER = 2;

    /**
     * The HUD, also published as Registry.painter.
     */
    private final GameRenderer hud;
    /**
     * The board the player composes codes and guesses on; update reads it once it reports a
     * pending release.
     */
    private final BullseyeBoard input;
    /**
     * The player's own guesses; its GameBoard is also published as Registry.solver, so both names
     * reach the same logic.
     */
    private final BoardView history;
    private final HintOverlay hints = new HintOverlay();
    private final GameScene shop = new GameScene();
    private final LevelConfig levels = new LevelConfig();
    /**
     * Scratch rectangles shared by showLastGain, showSecret and showHint to give placeBetween its
     * start and end areas; every use overwrites them first.
     */
    private final Rect2 box = new Rect2();
    private final Rect2 box2 = new Rect2();
    /**
     * Guards the one-time setup in setActivity.
     */
    private boolean started = false;
    /** 0 no game, 1 solo, 2 against the computer, 3 over Bluetooth. */
    private int mode = 0;
    /** 0 free play, 1 bronze run, 2 gold run. */
    private int playerMode = 0;
    /**
     * Current trophy level, 1 after beginMatch; nextRound raises it until it reaches
     * Registry.settings.speed.
     */
    private int level = 0;
    private int phase = PHASE_PLAY;
    /** True while the menu (GameScene2) is on screen. */
    private boolean menuShown = true;
    /** True once the current game's boards are set up and may be laid out and drawn. */
    private boolean ready = false;
    private boolean shopOpen = false;
    /**
     * The level card of a trophy level; while it is non-null, update and onTouch serve only the
     * card.
     */
    private StatsPanel card = null;
    private boolean hintShowing = false;
    /**
     * Progress bits of the tips on screen, cleared from GameData when the player taps them away.
     */
    private int hintMask = 0;
    /**
     * Counts update calls made while a game is ready and the menu is closed; draw and the tips use
     * it as their clock.
     */
    private int frame = 0;
    /** Points the last guess scored. */
    private int lastGain = 0;
    /** Score of the finished rounds or levels of this match or run, and its record. */
    private int runScore = 0;
    /**
     * Stats of the current match (playTime, hits) that finishGame completes and enters in the
     * score board; beginMatch replaces it.
     */
    private welvevia.android.bullseyegame.data.GameSettings record = newRecord();
    /**
     * A match ends once either side reaches speed / 2 + 1 wins: with speed 5, three wins.
     */
    private int round = 0;
    private int playerWins = 0;
    private int opponentWins = 0;
    /**
     * Created on the first need in paceComputer, then reused through release(); stopComputer halts
     * and drops it.
     */
    private UpdateThread computer = null;
    /**
     * True from releasing the computer for one guess until its guess count changes, so each guess
     * is requested only once.
     */
    private boolean computerAwaited = false;
    /**
     * The computer's guess count as last seen by paceComputer.
     */
    private int computerGuesses = 0;
    /** Frames left before the round's end is followed by the next round or the menu. */
    private int endDelay = 0;

    /** Creates the HUD and the boards; setupViews reads them right after. */
    public GameEngine() {
        Registry.controller = this;
        Registry.screen = new Size();
        Registry.settings = new GameSettings();
        hud = new GameRenderer();
        input = new BullseyeBoard();
        history = new BoardView();
        history.setRowColors(Color.rgb(20, 60, 120), Color.rgb(30, 100, 140));
        history.setGradientColors(0xFF0A2850, 0xFF1E8CBE);
        Registry.painter = hud;
        // Registry.solver and history share one GameBoard, so the player's guesses are seen
        // through either.
        Registry.solver = history.getLogic();
        Registry.textManager = new FloatingTextManager();
        Registry.marker = new Marker();
        Registry.logic = new GameLogic();
    }

    /**
     * Binds the Activity. The first call loads the saved data and builds the language table, the
     * menu, the ads and the Bluetooth link; a later call, for a new Activity, only binds it.
     */
    public void setActivity(Activity a) {
        Registry.activity = a;
        // Later calls keep all game state and only re-run the license check against the new
        // Activity.
        if (started) {
            Registry.preferences.checkLicense(a, Registry.storage);
            return;
        }
        started = true;
        // Must come first: the language choice and the menu read Registry.gameData.
        Registry.gameData = load();
        Registry.rules = new LanguageManager();
        int saved = Registry.gameData.selection;
        // A negative saved selection, or one selectLanguage rejects, falls back to language 0.
        if (saved < 0 || !Registry.rules.selectLanguage(saved, false)) {
            Registry.rules.selectLanguage(0, false);
        }
        Registry.ads = new AdManager();
        Registry.ads.initialize();
        Registry.preferences = new BluetoothService();
        Registry.storage = new MultiplayerSession();
        // The session is attached to the Bluetooth service before the license check receives both.
        Registry.storage.attach(Registry.preferences);
        Registry.preferences.checkLicense(a, Registry.storage);
        Registry.menu = new GameScene2();
        Registry.menu.start();
        Registry.menu.fadeIn();
        Registry.menu.verifyData();
    }

    public void setMainView(GameMainView v) {
        Registry.view = v;
    }

    public GameRenderer getHud() {
        return hud;
    }

    /** The opponent's guess board: the remote player's in mode 3, else the computer's. */
    public BoardView getOpponentBoard() {
        return mode == 3 ? Registry.storage.getBoard() : Registry.logic.getScoreBoard();
    }

    public BullseyeBoard getInputBoard() {
        return input;
    }

    public BoardView getBoard() {
        return history;
    }

    public int getMode() {
        return mode;
    }

    public boolean isMode(int m) {
        return mode == m;
    }

    /** True while the current game's boards are ready to be laid out and drawn. */
    public boolean isGameReady() {
        return ready;
    }

    /** True while the menu is on screen. */
    public boolean isMenuShown() {
        return menuShown;
    }

    /** True during a trophy run. */
    public boolean isTrophyRun() {
        return playerMode != 0;
    }

    public int getPlayerMode() {
        return playerMode;
    }

    /** Sets the trophy run, which getPlayerMode returns. */
    public void setPlayerMode(int pm) {
        playerMode = pm;
    }

    public void resetPlayerMode() {
        playerMode = 0;
    }

    public int getLevel() {
        return level;
    }

    /** A fraction of the screen's larger side in pixels: 0.08 of 1000 is 80. */
    public int scaledSize(float f) {
        Size s = Registry.screen;
        return (int) (f * Math.max(s.width, s.height));
    }

    public boolean isHintShowing() {
        return hintShowing;
    }

    /** HintOverlay reports here once a tip has faded in; the next tap then dismisses it. */
    public void setHintVisible(boolean v) {
        hintShowing = v;
    }

    /** Per-frame game logic, run by the render thread. */
    public void update() {
        // Until a game is set up, or while the menu covers it, nothing advances: no frame count,
        // no timers, no computer moves.
        if (!ready || menuShown) {
            return;
        }
        ++frame;
        // The card blocks play; once it reports dirty, it is dropped and the input board and hint
        // timer start fresh, so the level's clock starts only then.
        if (card != null) {
            if (card.isDirty()) {
                card = null;
                input.restart();
                restartHintTimer();
            }
            return;
        }
        if (shopOpen) {
            // Action 0 means the shop has no choice yet; any other value closes it (closeShop
            // treats -1 as leaving without buying).
            int action = shop.getAction();
            if (action != 0) {
                closeShop(action);
            }
            return;
        }
        if (phase == PHASE_OVER) {
            // endRound sets endDelay to 90, so the result stays on screen for 90 updates before
            // nextRound.
            if (--endDelay <= 0) {
                nextRound();
            }
            return;
        }
        if (input.isPendingRelease()) {
            // The slots are cloned because giveSecret and submit restart the input board, and the
            // copies keep the entry intact.
            int[] nums = input.getNumberSlots().clone();
            // A board without colour slots gives null, which is passed on as it is.
            int[] cols = input.getColorSlots() == null ? null : input.getColorSlots().clone();
            // In PHASE_SECRET the entry is the code the opponent must find; otherwise it is a
            // guess.
            if (phase == PHASE_SECRET) {
                giveSecret(nums, cols);
            } else {
                submit(nums, cols);
            }
        }
        if (phase == PHASE_PLAY && isAgainstComputer()) {
            paceComputer();
        }
        // Runs in PHASE_SECRET and PHASE_PLAY alike, so a leaving opponent is noticed while the
        // player still enters a code.
        if (mode == 3) {
            followRemote();
        }
        showTime();
        updateHints();
    }

    /** Draws the engine's own layers over the stages: tips, the level card, the shop, the menu. */
    public void draw(Canvas c) {
        // The game's own layers appear only while a game is set up and the menu is closed.
        if (!menuShown && ready) {
            if (hints.active) {
                hints.draw(c, frame);
            }
            if (card != null) {
                card.draw(c);
            }
            if (shopOpen) {
                shop.draw(c);
            }
        }
        // The menu is drawn on every frame and last, so it lies over everything else.
        Registry.menu.draw(c);
    }

    /** Takes every touch first; true keeps it from the stages. */
    public boolean onTouch(MotionEvent e) {
        // While the menu is shown, it takes every touch and the stages get none.
        if (menuShown) {
            Registry.menu.handleTouch(e);
            return true;
        }
        // Before a game is ready, touches are swallowed so the stages never see a half set-up
        // game.
        if (!ready) {
            return true;
        }
        // The card, then the shop, then a shown tip take touches in the same order as update
        // serves them.
        if (card != null) {
            return card.onTouchEvent(e);
        }
        if (shopOpen) {
            return shop.onTouch(e);
        }
        if (hintShowing) {
            // Only ACTION_DOWN dismisses the tip, but the rest of the same gesture is swallowed
            // too.
            if (e.getAction() == MotionEvent.ACTION_DOWN) {
                dismissHints();
            }
            return true;
        }
        // False lets the view pass the touch on to the stages.
        return false;
    }

    /**
     * Runs once the surface has a new size. Nothing waits for it: the view lays out the HUD and
     * the stages, and the shop and the level card lay themselves out when they draw.
     */
    public void commitDelayed() {
    }

    public void refresh() {
        if (ready) {
            history.refresh();
        }
    }

    /** Drops the running game before another starts. */
    public void restartGame() {
        stopComputer();
        if (mode == 3) {
            Registry.storage.reset(true);
        }
        // With ready false and mode 0, update, draw and onTouch treat the engine as idle until
        // beginPlay; playerMode is left for the caller to set.
        ready = false;
        mode = 0;
        card = null;
        shopOpen = false;
        hints.active = false;
        hintShowing = false;
        hud.reset();
        Registry.marker.reset();
        Registry.textManager.clear();
    }

    /**
     * Starts a new game in game mode m: free play takes the settings of the menu page for that
     * mode, a trophy run starts at its first level.
     */
    public void startGame(int m) {
        // beginMatch runs first so level, round, wins and score start fresh in every path below.
        beginMatch(m);
        Registry.ads.prepareAd();
        Registry.ads.requestAd();
        // A trophy run reseeds its levels, and showLevelCard sets the settings and the mode
        // itself, so the menu pages are not read.
        if (playerMode != 0) {
            levels.reseed();
            showLevelCard();
            return;
        }
        GameData data = Registry.gameData;
        // The settings page for the mode: counters for mode 2, info for mode 3, status for
        // everything else.
        Status page = m == 2 ? data.counters : m == 3 ? data.info : data.status;
        applySettings(page);
        if (m == 2) {
            // choiceIndex 1 selects the strong computer; speed takes the match's round count from
            // roundCounts.
            Registry.logic.setStrong(data.counters.choiceIndex == 1);
            Registry.settings.speed = GameConstants.roundCounts[data.counters.ratioIndex];
        } else if (m == 3) {
            Registry.settings.speed = GameConstants.roundCounts[data.info.ratioIndex];
            Registry.settings.tutorial = data.info.toggleIndex == 1;
        }
        startRound();
    }

    /** Restores a saved game: 1 the solo game, 2 the game against the computer, 0 a trophy run. */
    public void loadSlot(int slot) {
        GameData data = Registry.gameData;
        // For slot 0 the save is chosen by playerMode (1 round, otherwise lastRound), so the
        // caller must set playerMode first.
        SaveData save = slot == 1 ? data.move : slot == 2 ? data.turn
                : playerMode == 1 ? data.round : data.lastRound;
        Registry.settings = save.settings.clone();
        // A trophy save keeps its game mode in values[0]; storeGame writes it there ahead of the
        // level generator's state.
        mode = slot == 1 ? 1 : slot == 2 ? 2 : ((GameData.Round) save).values[0];
        // These pairs mirror the assignments in storeGame one to one, so the two methods must
        // change together.
        level = save.version;
        round = save.gamesPlayed;
        playerWins = save.shots;
        opponentWins = save.lastIndex;
        runScore = save.bestScore;
        record = save.options;
        lastGain = save.lastGain;
        if (slot == 0) {
            int[] values = ((GameData.Round) save).values;
            levels.restoreRandomState(Arrays.copyOfRange(values, 1, values.length));
            // finished holds the computer's strength, which storeGame writes from isStrong.
            Registry.logic.setStrong(((GameData.Turn) save).finished);
            // Level points are not saved; they are computed again from the restored level.
            levels.points = playerMode == 1 ? levels.getBonusPoints(level) : levels.getLevelPoints(level);
        }
        // The board is reset and restored, and then one row is added per saved guess so the view
        // shows each of them.
        history.initialize();
        history.getLogic().restore(save);
        for (int i = 0; i < history.getLogic().getGuessCount(); ++i) {
            history.addRow();
        }
        phase = PHASE_PLAY;
        computerGuesses = 0;
        computerAwaited = false;
        // storeGame saves the computer's state only in PHASE_PLAY; a Turn without it was stored
        // before the code was given, so the game reopens in PHASE_SECRET.
        if (isAgainstComputer()) {
            GameData.Turn turn = (GameData.Turn) save;
            if (turn.move.scoreCounts == null) {
                phase = PHASE_SECRET;
            } else {
                Registry.logic.load(turn);
                // Synced to the restored count so paceComputer does not take the computer's old
                // guesses for new ones.
                computerGuesses = Registry.logic.getScoreBoard().getLogic().getGuessCount();
            }
        }
        // The game now lives in memory; its slot is dropped and storeGame writes it again on the
        // next pause.
        clearSlot(slot);
        setUpInput();
        if (save.times != null) {
            // The snapshot that storeGame took sets the turn clock back to where it stood.
            input.getTimer().start(save.times[0], 0, save.times[2]);
        }
        showScoreOnHud();
        beginPlay();
    }

    /** Closes the menu and goes on with the current game with its turn timer restarted. */
    public void resumeGame() {
        input.getTimer().restart();
        closeMenu();
    }

    /** Keeps the running game in its slot before a Bluetooth game replaces it. */
    public void saveGame(boolean keepProgress) {
        storeGame();
        // Bluetooth games are never stored (storeGame skips mode 3), and they are not dropped
        // here.
        if (mode != 3) {
            restartGame();
        }
    }

    /** Starts a Bluetooth game with the challenger's settings, from the challenge dialog. */
    public void startRemoteGame(int m, GameSettings s) {
        // A Bluetooth game is never a trophy run; the challenger's settings then replace the ones
        // from beginMatch.
        playerMode = 0;
        beginMatch(m);
        Registry.settings = s.clone();
        startRound();
    }

    /**
     * The opponent left the session (its stage 4): the session ends here too, and followRemote
     * closes the game.
     */
    public void endSession() {
        Registry.storage.reset(false);
    }

    /** Opens the hint shop while the HUD offers a hint ($). */
    public void openShop() {
        // A hint can be bought only in PHASE_PLAY while the HUD offers one, never while a code is
        // being entered or after the round ends.
        if (!hud.isBonusShown() || phase != PHASE_PLAY) {
            return;
        }
        shop.init();
        shop.layout();
        shopOpen = true;
    }

    /** Opens the in-game menu over the faded game, which is kept as it is. */
    public void showMenu() {
        openMenu();
    }

    /** Shows the points the last guess scored, under the HUD's score. */
    public void showLastGain() {
        // Nothing shows before the first guess.
        if (history.getLogic().getGuessCount() == 0) {
            return;
        }
        // box spans the left half of the HUD board's width, directly below the board and of the
        // same height; box2 is one height lower. A board from y 0 to 100 gives 100–200 and
        // 200–300, and the text moves down between them.
        box.set(hud.getBoard().left, hud.getBoard().bottom, hud.getBoard().centerX(),
                hud.getBoard().bottom + hud.getBoard().height());
        box2.copyFrom(box);
        box2.offset(0, box.height());
        Registry.textManager.placeBetween("+" + Strings.formatThousands(lastGain), 2500, Color.YELLOW, box, box2);
    }

    /** With true the game is about to finish: its state is saved. */
    public void setPaused(boolean p) {
        // Only true acts here; coming back is handled by restoreTurnState.
        if (p) {
            saveTurnState();
        }
    }

    public void showQuitDialog() {
        showDialog(100, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Registry.menu.quit();
            }
        });
    }

    /** Asks before GameData.reset puts the settings back to their defaults. */
    public void showResetDialog() {
        showDialog(101, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // After the reset, language 0 is selected again and the menu's pending page is
                // cleared.
                Registry.gameData.reset();
                Registry.rules.selectLanguage(0, false);
                Registry.menu.setPending(-1);
            }
        });
    }

    /** Saves the current game in its slot and all data to storage when the Activity pauses. */
    public void saveTurnState() {
        // storeGame first, so the current game's slot is already in GameData when the file is
        // written.
        storeGame();
        save();
    }

    /**
     * Back from a pause: the game in memory goes on, so its slot is dropped again, and a
     * computer move that the pause interrupted is asked for again.
     */
    public void restoreTurnState() {
        if (ready && mode != 0) {
            clearSlot(slotOf());
        }
        // Clearing the flag lets paceComputer release the computer again on the next update.
        computerAwaited = false;
    }

    /** Tears the engine down when the view stops. */
    public void shutDown() {
        // Saves first, while the game and the computer's state are still in place.
        saveTurnState();
        stopComputer();
        Registry.storage.reset(true);
        Registry.preferences.release();
    }

    public ActivityResultListener getRemote() {
        // setActivity always stores a BluetoothService in Registry.preferences, so the cast holds
        // once it has run.
        return (BluetoothService) Registry.preferences;
    }

    /**
     * record uses the data package's GameSettings, a different type from the GameSettings of
     * Registry.settings.
     */
    private static welvevia.android.bullseyegame.data.GameSettings newRecord() {
        welvevia.android.bullseyegame.data.GameSettings r = new welvevia.android.bullseyegame.data.GameSettings();
        r.reset();
        return r;
    }

    /** A new game or match in game mode m: level and round 1, no wins and no score yet. */
    private void beginMatch(int m) {
        // playerMode is left untouched, so a trophy run set just before this call keeps its mode.
        mode = m;
        level = 1;
        round = 1;
        playerWins = 0;
        opponentWins = 0;
        runScore = 0;
        record = newRecord();
    }

    private void showDialog(int message, DialogInterface.OnClickListener yes) {
        LanguageManager rules = Registry.rules;
        // Only the yes listener acts; the no button gets none.
        new YesNoDialog(rules.isCjk())
                .setMessage(rules.getString(message))
                .setYesButton(rules.getString(97), yes)
                .setNoButton(rules.getString(98), null)
                .show();
    }

    /** Fills Registry.settings from a setup page's values, as MultiplayerSession.sendSettings does. */
    private void applySettings(Status page) {
        // A fresh object each time, so any field not set here keeps its default; startGame sets
        // speed and tutorial afterwards for modes 2 and 3.
        GameSettings s = new GameSettings();
        s.level = GameConstants.codeLengths[page.smallSizeIndex];
        s.hardness = GameConstants.symbolCounts[page.largeSizeIndex];
        s.sound = page.soundOption == 1;
        s.mode = GameConstants.guessLimits[page.pointsIndex];
        // 0 means no time limit, and showTime reads it that way.
        s.highScore = page.timeLimitEnabled ? GameConstants.timeLimits[page.timeLimitIndex] : 0;
        s.vibrate = page.timerOptionEnabled;
        Registry.settings = s;
    }

    /** True while this round is played against the computer: mode 2 or a trophy bonus level. */
    private boolean isAgainstComputer() {
        return mode == 2;
    }

    /** Sets up a round: the player's board with its secret, the input board and the HUD. */
    private void startRound() {
        // The computer is stopped before the boards are reset so that no old guess lands in the
        // new round.
        stopComputer();
        history.initialize();
        // Trophy levels pick their secrets; in a Bluetooth game the opponent sends the secret, so
        // the solver is kept.
        if (playerMode != 0) {
            levels.pickSecrets();
        } else if (mode != 3) {
            history.resetSolver();
        }
        // Solo goes straight to guessing; every other mode first asks the player for the
        // opponent's code.
        phase = mode == 1 ? PHASE_PLAY : PHASE_SECRET;
        // Pacing starts again from zero guesses for the new round.
        computerGuesses = 0;
        computerAwaited = false;
        setUpInput();
        showScoreOnHud();
        beginPlay();
        if (mode == 3) {
            // The session hears of the round only after the local boards are set up.
            Registry.storage.startRound();
        }
        if (playerMode != 0) {
            Registry.marker.launch(9);
        }
    }

    private void setUpInput() {
        // Auto mode is on only while the secret is being entered.
        input.setAutoMode(phase == PHASE_SECRET);
        input.init();
        input.restart();
    }

    /** Shows the stages and closes the menu once a game is set up. */
    private void beginPlay() {
        hud.reset();
        // Solo keeps the HUD's state after reset; the other modes show the opponent selector.
        if (mode != 1) {
            hud.setMode(mode == 2 ? GameRenderer.Mode.COMPUTER : GameRenderer.Mode.HUMAN);
            hud.setSelectorEnabled(true);
        }
        if (hud.getBoard() != null) {
            // The HUD's board is set again after reset, when it has one.
            hud.setBoard(hud.getBoard());
        }
        hints.active = false;
        hintShowing = false;
        restartHintTimer();
        // ready is set last, right before the menu closes, so update only ever sees a fully set-up
        // round.
        ready = true;
        closeMenu();
        Registry.view.showInputBoard();
    }

    /** The player's code for the opponent is taken: the opponent starts on it. */
    private void giveSecret(int[] nums, int[] cols) {
        // Over Bluetooth the code is sent to the opponent; otherwise the computer is reset and
        // given the code.
        if (mode == 3) {
            Registry.storage.sendMove(nums, cols);
        } else {
            Registry.logic.reset();
            Registry.logic.setSecrets(nums, cols);
        }
        phase = PHASE_PLAY;
        input.setAutoMode(false);
        input.restart();
        restartHintTimer();
    }

    private void submit(int[] nums, int[] cols) {
        GameBoard board = history.getLogic();
        // The time is read before the guess is scored, because input.restart below resets the
        // clock.
        int seconds = (int) input.getTimer().getCount();
        // lastGain is the score's difference: 1200 before and 1500 after gives 300.
        int before = board.getScore();
        // Over Bluetooth no guess counts until the opponent's code has reached the player's board.
        if (mode == 3 && !board.hasSecret()) {
            return;
        }
        // A rejected guess changes nothing: no score, no stats, no restart.
        if (!history.submitGuess(nums, cols, seconds)) {
            return;
        }
        history.refresh();
        lastGain = board.getScore() - before;
        record.playTime += seconds;
        ++record.hits;
        showScoreOnHud();
        if (mode == 3) {
            // The remote side receives the confirmed guess with the new total score.
            Registry.storage.sendConfirmedMove(nums, cols, board.getScore());
        }
        input.restart();
        restartHintTimer();
        // Solving wins the round and running out of guesses loses it; otherwise a call-out plays
        // and the hint button follows the tracker.
        if (board.isSolved()) {
            endRound(true);
        } else if (board.isOver()) {
            endRound(false);
        } else {
            callOut(board);
            hud.showBonus(board.getTracker().canHint(), true);
        }
    }

    /** A call-out for the guess just scored: a bonus, a quick guess, a good or a blank guess. */
    private void callOut(GameBoard board) {
        Marker marker = Registry.marker;
        // Only the first matching case plays. Each bonus call-out plays only while its bit (1 or
        // 2) in getBonus is clear.
        if (board.isFirstBonusAwarded() && (marker.getBonus() & 1) == 0) {
            marker.launch(8, 1);
        } else if (board.isSecondBonusAwarded() && (marker.getBonus() & 2) == 0) {
            marker.launch(8, 2);
        } else if (board.getTimeBonus() > 0) {
            // A streak multiplier of 10 or more picks variant 3; lower ones pick 1.
            marker.launch(2, board.getStreakMultiplier() >= 10 ? 3 : 1);
        } else if (board.getBonusPoints() > 0) {
            marker.launch(1, 0);
        } else if (board.getRoundBonus() > 0) {
            marker.launch(1, 1);
        }
    }

    /** Lets the computer make its next guess when the player has made as many as it has. */
    private void paceComputer() {
        GameBoard own = Registry.logic.getScoreBoard().getLogic();
        // A changed count means the computer made a guess since the last update.
        if (own.getGuessCount() != computerGuesses) {
            computerGuesses = own.getGuessCount();
            computerAwaited = false;
            // The computer cracking the player's code loses the round for the player.
            if (Registry.logic.isSolved()) {
                endRound(false);
                return;
            }
            // Once the computer is out of guesses it is not released again; the round then ends
            // with the player's own result.
            if (own.isOver()) {
                return;
            }
            // Call-out when the computer's latest guess has at least level − 1 exact: with a
            // 4-symbol code, 3 or more.
            if (own.exactAt(computerGuesses - 1) >= Registry.settings.level - 1) {
                Registry.marker.launch(11, 1);
            }
        }
        // The computer may guess only while it has made no more guesses than the player. At 2
        // against 2 it is released for its third; at 3 against 2 it waits.
        if (!computerAwaited && computerGuesses <= history.getLogic().getGuessCount() && !own.isOver()) {
            computerAwaited = true;
            if (computer == null) {
                computer = new UpdateThread(Registry.logic);
                computer.start();
            } else {
                computer.release();
            }
        }
    }

    private void stopComputer() {
        if (computer != null) {
            computer.halt();
            computer.release();
            computer = null;
        }
        computerAwaited = false;
    }

    /**
     * Follows the Bluetooth session: the opponent's code, its guesses (shown on its board) and its
     * leaving. The round ends when the opponent cracks the player's code or runs out of guesses.
     */
    private void followRemote() {
        MultiplayerSession session = Registry.storage;
        // A session that is no longer busy drops the game to the menu without finishGame, so
        // nothing is scored or saved.
        if (!session.isBusy()) {
            ready = false;
            mode = 0;
            openMenu();
            return;
        }
        // Called on every update while the player's board has no secret and the session has
        // reached stage 1.
        if (!history.getLogic().hasSecret() && session.getStage() >= 1) {
            session.releaseSaved();
        }
        // The flag is consumed so the opponent's board is refreshed once per change.
        if (session.isTurnLocked()) {
            session.setTurnLocked(false);
            session.getBoard().refresh();
        }
        GameBoard remote = session.getBoard().getLogic();
        // Only in PHASE_PLAY: endRound sets PHASE_OVER, so it runs once. The opponent solving
        // means the player lost.
        if (remote.isOver() && phase == PHASE_PLAY) {
            endRound(!remote.isSolved());
        }
    }

    /** Ends the round: the call-out, the secret shown, the match or run goes on or ends. */
    private void endRound(boolean won) {
        GameBoard board = history.getLogic();
        stopComputer();
        phase = PHASE_OVER;
        endDelay = 90;
        hud.showBonus(false, false);
        // The round's board score is banked into runScore; a won trophy level adds its points on
        // top.
        runScore += board.getScore();
        if (won) {
            ++playerWins;
            if (playerMode != 0) {
                runScore += levels.points;
            }
        } else {
            ++opponentWins;
        }
        // A trophy run is won on the last level; a match needs a majority, 3 of speed 5. Solo
        // never counts as a match win.
        boolean matchWon = playerMode != 0 ? won && level == Registry.settings.speed
                : mode != 1 && playerWins == Registry.settings.speed / 2 + 1;
        Registry.marker.launch(matchWon ? 5 : won ? 6 : 7);
        showSecret(board);
    }

    /** Starts the next round or level, or ends the game with its score. */
    private void nextRound() {
        // The result is read back from the board; a round the opponent won leaves the board
        // unsolved.
        boolean won = history.getLogic().isSolved();
        int needed = Registry.settings.speed / 2 + 1;
        if (playerMode != 0) {
            if (won && level < Registry.settings.speed) {
                ++level;
                showLevelCard();
                return;
            }
        } else if (mode != 1 && playerWins < needed && opponentWins < needed) {
            ++round;
            startRound();
            return;
        }
        finishGame();
    }

    /** Records the game's score, clears its slot and opens the score board on its row. */
    private void finishGame() {
        Registry.ads.showAd();
        // Trophy runs get categories 5 and 10; other games use their mode.
        int category = playerMode == 1 ? 5 : playerMode == 2 ? 10 : mode;
        record.category = category;
        record.score = runScore;
        record.level = level;
        record.limit = Registry.settings.mode;
        // expiryTime is set only when the game had a time limit.
        if (Registry.settings.highScore > 0) {
            record.expiryTime = Registry.settings.highScore;
        }
        int kind = mode == 2 ? 2 : mode == 3 ? 3 : 1;
        // Must run before playerMode and mode are cleared below, since slotOf and clearSlot read
        // them.
        clearSlot(slotOf());
        // Trophy categories (above 3) use the tiles board; the other categories use directions.
        ScoreBoard board = category > 3 ? Registry.gameData.tiles : Registry.gameData.directions;
        int rank = board.findRank(category, runScore);
        if (mode == 3) {
            Registry.storage.reset(false);
        }
        ready = false;
        mode = 0;
        playerMode = 0;
        // A rank of -1 means the score did not place; a score of 0 is never entered.
        if (rank != -1 && runScore > 0) {
            String name = Registry.gameData.label != null ? Registry.gameData.label
                    : Registry.rules.getString(120);
            board.insertScore(rank, name, kind, record, Registry.settings);
            Registry.menu.showHighScore(category, rank);
        }
        openMenu();
        // Saved last, so the new entry and the cleared slot reach the file.
        save();
    }

    /** Shows the secret code, each symbol in its colour, as floating texts over the boards. */
    private void showSecret(GameBoard board) {
        Size s = Registry.screen;
        int n = Registry.settings.level;
        // The screen width is split into n + 2 columns and symbol i sits in column i + 1: with a
        // width of 1200 and n 4, w is 200 and the symbols start at 200, 400, 600 and 800.
        int w = s.width / (n + 2);
        for (int i = 0; i < n; ++i) {
            // With settings.sound set, each symbol takes the colour of its secondSecretAt entry;
            // otherwise it is white.
            int color = Registry.settings.sound ? Color.parseColor(Palette.colors[board.secondSecretAt(i)])
                    : Color.WHITE;
            // Each symbol grows from a half-column box at an eighth of the height to a full-column
            // box at a third of the height.
            box.set(w * (i + 1), s.height / 8, w * (i + 1) + w / 2, s.height / 8 + w / 2);
            box2.set(w * (i + 1), s.height / 3, w * (i + 2) - 4, s.height / 3 + w);
            Registry.textManager.placeBetween(Palette.labels[board.secretAt(i)], 4500, color, box, box2);
        }
    }

    /**
     * Configures the trophy run's current level, sets its round up and shows its card over it;
     * OK starts the level's clock.
     */
    private void showLevelCard() {
        // A fresh settings object for the level to fill.
        Registry.settings = new GameSettings();
        if (playerMode == 1) {
            levels.setBonusLevel(level);
        } else {
            levels.setLevel(level);
        }
        // The level decides its game mode through levels.stage.
        mode = levels.stage;
        // The round is set up under the card, and the card then holds update until it is closed.
        startRound();
        card = new StatsPanel();
        card.build();
        card.setSubtitle(levels.levelTitle);
        card.setPoints(levels.points);
        card.setShowStrength(levels.bonusRound);
        card.setTrophyColors(playerMode == 1 ? 0xFF8C5A2B : 0xFFB8860B, playerMode == 1 ? 0xFFCD7F32 : 0xFFFFD700);
        card.layout();
    }

    private void closeShop(int action) {
        shopOpen = false;
        // -1 closes the shop without buying anything.
        if (action == -1) {
            return;
        }
        Guesser tracker = history.getLogic().getTracker();
        // The hint's position is chosen first and then its cost is charged; the score on the HUD
        // follows.
        int position = tracker.chooseHint(action);
        tracker.computeCost(action, true);
        showScoreOnHud();
        hud.showBonus(false, false);
        Registry.marker.launch(4, action);
        // Only a position inside the code is shown.
        if (position >= 0 && position < Registry.settings.level) {
            showHint(action, position);
        }
    }

    /**
     * Shows a bought hint: the symbol for a symbol hint (1 numbers, 2 colours), or its slot
     * among blanks for a position hint (4 numbers, 8 colours).
     */
    private void showHint(int action, int position) {
        GameBoard board = history.getLogic();
        // Bits 2 and 8 mark colour hints; bits 4 and 8 mark position hints.
        boolean colour = (action & (2 | 8)) != 0;
        int symbol = colour ? board.secondSecretAt(position) : board.secretAt(position);
        // A colour hint shows a dot drawn in the symbol's colour.
        String token = colour ? "\u25CF" : Palette.labels[symbol];
        String text = token;
        // Position hints show blanks: action 4, position 1 and a 4-symbol code give "_ X _ _",
        // where X is the symbol's label.
        if ((action & (4 | 8)) != 0) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < Registry.settings.level; ++i) {
                b.append(i == 0 ? "" : " ").append(i == position ? token : "_");
            }
            text = b.toString();
        }
        int color = colour ? Color.parseColor(Palette.colors[symbol]) : Color.YELLOW;
        Size s = Registry.screen;
        box.set(s.width / 3, s.height / 3, s.width * 2 / 3, s.height / 2);
        box2.set(s.width / 4, s.height / 4, s.width * 3 / 4, s.height / 2);
        Registry.textManager.placeBetween(text, 6000, color, box, box2);
    }

    public void showScoreOnHud() {
        // The HUD shows the banked score plus the current board's score.
        hud.setScore(runScore + history.getLogic().getScore());
    }

    /** The turn's time on the HUD; with the timer option, the time left of the limit. */
    private void showTime() {
        // advance returning false leaves the HUD as it is.
        if (!input.getTimer().advance()) {
            return;
        }
        int seconds = (int) input.getTimer().getCount();
        int limit = Registry.settings.highScore;
        // The countdown shows only when there is a limit and the vibrate flag is set: with a limit
        // of 60 and 45 seconds gone it shows 15, and after 70 seconds it shows 0.
        if (limit > 0 && Registry.settings.vibrate) {
            hud.showTime(Math.max(limit - seconds, 0), 1);
        } else {
            hud.showTime(seconds, 0);
        }
        // The HUD's hint flag turns on once the limit is reached; it is set only when it changes.
        boolean over = limit > 0 && seconds >= limit;
        if (over != hud.isHintVisible()) {
            hud.setHintVisible(over);
        }
    }

    /** Builds the tips due, while the tips setting is on, after a short delay. */
    private void updateHints() {
        if (!hints.dirty || !Registry.gameData.flags.enabled || hints.active) {
            return;
        }
        // Tips are built on every update while dirty, but they show only once the delay timer has
        // stopped.
        int mask = hints.buildHints();
        if (hints.timer.isRunning()) {
            return;
        }
        hints.dirty = false;
        if (mask != 0) {
            hintMask = mask;
            // The tip's start frame; fading in takes 15 steps from 0 to 255.
            hints.minVisible = frame;
            hints.fadeAnim.configureByDuration(0, 255, 15);
            hints.pointerAnim.configureByDuration(0, 1, hints.hintDuration);
            hints.active = true;
        }
    }

    /** A tap on a shown tip hides it for good and lets the next one come. */
    private void dismissHints() {
        // Clearing the tips' bits in GameData keeps them from coming back.
        Registry.gameData.progress.clearBits(hintMask);
        hints.hints.clear();
        hints.active = false;
        hintShowing = false;
        restartHintTimer();
    }

    private void restartHintTimer() {
        // Starting the timer and setting dirty together is what lets updateHints build the next
        // tip after the delay.
        hints.timer.start(0, 0, 1000);
        hints.dirty = true;
    }

    private void closeMenu() {
        menuShown = false;
        Registry.view.setPaused(false);
        Registry.view.setFading(false);
    }

    /** Shows the menu over the faded game, with its pages laid out again for the game's state. */
    private void openMenu() {
        menuShown = true;
        Registry.view.setFading(true);
        Registry.view.setPaused(true);
        // The pending page is cleared so the menu opens on its default.
        Registry.menu.setPending(-1);
        Registry.menu.fadeIn();
    }

    /** The GameData slot of the current game: 1 solo, 2 against the computer, 0 a trophy run. */
    private int slotOf() {
        // Mode 3 gives slot 3, which clearSlot ignores, so Bluetooth games have no slot.
        return playerMode != 0 ? 0 : mode == 2 ? 2 : mode;
    }

    private void clearSlot(int slot) {
        GameData data = Registry.gameData;
        if (slot == 1) {
            data.move = null;
        } else if (slot == 2) {
            data.turn = null;
        } else if (slot == 0 && playerMode == 1) {
            data.round = null;
        } else if (slot == 0 && playerMode == 2) {
            data.lastRound = null;
        }
    }

    /** Keeps the current game in its GameData slot. */
    private void storeGame() {
        // Nothing is stored while idle, for Bluetooth games, or after a round has ended.
        if (!ready || mode == 0 || mode == 3 || phase == PHASE_OVER) {
            return;
        }
        GameData data = Registry.gameData;
        // Solo uses a plain SaveData, a trophy run a Round, and a game against the computer a
        // Turn.
        SaveData save = mode == 1 && playerMode == 0 ? new SaveData()
                : playerMode != 0 ? data.new Round() : data.new Turn();
        save.settings = Registry.settings.clone();
        save.version = level;
        save.gamesPlayed = round;
        save.shots = playerWins;
        save.lastIndex = opponentWins;
        save.bestScore = runScore;
        save.options = record;
        save.lastGain = lastGain;
        save.times = input.getTimer().snapshot();
        history.getLogic().save(save);
        // The computer's state is stored only during PHASE_PLAY, and loadSlot relies on that.
        if (isAgainstComputer() && phase == PHASE_PLAY) {
            Registry.logic.save(save);
            // Cleared so that the computer is released again for its guess after a resume.
            computerAwaited = false;
        }
        if (save instanceof GameData.Turn) {
            ((GameData.Turn) save).finished = Registry.logic.isStrong();
        }
        if (playerMode != 0) {
            int[] state = levels.getRandomState();
            // values[0] is the mode and the rest is the level generator's state: a state of 4 ints
            // gives 5 values, and loadSlot splits them the same way.
            int[] values = new int[state.length + 1];
            values[0] = mode;
            System.arraycopy(state, 0, values, 1, state.length);
            ((GameData.Round) save).values = values;
            ((GameData.Round) save).count = level;
            if (playerMode == 1) {
                data.round = (GameData.Round) save;
            } else {
                data.lastRound = (GameData.Round) save;
            }
        } else if (mode == 2) {
            data.turn = (GameData.Turn) save;
        } else {
            data.move = save;
        }
    }

    private GameData load() {
        // Any read failure or wrong object type gives a fresh GameData, so the game starts with
        // defaults.
        try (ObjectInputStream in = new ObjectInputStream(Registry.activity.openFileInput(SAVE_FILE))) {
            return (GameData) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return new GameData();
        }
    }

    private void save() {
        // Writes the whole GameData in place of the previous file; a failure is only printed.
        try (ObjectOutputStream out = new ObjectOutputStream(
                Registry.activity.openFileOutput(SAVE_FILE, Activity.MODE_PRIVATE))) {
            out.writeObject(Registry.gameData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
