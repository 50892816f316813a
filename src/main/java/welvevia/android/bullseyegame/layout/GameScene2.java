/*
 * Runs the game's menu screens: eleven slots each hold the widgets of one screen, `state` picks
 * the one shown, and every `draw` call first runs `update()` and then paints the wallpaper,
 * particle effects, logo, the current slot and a hint badge. Touches pass through `handleTouch` to
 * the current slot's widgets, and the widgets call back `onCellTouched` with their index, which
 * either switches screen, writes a setting into `GameData`, or stores a `pendingAction` and starts
 * a fade. `update()` applies that action, or finishes the activity after `quit`, only once the
 * slot transition has stopped animating. Layout requests build up as bits in `pendingLayouts` and
 * are turned into `MenuLayout` calls once per `update()`.
 */
package welvevia.android.bullseyegame.layout;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.SparseArray;
import android.view.MotionEvent;

import welvevia.android.bullseyegame.AdManager;
import welvevia.android.bullseyegame.FlagSet;
import welvevia.android.bullseyegame.GameData;
import welvevia.android.bullseyegame.GameEngine;
import welvevia.android.bullseyegame.R;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Point;
import welvevia.android.bullseyegame.geometry.ResourceHelper;
import welvevia.android.bullseyegame.geometry.Size;
import welvevia.android.bullseyegame.geometry.Tween;
import welvevia.android.bullseyegame.lang.LanguageManager;
import welvevia.android.bullseyegame.ui.menu.ButtonTouchHandler;
import welvevia.android.bullseyegame.ui.menu.ButtonTransition;
import welvevia.android.bullseyegame.ui.menu.TargetSpawner;
import welvevia.android.bullseyegame.ui.widget.CellListener;
import welvevia.android.bullseyegame.ui.widget.HelpScreen;
import welvevia.android.bullseyegame.ui.widget.ItemPicker;
import welvevia.android.bullseyegame.ui.widget.LogoScene;
import welvevia.android.bullseyegame.ui.widget.ScoreGrid;
import welvevia.android.bullseyegame.ui.widget.Widget;
import welvevia.android.bullseyegame.license.LicenseService;
import welvevia.android.bullseyegame.license.MultiplayerSession;
import welvevia.android.bullseyegame.remoteplay.bluetooth.BluetoothService;
import welvevia.android.bullseyegame.data.Status;

import java.util.LinkedList;

public class GameScene2 implements CellListener
{
	/**
	 * Milliseconds after the first search toast before `updateTimer` gives up with a timeout toast
	 * and clears the multiplayer wait; measured from `waitStart`.
	 */
	private static final int SEARCHING_DIALOG_TIMEOUT = 7000;
	/**
	 * Milliseconds after `waitStart` beyond which a rematch request taken from the session ends
	 * the wait with a toast.
	 */
	private static final int REMATCH_TIMEOUT = 8000;

	/**
	 * Reused by every `handleTouch` call to hold the event position, truncated to int, for the
	 * bounds hit test.
	 */
	private final Point touchPoint = new Point();
	/**
	 * Widgets keyed by their own `getIndex()`, which is the number `onCellTouched` switches on and
	 * `getActor` looks up; filled only by `addActor`.
	 */
	private final SparseArray<Widget> actors = new SparseArray<Widget>();
	private final ButtonTransition transition = new ButtonTransition();
	private final TargetSpawner effects = new TargetSpawner();
	private final Spin spin = new Spin();
	private final Wallpaper background = new Wallpaper();
	private final Backdrop logo = new Backdrop();
	private final Badge badge = new Badge();

	/**
	 * Screen that was shown before the last `setState`; `update()` animates from its slot to the
	 * slot of `state`.
	 */
	private int previousState = 0;
	private int state = 0;

	/**
	 * Not final because `verifyData` sets it to null when it halts, after which `draw` returns at
	 * once.
	 */
	private MenuLayout menu = new MenuLayout();
	private final ButtonTouchHandler touchHandler = new ButtonTouchHandler();
	/**
	 * `ItemPicker` caught in the middle of a drag; while set, every event goes to it whatever its
	 * bounds, until `ACTION_UP` clears it.
	 */
	private Widget dragged = null;
	/**
	 * Set by `startFade`; while true, `update()` waits for the transition to stop and then either
	 * finishes the activity or applies `pendingAction`.
	 */
	private boolean exiting = false;
	private boolean finishRequested = false;
	/**
	 * Index of the widget whose action runs after the fade, or -1 for none. The value 60 marks a
	 * multiplayer wait that `updateTimer` polls and that `applyPendingAction` has no case for.
	 */
	private int pendingAction;
	/**
	 * Whether `setLocalOption(true)` has been sent during the current multiplayer wait; widget 60
	 * clears it.
	 */
	private boolean settingsSent;
	/**
	 * Bit mask of layouts that the next `update()` must run; bit n matches slot n.
	 */
	private int pendingLayouts;
	/**
	 * Set by `setState` only while `flags.locked`; the next `update()` starts one slot transition
	 * and clears it.
	 */
	private boolean layerChanged;
	/**
	 * Last `isChecking()` result seen, so that `requestState(5)` fires only when the value
	 * changes.
	 */
	private boolean wasConnected;
	/**
	 * Last `canShowAd(false)` result. It starts true, so if the first check returns false the
	 * closing toast shows and screens 3, 4 and 5 are left.
	 */
	private boolean modesOpen;
	/**
	 * Start time of the multiplayer wait in milliseconds; -1 tells `updateTimer` that the wait has
	 * just begun and must be stamped.
	 */
	private long waitStart;
	private final Slot[] slots;

	public GameScene2()
	{
		pendingAction = -1;
		settingsSent = false;
		pendingLayouts = 0;
		layerChanged = false;
		wasConnected = false;
		modesOpen = true;
		waitStart = 0;

		// Indexes 0 to 10, the same range `addActor` accepts and the 11 bits that `setPending(-1)`
		// sets.
		slots = new Slot[11];
		for (int index = 0; index < slots.length; ++index)
		{
			slots[index] = new Slot();
		}
		menu.init(this);
	}

