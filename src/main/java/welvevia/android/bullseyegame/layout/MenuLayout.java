/*
 * Creates the actors of the game's menus on a GameScene2 and positions them, with one add method
 * and one layout method for each actor group (groups 0, 1 and 3 to 10). init must run first: it
 * stores the scene and builds the footer that most menu actors use as their parent. Each add
 * method creates its group's widgets once, guarded by a lookup of one of their IDs. Each layout
 * method then fetches those widgets by ID, loads picker items and selections from
 * Registry.gameData, sets rectangles in 0 to 1 coordinates chosen by Registry.screen.isWide() and
 * text direction, and hands a list of the group's actors to setActors. Every rectangle passes
 * through one shared RectF, and label arrays are reread from Registry.rules on each layout. The
 * setup, versus and two-player layouts all use applyChoice to keep the length picker consistent
 * with the chosen symbol count.
 */
package welvevia.android.bullseyegame.layout;

import android.graphics.Color;
import android.graphics.RectF;

import welvevia.android.bullseyegame.GameConstants;
import welvevia.android.bullseyegame.GameData;
import welvevia.android.bullseyegame.R;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Strings;
import welvevia.android.bullseyegame.lang.LanguageManager;
import welvevia.android.bullseyegame.ui.menu.ButtonLayout;
import welvevia.android.bullseyegame.ui.widget.GradientTextView;
import welvevia.android.bullseyegame.ui.widget.HelpScreen;
import welvevia.android.bullseyegame.ui.widget.ItemPicker;
import welvevia.android.bullseyegame.ui.widget.LogoScene;
import welvevia.android.bullseyegame.ui.widget.RangeSlider;
import welvevia.android.bullseyegame.ui.widget.ScoreGrid;
import welvevia.android.bullseyegame.ui.widget.TargetElement;
import welvevia.android.bullseyegame.ui.widget.TextElement;
import welvevia.android.bullseyegame.ui.widget.Widget;
import welvevia.android.bullseyegame.license.LicenseService;
import welvevia.android.bullseyegame.data.Status;

/**
 * Layouts game menus for the Bullseye game.
 */
public class MenuLayout
{
	// Picker options.
	private static final String[] shortSizes = { "3", "4", "5", "6", "7" };
	/**
	 * Ten labels from "6" to "15". applyChoice stores height - 6 as the large size index, which is
	 * the position of that number's text in this array: 6 gives 0 and 15 gives 9.
	 */
	private static final String[] longSizes = { "6", "7", "8", "9", "10",
			"11", "12", "13", "14", "15" };
	/**
	 * Two entries for the style pickers, which are the pickers created with setShowBoxes(true).
	 * The stored soundOption index selects one of these two entries.
	 */
	static final String[] placeholders = { "#", "#" };
	/**
	 * Labels for the guesses pickers. The stored pointsIndex selects the entry.
	 */
	private static final String[] pointValues = { "10", "20", "30", "40", "50" };
	/**
	 * Time limit labels in minutes and seconds, selected by the stored timeLimitIndex. The pickers
	 * showing them are enabled only while the matching timeLimitEnabled flag is set.
	 */
	private static final String[] timeLimits = { "0:30", "1:00", "1:30",
			"2:00", "3:00", "4:00", "5:00", "6:00", "8:00", "10:00" };
	/**
	 * Used only by the match pickers of the versus and two-player screens, and selected by
	 * ratioIndex.
	 */
	private static final String[] ratios = { "1/1", "2/3", "3/5" };

	// Temporary rectangle
	private final RectF rect = new RectF();

	// The target screen of the layout
	private GameScene2 screen = null;

	// Cached label arrays
	private String[] strengthLabels = null;
	private String[] alertLabels = null;
	/**
	 * Sized by LanguageManager.getCount() in the constructor. layoutSettings writes new names into
	 * it before each setItems call, so the picker always receives this same array object.
	 */
	private String[] languageNames = null;

	// Footer text element shared by the menus
	private TextElement footer = null;

	/**
	 * Create layout data.
	 */
	MenuLayout()
	{
		// Prepare arrays for cached content
		strengthLabels = new String[2];
		// strengthLabels and alertLabels hold the two strings written in layoutVersus and
		// layoutTwoPlayer. They are refilled on every layout, so the current language is picked
		// up.
		alertLabels = new String[2];
		// layoutSettings writes indices 0 through 9, so LanguageManager.getCount() must be at least
		// 10 here, or that method throws ArrayIndexOutOfBoundsException.
		languageNames = new String[LanguageManager.getCount()];
	}

	/**
	 * Fill the shared rectangle
	 * 
	 * @param left
	 *            left bounds
	 * @param top
	 *            top bounds
	 * @param right
	 *            right bounds
	 * @param bottom
	 *            bottom bounds
	 * @return the rectangle
	 */
	private RectF rectOf(float left, float top, float right, float bottom)
	{
		// Set coordinates.
		rect.set(left, top, right, bottom);
		// Returns the field itself, so every call overwrites what an earlier caller received. A
		// reference kept in a local, such as logoRect, quitRect or footerRect, is valid only until
		// the next rectOf call.
		return rect;
	}

	/**
	 * Look up a string in the rules instance.
	 * 
	 * @param id
	 *            ID to look up
	 * @return corresponding string
	 */
	private String stringOf(int id)
	{
		// Registry.rules is the same LanguageManager that addDialogItems, layoutHelp and
		// layoutMain query for language names and text direction, so every label read here comes
		// from that manager.
		return Registry.rules.getString(id);
	}

	/**
	 * Creates the header actors 100 to 102 in group 9, which layoutAbout places. The check on
	 * actor 102 makes repeated calls do nothing.
	 */
	public void addAboutItems()
	{
		if (screen.getActor(102) != null)
			return;

		// Same colours and label key 8 as actor 9 in the main group, so the About title matches
		// that main menu entry.
		Widget aboutTitle = new RangeSlider(102);
		aboutTitle.setColors(Color.RED, -360334);
		aboutTitle.setLabelKey(8);

		Widget logo = new LogoScene(100);
		logo.setColors(-24454, -8388608);

		Widget link = new GradientTextView(101);
		link.setColors(-7667712, -3318692);
		link.setText("www.gamestudio.example");

		// All three actors go into group 9. layoutAbout fetches them by IDs 100 to 102, so these
		// IDs must stay in step with it.
		screen.addActor(9, aboutTitle);
		screen.addActor(9, logo);
		screen.addActor(9, link);
	}

	/**
	 * Limits the items of a size picker according to the size selected in a
	 * second picker and stores both selections.
	 * 
	 * @param first
	 *            ID of an item picker to set
	 * @param second
	 *            ID of an actor to use as a reference
	 * @param result
	 *            status receiving the selections
	 */
	public void applyChoice(int first, int second, Status result)
	{
		// first must name an ItemPicker, or the cast fails. The callers pass length pickers 22, 32
		// and 50, with symbols pickers 23, 33 and 51 as second.
		ItemPicker focusPicker = (ItemPicker) screen.getActor(first);

		// The getValue() values are used as indices into the GameConstants tables, so
		// they must lie within those arrays.
		int range = GameConstants.codeLengths[focusPicker.getValue()];
		// Both table lookups use the selections as they stand before any change, so the original
		// length choice decides the range test even when the picker is rebuilt below.
		int height = GameConstants.symbolCounts[screen.getActor(second)
				.getValue()];

		// from is the upper end of the allowed length range. A symbol count of 7 or less gives 4;
		// a larger count gives half of it by integer division, so 10 gives 5 and 15 gives 7.
		int from = (height <= 7) ? 4 : height / 2;
		// Traced: height 10 gives from 5, to 2 and count 3; height 6 gives from 4, to 1 and count
		// 2. count is the number of shortSizes entries kept in the picker.
		int to = from - 3;

		int count = to + 1;
		// If MathUtils.inRange accepts range against 3 and from, the current selection is kept and
		// the picker is rebuilt only when its item count differs from count. Otherwise it is
		// rebuilt with index to selected.
		if (MathUtils.inRange(range, 3, from))
		{
			// Clamp choice if possible
			if (focusPicker.getItemCount() != count)
				focusPicker.setItemsAt(shortSizes, count,
						focusPicker.getValue());
		}
		else
		{
			// Range cannot be clamped, so the size is forced
			focusPicker.setItemsAt(shortSizes, count, to);
		}

		// Store the selected indices
		result.smallSizeIndex = focusPicker.getValue();
		// The large size index comes from the symbol count, not from the second picker's index: a
		// count of 10 is stored as 4. The caller's result object is changed in place, and
		// layoutVersus and layoutTwoPlayer pass counters and info as the Status.
		height -= 6;
		result.largeSizeIndex = height;
	}

