package welvevia.android.bullseyegame;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import welvevia.android.bullseyegame.board.BoardView;
import welvevia.android.bullseyegame.board.BullseyeBoard;
import welvevia.android.bullseyegame.board.GameRenderer;
import welvevia.android.bullseyegame.data.SaveData;
import welvevia.android.bullseyegame.data.Status;
import welvevia.android.bullseyegame.dialog.YesNoDialog;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.lang.LanguageManager;
import welvevia.android.bullseyegame.layout.GameScene2;
import welvevia.android.bullseyegame.license.MultiplayerSession;
import welvevia.android.bullseyegame.remoteplay.bluetooth.BluetoothService;

/**
 * The controller that joins the game's parts. It creates them and fills the Registry holders,
 * runs the menu while it is up, plays the turns of the current game, and saves GameData. The
 * view draws its layers and hands it every touch first.
 */
public class GameEngine {
    private static final String SAVE_FILE = "gamedata.ser";

    private final GameRenderer hud;
    private final BullseyeBoard input;
    private final BoardView history;
    private boolean started = false;
    /** 0 no game, 1 solo, 2 against the computer, 3 over Bluetooth. */
    private int mode = 0;
    /** 0 free play, 1 bronze run, 2 gold run. */
    private int playerMode = 0;
    private int level = 0;
    /** True while the menu (GameScene2) is on screen. */
    private boolean menuShown = true;
    /** True once the current game's boards are set up and may be laid out and drawn. */
    private boolean ready = false;
    private boolean hintShowing = false;

    /** Creates the HUD and the boards; setupViews reads them right after. */
    public GameEngine() {
        Registry.controller = this;
        Registry.screen = new Size();
        Registry.settings = new GameSettings();
        hud = new GameRenderer();
        input = new BullseyeBoard();
        history = new BoardView();
        Registry.painter = hud;
        Registry.solver = history.getLogic();
        Registry.textManager = new FloatingTextManager();
        Registry.resources = new Marker();
        Registry.logic = new GameLogic();
    }

    /**
     * Binds the Activity. The first call loads the saved data and builds the language table, the
     * menu, the ads and the Bluetooth link; a later call, for a new Activity, only binds it.
     */
    public void setActivity(Activity a) {
        Registry.activity = a;
        if (started) {
            Registry.preferences.checkLicense(a, Registry.storage);
            return;
        }
        started = true;
        Registry.gameData = load();
        Registry.rules = new LanguageManager();
        int saved = Registry.gameData.selection;
        if (saved < 0 || !Registry.rules.selectLanguage(saved, false)) {
            Registry.rules.selectLanguage(0, false);
        }
        Registry.statistics = new AdManager();
        Registry.statistics.initialize();
        Registry.preferences = new BluetoothService();
        Registry.storage = new MultiplayerSession();
        Registry.storage.attach(Registry.preferences);
        Registry.preferences.checkLicense(a, Registry.storage);
        Registry.audio = new GameScene2();
        Registry.audio.start();
        Registry.audio.fadeIn();
        Registry.audio.verifyData();
    }

    public void setMainView(GameMainView v) {
        Registry.view = v;
    }

    public GameRenderer getPlayers() {
        return hud;
    }

    /** The opponent's guess board: the computer's in mode 2, the remote player's in mode 3. */
    public BoardView getCurrentSession() {
        return mode == 3 ? Registry.storage.getBoard() : Registry.logic.getScoreBoard();
    }