	/**
	 * Gives the label index passed to the touch handler by the resume buttons 21, 31, 44 and 45.
	 */
	private int resumeLabel(Widget widget)
	{
		// A widget labelled 1 (continue) uses 11, and any other label uses 32.
		if (widget.getLabelKey() == 1)
			return 11;
		else
			return 32;
	}

	/**
	 * Once the toggle reports a change, both dependent widgets are enabled or disabled to match
	 * its new value, and the value is stored as `timeLimitEnabled` in the given `Status`. For
	 * example, widget 26 drives widgets 27 and 28.
	 */
	private void handleToggleControl(Widget widget, int action, int firstDependentId, int secondDependentId, int labelIndex, Status status)
	{
		if (touchHandler.onToggleTouch(widget, action, labelIndex))
		{
			final boolean isEnabled = widget.getValue() != 0;

			getActor(firstDependentId).setEnabled(isEnabled);
			getActor(secondDependentId).setEnabled(isEnabled);
			status.timeLimitEnabled = isEnabled;
		}
	}

	/**
	 * On a completed press, starts the outgoing slot transition (only while `flags.locked`) and
	 * the wallpaper fade, then returns true so the caller can set `pendingAction`; `update()` runs
	 * the action after the transition stops.
	 */
	private boolean tryStartAction(Widget widget, int action, int labelIndex)
	{
		if (touchHandler.onButtonTouch(widget, action, labelIndex))
		{
			final GameData data = Registry.gameData;

			if (data.flags.locked)
				transition.start(slots[state], null);
			startFade();
			return true;
		}
		return false;
	}

	/**
	 * On a completed press, resets the button's touch state and switches to `newState`; returns
	 * whether the switch happened.
	 */
	private boolean tryChangeState(Widget widget, int action, int labelIndex, int newState)
	{
		if (touchHandler.onButtonTouch(widget, action, labelIndex))
		{
			touchHandler.resetButton(widget);
			setState(newState);
			return true;
		}
		return false;
	}

	/**
	 * Picks a random wallpaper the first time and then draws it each frame at the alpha of its
	 * fade tween.
	 */
	private void drawBackground(Canvas canvas)
	{
		GameEngine controller = Registry.controller;

		// Nothing is drawn while a game is ready in any mode other than 0.
		if (controller.getMode() != 0 && controller.isGameReady())
			return;

		if (background.image == null)
		{
			// The inclusive range 1 to 8 hits every case; the two fractions are the horizontal
			// share of the bitmap used on screens that are not wide.
			final int wallpaper = MathUtils.randomIntInclusive(1, 8);

			switch (wallpaper)
			{
			case 1:
				background.loadWallpaper(R.drawable.earth_globe1, 0.2f, 0.8f);
				break;

			case 2:
				background.loadWallpaper(R.drawable.earth_globe2, 0.3f, 0.7f);
				break;

			case 3:
				background.loadWallpaper(R.drawable.earth_globe3, 0.33f, 0.67f);
				break;

			case 4:
				background.loadWallpaper(R.drawable.solar_system1, 0.2f, 0.8f);
				break;

			case 5:
				background.loadWallpaper(R.drawable.solar_system2, 0.2f, 0.8f);
				break;

			case 6:
				background.loadWallpaper(R.drawable.solar_system3, 0.2f, 0.8f);
				break;

			case 7:
				background.loadWallpaper(R.drawable.solar_system4, 0.3f, 0.7f);
				break;

			case 8:
				background.loadWallpaper(R.drawable.solar_system5, 0.22f, 0.78f);
				break;

			default:
				break;
			}
		}

		// Recomputed every frame, so the destination always spans the current screen size.
		background.bounds.set(0, 0, Registry.screen.width - 1, Registry.screen.height - 1);

		final Rect source = background.source;

		// Only a vertical band of the bitmap is used, from `startScale` to `endScale` of its
		// width. For example, a 1000-pixel-wide image with 0.2 and 0.8 gives source x from 200 to
		// 799.
		if (Registry.screen.isNotWide())
		{
			source.set((int) (background.image.getWidth() * background.startScale), 0, (int) (background.image
					.getWidth() * background.endScale) - 1, background.image.getHeight() - 1);
		}
		else
		{
			source.set(0, 0, background.image.getWidth() - 1, background.image.getHeight() - 1);
		}

		// The fade advances once per frame here; `drawLogo` reuses the same paint alpha without
		// stepping, so the logo fades in step with the wallpaper.
		background.fade.step();
		background.paint.setAlpha(background.fade.getRoundedValue());
		background.paint.setStyle(Paint.Style.FILL);
		canvas.drawBitmap(background.image, source, background.bounds, background.paint);
	}

	/**
	 * Draws the title logo only on screen 0, never during a slot transition or over a game that is
	 * ready in a mode other than 0.
	 */
	private void drawLogo(Canvas canvas)
	{
		GameEngine controller = Registry.controller;

		if (state != 0 || transition.isAnimating() || controller.getMode() != 0
				&& controller.isGameReady())
			return;

		if (logo.image == null)
		{
			logo.image = BitmapFactory.decodeResource(Registry.activity.getResources(),
					R.drawable.bulls_eye_puzzle_game);
		}

		// Bounds are cached and rebuilt only when the screen size differs from the size they were
		// computed for.
		if (!Registry.screen.sameAs(logo.size))
		{
			logo.size.copyFrom(Registry.screen);

			// A square `scaledSize(0.08)` wide, centred horizontally. For example, screen width
			// 1080 and size 200 give left 440 and right 640, with the top at 13% of the height on
			// screens that are not wide and 15% otherwise.
			final int logoSize = Registry.controller.scaledSize(0.08f);

			logo.bounds.left = (logo.size.width - logoSize) / 2;
			logo.bounds.right = logo.bounds.left + logoSize;

			if (logo.size.isNotWide())
				logo.bounds.top = logo.size.height * 0.13f;
			else
				logo.bounds.top = logo.size.height * 0.15f;

			logo.bounds.bottom = logo.bounds.top + logoSize;
		}

		background.paint.setAlpha(background.fade.getRoundedValue());
		background.paint.setStyle(Paint.Style.FILL);
		canvas.drawBitmap(logo.image, null, logo.bounds, background.paint);
	}