	/**
	 * Must run before any add or layout method. screen and footer stay null until then, and
	 * every other method dereferences them.
	 */
	public void init(GameScene2 scene)
	{
		// Every other method reaches the actors through this scene, with getActor, addActor,
		// resetActors and setActors.
		screen = scene;

		// Create the shared footer.
		footer = new TextElement();
		// This footer rectangle stays in place only until layoutSetup, layoutVersus or
		// layoutTwoPlayer sets new bounds. The other layouts keep whatever bounds were set last.
		footer.setOuterBounds(rectOf(0.05f, 0.92f, 0.95f, 0.98f));
		footer.setColors(-12042869, -14774017);
		footer.setTextColor(Color.WHITE);
		footer.setLabelKey(99);
	}

	/**
	 * Builds group 7 for layoutSettings. All actors are added in one call, so the presence of actor
	 * 80 stands for the whole group.
	 */
	public void addSettingsItems()
	{
		// Check if this layout group exists
		if (screen.getActor(80) != null)
			return;

		Widget settingsTitle = new RangeSlider(86);
		// Each settings actor gets the shared footer as its parent, as in groups 0, 1, 3, 4 and 5.
		// The about, dialog and help actors get no parent here, and in the scores group only
		// scoresTitle does.
		settingsTitle.setParent(footer);
		settingsTitle.setColors(-12799119, -13447886);
		settingsTitle.setLabelKey(9);

		Widget tipsToggle = new TargetElement(80);
		// Only the first toggle and the picker receive a fill alpha of 170. hintShopToggle,
		// effectsToggle and applyButton get no colours in this method.
		tipsToggle.setFillAlpha(170);
		tipsToggle.setParent(footer);
		tipsToggle.setColors(-38476, -11861886);
		tipsToggle.setLabelKey(74);

		Widget hintShopToggle = new TargetElement(81);
		hintShopToggle.setParent(footer);
		hintShopToggle.setLabelKey(75);

		Widget effectsToggle = new TargetElement(82);
		effectsToggle.setParent(footer);
		effectsToggle.setLabelKey(76);

		Widget languagePicker = new ItemPicker(83);
		languagePicker.setFillAlpha(170);
		languagePicker.setParent(footer);
		languagePicker.setColors(-14513374, -5374161);
		languagePicker.setLabelKey(77);

		// applyButton shares a layout row with the language picker and has its text size matched
		// to it.
		Widget applyButton = new GradientTextView(84);
		applyButton.setParent(footer);
		applyButton.setLabelKey(88);

		Widget resetButton = new GradientTextView(85);
		resetButton.setParent(footer);
		resetButton.setColors(-14150528, -12490271);
		resetButton.setLabelKey(89);

		// Add items to their layout group
		screen.addActor(7, settingsTitle);
		screen.addActor(7, tipsToggle);
		screen.addActor(7, hintShopToggle);
		screen.addActor(7, effectsToggle);
		screen.addActor(7, languagePicker);
		screen.addActor(7, applyButton);
		screen.addActor(7, resetButton);
		// The same footer instance is added to groups 0, 1, 3, 4, 5 and 7. A change to its
		// bounds or anchor shows in all of them.
		screen.addActor(7, footer);
	}

	/**
	 * Builds group 10, a language prompt, once. Actor 110 is the guard, and the five actors are
	 * placed by layoutDialog.
	 */
	public void addDialogItems()
	{
		if (screen.getActor(110) != null)
			return;

		Widget dialog = new GradientTextView(110);
		dialog.setColors(Color.RED, -8388608);

		// Yes / no buttons
		Widget yesButton = new GradientTextView(111);
		// Each button text joins a fixed English word with key 97 or 98 from the current language,
		// so both versions show on the button.
		yesButton.setText("Yes / " + stringOf(97));
		yesButton.setColors(Color.YELLOW, -8355840);

		Widget noButton = new GradientTextView(112);
		noButton.setText("No / " + stringOf(98));
		noButton.setColors(-8355840, Color.YELLOW);

		// Dialog contents
		LanguageManager manager = Registry.rules;
		// The system language code is turned into an index and then into a display name. The
		// question text embeds that name and stays otherwise in English.
		String name = manager.getName(manager.indexForCode(manager
				.getSystemLanguage()));

		Widget question = new TextElement(113);
		question.setText(name
				+ " was detected! Do you want to play in it? Press No to use English");
		question.setTextColor(Color.WHITE);

		Widget info = new TextElement(114);
		info.setText(stringOf(96));
		info.setTextColor(Color.WHITE);
		// info gets state 0 when Registry.rules reports left-to-right text, and 2 when it does
		// not.
		info.setState(manager.isLeftToRight() ? 0 : 2);

		// All five actors join group 10, but layoutDialog later passes only actor 110 to
		// setActors.
		screen.addActor(10, dialog);
		screen.addActor(10, question);
		screen.addActor(10, info);
		screen.addActor(10, yesButton);
		screen.addActor(10, noButton);
	}

	/**
	 * Builds group 6 once, guarded by actor 70. The back and next buttons use the same two colours
	 * in swapped order, and HelpScreen 72 holds the page content.
	 */
	public void addHelpItems()
	{
		if (screen.getActor(70) != null)
			return;

		Widget backButton = new GradientTextView(70);
		backButton.setColors(-7077677, -4565549);
		backButton.setLabelKey(70);

		Widget nextButton = new GradientTextView(71);
		nextButton.setColors(-4565549, -7077677);
		nextButton.setLabelKey(71);

		// Drawn with fill alpha 170. layoutHelp gives it most of the screen, from 0.03 to 0.88 in
		// height.
		Widget instructions = new HelpScreen(72);
		instructions.setColors(-14150528, -4144960);
		instructions.setFillAlpha(170);

		// Add actors to layout
		screen.addActor(6, backButton);
		screen.addActor(6, nextButton);
		screen.addActor(6, instructions);
	}

	/**
	 * Builds group 8 once, guarded by the title 93. No footer is added to this group, though
	 * scoresTitle uses it as parent.
	 */
	public void addScoreItems()
	{
		if (screen.getActor(93) != null)
			return;

		Widget scoresTitle = new RangeSlider(93);
		scoresTitle.setParent(footer);
		scoresTitle.setColors(-4419697, -7650029);
		scoresTitle.setLabelKey(7);

		// No label key is set here. layoutScores sets it on each call to 318 plus the selected
		// grid entry.
		Widget boardTitle = new GradientTextView(90);
		boardTitle.setColors(-3730043, Color.RED);

		// Score grid
		TextElement detailView = new TextElement(92);
		detailView.setColors(-16741493, -11179217);
		detailView.setLineCount(3);

		// The grid keeps a reference to detailView, a three-line text element that layoutScores
		// places directly below the grid.
		ScoreGrid grid = new ScoreGrid(91);
		// detailView is linked to the grid here. layoutScores places it in the strip just below
		// the grid.
		grid.setDetailView(detailView);
		grid.setColors(-12490271, -10185235);

		// Add actors to layout
		screen.addActor(8, scoresTitle);
		screen.addActor(8, boardTitle);
		screen.addActor(8, grid);
		screen.addActor(8, detailView);
	}

	/**
	 * Builds group 0 once, guarded by actor 2. Each button gets a distinct pair of gradient
	 * colours, and the same pairs return on the title signs of the screens that reuse their label
	 * keys.
	 */
	public void addMainItems()
	{
		if (screen.getActor(2) != null)
			return;

		Widget soloButton = new GradientTextView(2);
		soloButton.setParent(footer);
		soloButton.setColors(-47872, -663885);
		soloButton.setLabelKey(2);

		Widget versusButton = new GradientTextView(3);
		versusButton.setParent(footer);
		versusButton.setColors(-13726889, -16711809);
		versusButton.setLabelKey(3);

		Widget trophiesButton = new GradientTextView(4);
		trophiesButton.setParent(footer);
		trophiesButton.setColors(-10496, -3309774);
		trophiesButton.setLabelKey(4);

		Widget twoPlayerButton = new GradientTextView(5);
		twoPlayerButton.setParent(footer);
		twoPlayerButton.setColors(-8388480, -2461482);
		twoPlayerButton.setLabelKey(5);

		Widget helpButton = new GradientTextView(6);
		helpButton.setParent(footer);
		helpButton.setColors(-12042869, -7876870);
		helpButton.setLabelKey(6);

		// Actor IDs and label keys are separate numberings. This actor has ID 8 but label key 7,
		// and settingsButton below takes ID 7. layoutMain looks actors up by ID.
		Widget scoresButton = new GradientTextView(8);
		scoresButton.setParent(footer);
		scoresButton.setColors(-4419697, -7650029);
		scoresButton.setLabelKey(7);

		// layoutMain casts actor 9 to RangeSlider, so it has to stay a RangeSlider.
		Widget aboutButton = new RangeSlider(9);
		aboutButton.setParent(footer);
		aboutButton.setColors(Color.RED, -360334);
		aboutButton.setLabelKey(8);

		Widget settingsButton = new GradientTextView(7);
		settingsButton.setParent(footer);
		settingsButton.setColors(-12799119, -13447886);
		settingsButton.setLabelKey(9);

		Widget quitButton = new GradientTextView(10);
		quitButton.setParent(footer);
		quitButton.setColors(Color.RED, -8388608);
		quitButton.setLabelKey(10);

		// Add widgets
		screen.addActor(0, helpButton);
		screen.addActor(0, scoresButton);
		screen.addActor(0, soloButton);
		screen.addActor(0, versusButton);
		screen.addActor(0, trophiesButton);
		screen.addActor(0, twoPlayerButton);
		screen.addActor(0, aboutButton);
		screen.addActor(0, settingsButton);
		screen.addActor(0, quitButton);
		screen.addActor(0, footer);
	}