    public BullseyeBoard getTurnController() {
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
    public boolean isEndingRound() {
        return ready;
    }

    /** True while the menu is on screen. */
    public boolean isTimeAttack() {
        return menuShown;
    }

    /** True during a trophy run. */
    public boolean isMultiplayer() {
        return playerMode != 0;
    }

    public int getPlayerMode() {
        return playerMode;
    }

    /** Sets the trophy run, which getPlayerMode returns. */
    public void setMode(int pm) {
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

    public void setHintVisible(boolean v) {
        hintShowing = v;
    }

    /** Per-frame game logic, run by the render thread. */
    public void update() {
        if (!ready || menuShown) {
            return;
        }
        if (input.isPendingRelease()) {
            int[] nums = input.getNumberSlots().clone();
            int[] cols = input.getColorSlots() == null ? null : input.getColorSlots().clone();
            submit(nums, cols);
        }
        if (input.getTimer().advance()) {
            hud.showScore((int) input.getTimer().getCount(), 0);
        }
    }

    /** Draws the engine's own layers over the stages: the menu first of all. */
    public void draw(Canvas c) {
        Registry.audio.draw(c);
    }

    /** Takes every touch first; true keeps it from the stages. */
    public boolean onTouch(MotionEvent e) {
        if (menuShown) {
            Registry.audio.handleTouch(e);
            return true;
        }
        return !ready;
    }

    /** Runs once the surface has a new size. */
    public void commitDelayed() {
    }

    public void refresh() {
        if (ready) {
            history.refresh();
        }
    }

    /** Drops the running game before another starts. */
    public void restartGame() {
        ready = false;
        mode = 0;
        hud.reset();
        Registry.resources.reset();
        Registry.textManager.clear();
    }

    /** Starts a new game in game mode m with the menu's settings for it. */
    public void loadLevel(int m) {
        mode = m;
        level = 1;
        applySettings(m == 2 ? Registry.gameData.counters
                : m == 3 ? Registry.gameData.info : Registry.gameData.status);
        history.initialize();
        history.resetSolver();
        input.setAutoMode(false);
        input.init();
        input.restart();
        hud.setLevel(0);
        ready = true;
        closeMenu();
        Registry.view.switchToSecondary();
    }

    /** Restores a saved game: 1 the solo game, 2 the game against the computer, 0 a trophy run. */
    public void loadSlot(int slot) {
        SaveData save = Registry.gameData.move;
        Registry.settings = save.settings.clone();
        mode = 1;
        history.initialize();
        history.getLogic().restore(save);
        for (int i = 0; i < history.getLogic().getGuessCount(); ++i) {
            history.addRow();
        }
        input.setAutoMode(false);
        input.init();
        input.restart();
        hud.setLevel(history.getLogic().getScore());
        ready = true;
        closeMenu();
        Registry.view.switchToSecondary();
    }

    /** Closes the menu and goes on with the current game with its turn timer restarted. */
    public void resetTimer() {
        input.getTimer().restart();
        closeMenu();
    }

    public void saveGame(boolean b) {
        storeGame();
    }

    public void startLevel(int m, GameSettings s) {
    }

    public void skipTurn() {
    }

    public void beginShot() {
    }

    /** Opens the in-game menu over the faded game; the game is kept in its slot. */
    public void endTurn() {
        storeGame();
        openMenu();
    }

    public void updateStatsText() {
    }

    /** With true the game is about to finish: its state is saved. */
    public void setPaused(boolean p) {
        if (p) {
            saveTurnState();
        }
    }

    public void showQuitDialog() {
        showDialog(100, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Registry.audio.quit();
            }
        });
    }

    /** Asks before GameData.reset puts the settings back to their defaults. */
    public void showResetDialog() {
        showDialog(101, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Registry.gameData.reset();
                Registry.rules.selectLanguage(0, false);
                Registry.audio.setPending(-1);
            }
        });
    }

    /** Saves the current game and all data when the Activity pauses. */
    public void saveTurnState() {
        storeGame();
        save();
    }

    public void restoreTurnState() {
    }

    /** Tears the engine down when the view stops. */
    public void initLevelOnce() {
        saveTurnState();
        Registry.preferences.release();
    }

    public ActivityResultListener getRemote() {
        return (BluetoothService) Registry.preferences;
    }

    private void showDialog(int message, DialogInterface.OnClickListener yes) {
        LanguageManager rules = Registry.rules;
        new YesNoDialog(rules.isCjk())
                .setMessage(rules.getString(message))
                .setYesButton(rules.getString(97), yes)
                .setNoButton(rules.getString(98), null)
                .show();
    }

    /** Fills Registry.settings from a setup page's values, as MultiplayerSession.sendSettings does. */
    private void applySettings(Status b) {
        GameSettings s = new GameSettings();
        s.level = GameConstants.rangeSteps[b.smallSizeIndex];
        s.hardness = GameConstants.ringRadii[b.largeSizeIndex];
        s.sound = b.soundOption == 1;
        s.mode = GameConstants.scoreSteps[b.pointsIndex];
        s.highScore = b.timeLimitEnabled ? GameConstants.timeLimits[b.timeLimitIndex] : 0;
        s.vibrate = b.timerOptionEnabled;
        Registry.settings = s;
    }

    private void submit(int[] nums, int[] cols) {
        if (history.submitGuess(nums, cols, (int) input.getTimer().getCount())) {
            history.refresh();
            hud.setLevel(history.getLogic().getScore());
            input.restart();
        }
    }

    private void closeMenu() {
        menuShown = false;
        Registry.view.setActive(false);
        Registry.view.setMuted(false);
    }

    private void openMenu() {
        menuShown = true;
        Registry.view.setMuted(true);
        Registry.view.setActive(true);
        Registry.audio.fadeIn();
    }

    /** Keeps the current game in its GameData slot. */
    private void storeGame() {
        if (!ready || mode != 1) {
            return;
        }
        SaveData save = new SaveData();
        save.settings = Registry.settings.clone();
        history.getLogic().save(save);
        Registry.gameData.move = save;
    }

    private GameData load() {
        try (ObjectInputStream in = new ObjectInputStream(Registry.activity.openFileInput(SAVE_FILE))) {
            return (GameData) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            return new GameData();
        }
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(
                Registry.activity.openFileOutput(SAVE_FILE, Activity.MODE_PRIVATE))) {
            out.writeObject(Registry.gameData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