	/**
	 * While the badge fade is running, the badge is drawn and the fade stepped. Once it is done,
	 * images are chosen for the first matching condition and a repeating fade from 90 to 255 over
	 * 30 steps is set up.
	 */
	private void drawHint(Canvas canvas)
	{
		if (state != 0)
			return;

		if (!badge.fade.isDone())
		{
			if (badge.image == null)
				return;

			badge.paint.setStyle(Paint.Style.FILL);
			badge.paint.setAlpha(badge.fade.getRoundedValue());
			canvas.drawBitmap(badge.image, null, badge.bounds, badge.paint);

			if (badge.extraImage != null)
				canvas.drawBitmap(badge.extraImage, null, badge.extraBounds, badge.paint);

			badge.fade.step();
			return;
		}

		// Conditions are tried in order 2, 3, 5, 46, 47, so only the first that holds gets a
		// badge. Both trophy conditions place it beside widget 4.
		if (checkCondition(2))
		{
			RectF rect = getActor(2).getBoundsRect();

			badge.setImages(rect, R.drawable.human_player, 0);
		}
		else if (checkCondition(3))
		{
			RectF rect = getActor(3).getBoundsRect();

			badge.setImages(rect, R.drawable.human_player, R.drawable.computer_ai);
		}
		else if (checkCondition(5))
		{
			RectF rect = getActor(5).getBoundsRect();

			badge.setImages(rect, R.drawable.human_player, R.drawable.human_player);
		}
		else if (checkCondition(46))
		{
			RectF rect = getActor(4).getBoundsRect();

			badge.setImages(rect, R.drawable.trophy_bronze, 0);
		}
		else if (checkCondition(47))
		{
			RectF rect = getActor(4).getBoundsRect();

			badge.setImages(rect, R.drawable.trophy_gold2, 0);
		}
		else
			badge.image = null;

		badge.fade.configureByDuration(90.0f, 255.0f, 30);
		badge.fade.setRepeat(true);
	}

	private String loadString(int key)
	{
		return Registry.rules.getString(key);
	}

	/**
	 * Runs once the exit fade is over and dispatches on the widget index stored in
	 * `pendingAction`; every path ends by clearing it to -1.
	 */
	private void applyPendingAction()
	{
		GameEngine controller = Registry.controller;
		GameData data = Registry.gameData;

		switch (pendingAction)
		{
		case 20:
			// A new game is restarted unless it is not a trophy run and already in the same mode. The
			// saved move is then discarded and a mode-1 game started.
			if (controller.isTrophyRun() || controller.getMode() != 1)
			{
				controller.restartGame();
			}
			data.move = null;
			controller.resetPlayerMode();
			controller.startGame(1);
			break;

		// Resume: a saved move is restored through `loadSlot(1)` after a restart, and without one
		// the current game simply resumes.
		case 21:
			if (data.move != null)
			{
				controller.restartGame();
				controller.resetPlayerMode();
				controller.loadSlot(1);
			}
			else
				controller.resumeGame();
			break;

		// Same as case 20 for mode 2, discarding the saved turn.
		case 30:
			if (controller.isTrophyRun() || controller.getMode() != 2)
			{
				controller.restartGame();
			}
			data.turn = null;
			controller.resetPlayerMode();
			controller.startGame(2);
			break;

		case 31:
			if (data.turn != null)
			{
				controller.restartGame();
				controller.resetPlayerMode();
				controller.loadSlot(2);
			}
			else
				controller.resumeGame();
			break;

		// Cases 44 and 45 restore the saved round of player mode 1 or 2 from slot 0, or else
		// resume.
		case 44:
			if (data.round != null)
			{
				controller.restartGame();
				controller.setPlayerMode(1);
				controller.loadSlot(0);
			}
			else
				controller.resumeGame();
			break;

		case 45:
			if (data.lastRound != null)
			{
				controller.restartGame();
				controller.setPlayerMode(2);
				controller.loadSlot(0);
			}
			else
				controller.resumeGame();
			break;

		// A restart happens only when the player mode differs. The saved round is then discarded
		// and a mode-1 game starts in player mode 1, and case 47 does the same for player mode 2.
		case 46:
			if (controller.getPlayerMode() != 1)
			{
				controller.restartGame();
			}
			data.round = null;
			controller.setPlayerMode(1);
			controller.startGame(1);
			break;

		case 47:
			if (controller.getPlayerMode() != 2)
			{
				controller.restartGame();
			}
			data.lastRound = null;
			controller.setPlayerMode(2);
			controller.startGame(1);
			break;

		case 63:
			controller.resumeGame();
			break;

		// Saves the current game before the mode-3 game starts; this is the case `updateTimer`
		// switches to.
		case 65:
			controller.saveGame(false);
			controller.resetPlayerMode();
			controller.startGame(3);
			break;

		default:
			break;
		}
		pendingAction = -1;
	}