	/**
	 * Builds group 1 once. The guard tests resume button 21, although title 29 is created first;
	 * all actors are added in this one call, so either ID would do.
	 */
	public void addSetupItems()
	{
		// Check if this layout group exists
		if (screen.getActor(21) != null)
			return;

		Widget titleSign = new RangeSlider(29);
		titleSign.setParent(footer);
		titleSign.setColors(-47872, -663885);
		titleSign.setLabelKey(2);

		Widget resumeButton = new GradientTextView(21);
		resumeButton.setParent(footer);
		resumeButton.setColors(-14774017, -16724271);
		resumeButton.setLabelKey(22);

		Widget playButton = new GradientTextView(20);
		playButton.setParent(footer);
		playButton.setColors(-2354116, -32944);
		playButton.setLabelKey(21);

		// Actors 22 to 28 are the length, symbols, style and guesses pickers, the timer toggle,
		// the time limit picker and the countdown toggle. layoutSetup fills them from
		// Registry.gameData.status.
		Widget lengthPicker = new ItemPicker(22);
		lengthPicker.setFillAlpha(170);
		lengthPicker.setParent(footer);
		lengthPicker.setColors(-3318692, -2396013);
		lengthPicker.setLabelKey(23);

		Widget symbolsPicker = new ItemPicker(23);
		symbolsPicker.setParent(footer);
		symbolsPicker.setLabelKey(24);

		// Held as ItemPicker rather than Widget only for the setShowBoxes call.
		ItemPicker stylePicker = new ItemPicker(24);
		stylePicker.setParent(footer);
		stylePicker.setShowBoxes(true);
		stylePicker.setLabelKey(25);

		Widget guessesPicker = new ItemPicker(25);
		guessesPicker.setParent(footer);
		guessesPicker.setLabelKey(26);

		Widget timerToggle = new TargetElement(26);
		timerToggle.setFillAlpha(170);
		timerToggle.setParent(footer);
		timerToggle.setColors(-4565549, -7114533);
		timerToggle.setLabelKey(27);

		Widget timeLimitPicker = new ItemPicker(27);
		timeLimitPicker.setParent(footer);
		timeLimitPicker.setLabelKey(28);

		Widget countdownToggle = new TargetElement(28);
		countdownToggle.setParent(footer);
		countdownToggle.setLabelKey(29);

		// Add actors
		screen.addActor(1, titleSign);
		screen.addActor(1, resumeButton);
		screen.addActor(1, playButton);
		screen.addActor(1, lengthPicker);
		screen.addActor(1, symbolsPicker);
		screen.addActor(1, stylePicker);
		screen.addActor(1, guessesPicker);
		screen.addActor(1, timerToggle);
		screen.addActor(1, timeLimitPicker);
		screen.addActor(1, countdownToggle);
		screen.addActor(1, footer);
	}

	/**
	 * Builds group 4 once, guarded by bronze resume button 44. Both resume buttons start with
	 * label key 22, and layoutTrophyRows may switch either to key 1.
	 */
	public void addTrophyItems()
	{
		if (screen.getActor(44) != null)
			return;

		Widget titleSign = new RangeSlider(48);
		titleSign.setParent(footer);
		titleSign.setColors(-10496, -3309774);
		titleSign.setLabelKey(4);

		Widget bronzeResume = new GradientTextView(44);
		bronzeResume.setParent(footer);
		bronzeResume.setColors(-16724271, -14774017);
		bronzeResume.setLabelKey(22);

		Widget goldResume = new GradientTextView(45);
		goldResume.setParent(footer);
		goldResume.setColors(-14774017, -16724271);
		goldResume.setLabelKey(22);

		GradientTextView bronzeButton = new GradientTextView(46);
		bronzeButton.setParent(footer);
		bronzeButton.setColors(-3309774, -6270419);
		bronzeButton.setLabelKey(47);
		// The two trophy buttons are the only actors here that carry an icon. layoutTrophyRows
		// gives each icon its own rectangle through setIconSource.
		bronzeButton.setIcon(R.drawable.trophy_bronze);

		GradientTextView goldButton = new GradientTextView(47);
		goldButton.setParent(footer);
		goldButton.setColors(-10496, -2448096);
		goldButton.setLabelKey(48);
		goldButton.setIcon(R.drawable.trophy_gold2);

		screen.addActor(4, titleSign);
		screen.addActor(4, bronzeResume);
		screen.addActor(4, goldResume);
		screen.addActor(4, bronzeButton);
		screen.addActor(4, goldButton);
		screen.addActor(4, footer);
	}

	/**
	 * Builds group 3 once, guarded by resume button 31. It repeats the setup controls of group 1
	 * under IDs 30 to 38, with the same colours and label keys, plus strength picker 39 and match
	 * picker 40.
	 */
	public void addVersusItems()
	{
		// Check if this layout group exists
		if (screen.getActor(31) != null)
			return;

		Widget titleSign = new RangeSlider(41);
		titleSign.setParent(footer);
		titleSign.setColors(-13726889, -16711809);
		titleSign.setLabelKey(3);

		Widget resumeButton = new GradientTextView(31);
		resumeButton.setParent(footer);
		resumeButton.setColors(-14774017, -16724271);
		resumeButton.setLabelKey(22);

		Widget playButton = new GradientTextView(30);
		playButton.setParent(footer);
		playButton.setColors(-2354116, -32944);
		playButton.setLabelKey(21);

		Widget lengthPicker = new ItemPicker(32);
		lengthPicker.setFillAlpha(170);
		lengthPicker.setParent(footer);
		lengthPicker.setColors(-3318692, -2396013);
		lengthPicker.setLabelKey(23);

		Widget symbolsPicker = new ItemPicker(33);
		symbolsPicker.setParent(footer);
		symbolsPicker.setLabelKey(24);

		ItemPicker stylePicker = new ItemPicker(34);
		stylePicker.setParent(footer);
		stylePicker.setShowBoxes(true);
		stylePicker.setLabelKey(25);

		Widget guessesPicker = new ItemPicker(35);
		guessesPicker.setParent(footer);
		guessesPicker.setLabelKey(26);

		Widget timerToggle = new TargetElement(36);
		timerToggle.setFillAlpha(170);
		timerToggle.setParent(footer);
		timerToggle.setColors(-4565549, -7114533);
		timerToggle.setLabelKey(27);

		Widget timeLimitPicker = new ItemPicker(37);
		timeLimitPicker.setParent(footer);
		timeLimitPicker.setLabelKey(28);

		Widget countdownToggle = new TargetElement(38);
		countdownToggle.setParent(footer);
		countdownToggle.setLabelKey(29);

		// The strength picker gets no items here. layoutVersus fills it with the two
		// strengthLabels on each call.
		Widget strengthPicker = new ItemPicker(39);
		strengthPicker.setFillAlpha(170);
		strengthPicker.setParent(footer);
		strengthPicker.setColors(-11179217, -4343957);
		strengthPicker.setLabelKey(41);

		Widget matchPicker = new ItemPicker(40);
		matchPicker.setParent(footer);
		matchPicker.setLabelKey(44);

		// Add actors
		screen.addActor(3, titleSign);
		screen.addActor(3, resumeButton);
		screen.addActor(3, playButton);
		screen.addActor(3, lengthPicker);
		screen.addActor(3, symbolsPicker);
		screen.addActor(3, stylePicker);
		screen.addActor(3, guessesPicker);
		screen.addActor(3, timerToggle);
		screen.addActor(3, timeLimitPicker);
		screen.addActor(3, countdownToggle);
		screen.addActor(3, strengthPicker);
		screen.addActor(3, matchPicker);
		screen.addActor(3, footer);
	}

	/**
	 * Builds group 5 once. It repeats the setup controls under IDs 50 to 56, adds match picker 57
	 * and alerts picker 58, and creates connection buttons 59 to 62 and session buttons 63 and 64,
	 * whose visibility layoutTwoPlayer decides.
	 */
	public void addTwoPlayerItems()
	{
		// Check if the focus actor exists
		if (screen.getActor(59) != null)
			return;

		Widget titleSign = new RangeSlider(65);
		titleSign.setParent(footer);
		titleSign.setColors(-8388480, -2461482);
		titleSign.setLabelKey(5);

		Widget bluetoothButton = new GradientTextView(59);
		bluetoothButton.setParent(footer);
		bluetoothButton.setColors(-8355840, Color.rgb(64, 64, 0));
		bluetoothButton.setLabelKey(54);

		Widget deviceButton = new GradientTextView(60);
		deviceButton.setParent(footer);
		// No label key is set. layoutTwoPlayer sets this button's text directly, from a stored
		// custom label or key 56.
		deviceButton.setColors(-23296, -47872);

		Widget findButton = new GradientTextView(61);
		findButton.setParent(footer);
		findButton.setColors(-9728477, -6751336);
		findButton.setLabelKey(55);

		Widget visibleButton = new GradientTextView(62);
		visibleButton.setParent(footer);
		visibleButton.setColors(-16181, -8364188);
		visibleButton.setLabelKey(57);

		Widget lengthPicker = new ItemPicker(50);
		lengthPicker.setFillAlpha(170);
		lengthPicker.setParent(footer);
		lengthPicker.setColors(-3318692, -2396013);
		lengthPicker.setLabelKey(23);

		Widget symbolsPicker = new ItemPicker(51);
		symbolsPicker.setParent(footer);
		symbolsPicker.setLabelKey(24);

		ItemPicker stylePicker = new ItemPicker(52);
		stylePicker.setParent(footer);
		stylePicker.setShowBoxes(true);
		stylePicker.setLabelKey(25);

		Widget guessesPicker = new ItemPicker(53);
		guessesPicker.setParent(footer);
		guessesPicker.setLabelKey(26);

		Widget matchPicker = new ItemPicker(57);
		matchPicker.setParent(footer);
		matchPicker.setLabelKey(44);

		Widget alertsPicker = new ItemPicker(58);
		alertsPicker.setParent(footer);
		alertsPicker.setLabelKey(51);

		Widget timerToggle = new TargetElement(54);
		timerToggle.setFillAlpha(170);
		timerToggle.setParent(footer);
		timerToggle.setColors(-4565549, -7114533);
		timerToggle.setLabelKey(27);

		Widget timeLimitPicker = new ItemPicker(55);
		timeLimitPicker.setParent(footer);
		timeLimitPicker.setLabelKey(28);

		Widget countdownToggle = new TargetElement(56);
		countdownToggle.setParent(footer);
		countdownToggle.setLabelKey(29);

		// The continue and end buttons show only while a session is running, so they can share
		// space with the connection buttons.
		Widget continueButton = new GradientTextView(63);
		continueButton.setParent(footer);
		continueButton.setColors(Color.YELLOW, Color.RED);
		continueButton.setLabelKey(1);

		Widget endButton = new GradientTextView(64);
		endButton.setParent(footer);
		endButton.setColors(-7722014, -12490271);
		endButton.setLabelKey(58);

		// Add actors
		screen.addActor(5, titleSign);
		screen.addActor(5, bluetoothButton);
		screen.addActor(5, deviceButton);

		screen.addActor(5, findButton);
		screen.addActor(5, visibleButton);

		screen.addActor(5, lengthPicker);
		screen.addActor(5, symbolsPicker);
		screen.addActor(5, stylePicker);
		screen.addActor(5, guessesPicker);
		screen.addActor(5, matchPicker);
		screen.addActor(5, alertsPicker);
		screen.addActor(5, timerToggle);
		screen.addActor(5, timeLimitPicker);
		screen.addActor(5, countdownToggle);
		screen.addActor(5, continueButton);
		screen.addActor(5, endButton);
		screen.addActor(5, footer);
	}

	/**
	 * Wide screens stack the title, link and logo down the centre. Narrow screens put the logo on
	 * the left half and the link to its right.
	 */
	public void layoutAbout()
	{
		// addAboutItems must have run first. The three lookups are dereferenced without a null check.
		Widget aboutTitle = screen.getActor(102);
		Widget logo = screen.getActor(100);
		Widget link = screen.getActor(101);

		RectF logoRect;
		if (Registry.screen.isWide())
		{
			aboutTitle.setOuterBounds(rectOf(0.3f, 0.05f, 0.7f, 0.1f));
			link.setOuterBounds(rectOf(0.25f, 0.13f, 0.75f, 0.2f));
			// logoRect is the shared rectangle. It is used before any further rectOf call, so it
			// still holds these values at logo.setBounds.
			logoRect = rectOf(0.22f, 0.25f, 0.78f, 0.7f);
		}
		else
		{
			aboutTitle.setOuterBounds(rectOf(0.35f, 0.08f, 0.65f, 0.13f));
			link.setOuterBounds(rectOf(0.58f, 0.3f, 0.88f, 0.4f));
			logoRect = rectOf(0.05f, 0.25f, 0.5f, 0.9f);
		}
		logo.setOuterBounds(logoRect);

		screen.resetActors(9);
		screen.setActors(9, aboutTitle, logo, link);

		aboutTitle.setContentBounds(null);
		logo.setContentBounds(null);
		link.setContentBounds(null);
	}

	/**
	 * Refills the language names, sets the toggles and picker from Registry.gameData.flags, then
	 * places the controls in two rows with the reset button below them.
	 */
	public void layoutSettings()
	{
		GameData values = Registry.gameData;
		GameData.Flags flags = values.flags;

		Widget settingsTitle = screen.getActor(86);
		TargetElement tipsToggle = (TargetElement) screen.getActor(80);
		TargetElement hintShopToggle = (TargetElement) screen.getActor(81);
		TargetElement effectsToggle = (TargetElement) screen.getActor(82);
		ItemPicker languagePicker = (ItemPicker) screen.getActor(83);
		Widget applyButton = screen.getActor(84);
		Widget resetButton = screen.getActor(85);

		// Load the language names in the current language
		languageNames[0] = stringOf(78);
		languageNames[1] = stringOf(79);
		languageNames[2] = stringOf(80);
		languageNames[3] = stringOf(81);
		languageNames[4] = stringOf(82);
		languageNames[5] = stringOf(83);
		languageNames[6] = stringOf(84);
		languageNames[7] = stringOf(85);
		languageNames[8] = stringOf(86);
		languageNames[9] = stringOf(87);

		languagePicker.setItems(languageNames);
		screen.resetActors(7);

		// Each toggle follows its flag.
		tipsToggle.setHighlighted(flags.enabled, false);
		hintShopToggle.setHighlighted(flags.visible, false);
		effectsToggle.setHighlighted(flags.locked, false);

		// Update picker selection.
		languagePicker.setSelectedIndex(flags.hits);

		RectF buttonRect;
		if (Registry.screen.isWide())
		{
			settingsTitle.setOuterBounds(rectOf(0.3f, 0.05f, 0.7f, 0.09f));
			// The value returned by layoutRow is the start for what follows. The three toggles
			// start at 0.14, a 0.08 gap follows, then the picker and Apply, then a 0.09 gap before
			// the button.
			float top = ButtonLayout.layoutRow(ButtonLayout.layoutRow(0.14f,
					0.08f, 0.15f, 0.85f, new Widget[] { tipsToggle, hintShopToggle, effectsToggle }) + 0.08f,
					0.08f, 0.15f, 0.85f, new Widget[] { languagePicker, applyButton }) + 0.09f;
			buttonRect = rectOf(0.23f, top, 0.77f, 0.08f + top);
		}
		else
		{
			settingsTitle.setOuterBounds(rectOf(0.32f, 0.07f, 0.68f, 0.13f));
			// Only the toggle row's end value is kept; the picker row's return value is dropped.
			// The reset button's top is therefore rowsEnd + 0.08 with a height of 0.11, against
			// 0.08 on wide screens.
			float rowsEnd = ButtonLayout.layoutRow(0.28f, 0.11f, 0.05f, 0.45f,
					new Widget[] { tipsToggle, hintShopToggle, effectsToggle });
			ButtonLayout.layoutRow(0.35f, 0.11f, 0.52f, 0.95f,
					new Widget[] { languagePicker, applyButton });
			float top = rowsEnd + 0.08f;
			buttonRect = rectOf(0.23f, top, 0.77f, 0.11f + top);
		}
		resetButton.setOuterBounds(buttonRect);

		// Add actors belonging to this layout
		screen.setActors(7, settingsTitle, tipsToggle, languagePicker, resetButton);

		settingsTitle.setContentBounds(null);
		// footer is reset even though it is not in this setActors list.
		footer.setContentBounds(null);
		resetButton.setContentBounds(null);

		// Text sizes are matched within each row, and the three toggles share one radius.
		ButtonLayout.equalizeTextSize(new Widget[] { tipsToggle, hintShopToggle, effectsToggle });
		ButtonLayout.equalizeTextSize(languagePicker, applyButton);
		ButtonLayout.equalizeRadius(new TargetElement[] { tipsToggle, hintShopToggle, effectsToggle });
	}