	/**
	 * Polled on every `update()` while `pendingAction` is 60, and it ends the wait by setting a
	 * new `pendingAction`.
	 */
	private void updateTimer()
	{
		if (pendingAction != 60)
			return;

		MultiplayerSession session = Registry.storage;

		// Once the session can start or is busy, the search-timeout branch below no longer runs.
		if (session.canStart() || session.isBusy())
		{
			final long elapsed = System.currentTimeMillis() - waitStart;

			// A busy session fades out and switches to 65. applyPendingAction saves the game and
			// starts a mode-3 (Bluetooth) game once the fade is over.
			if (session.isBusy())
			{
				if (Registry.gameData.flags.locked)
					transition.start(slots[state], null);
				startFade();
				pendingAction = 65;
			}
			else
			{
				// The local option is sent once, on the first poll after the session becomes able
				// to start; the rematch check waits for later polls.
				if (!settingsSent)
				{
					settingsSent = true;
					Registry.storage.setLocalOption(true);
				}
				else if (elapsed > REMATCH_TIMEOUT && Registry.storage.takeRematchRequest())
				{
					ResourceHelper.showToast(loadString(68), 2500);
					pendingAction = -1;
				}
			}
		}
		else
		{
			// The session cannot start yet. The first poll stamps `waitStart`, shows the searching
			// toast and stores the game's token when it differs; after `SEARCHING_DIALOG_TIMEOUT`
			// the wait is dropped.
			final long currentTime = System.currentTimeMillis();

			if (waitStart == -1L)
			{
				waitStart = currentTime;
				LicenseService network = Registry.preferences;
				ResourceHelper.showToast(loadString(66), 2500);

				if (!network.getToken().equals(Registry.gameData.info.token))
					network.storeToken(Registry.gameData.info.token);
			}
			else if (currentTime - waitStart > SEARCHING_DIALOG_TIMEOUT)
			{
				ResourceHelper.showToast(loadString(67), 2500);
				pendingAction = -1;
			}
		}
	}

	/**
	 * Decides which hint badge applies, keyed by widget index; any other value gives false.
	 */
	private boolean checkCondition(int condition)
	{
		GameEngine controller = Registry.controller;

		switch (condition)
		{
		case 2:
			return controller.isMode(1) && !controller.isTrophyRun();

		case 3:
			return controller.isMode(2) && !controller.isTrophyRun();

		case 5:
			return controller.isMode(3) && Registry.storage.isBusy();

		case 46:
			return controller.getPlayerMode() == 1;

		case 47:
			return controller.getPlayerMode() == 2;

		default:
			return false;
		}
	}

	/**
	 * Wallpaper alpha runs from 255 to 0 over 45 steps, and `exiting` makes `update()` complete
	 * the exit once the transition stops.
	 */
	private void startFade()
	{
		background.fade.configureByDuration(255.0f, 0.0f, 45);
		exiting = true;
	}

	/**
	 * Calling this with the current screen leaves `previousState` equal to `state`, so `update()`
	 * animates the slot in from nothing.
	 */
	private void setState(int newState)
	{
		GameData data = Registry.gameData;

		if (data.flags.locked)
			layerChanged = true;

		// Completing the fade on screen 0 makes the next `drawHint` pick its badge images afresh.
		if (newState == 0)
			badge.fade.complete();

		previousState = state;
		state = newState;
	}

	/**
	 * Steps run in a fixed order each frame: settings checks, batched layouts, a pending slot
	 * transition, particle and spin motion, the multiplayer timer, and finally the exit.
	 */
	private void update()
	{
		updateSettings();

		GameData data = Registry.gameData;

		if (pendingLayouts != 0)
		{
			if (data.flags.locked)
				effects.updateBounds();

			// Each set bit runs its layout once; bit 10 runs only while screen 10 is shown, and
			// otherwise it is dropped when the mask is cleared.
			final int layouts = pendingLayouts;

			if (MathUtils.testBit(layouts, 0))
				menu.layoutMain();

			if (MathUtils.testBit(layouts, 6))
				menu.layoutHelp();

			if (MathUtils.testBit(layouts, 1))
				menu.layoutSetup();

			if (MathUtils.testBit(layouts, 3))
				menu.layoutVersus();

			if (MathUtils.testBit(layouts, 5))
				menu.layoutTwoPlayer();

			if (MathUtils.testBit(layouts, 4))
				menu.layoutTrophyRows();

			if (MathUtils.testBit(layouts, 7))
				menu.layoutSettings();

			if (MathUtils.testBit(layouts, 8))
				menu.layoutScores();

			if (MathUtils.testBit(layouts, 9))
				menu.layoutAbout();

			if (MathUtils.testBit(layouts, 10) && state == 10)
				menu.layoutDialog();

			pendingLayouts = 0;
		}

		// A transition is started only while `flags.locked`, because only then does `setState`
		// raise `layerChanged`.
		if (layerChanged)
		{
			if (state == previousState)
				transition.start(null, slots[state]);
			else
				transition.start(slots[previousState], slots[state]);
			layerChanged = false;
		}

		if (data.flags.locked)
		{
			if (exiting)
			{
				// The particles recede while the menu fades out.
				effects.advance(0.2f);
			}
			else if (Math.abs(spin.acceleration) > 0.01f)
			{
				if (MathUtils.inRangeFloat(spin.angle, 0.0f, 6.0f))
				{
					spin.angle += spin.speed;
					spin.speed += spin.acceleration;
					effects.advance(spin.speed);
				}
				else
				{
					spin.reset();
				}
			}
			effects.update();
		}

		updateTimer();

		// Leaving waits until the slot transition has finished animating. It then either closes
		// the activity or applies pendingAction, and never both.
		if (!transition.isAnimating() && exiting)
		{
			if (finishRequested)
			{
				finishRequested = false;
				Registry.controller.setPaused(true);
				Registry.activity.finish();
			}
			else
			{
				effects.requestSkipSpawn();
				spin.reset();
				applyPendingAction();
			}
			exiting = false;
		}
	}

	/**
	 * Reacts only to changes in ad permission and in the license check, so the toasts and layouts
	 * are not repeated every frame.
	 */
	private void updateSettings()
	{
		AdManager ads = Registry.ads;
		final boolean isAllowed = ads.canShowAd(false);

		if (modesOpen != isAllowed)
		{
			modesOpen = isAllowed;

			if (modesOpen)
				ResourceHelper.showToast(loadString(327), 3000);
			else
			{
				ResourceHelper.showToast(loadString(326), 3000);

				// When the modes close, the screens 3, 4 and 5 are left for the main screen.
				if (MathUtils.isAnyOf3(state, 3, 5, 4))
					setState(0);
			}
			setPending(3);
		}

		LicenseService network = Registry.preferences;
		final boolean isChecking = network.isChecking();
		boolean changeFlag = false;

		// A change in either direction requests the bit-5 layout.
		if (isChecking != wasConnected)
		{
			changeFlag = true;
			wasConnected = isChecking;
		}

		if (changeFlag)
			requestState(5);
	}

	/**
	 * Returns null when no widget with that index was added; callers cast and use the result
	 * without checking.
	 */
	protected Widget getActor(int index)
	{
		return actors.get(index);
	}

	/**
	 * Adds the items of every screen, with the main screen's last.
	 */
	public void start()
	{
		menu.addAboutItems();
		menu.addSetupItems();
		menu.addVersusItems();
		menu.addTwoPlayerItems();
		menu.addTrophyItems();
		menu.addHelpItems();
		menu.addSettingsItems();
		menu.addScoreItems();
		menu.addMainItems();
	}

	/**
	 * Jumps straight to screen 8 with one row shown, without `setState`, so no slot transition or
	 * badge reset takes place.
	 */
	public void showHighScore(int board, int row)
	{
		final ScoreGrid grid = (ScoreGrid) getActor(91);

		grid.selectBoard(board);
		grid.showRow(row, true);

		previousState = 0;
		state = 8;
	}

	/**
	 * Slots outside 0 to 10 are ignored. Registering this scene as listener routes the widget's
	 * touches to `onCellTouched`. A second widget with the same index replaces the first in
	 * `actors`, but both stay in the slot's list.
	 */
	protected void addActor(int slot, Widget widget)
	{
		if (!MathUtils.inRange(slot, 0, 10))
			return;

		widget.setListener(this);
		slots[slot].actors.add(widget);
		actors.put(widget.getIndex(), widget);
	}

	/**
	 * Two passes: the first counts the non-null widgets and the second copies them, so `children`
	 * has no gaps. An all-null argument leaves an empty array.
	 */
	protected void setActors(int slot, Widget... array)
	{
		int actorsCount = 0;

		for (final Widget widget : array)
		{
			if (widget != null)
				++actorsCount;
		}
		slots[slot].children = new Widget[actorsCount];

		int index = 0;

		for (final Widget widget : array)
		{
			if (widget != null)
			{
				slots[slot].children[index] = widget;
				++index;
			}
		}
	}

	/**
	 * `update()` runs even when the menu is hidden, so fades, timers and pending actions keep
	 * moving; only the drawing is skipped.
	 */
	public void draw(Canvas canvas)
	{
		if (menu == null)
			return;

		update();

		// Drawing order is wallpaper, particles (while locked), logo, then either the running
		// transition or the current slot with its hint.
		if (!Registry.controller.isMenuShown())
			return;

		drawBackground(canvas);

		if (Registry.gameData.flags.locked)
			effects.draw(canvas);
		drawLogo(canvas);

		if (transition.isAnimating())
			transition.draw(canvas);
		else
		{
			for (final Widget widget : slots[state].actors)
			{
				if (widget.isVisible())
					widget.draw(canvas);
			}
			drawHint(canvas);

			final FlagSet progress = Registry.gameData.progress;

			// 0xaa selects the screens 1, 3, 5 and 7
			if (progress.hasFlags(1) && ((1 << state) & 0xaa) != 0)
			{
				ResourceHelper.showToast(loadString(163), 3000);
				progress.clearBits(1);
			}
		}
	}