	/**
	 * Uses fixed rectangles with no wide or narrow variant. The question and info fill the upper
	 * and middle parts of the 0.2 to 0.8 frame, and the buttons share a band from 0.65 to 0.75.
	 */
	public void layoutDialog()
	{
		Widget dialog = screen.getActor(110);
		Widget question = screen.getActor(113);
		Widget info = screen.getActor(114);
		Widget yesButton = screen.getActor(111);
		Widget noButton = screen.getActor(112);

		// Set layout rectangles now.
		dialog.setOuterBounds(rectOf(0.2f, 0.2f, 0.8f, 0.8f));
		question.setOuterBounds(rectOf(0.23f, 0.22f, 0.77f, 0.42f));
		info.setOuterBounds(rectOf(0.23f, 0.44f, 0.77f, 0.64f));
		yesButton.setOuterBounds(rectOf(0.3f, 0.65f, 0.45f, 0.75f));
		noButton.setOuterBounds(rectOf(0.55f, 0.65f, 0.7f, 0.75f));

		// Only the frame is listed. The yes and no buttons get no setContentBounds call, only
		// matched text sizes.
		screen.setActors(10, dialog);
		dialog.setContentBounds(null);
		question.setContentBounds(null);
		info.setContentBounds(null);

		ButtonLayout.equalizeTextSize(yesButton, noButton);
	}

	/**
	 * Clears group 6, gives the help page the area above the buttons, and puts back and next on
	 * the sides that the text direction picks.
	 */
	public void layoutHelp()
	{
		Widget backButton = screen.getActor(70);
		Widget nextButton = screen.getActor(71);
		Widget helpScreen = screen.getActor(72);

		screen.resetActors(6);

		// These defaults give the next button whichever side the back button leaves free.
		// Left-to-right gives 0.61 to 0.95, and right-to-left gives 0.05 to 0.35.
		float right = 0.95f;
		float left = 0.05f;
		helpScreen.setOuterBounds(rectOf(0.05f, 0.03f, 0.95f, 0.88f));
		helpScreen.setContentBounds(null);

		// The next button takes the side not used by the back button
		if (Registry.rules.isLeftToRight())
		{
			backButton.setOuterBounds(rectOf(0.05f, 0.9f, 0.39f, 0.97999996f));
			left = 0.61f;
		}
		else
		{
			backButton.setOuterBounds(rectOf(0.65f, 0.9f, 0.95f, 0.97999996f));
			right = 0.35f;
		}
		nextButton.setOuterBounds(rectOf(left, 0.9f, right, 0.97999996f));

		screen.setActors(6, helpScreen, backButton, nextButton);
		ButtonLayout.equalizeTextSize(backButton, nextButton);
	}

	/**
	 * Sets the board title from the grid's selection, then places the title, board title, grid and
	 * detail strip for a wide or narrow screen.
	 */
	public void layoutScores()
	{
		Widget scoresTitle = screen.getActor(93);
		Widget boardTitle = screen.getActor(90);
		ScoreGrid scoreGrid = (ScoreGrid) screen.getActor(91);
		Widget detailView = screen.getActor(92);
		float detailTop;

		// getValue() returns -1 when nothing is selected. The search then starts at entry 0, and a
		// negative result from findNextPlayable falls back to 0.
		int id = scoreGrid.getValue();
		if (id == -1)
			id = Math.max(scoreGrid.findNextPlayable(0), 0);
		// Adding 318 turns an entry index into a label key, so entry 0 gives key 318 and entry 3
		// gives key 321.
		id += 318;

		// The title follows the selected grid entry
		boardTitle.setLabelKey(id);

		screen.resetActors(8);

		if (Registry.screen.isWide())
		{
			scoresTitle.setOuterBounds(rectOf(0.3f, 0.05f, 0.7f, 0.1f));
			boardTitle.setOuterBounds(rectOf(0.3f, 0.12f, 0.7f, 0.2f));
			scoreGrid.setOuterBounds(rectOf(0.03f, 0.22f, 0.97f, 0.9f));
			// detailTop is the top of the detail strip, just below the grid bottom: 0.9 gives
			// 0.91, and 0.87 gives 0.89.
			detailTop = 0.91f;
		}
		else
		{
			scoresTitle.setOuterBounds(rectOf(0.15f, 0.07f, 0.4f, 0.16f));
			boardTitle.setOuterBounds(rectOf(0.6f,
					0.07f, 0.85f, 0.16f));
			scoreGrid.setOuterBounds(rectOf(0.03f, 0.18f, 0.97f, 0.87f));
			detailTop = 0.89f;
		}

		detailView.setOuterBounds(rectOf(0.03f, detailTop, 0.97f, 0.99f));
		screen.setActors(8, scoresTitle, boardTitle, scoreGrid,
				detailView);

		scoresTitle.setContentBounds(null);
		boardTitle.setContentBounds(null);
		scoreGrid.setContentBounds(null);
		detailView.setContentBounds(null);
	}

	/**
	 * Wide screens stack the four mode buttons in one column; narrow screens set them in a
	 * two-by-two grid. In both, help, about and scores sit at the top and settings and quit at the
	 * bottom.
	 */
	public void layoutMain()
	{
		Widget soloButton = screen.getActor(2);
		Widget versusButton = screen.getActor(3);
		Widget trophiesButton = screen.getActor(4);
		Widget twoPlayerButton = screen.getActor(5);
		Widget helpButton = screen.getActor(6);
		Widget scoresButton = screen.getActor(8);
		// addMainItems creates actor 9 as a RangeSlider, so this cast holds.
		Widget aboutButton = (RangeSlider) screen.getActor(9);
		Widget settingsButton = screen.getActor(7);
		Widget quitButton = screen.getActor(10);
		boolean redText;

		screen.resetActors(0);

		if (Registry.screen.isWide())
		{
			soloButton.setOuterBounds(rectOf(0.25f, 0.25f, 0.75f, 0.34f));
			trophiesButton.setOuterBounds(rectOf(0.25f, 0.4f, 0.75f, 0.49f));
			versusButton.setOuterBounds(rectOf(0.25f, 0.55f, 0.75f, 0.64f));
			twoPlayerButton.setOuterBounds(rectOf(0.25f, 0.7f, 0.75f, 0.78999996f));

			helpButton.setOuterBounds(rectOf(0.04f, 0.14f, 0.35f, 0.2f));
			aboutButton.setOuterBounds(rectOf(0.36f, 0.05f, 0.64f, 0.11f));
			scoresButton.setOuterBounds(rectOf(0.65f, 0.14f, 0.96f, 0.2f));
			RectF quitRect;
			// For left-to-right text settings takes the left rectangle and quit the right one; the
			// two rectangles swap otherwise.
			if (Registry.rules.isLeftToRight())
			{
				settingsButton.setOuterBounds(rectOf(0.06f, 0.82f, 0.34f, 0.88f));
				quitRect = rectOf(0.64f, 0.82f, 0.92f, 0.88f);
			}
			else
			{
				settingsButton.setOuterBounds(rectOf(0.64f, 0.82f, 0.92f, 0.88f));
				quitRect = rectOf(0.06f, 0.82f, 0.34f, 0.88f);
			}
			quitButton.setOuterBounds(quitRect);
			redText = false;
		}
		else
		{
			soloButton.setOuterBounds(rectOf(0.1f, 0.35f, 0.4f, 0.45999998f));
			trophiesButton.setOuterBounds(rectOf(0.1f, 0.55f, 0.4f, 0.66f));
			versusButton.setOuterBounds(rectOf(0.6f, 0.35f, 0.9f, 0.45999998f));
			twoPlayerButton.setOuterBounds(rectOf(0.6f, 0.55f, 0.9f, 0.66f));

			helpButton.setOuterBounds(rectOf(0.08f, 0.13f, 0.28f, 0.19999999f));
			aboutButton.setOuterBounds(rectOf(0.35f, 0.06f, 0.65f, 0.13f));
			scoresButton.setOuterBounds(rectOf(0.72f, 0.13f, 0.92f, 0.19999999f));
			RectF quitRect;
			if (Registry.rules.isLeftToRight())
			{
				settingsButton.setOuterBounds(rectOf(0.1f, 0.75f, 0.3f, 0.82f));
				quitRect = rectOf(0.7f, 0.75f, 0.9f, 0.82f);
			}
			else
			{
				settingsButton.setOuterBounds(rectOf(0.7f, 0.75f, 0.9f, 0.82f));
				quitRect = rectOf(0.1f, 0.75f, 0.3f, 0.82f);
			}
			quitButton.setOuterBounds(quitRect);
			// Red text applies only on narrow screens whose Registry.screen.width exceeds 800.
			// Wide screens set redText to false.
			redText = Registry.screen.width > 800;
		}

		// Only these three buttons depend on canShowAd. soloButton stays enabled.
		boolean modesOpen = Registry.ads.canShowAd(false);
		trophiesButton.setEnabled(modesOpen);
		versusButton.setEnabled(modesOpen);
		twoPlayerButton.setEnabled(modesOpen);

		// Add actors to layout list.
		screen.setActors(0, helpButton, scoresButton, aboutButton,
				soloButton, versusButton, trophiesButton, twoPlayerButton,
				settingsButton, quitButton);

		footer.setContentBounds(null);
		aboutButton.setContentBounds(null);

		// Arrange buttons
		ButtonLayout.equalizeTextSize(new Widget[] { helpButton, scoresButton,
				settingsButton, quitButton });
		ButtonLayout.equalizeTextSize(new Widget[] { soloButton, versusButton,
				trophiesButton, twoPlayerButton });

		int color = (redText) ? Color.RED : Color.WHITE;
		soloButton.setTextColor(color);
		versusButton.setTextColor(color);
		trophiesButton.setTextColor(color);
		twoPlayerButton.setTextColor(color);
	}