	/**
	 * Called by a widget through its listener; the switch is on the widget index, and each case
	 * lets the touch handler decide whether the action counts as a completed press or change.
	 */
	@Override
	public void onCellTouched(Widget widget, int action)
	{
		touchHandler.markTime();

		final GameData data = Registry.gameData;

		switch (widget.getIndex())
		{
		case 70:
			if (touchHandler.onButtonTouch(widget, action, 72))
			{
				HelpScreen help = (HelpScreen) getActor(72);
				help.moveSelection(-1);
			}
			break;

		case 71:
			if (touchHandler.onButtonTouch(widget, action, 73))
			{
				HelpScreen help = (HelpScreen) getActor(72);
				help.moveSelection(1);
			}
			break;

		// Clears the score grid's selection, then relabels the button from the grid value; for
		// example, a value of 2 gives label key 320.
		case 90:
			if (touchHandler.onButtonTouch(widget, action, -1))
			{
				final ScoreGrid grid = (ScoreGrid) getActor(91);

				grid.clearSelection();
				grid.selectBoard(-1);
				widget.setLabelKey(grid.getValue() + 318);
				widget.refresh();
				widget.setContentBounds(null);
			}
			break;

		case 93:
		case 102:
			touchHandler.onButtonTouch(widget, action, -1);
			break;

		case 101:
			if (touchHandler.onButtonTouch(widget, action, -1))
			{
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.studio.example/about.html"));

				Registry.activity.startActivity(intent);
			}
			break;

		// Switches to language 0 and re-runs every layout; the result of `selectLanguage` is not
		// checked here.
		case 112:
			Registry.rules.selectLanguage(0, true);
			setState(0);
			setPending(-1);
			break;

		case 111:
			setState(0);
			setPending(-1);
			break;

		// Buttons 2 to 8 open screens 1, 3, 4, 5, 6, 7 and 8, each passing its own label index.
		case 2:
			tryChangeState(widget, action, 12, 1);
			break;

		case 3:
			tryChangeState(widget, action, 13, 3);
			break;

		case 4:
			tryChangeState(widget, action, 14, 4);
			break;

		case 5:
			tryChangeState(widget, action, 15, 5);
			break;

		case 6:
			tryChangeState(widget, action, 16, 6);
			break;

		case 7:
			tryChangeState(widget, action, 17, 7);
			break;

		case 8:
			tryChangeState(widget, action, 18, 8);
			break;

		// Opening screen 9 also restarts the animated scene held by widget 100.
		case 9:
			if (tryChangeState(widget, action, 19, 9))
			{
				((LogoScene) getActor(100)).restart();
			}
			break;

		case 10:
			if (touchHandler.onButtonTouch(widget, action, 16))
				Registry.controller.showQuitDialog();
			break;

		// Starting actions store the button's own index so that `applyPendingAction` can dispatch
		// on it after the fade.
		case 20:
		case 30:
			if (tryStartAction(widget, action, 31))
				pendingAction = widget.getIndex();
			break;

		case 21:
		case 31:
		case 44:
		case 45:
			if (tryStartAction(widget, action, resumeLabel(widget)))
				pendingAction = widget.getIndex();
			break;

		// Widgets 22 to 28 write the settings held in `data.status`, 32 to 40 those in
		// `data.counters`, and 50 to 58 those in `data.info`.
		case 22:
			if (touchHandler.onCheckableTouch(widget, action, 33))
				data.status.smallSizeIndex = widget.getValue();
			break;

		case 23:
			handleSizeControl(widget, action, 22, 23, 34, data.status);
			break;

		case 24:
			if (touchHandler.onCheckableTouch(widget, action, 35))
				data.status.soundOption = widget.getValue();
			break;

		case 25:
			if (touchHandler.onCheckableTouch(widget, action, 36))
				data.status.pointsIndex = widget.getValue();
			break;

		case 26:
			handleToggleControl(widget, action, 27, 28, 37, data.status);
			break;

		case 27:
			if (touchHandler.onCheckableTouch(widget, action, 38))
				data.status.timeLimitIndex = widget.getValue();
			break;

		case 28:
			if (touchHandler.onToggleTouch(widget, action, 39))
				data.status.timerOptionEnabled = widget.getValue() != 0;
			break;

		case 29:
			touchHandler.onButtonTouch(widget, action, 12);
			break;

		case 32:
			if (touchHandler.onCheckableTouch(widget, action, 33))
				data.counters.smallSizeIndex = widget.getValue();
			break;

		case 33:
			handleSizeControl(widget, action, 32, 33, 34, data.counters);
			break;

		case 34:
			if (touchHandler.onCheckableTouch(widget, action, 35))
				data.counters.soundOption = widget.getValue();
			break;

		case 35:
			if (touchHandler.onCheckableTouch(widget, action, 36))
				data.counters.pointsIndex = widget.getValue();
			break;

		case 36:
			handleToggleControl(widget, action, 37, 38, 37, data.counters);
			break;

		case 37:
			if (touchHandler.onCheckableTouch(widget, action, 38))
				data.counters.timeLimitIndex = widget.getValue();
			break;

		case 38:
			if (touchHandler.onToggleTouch(widget, action, 39))
				data.counters.timerOptionEnabled = widget.getValue() != 0;
			break;

		case 39:
			if (touchHandler.onCheckableTouch(widget, action, 45))
				data.counters.choiceIndex = widget.getValue();
			break;

		case 40:
			if (touchHandler.onCheckableTouch(widget, action, 46))
				data.counters.ratioIndex = widget.getValue();
			break;

		case 41:
			touchHandler.onButtonTouch(widget, action, 13);
			break;

		case 46:
			if (tryStartAction(widget, action, 49))
				pendingAction = 46;
			break;

		case 47:
			if (tryStartAction(widget, action, 50))
				pendingAction = 47;
			break;

		case 48:
			touchHandler.onButtonTouch(widget, action, 14);
			break;

		case 50:
			if (touchHandler.onCheckableTouch(widget, action, 33))
				data.info.smallSizeIndex = widget.getValue();
			break;

		case 51:
			handleSizeControl(widget, action, 50, 51, 34, data.info);
			break;

		case 52:
			if (touchHandler.onCheckableTouch(widget, action, 35))
				data.info.soundOption = widget.getValue();
			break;

		case 53:
			if (touchHandler.onCheckableTouch(widget, action, 36))
				data.info.pointsIndex = widget.getValue();
			break;

		case 54:
			handleToggleControl(widget, action, 55, 56, 37, data.info);
			break;

		case 55:
			if (touchHandler.onCheckableTouch(widget, action, 38))
				data.info.timeLimitIndex = widget.getValue();
			break;

		case 56:
			if (touchHandler.onToggleTouch(widget, action, 39))
				data.info.timerOptionEnabled = widget.getValue() != 0;
			break;

		case 57:
			if (touchHandler.onCheckableTouch(widget, action, 46))
				data.info.ratioIndex = widget.getValue();
			break;

		case 58:
			if (touchHandler.onCheckableTouch(widget, action, 59))
				data.info.toggleIndex = widget.getValue();
			break;

		case 59:
			if (touchHandler.onButtonTouch(widget, action, 54))
				Registry.preferences.setAllowed(true);
			break;

		// Starts a multiplayer wait; -1 in `waitStart` tells `updateTimer` to stamp the time and
		// show the searching toast on its first pass.
		case 60:
			if (touchHandler.onButtonTouch(widget, action, 63))
			{
				waitStart = -1L;
				settingsSent = false;
				pendingAction = 60;
			}
			break;

		case 61:
			if (touchHandler.onButtonTouch(widget, action, 61))
				Registry.preferences.storeToken(null);
			break;

		// Here `Registry.preferences` must be a `BluetoothService`, because the cast fails for any
		// other type.
		case 62:
			if (touchHandler.onButtonTouch(widget, action, 62))
				((BluetoothService) Registry.preferences).connect();
			break;

		case 63:
			if (tryStartAction(widget, action, 11))
				pendingAction = 63;
			break;

		case 64:
			if (touchHandler.onButtonTouch(widget, action, 64))
			{
				Registry.storage.reset(true);
				requestState(5);
			}
			break;

		case 65:
			touchHandler.onButtonTouch(widget, action, 15);
			break;

		// One toggle drives both the progress pause and `flags.enabled`.
		case 80:
			if (touchHandler.onToggleTouch(widget, action, 90))
			{
				final boolean newVal = widget.getValue() != 0;

				data.progress.setPaused(newVal);
				data.flags.enabled = newVal;
			}
			break;

		case 81:
			if (touchHandler.onToggleTouch(widget, action, 91))
				data.flags.visible = widget.getValue() != 0;
			break;

		// Turning the lock on also requests the bit-7 layout, and turning it off requests nothing.
		case 82:
			if (touchHandler.onToggleTouch(widget, action, 92))
			{
				final boolean newVal = widget.getValue() != 0;

				data.flags.locked = newVal;
				if (newVal)
					requestState(7);
			}
			break;

		case 83:
			if (touchHandler.onCheckableTouch(widget, action, 93))
				data.flags.hits = widget.getValue();
			break;

		// Applies the language chosen in picker 83.
		case 84:
			if (touchHandler.onButtonTouch(widget, action, 94))
			{
				final int language = getActor(83).getValue();

				if (Registry.rules.selectLanguage(language, true))
				{
					setPending(-1);
					// The stored choice follows the language actually selected. If the selection
					// fails, the picker and the stored choice are set back to the current language.
					data.flags.hits = Registry.rules.getCurrentId();
				}
				else
				{
					((ItemPicker) getActor(83)).setSelectedIndex(Registry.rules.getCurrentId());
					data.flags.hits = Registry.rules.getCurrentId();
				}
			}
			break;

		case 85:
			if (touchHandler.onButtonTouch(widget, action, 95))
				Registry.controller.showResetDialog();
			break;

		case 86:
			touchHandler.onButtonTouch(widget, action, 17);
			break;

		default:
			break;
		}
	}