	/**
	 * Fills group 1 from Registry.gameData.status, trims the length picker through applyChoice,
	 * and places the controls. When canShowAd(false) is false, the size pickers are also locked to
	 * "4" and "10".
	 */
	public void layoutSetup()
	{
		Widget titleSign = screen.getActor(29);
		// When canPlay(2) is false, resumeButton stays null and actor 21 is hidden. null is then
		// passed on to setActors and ButtonLayout.group.
		Widget resumeButton = (screen.canPlay(2)) ? screen.getActor(21)
				: null;
		Widget playButton = screen.getActor(20);
		ItemPicker lengthPicker = (ItemPicker) screen.getActor(22);
		ItemPicker symbolsPicker = (ItemPicker) screen.getActor(23);
		ItemPicker stylePicker = (ItemPicker) screen.getActor(24);
		ItemPicker guessesPicker = (ItemPicker) screen.getActor(25);
		TargetElement timerToggle = (TargetElement) screen.getActor(26);
		ItemPicker timeLimitPicker = (ItemPicker) screen.getActor(27);
		TargetElement countdownToggle = (TargetElement) screen.getActor(28);

		GameData values = Registry.gameData;
		Status status = values.status;

		if (resumeButton != null)
		{
			// Label key 22 when values.move holds a value and 1 otherwise. The versus and trophy
			// screens use the same 22 and 1 pair.
			resumeButton.setLabelKey(values.move != null ? 22 : 1);
			resumeButton.setVisible(true);
		}
		else
		{
			screen.getActor(21).setVisible(false);
		}

		// Each picker receives its full table and the stored index. The length picker may be cut
		// down right after by applyChoice.
		lengthPicker.setItemsAt(shortSizes, shortSizes.length, status.smallSizeIndex);
		symbolsPicker.setItemsAt(longSizes, longSizes.length, status.largeSizeIndex);
		stylePicker.setItemsAt(placeholders, placeholders.length, status.soundOption);
		guessesPicker.setItemsAt(pointValues, pointValues.length, status.pointsIndex);
		timerToggle.setHighlighted(status.timeLimitEnabled, false);
		timeLimitPicker.setItemsAt(timeLimits, timeLimits.length, status.timeLimitIndex);

		// The time limit picker and countdown toggle are enabled only while
		// status.timeLimitEnabled is set.
		timeLimitPicker.setEnabled(status.timeLimitEnabled);
		countdownToggle.setEnabled(status.timeLimitEnabled);
		countdownToggle.setHighlighted(status.timerOptionEnabled, false);

		// Shrink still valid settings
		applyChoice(22, 23, status);
		screen.resetActors(1);

		RectF footerRect;
		if (Registry.screen.isWide())
		{
			titleSign.setOuterBounds(rectOf(0.3f, 0.04f, 0.7f, 0.09f));
			RectF playRect;
			if (resumeButton != null)
			{
				resumeButton.setOuterBounds(rectOf(0.1f, 0.13f, 0.45f, 0.21f));
				playRect = rectOf(0.55f, 0.13f, 0.9f, 0.21f);
			}
			else
			{
				playRect = rectOf(0.25f, 0.13f, 0.75f, 0.21f);
			}
			playButton.setOuterBounds(playRect);

			ButtonLayout.layoutRow(0.26f, 0.08f, 0.07f, 0.93f, new Widget[] {
					lengthPicker, symbolsPicker, stylePicker, guessesPicker });
			ButtonLayout.layoutRow(0.64f, 0.08f, 0.1f, 0.9f, new Widget[] {
					timerToggle, timeLimitPicker, countdownToggle });
			footerRect = rectOf(0.02f, 0.92f, 0.95f, 0.98f);
		}
		else
		{
			titleSign.setOuterBounds(rectOf(0.35f, 0.04f, 0.65f, 0.12f));
			RectF playRect;
			if (resumeButton != null)
			{
				resumeButton.setOuterBounds(rectOf(0.1f, 0.17f, 0.45f, 0.27f));
				playRect = rectOf(0.55f, 0.17f, 0.9f, 0.27f);
			}
			else
			{
				playRect = rectOf(0.25f, 0.17f, 0.75f, 0.27f);
			}
			playButton.setOuterBounds(playRect);

			ButtonLayout.layoutRow(0.32f, 0.13f, 0.05f, 0.48f, new Widget[] {
					lengthPicker, symbolsPicker, stylePicker, guessesPicker });
			ButtonLayout.layoutRow(0.36f, 0.13f, 0.52f, 0.95f, new Widget[] {
					timerToggle, timeLimitPicker, countdownToggle });
			footerRect = rectOf(0.02f, 0.87f, 0.95f, 0.98f);
		}
		footer.setOuterBounds(footerRect);

		// When disabled, the size pickers fall back to fixed defaults
		boolean modesOpen = Registry.ads.canShowAd(false);
		// The fallback entries are found by their text with Strings.indexOf, not by fixed
		// positions. status keeps the indices that applyChoice stored; only the pickers show these
		// values.
		if (!modesOpen)
		{
			lengthPicker.setItemsAt(shortSizes, shortSizes.length,
					Strings.indexOf("4", shortSizes));
			symbolsPicker.setItemsAt(longSizes, longSizes.length,
					Strings.indexOf("10", longSizes));
		}

		// Locked while canShowAd(false) is false. The style and guesses pickers stay enabled in
		// both cases.
		lengthPicker.setEnabled(modesOpen);
		symbolsPicker.setEnabled(modesOpen);
		// The list holds one entry from each control row, and resumeButton may be null.
		screen.setActors(1, titleSign, resumeButton, playButton,
				lengthPicker, timerToggle);

		footer.setContentBounds(null);
		titleSign.setContentBounds(null);

		ButtonLayout.equalizeTextSize(resumeButton, playButton);
		ButtonLayout.equalizeTextSize(new Widget[] { lengthPicker, symbolsPicker,
				stylePicker, guessesPicker });
		ButtonLayout.equalizeTextSize(timerToggle, timeLimitPicker, countdownToggle);
		ButtonLayout.equalizeRadius(new TargetElement[] { timerToggle,
				countdownToggle });
	}