	/**
	 * A confirmed choice hands both picker indexes and the target `Status` to `menu.applyChoice`.
	 */
	private void handleSizeControl(Widget widget, int action, int smallPickerId, int largePickerId, int labelIndex, Status status)
	{
		if (touchHandler.onCheckableTouch(widget, action, labelIndex))
			menu.applyChoice(smallPickerId, largePickerId, status);
	}

	/**
	 * Returns true only when a widget found by hit test consumed the event; events sent to a
	 * captured drag widget return false.
	 */
	public boolean handleTouch(MotionEvent event)
	{
		touchPoint.setXY((int) event.getX(), (int) event.getY());

		GameData data = Registry.gameData;

		// While locked, a press speeds the spin up and a release slows it down.
		if (data.flags.locked)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
				spin.push(Spin.KNOB_ACCEL);
			else if (event.getAction() == MotionEvent.ACTION_UP)
				spin.push(-Spin.KNOB_ACCEL);
		}

		boolean handled = false;

		// The first enabled widget, in slot order, that contains the point and consumes the event
		// takes it, and the search stops there.
		if (dragged == null)
		{
			for (final Widget widget : slots[state].actors)
			{
				if (widget.isEnabled() && widget.getBounds().containsPoint(touchPoint))
				{
					if (widget.onTouchEvent(event))
					{
						handled = true;

						// A picker that starts dragging captures the rest of the gesture, even
						// when the finger leaves its bounds.
						if (widget instanceof ItemPicker && ((ItemPicker) widget).isDragging())
						{
							dragged = widget;
						}
						break;
					}
				}
			}
		}
		else
			dragged.onTouchEvent(event);
		// The touch handler sees every event, whether or not a widget consumed it.
		touchHandler.onMotionEvent(event);