	/**
	 * Shows or hides the two resume buttons, places the trophy buttons and their icons for a wide
	 * or narrow screen, and matches the resume buttons' text sizes.
	 */
	public void layoutTrophyRows()
	{
		Widget titleSign = screen.getActor(48);
		// A trophy button is non-null exactly when canPlay holds for its ID. The later canPlay
		// checks repeat that test before bronzeResume and goldResume are dereferenced.
		final Widget bronzeResume = (screen.canPlay(46)) ? screen
				.getActor(44) : null;
		final Widget goldResume = (screen.canPlay(47)) ? screen
				.getActor(45) : null;

		GradientTextView bronzeButton = (GradientTextView) screen.getActor(46);
		GradientTextView goldButton = (GradientTextView) screen.getActor(47);

		if (bronzeResume != null)
		{
			// Label key 22 is used when a round is stored, and 1 otherwise. The gold test below
			// is written the other way round but gives the same mapping.
			bronzeResume.setLabelKey(Registry.gameData.round != null ? 22 : 1);
			bronzeResume.setVisible(true);
		}
		else
		{
			screen.getActor(44).setVisible(false);
		}

		if (goldResume != null)
		{
			// Gold tests gameData.lastRound, while bronze above tests gameData.round.
			goldResume.setLabelKey((Registry.gameData.lastRound == null) ? 1 : 22);
			goldResume.setVisible(true);
		}
		else
		{
			screen.getActor(45).setVisible(false);
		}

		screen.resetActors(4);

		if (Registry.screen.isWide())
		{
			titleSign.setOuterBounds(rectOf(0.3f, 0.05f, 0.7f, 0.09f));

			bronzeButton.setOuterBounds(rectOf(0.22f, 0.27f, 0.78f, 0.37f));
			// In both layouts each icon rectangle lies near the horizontal centre of its button
			// and overlaps its top edge: here the icon spans 0.21 to 0.29 and the button starts at
			// 0.27.
			bronzeButton.setIconSource(rectOf(0.44f, 0.21000001f, 0.56f, 0.29000002f));
			if (screen.canPlay(46))
				bronzeResume.setOuterBounds(rectOf(0.25f, 0.4f, 0.75f, 0.48000002f));

			goldButton.setOuterBounds(rectOf(0.17f, 0.62f, 0.83f, 0.75f));
			goldButton.setIconSource(rectOf(0.42000002f, 0.54f, 0.58f, 0.64f));
			if (screen.canPlay(47))
				goldResume.setOuterBounds(rectOf(0.25f, 0.78f, 0.75f, 0.85999995f));
		}
		else
		{
			titleSign.setOuterBounds(rectOf(0.32f, 0.05f, 0.68f, 0.11f));

			bronzeButton.setOuterBounds(rectOf(0.1f, 0.45f, 0.43f, 0.55f));
			bronzeButton.setIconSource(rectOf(0.22f, 0.39f, 0.29999998f, 0.47f));
			if (screen.canPlay(46))
				bronzeResume.setOuterBounds(rectOf(0.13f, 0.58f, 0.4f, 0.65999997f));

			goldButton.setOuterBounds(rectOf(0.5f, 0.45f, 0.92f, 0.58f));
			goldButton.setIconSource(rectOf(0.65f, 0.37f, 0.77f, 0.47f));
			if (screen.canPlay(47))
				goldResume.setOuterBounds(rectOf(0.55f, 0.60999995f, 0.87f, 0.68999994f));
		}

		// bronzeResume and goldResume may be null here, just like resumeButton in layoutSetup.
		screen.setActors(4, titleSign, bronzeResume, bronzeButton,
				goldResume, goldButton);

		// The footer is cleared although it is not in the setActors list above.
		titleSign.setContentBounds(null);
		bronzeButton.setContentBounds(null);
		goldButton.setContentBounds(null);
		footer.setContentBounds(null);
		ButtonLayout.equalizeTextSize(bronzeResume, goldResume);
	}

	/**
	 * Same flow as layoutSetup, with Registry.gameData.counters as the source, plus strength and
	 * match pickers. It does not lock the size pickers on canShowAd.
	 */
	public void layoutVersus()
	{
		Widget titleSign = screen.getActor(41);
		// When canPlay(3) is false, resumeButton stays null, actor 31 is hidden, and playButton
		// is centred alone.
		Widget resumeButton = (screen.canPlay(3)) ? screen.getActor(31)
				: null;
		Widget playButton = screen.getActor(30);
		ItemPicker lengthPicker = (ItemPicker) screen.getActor(32);
		ItemPicker symbolsPicker = (ItemPicker) screen.getActor(33);
		ItemPicker stylePicker = (ItemPicker) screen.getActor(34);
		ItemPicker guessesPicker = (ItemPicker) screen.getActor(35);
		TargetElement timerToggle = (TargetElement) screen.getActor(36);
		ItemPicker timeLimitPicker = (ItemPicker) screen.getActor(37);
		TargetElement countdownToggle = (TargetElement) screen.getActor(38);
		ItemPicker strengthPicker = (ItemPicker) screen.getActor(39);
		ItemPicker matchPicker = (ItemPicker) screen.getActor(40);

		if (resumeButton != null)
		{
			// A stored turn selects label key 22; otherwise key 1.
			final boolean turnSaved = Registry.gameData.turn != null;
			resumeButton.setLabelKey(turnSaved ? 22 : 1);
			resumeButton.setVisible(true);
		}
		else
		{
			screen.getActor(31).setVisible(false);
		}

		GameData.Counters counters = Registry.gameData.counters;

		lengthPicker.setItemsAt(shortSizes, shortSizes.length, counters.smallSizeIndex);
		symbolsPicker.setItemsAt(longSizes, longSizes.length, counters.largeSizeIndex);
		stylePicker.setItemsAt(placeholders, placeholders.length, counters.soundOption);
		guessesPicker.setItemsAt(pointValues, pointValues.length, counters.pointsIndex);
		timerToggle.setHighlighted(counters.timeLimitEnabled, false);
		timeLimitPicker.setItemsAt(timeLimits, timeLimits.length, counters.timeLimitIndex);

		timeLimitPicker.setEnabled(counters.timeLimitEnabled);
		countdownToggle.setEnabled(counters.timeLimitEnabled);
		countdownToggle.setHighlighted(counters.timerOptionEnabled, false);

		// counters.ratioIndex picks one of the three ratio labels.
		matchPicker.setItemsAt(ratios, ratios.length, counters.ratioIndex);

		// Two-way selector
		strengthLabels[0] = stringOf(42);
		strengthLabels[1] = stringOf(43);

		strengthPicker.setItemsAt(strengthLabels, strengthLabels.length, counters.choiceIndex);
		// Runs after the length and symbols pickers are filled, since it reads their values, and
		// writes the adjusted indices into counters.
		applyChoice(32, 33, counters);// Shrink still valid settings
		screen.resetActors(3);

		if (Registry.screen.isWide())
		{
			titleSign.setOuterBounds(rectOf(0.3f, 0.02f, 0.7f, 0.06f));

			if (resumeButton != null)
			{
				resumeButton.setOuterBounds(rectOf(0.05f, 0.09f, 0.45f, 0.15f));
				playButton.setOuterBounds(rectOf(0.55f, 0.09f, 0.95f, 0.15f));
			}
			else
			{
				playButton.setOuterBounds(rectOf(0.25f, 0.09f, 0.75f, 0.15f));
			}

			ButtonLayout.layoutRow(0.17f, 0.07f, 0.05f, 0.95f, new Widget[] {
					lengthPicker, symbolsPicker, stylePicker, guessesPicker });
			// On wide screens the rows start at 0.17 for the size pickers, 0.49 for strength and
			// match, and 0.67 for the timer controls.
			ButtonLayout.layoutRow(0.49f, 0.07f, 0.08f, 0.92f, new Widget[] {
					strengthPicker, matchPicker });
			ButtonLayout.layoutRow(0.67f, 0.07f, 0.06f, 0.94f, new Widget[] {
					timerToggle, timeLimitPicker, countdownToggle });
			// Both branches give the footer the same rectangle here, unlike layoutSetup.
			footer.setOuterBounds(rectOf(0.03f, 0.92f, 0.97f, 0.98f));
		}
		else
		{
			titleSign.setOuterBounds(rectOf(0.3f, 0.06f, 0.7f, 0.15f));

			RectF playRect;
			if (resumeButton != null)
			{
				resumeButton.setOuterBounds(rectOf(0.05f, 0.19f, 0.45f, 0.28f));
				playRect = rectOf(0.55f, 0.19f, 0.95f, 0.28f);
			}
			else
			{
				playRect = rectOf(0.25f, 0.19f, 0.75f, 0.28f);
			}
			playButton.setOuterBounds(playRect);

			ButtonLayout.layoutRow(0.4f, 0.09f, 0.05f, 0.48f, new Widget[] {
					lengthPicker, symbolsPicker, stylePicker, guessesPicker });
			ButtonLayout.layoutRow(0.33f, 0.09f, 0.52f, 0.95f, new Widget[] {
					strengthPicker, matchPicker });
			ButtonLayout.layoutRow(0.57f, 0.09f, 0.52f, 0.95f, new Widget[] {
					timerToggle, timeLimitPicker, countdownToggle });
			footer.setOuterBounds(rectOf(0.03f, 0.92f, 0.97f, 0.98f));
		}

		// resumeButton may be null in this list, as in layoutSetup.
		screen.setActors(3, titleSign, resumeButton, playButton,
				lengthPicker, strengthPicker, timerToggle);
		titleSign.setContentBounds(null);
		footer.setContentBounds(null);

		ButtonLayout.equalizeTextSize(resumeButton, playButton);
		ButtonLayout.equalizeTextSize(new Widget[] { lengthPicker, symbolsPicker,
				stylePicker, guessesPicker });
		ButtonLayout.equalizeTextSize(strengthPicker, matchPicker);
		ButtonLayout.equalizeTextSize(timerToggle, timeLimitPicker, countdownToggle);
		ButtonLayout.equalizeRadius(new TargetElement[] { timerToggle, countdownToggle });
	}