		// A release ends any capture and resets the button state of the slot's first widget.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			dragged = null;
			touchHandler.resetButton(slots[state].actors.get(0));
		}
		return handled;
	}

	/**
	 * Fades the wallpaper back in and re-enters the current screen, which animates its slot in
	 * while locked.
	 */
	public void fadeIn()
	{
		background.fade.configure(0.0f, 255.0f, 5.0f, 1.0f);
		setState(state);
	}

	/**
	 * A mode counts as playable when its saved data exists or its hint condition holds. For
	 * example, condition 3 is true with a saved turn or with a mode-2 game that is not a trophy
	 * run.
	 */
	protected boolean canPlay(int condition)
	{
		GameData data = Registry.gameData;

		switch (condition)
		{
		case 2:
			return data.move != null || checkCondition(condition);

		case 3:
			return data.turn != null ||
					checkCondition(condition);

		case 46:
			return data.round != null ||
					checkCondition(condition);

		case 47:
			return data.lastRound != null ||
					checkCondition(condition);

		default:
			return false;
		}
	}

	/**
	 * Uses the same fade path as the game actions, but `finishRequested` makes `update()` pause
	 * the controller and finish the activity instead of applying an action.
	 */
	public void quit()
	{
		if (Registry.gameData.flags.locked)
			transition.start(slots[state], null);
		startFade();
		finishRequested = true;
		Registry.controller.setPaused(false);
	}

	/**
	 * Refreshes every widget in the slot.
	 */
	protected void resetActors(int slot)
	{
		for (final Widget widget : slots[slot].actors)
		{
			widget.refresh();
		}
	}

	/**
	 * Besides recording bits, an accepted request cancels any running slot transition, makes the
	 * particles skip their next spawn and stops the spin.
	 */
	public void setPending(int id)
	{
		if (pendingLayouts == 0 || id == -1)
		{
			// Minus one requests every layout bit, 0 to 10, and is always accepted. Any other id
			// is taken only while nothing is pending, so a second request made before the next
			// update() is dropped. For example, setPending(3) sets bits 0 and 1, which run
			// layoutMain and layoutSetup.
			pendingLayouts = (id == -1) ? MathUtils.lowBitsMask(11) : id;
			transition.reset();
			effects.requestSkipSpawn();
			spin.reset();
		}
	}

	/**
	 * Returns true at once when a selection is already stored. Otherwise it tries to switch to the
	 * system language, and it returns true with nothing changed when that language is unknown or
	 * already current.
	 */
	public boolean verifyData()
	{
		if (Registry.gameData.selection != -1)
			return true;

		final LanguageManager manager = Registry.rules;
		final int systemLang = manager.indexForCode(manager.getSystemLanguage());

		if (systemLang != -1 && systemLang != manager.getCurrentId())
		{
			// On success the language dialog is added, screen 10 is opened and every layout is
			// rerun, which includes the bit-10 dialog layout because screen 10 is now current.
			if (manager.selectLanguage(systemLang, true))
			{
				menu.addDialogItems();
				setState(10);
				setPending(-1);
			}
			else
			{
				// On failure `menu` becomes null so `draw` stops, and the dialog's button finishes
				// the activity.
				final AlertDialog.Builder messageBox = new AlertDialog.Builder(Registry.activity);

				messageBox.setTitle("Halting due to a corrupt data file");
				messageBox.setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						Registry.activity.finish();
					}
				});
				menu = null;
				messageBox.create().show();
				return false;
			}
		}
		return true;
	}

	/**
	 * The parameter hides the `state` field, so this only requests a layout and never changes the
	 * current screen.
	 */
	public void requestState(int state)
	{
		// A state number becomes the bit of the same position. requestState(5) passes 32, which
		// update() reads as bit 5 and answers with layoutTwoPlayer.
		setPending(1 << state);
	}

	/**
	 * Handles a back request: returns true only when screen 0 is shown. Otherwise, while the menu
	 * is shown, it goes to screen 0 and returns false.
	 */
	public boolean tryResume()
	{
		if (state == 0)
			return true;

		if (Registry.controller.isMenuShown())
		{
			// A multiplayer wait that is ready but not busy is cancelled, which resets the session
			// and shows a toast.
			if (pendingAction == 60)
			{
				MultiplayerSession session = Registry.storage;

				if (session.canStart() && !session.isBusy())
				{
					session.reset(true);
					ResourceHelper.showToast(loadString(69), 2500);
					pendingAction = -1;
				}
			}
			setState(0);
		}
		return false;
	}

	/**
	 * A per-frame spin whose speed drives the particle effects while locked; `update()` integrates
	 * it until the angle leaves 0 to 6.
	 */
	private static class Spin
	{
		/**
		 * Acceleration added to the speed every frame; `handleTouch` applies it positive on press
		 * and negative on release.
		 */
		private static final float KNOB_ACCEL = 0.2f;

		float angle = 0.0f;
		float speed;
		float acceleration;

		void reset()
		{
			acceleration = 0.0f;
		}

		void push(float accel)
		{
			// Clamping brings an angle that overshot back to an edge, so a new push can move it
			// again; speed restarts from zero.
			angle = MathUtils.clampFloat(angle, 0.0f, 6.0f);
			speed = 0.0f;
			acceleration = accel;
		}
	}

	/**
	 * Holds the wallpaper bitmap, its screen destination and source band, and the fade that also
	 * sets the logo's alpha.
	 */
	private static class Wallpaper
	{
		Bitmap image = null;
		RectF bounds = new RectF();
		Rect source = new Rect();
		float startScale;
		float endScale;
		Paint paint = new Paint();
		Tween fade = new Tween();

		void loadWallpaper(int resource, float startSize, float endSize)
		{
			final Size p = Registry.screen;
			int largestDimn = p.width;
			int lowestDimn = p.height;

			// Orders the dimensions so `largestDimn` is the bigger one; for example, 720 by 1280
			// becomes 1280 and 720.
			if (largestDimn < lowestDimn)
			{
				final int pivot = largestDimn;

				largestDimn = lowestDimn;
				lowestDimn = pivot;
			}
			ResourceHelper.decodeSampled(Registry.activity.getResources(), resource, largestDimn,
					lowestDimn);

			image = BitmapFactory.decodeResource(Registry.activity.getResources(), resource);
			startScale = startSize;
			endScale = endSize;
		}
	}

	/**
	 * Caches the logo bitmap and the screen size its bounds were computed for.
	 */
	private static class Backdrop
	{
		Bitmap image = null;
		Size size = new Size();
		RectF bounds = new RectF();
	}

	/**
	 * Non-static so that `setImages` can write through the outer `badge` field; it is called only
	 * as `badge.setImages`, so both refer to the same object.
	 */
	private class Badge
	{
		Bitmap image = null;
		Bitmap extraImage = null;
		RectF bounds = new RectF();
		RectF extraBounds = new RectF();
		Paint paint = new Paint();
		Tween fade = new Tween();

		void setImages(RectF rect, int primaryResource, int secondaryResource)
		{
			badge.image = BitmapFactory.decodeResource(Registry.activity.getResources(),
					primaryResource);
			badge.extraImage = (secondaryResource == 0) ? null : BitmapFactory.decodeResource(Registry.activity
					.getResources(), secondaryResource);

			final Size p = Registry.screen;
			final float MARGIN_X = 0.92f;
			final float MARGIN_Y = 0.92f;
			// Coordinates in `rect` are scaled by the screen size. The badge's left edge is 92% of
			// the rect's right edge; for example, a right edge of 0.5 on a 1000-pixel-wide screen
			// gives 460. Its width follows the image's aspect ratio at the rect's pixel height.
			final float top = rect.top * MARGIN_X;
			final float bottom = rect.bottom * MARGIN_Y * p.height;
			final float defaultLeft = rect.right * p.width * MARGIN_X;
			final float height = rect.height() * p.height;
			final float scale = height / image.getHeight();

			bounds.set(defaultLeft, top * p.height, image.getWidth() * scale + defaultLeft, bottom);

			// The second image overlaps the first by 30 pixels and shares its top and bottom.
			if (badge.extraImage != null)
			{
				final float top2 = bounds.top;
				final float bottom2 = bounds.bottom;
				final float left2 = bounds.right - 30.0f;
				final float scale2 = height / extraImage.getHeight();

				extraBounds.set(left2, top2, extraImage.getWidth() * scale2 + left2, bottom2);
			}
		}
	}

	/**
	 * One screen's widgets: `actors` are drawn and hit-tested in list order, and `children` stays
	 * null until `setActors` fills it.
	 */
	public static class Slot
	{
		public LinkedList<Widget> actors = new LinkedList<Widget>();
		public Widget[] children = null;
	}
}