	/**
	 * Fills group 5 from Registry.gameData.info, then uses Registry.preferences and
	 * Registry.storage to choose which connection or session buttons show. It lists a different
	 * actor set for each of three states.
	 */
	public void layoutTwoPlayer()
	{
		Widget titleSign = screen.getActor(65);
		Widget bluetoothButton = screen.getActor(59);
		Widget findButton = screen.getActor(61);
		Widget deviceButton = screen.getActor(60);
		Widget visibleButton = screen.getActor(62);
		ItemPicker lengthPicker = (ItemPicker) screen.getActor(50);
		ItemPicker symbolsPicker = (ItemPicker) screen.getActor(51);
		ItemPicker stylePicker = (ItemPicker) screen.getActor(52);
		ItemPicker guessesPicker = (ItemPicker) screen.getActor(53);
		ItemPicker matchPicker = (ItemPicker) screen.getActor(57);
		ItemPicker alertsPicker = (ItemPicker) screen.getActor(58);
		TargetElement timerToggle = (TargetElement) screen.getActor(54);
		ItemPicker timeLimitPicker = (ItemPicker) screen.getActor(55);
		TargetElement countdownToggle = (TargetElement) screen.getActor(56);
		Widget continueButton = screen.getActor(63);
		Widget endButton = screen.getActor(64);

		GameData.TextInfo info = Registry.gameData.info;

		lengthPicker.setItemsAt(shortSizes, shortSizes.length, info.smallSizeIndex);
		symbolsPicker.setItemsAt(longSizes, longSizes.length, info.largeSizeIndex);
		stylePicker.setItemsAt(placeholders, placeholders.length, info.soundOption);
		guessesPicker.setItemsAt(pointValues, pointValues.length, info.pointsIndex);
		matchPicker.setItemsAt(ratios, ratios.length, info.ratioIndex);
		timerToggle.setHighlighted(info.timeLimitEnabled, false);
		timeLimitPicker.setItemsAt(timeLimits, timeLimits.length, info.timeLimitIndex);

		timeLimitPicker.setEnabled(info.timeLimitEnabled);
		countdownToggle.setEnabled(info.timeLimitEnabled);
		countdownToggle.setHighlighted(info.timerOptionEnabled, false);

		alertLabels[0] = stringOf(52);
		alertLabels[1] = stringOf(53);

		// info.toggleIndex selects one of the two alert labels, keys 52 and 53.
		alertsPicker.setItemsAt(alertLabels, alertLabels.length, info.toggleIndex);

		// Constrain values
		applyChoice(50, 51, info);
		screen.resetActors(5);

		if (Registry.screen.isWide())
		{
			titleSign.setOuterBounds(rectOf(0.05f, 0.05f, 0.45f, 0.11f));
			bluetoothButton.setOuterBounds(rectOf(0.2f, 0.13f, 0.8f, 0.19999999f));
			// In the wide layout, continueButton shares its rectangle with deviceButton, and
			// endButton shares with findButton. The visibility rules below never show
			// both of a pair.
			continueButton.setOuterBounds(rectOf(0.05f, 0.14f, 0.5f, 0.21000001f));
			endButton.setOuterBounds(rectOf(0.55f, 0.14f, 0.95f, 0.21000001f));
			deviceButton.setOuterBounds(rectOf(0.05f, 0.14f, 0.5f, 0.21000001f));
			visibleButton.setOuterBounds(rectOf(0.52f, 0.05f, 0.97f, 0.11f));
			findButton.setOuterBounds(rectOf(0.55f, 0.14f, 0.95f, 0.21000001f));

			// All six pickers share one row, so their text sizes are matched together below.
			ButtonLayout.layoutRow(0.24f, 0.07f, 0.1f, 0.9f, new Widget[] {
					lengthPicker, symbolsPicker, stylePicker, alertsPicker,
					matchPicker, guessesPicker });
			ButtonLayout.layoutRow(0.7f, 0.06f, 0.15f, 0.85f, new Widget[] {
					timerToggle, timeLimitPicker, countdownToggle });
			footer.setOuterBounds(rectOf(0.03f, 0.92f, 0.97f, 0.98f));
		}
		else
		{
			titleSign.setOuterBounds(rectOf(0.35f, 0.03f, 0.65f, 0.089999996f));
			bluetoothButton.setOuterBounds(rectOf(0.2f, 0.12f, 0.8f, 0.21000001f));

			// In the narrow layout the session buttons and the three device buttons all use the
			// band from 0.14 to 0.23, with bluetoothButton just above. The visibility rules below
			// show only one of these sets at a time.
			continueButton.setOuterBounds(rectOf(0.15f, 0.14f, 0.4f, 0.23f));
			endButton.setOuterBounds(rectOf(0.6f, 0.14f, 0.85f, 0.23f));

			findButton.setOuterBounds(rectOf(0.03f, 0.14f, 0.25f, 0.23f));
			deviceButton.setOuterBounds(rectOf(0.3f, 0.14f, 0.65f, 0.23f));
			visibleButton.setOuterBounds(rectOf(0.7f, 0.14f, 0.97f, 0.23f));

			ButtonLayout.layoutRow(0.3f, 0.09f, 0.03f, 0.47f, new Widget[] {
					lengthPicker, symbolsPicker, stylePicker, alertsPicker,
					matchPicker, guessesPicker });
			ButtonLayout.layoutRow(0.43f, 0.09f, 0.5f, 0.97f, new Widget[] {
					timerToggle, timeLimitPicker, countdownToggle });
			footer.setOuterBounds(rectOf(0.03f, 0.88f, 0.97f, 0.98f));
		}

		footer.setContentBounds(null);
		titleSign.setContentBounds(null);

		LicenseService channel = Registry.preferences;
		// A null preferences object counts as not checking, which hides the three device
		// buttons.
		boolean bluetoothOn = (channel != null) && channel
				.isChecking();
		// Outside a session exactly one set shows: bluetoothButton alone when not checking, or the
		// device, find and visible buttons when checking.
		bluetoothButton.setVisible(!bluetoothOn);
		bluetoothButton.setEnabled(!bluetoothOn);
		deviceButton.setVisible(bluetoothOn);
		deviceButton.setEnabled(bluetoothOn);
		findButton.setVisible(bluetoothOn);
		findButton.setEnabled(bluetoothOn);
		visibleButton.setVisible(bluetoothOn);
		visibleButton.setEnabled(bluetoothOn);

		if (bluetoothOn)
		{
			// Show the stored text, or the default one
			String label = Registry.gameData.info.customLabel;
			// hasLabel is true only when info.customLabel is non-null.
			boolean hasLabel;
			if (label != null)
			{
				deviceButton.setText(label);
				hasLabel = true;
			}
			else
			{
				deviceButton.setText(stringOf(56));
				hasLabel = false;
			}
			// This overrides the enabled state set above. deviceButton accepts input only when a
			// custom label is stored.
			deviceButton.setEnabled(hasLabel);
		}

		// A session needs both checking and a busy Registry.storage. isBusy is not called when
		// bluetoothOn is false, because && stops early.
		boolean inSession = bluetoothOn
				&& Registry.storage.isBusy();
		// During a session, all four buttons are hidden, whatever was set above.
		if (inSession)
		{
			bluetoothButton.setVisible(false);
			bluetoothButton.setEnabled(false);
			deviceButton.setVisible(false);
			deviceButton.setEnabled(false);
			findButton.setVisible(false);
			findButton.setEnabled(false);
			visibleButton.setVisible(false);
			visibleButton.setEnabled(false);
		}

		// The continue and end buttons take the opposite state to the session test that hid the
		// four connection buttons.
		continueButton.setEnabled(inSession);
		continueButton.setVisible(inSession);
		endButton.setEnabled(inSession);
		endButton.setVisible(inSession);

		bluetoothButton.setContentBounds(null);
		deviceButton.setContentBounds(null);
		findButton.setContentBounds(null);
		visibleButton.setContentBounds(null);
		continueButton.setContentBounds(null);
		endButton.setContentBounds(null);

		if (inSession)
		{
			ButtonLayout.equalizeTextSize(continueButton, endButton);
			screen.setActors(5, titleSign, continueButton, endButton,
					lengthPicker, timerToggle);
		}
		// Outside a session with bluetoothButton hidden, the slide lists only the buttons on
		// show.
		else if (!bluetoothButton.isVisible())
		{
			ButtonLayout.equalizeTextSize(deviceButton, findButton, visibleButton);
			screen.setActors(5, titleSign, deviceButton, findButton,
					visibleButton, lengthPicker, timerToggle);
		}
		else
		{
			// Reached when bluetoothButton is visible, which happens only when bluetoothOn is
			// false.
			screen.setActors(5, titleSign, bluetoothButton, lengthPicker,
					timerToggle);
		}

		// The six pickers and the three timer controls keep their own text-size groups in all
		// three states.
		ButtonLayout.equalizeTextSize(new Widget[] { lengthPicker, symbolsPicker, stylePicker,
				alertsPicker, matchPicker, guessesPicker });
		ButtonLayout.equalizeTextSize(timerToggle, timeLimitPicker, countdownToggle);
		ButtonLayout.equalizeRadius(new TargetElement[] { timerToggle, countdownToggle });
	}
}
