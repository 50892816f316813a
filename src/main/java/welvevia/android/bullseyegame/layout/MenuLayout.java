package welvevia.android.bullseyegame.layout;

import android.graphics.Color;
import android.graphics.RectF;

import welvevia.android.bullseyegame.FlagSet;
import welvevia.android.bullseyegame.GameConstants;
import welvevia.android.bullseyegame.GameData;
import welvevia.android.bullseyegame.R;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.MathUtils;
import welvevia.android.bullseyegame.geometry.Rect2;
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
	 * Entries run from "6" up in steps of one, so an entry's index is its value minus 6.
	 * applyChoice relies on this when it stores height - 6 as largeSizeIndex. The five entries of
	 * shortSizes are the most applyChoice ever asks for with heights up to 15.
	 */
	private static final String[] longSizes = { "6", "7", "8", "9", "10",
			"11", "12", "13", "14", "15" };
	static final String[] placeholders = { "#", "#" };
	private static final String[] pointValues = { "10", "20", "30", "40", "50" };
	private static final String[] timeLimits = { "0:30", "1:00", "1:30",
			"2:00", "3:00", "4:00", "5:00", "6:00", "8:00", "10:00" };
	private static final String[] ratios = { "1/1", "2/3", "3/5" };

	// Temporary rectangle
	private final RectF rect = new RectF();

	// The target screen of the layout
	private GameScene2 screen = null;

	// Cached label arrays
	private String[] choiceLabels = null;
	private String[] toggleLabels = null;
	private String[] levelLabels = null;

	// Footer text element shared by the menus
	private TextElement background = null;

	/**
	 * Create layout data.
	 */
	MenuLayout()
	{
		// Prepare arrays for cached content
		choiceLabels = new String[2];
		// choiceLabels and toggleLabels hold the two strings written in layoutOptions and
		// layoutDifficulty. They are refilled on every layout, so the current language is picked
		// up.
		toggleLabels = new String[2];
		// layoutSummary writes indices 0 through 9, so LanguageManager.getCount() must be at least
		// 10 here, or that method throws ArrayIndexOutOfBoundsException.
		levelLabels = new String[LanguageManager.getCount()];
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
		// Every call returns the same instance and overwrites it. A returned rectangle has to be
		// handed on before the next rectOf call.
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
		return Registry.rules.getString(id);
	}

	/**
	 * Creates the header actors 100 to 102 in group 9, which layoutHeader places. The check on
	 * actor 102 makes repeated calls do nothing.
	 */
	public void addFooter()
	{
		if (screen.getActor(102) != null)
			return;

		Widget controlBack = new RangeSlider(102);
		controlBack.setColors(-65536, -360334);
		controlBack.setLabelKey(8);

		Widget logo = new LogoScene(100);
		logo.setColors(-24454, -8388608);

		Widget link = new GradientTextView(101);
		link.setColors(-7667712, -3318692);
		link.setText("www.gamestudio.example");

		// getActor looks actors up by ID alone, so IDs must stay unique across all groups. The
		// existence checks in every add method depend on this.
		screen.addActor(9, controlBack);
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
		// first must name an ItemPicker. Both actors must already exist, because neither lookup is
		// checked for null.
		ItemPicker focusPicker = (ItemPicker) screen.getActor(first);

		// The getPreferredHeight() values are used as indices into the GameConstants tables, so
		// they must lie within those arrays.
		int range = GameConstants.rangeSteps[focusPicker.getPreferredHeight()];
		int height = GameConstants.ringRadii[screen.getActor(second)
				.getPreferredHeight()];

		// Heights 8 and 9 halve to 4 as well, so every height up to 9 gives from = 4. A height of
		// 12 gives 6, and 15 gives 7.
		int from = (height <= 7) ? 4 : height / 2;
		int to = from - 3;

		// count works out to from - 2. For example, height 7 gives from 4, to 1, count 2 ("3",
		// "4"), and height 15 gives from 7, to 4, count 5 (all of shortSizes).
		int count = to + 1;
		// In the else branch the selection is moved to index to, the last of the count items
		// shown.
		if (MathUtils.inRange(range, 3, from))
		{
			// Clamp choice if possible
			if (focusPicker.getItemCount() != count)
				focusPicker.setItemsAt(shortSizes, count,
						focusPicker.getPreferredHeight());
		}
		else
		{
			// Range cannot be clamped, so the size is forced
			focusPicker.setItemsAt(shortSizes, count, to);
		}

		// Store the selected indices
		result.smallSizeIndex = focusPicker.getPreferredHeight();
		// smallSizeIndex is read after setItemsAt, so it records the selection as left by the
		// clamp. Callers read the clamped values back from result.
		height -= 6;
		result.largeSizeIndex = height;
	}

	/**
	 * Must run before any add or layout method. screen and background stay null until then, and
	 * every other method dereferences them.
	 */
	public void init(GameScene2 scene)
	{
		screen = scene;

		// Create the shared footer.
		background = new TextElement();
		// This footer rectangle stays in place only until layoutSetup, layoutOptions or
		// layoutDifficulty sets new bounds. The other layouts keep whatever bounds were set last.
		background.setOuterBounds(rectOf(0.05f, 0.92f, 0.95f, 0.98f));
		background.setColors(-12042869, -14774017);
		background.setTextColor(-1);
		background.setLabelKey(99);
	}

	/**
	 * Builds group 7 for layoutSummary. All actors are added in one call, so the presence of actor
	 * 80 stands for the whole group.
	 */
	public void addSettingsItems()
	{
		// Check if this layout group exists
		if (screen.getActor(80) != null)
			return;

		Widget controlBack = new RangeSlider(86);
		controlBack.setParent(background);
		controlBack.setColors(-12799119, -13447886);
		controlBack.setLabelKey(9);

		Widget statisticsToggle = new TargetElement(80);
		statisticsToggle.setFillAlpha(170);
		statisticsToggle.setParent(background);
		statisticsToggle.setColors(-38476, -11861886);
		statisticsToggle.setLabelKey(74);

		Widget statistics = new TargetElement(81);
		statistics.setParent(background);
		statistics.setLabelKey(75);

		Widget scoreToggle = new TargetElement(82);
		scoreToggle.setParent(background);
		scoreToggle.setLabelKey(76);

		Widget score = new ItemPicker(83);
		score.setFillAlpha(170);
		score.setParent(background);
		score.setColors(-14513374, -5374161);
		score.setLabelKey(77);

		Widget highestScoreLabel = new GradientTextView(84);
		highestScoreLabel.setParent(background);
		highestScoreLabel.setLabelKey(88);

		Widget lowestScoreLabel = new GradientTextView(85);
		lowestScoreLabel.setParent(background);
		lowestScoreLabel.setColors(-14150528, -12490271);
		lowestScoreLabel.setLabelKey(89);

		// Add items to their layout group
		screen.addActor(7, controlBack);
		screen.addActor(7, statisticsToggle);
		screen.addActor(7, statistics);
		screen.addActor(7, scoreToggle);
		screen.addActor(7, score);
		screen.addActor(7, highestScoreLabel);
		screen.addActor(7, lowestScoreLabel);
		// The same background instance is added to groups 0, 1, 3, 4, 5 and 7. A change to its
		// bounds or anchor shows in all of them.
		screen.addActor(7, background);
	}

	public void addDialogItems()
	{
		if (screen.getActor(110) != null)
			return;

		Widget dialog = new GradientTextView(110);
		dialog.setColors(-65536, -8388608);

		// Yes / no buttons
		Widget yesButton = new GradientTextView(111);
		// The button text joins the fixed English word with the string of the current rules
		// language.
		yesButton.setText("Yes / " + stringOf(97));
		yesButton.setColors(-256, -8355840);

		Widget noButton = new GradientTextView(112);
		noButton.setText("No / " + stringOf(98));
		noButton.setColors(-8355840, -256);

		// Dialog contents
		LanguageManager manager = Registry.rules;
		// The detected system language is shown by its name as LanguageManager reports it.
		String name = manager.getName(manager.indexForCode(manager
				.getSystemLanguage()));

		Widget question = new TextElement(113);
		question.setText(name
				+ " was detected! Do you want to play in it? Press No to use English");
		question.setTextColor(-1);

		Widget info = new TextElement(114);
		info.setText(stringOf(96));
		info.setTextColor(-1);
		info.setState(manager.isLeftToRight() ? 0 : 2);

		// layoutDialog lists only dialog in group 10. The other actors are placed by bounds and
		// ButtonLayout.group alone.
		screen.addActor(10, dialog);
		screen.addActor(10, question);
		screen.addActor(10, info);
		screen.addActor(10, yesButton);
		screen.addActor(10, noButton);
	}

	public void addSoundItems()
	{
		if (screen.getActor(70) != null)
			return;

		Widget soundToggle = new GradientTextView(70);
		soundToggle.setColors(-7077677, -4565549);
		soundToggle.setLabelKey(70);

		Widget musicToggle = new GradientTextView(71);
		musicToggle.setColors(-4565549, -7077677);
		musicToggle.setLabelKey(71);

		Widget instructions = new HelpScreen(72);
		instructions.setColors(-14150528, -4144960);
		instructions.setFillAlpha(170);

		// Add actors to layout
		screen.addActor(6, soundToggle);
		screen.addActor(6, musicToggle);
		screen.addActor(6, instructions);
	}

	public void addScoreItems()
	{
		if (screen.getActor(93) != null)
			return;

		Widget controlBack = new RangeSlider(93);
		controlBack.setParent(background);
		controlBack.setColors(-4419697, -7650029);
		controlBack.setLabelKey(7);

		Widget gridLabel = new GradientTextView(90);
		gridLabel.setColors(-3730043, -65536);

		// Score grid
		TextElement detailView = new TextElement(92);
		detailView.setColors(-16741493, -11179217);
		detailView.setLineCount(3);

		ScoreGrid grid = new ScoreGrid(91);
		// detailView is linked to the grid here. layoutTrophies places it in the strip just below
		// the grid.
		grid.setDetailView((Widget) detailView);
		grid.setColors(-12490271, -10185235);

		// Add actors to layout
		screen.addActor(8, controlBack);
		screen.addActor(8, gridLabel);
		screen.addActor(8, grid);
		screen.addActor(8, detailView);
	}

	public void addLevelItems()
	{
		if (screen.getActor(2) != null)
			return;

		Widget settingsButton = new GradientTextView(2);
		settingsButton.setParent(background);
		settingsButton.setColors(-47872, -663885);
		settingsButton.setLabelKey(2);

		Widget scoreButton = new GradientTextView(3);
		scoreButton.setParent(background);
		scoreButton.setColors(-13726889, -16711809);
		scoreButton.setLabelKey(3);

		Widget sunButton = new GradientTextView(4);
		sunButton.setParent(background);
		sunButton.setColors(-10496, -3309774);
		sunButton.setLabelKey(4);

		Widget labelButton = new GradientTextView(5);
		labelButton.setParent(background);
		labelButton.setColors(-8388480, -2461482);
		labelButton.setLabelKey(5);

		Widget statistics = new GradientTextView(6);
		statistics.setParent(background);
		statistics.setColors(-12042869, -7876870);
		statistics.setLabelKey(6);

		// Actor IDs and label keys are separate numberings. This actor has ID 8 but label key 7,
		// and quickPlay below takes ID 7. layoutLevels looks actors up by ID.
		Widget trophies = new GradientTextView(8);
		trophies.setParent(background);
		trophies.setColors(-4419697, -7650029);
		trophies.setLabelKey(7);

		// layoutLevels casts actor 9 to RangeSlider, so it has to stay a RangeSlider.
		Widget developer = new RangeSlider(9);
		developer.setParent(background);
		developer.setColors(-65536, -360334);
		developer.setLabelKey(8);

		Widget quickPlay = new GradientTextView(7);
		quickPlay.setParent(background);
		quickPlay.setColors(-12799119, -13447886);
		quickPlay.setLabelKey(9);

		Widget quitButton = new GradientTextView(10);
		quitButton.setParent(background);
		quitButton.setColors(-65536, -8388608);
		quitButton.setLabelKey(10);

		// Add widgets
		screen.addActor(0, statistics);
		screen.addActor(0, trophies);
		screen.addActor(0, settingsButton);
		screen.addActor(0, scoreButton);
		screen.addActor(0, sunButton);
		screen.addActor(0, labelButton);
		screen.addActor(0, developer);
		screen.addActor(0, quickPlay);
		screen.addActor(0, quitButton);
		// Added last, like the shared footer in the other groups.
		screen.addActor(0, background);
	}

	public void addSetupItems()
	{
		// Check if this layout group exists
		if (screen.getActor(21) != null)
			return;

		Widget controlBack = new RangeSlider(29);
		controlBack.setParent(background);
		controlBack.setColors(-47872, -663885);
		controlBack.setLabelKey(2);

		Widget restoreButton = new GradientTextView(21);
		restoreButton.setParent(background);
		restoreButton.setColors(-14774017, -16724271);
		restoreButton.setLabelKey(22);

		Widget playButton = new GradientTextView(20);
		playButton.setParent(background);
		playButton.setColors(-2354116, -32944);
		playButton.setLabelKey(21);

		Widget widthPicker = new ItemPicker(22);
		widthPicker.setFillAlpha(170);
		widthPicker.setParent(background);
		widthPicker.setColors(-3318692, -2396013);
		widthPicker.setLabelKey(23);

		Widget multiplierPicker = new ItemPicker(23);
		multiplierPicker.setParent(background);
		multiplierPicker.setLabelKey(24);

		ItemPicker scorePicker = new ItemPicker(24);
		scorePicker.setParent(background);
		scorePicker.setShowArrows(true);
		scorePicker.setLabelKey(25);

		Widget penaltyPicker = new ItemPicker(25);
		penaltyPicker.setParent(background);
		penaltyPicker.setLabelKey(26);

		Widget timeButton = new TargetElement(26);
		timeButton.setFillAlpha(170);
		timeButton.setParent(background);
		timeButton.setColors(-4565549, -7114533);
		timeButton.setLabelKey(27);

		Widget timePicker = new ItemPicker(27);
		timePicker.setParent(background);
		timePicker.setLabelKey(28);

		Widget continueButton = new TargetElement(28);
		continueButton.setParent(background);
		continueButton.setLabelKey(29);

		// Add actors
		screen.addActor(1, controlBack);
		screen.addActor(1, restoreButton);
		screen.addActor(1, playButton);
		screen.addActor(1, widthPicker);
		screen.addActor(1, multiplierPicker);
		screen.addActor(1, scorePicker);
		screen.addActor(1, penaltyPicker);
		screen.addActor(1, timeButton);
		screen.addActor(1, timePicker);
		screen.addActor(1, continueButton);
		screen.addActor(1, background);
	}

	public void addTrophyItems()
	{
		if (screen.getActor(44) != null)
			return;

		Widget controlBack = new RangeSlider(48);
		controlBack.setParent(background);
		controlBack.setColors(-10496, -3309774);
		controlBack.setLabelKey(4);

		Widget setupButton = new GradientTextView(44);
		setupButton.setParent(background);
		setupButton.setColors(-16724271, -14774017);
		setupButton.setLabelKey(22);

		Widget optionsButton = new GradientTextView(45);
		optionsButton.setParent(background);
		optionsButton.setColors(-14774017, -16724271);
		optionsButton.setLabelKey(22);

		GradientTextView winButton = new GradientTextView(46);
		winButton.setParent(background);
		winButton.setColors(-3309774, -6270419);
		winButton.setLabelKey(47);
		winButton.setIcon(R.drawable.trophy_bronze);

		GradientTextView lossButton = new GradientTextView(47);
		lossButton.setParent(background);
		lossButton.setColors(-10496, -2448096);
		lossButton.setLabelKey(48);
		lossButton.setIcon(R.drawable.trophy_gold2);

		screen.addActor(4, controlBack);
		screen.addActor(4, setupButton);
		screen.addActor(4, optionsButton);
		screen.addActor(4, winButton);
		screen.addActor(4, lossButton);
		screen.addActor(4, background);
	}

	public void addOptionItems()
	{
		// Check if this layout group exists
		if (screen.getActor(31) != null)
			return;

		Widget controlBack = new RangeSlider(41);
		controlBack.setParent(background);
		controlBack.setColors(-13726889, -16711809);
		controlBack.setLabelKey(3);

		Widget restoreButton = new GradientTextView(31);
		restoreButton.setParent(background);
		restoreButton.setColors(-14774017, -16724271);
		restoreButton.setLabelKey(22);

		Widget playButton = new GradientTextView(30);
		playButton.setParent(background);
		playButton.setColors(-2354116, -32944);
		playButton.setLabelKey(21);

		Widget widthPicker = new ItemPicker(32);
		widthPicker.setFillAlpha(170);
		widthPicker.setParent(background);
		widthPicker.setColors(-3318692, -2396013);
		widthPicker.setLabelKey(23);

		Widget multiplierPicker = new ItemPicker(33);
		multiplierPicker.setParent(background);
		multiplierPicker.setLabelKey(24);

		ItemPicker scorePicker = new ItemPicker(34);
		scorePicker.setParent(background);
		scorePicker.setShowArrows(true);
		scorePicker.setLabelKey(25);

		Widget penaltyPicker = new ItemPicker(35);
		penaltyPicker.setParent(background);
		penaltyPicker.setLabelKey(26);

		Widget timeButton = new TargetElement(36);
		timeButton.setFillAlpha(170);
		timeButton.setParent(background);
		timeButton.setColors(-4565549, -7114533);
		timeButton.setLabelKey(27);

		Widget timePicker = new ItemPicker(37);
		timePicker.setParent(background);
		timePicker.setLabelKey(28);

		Widget continueButton = new TargetElement(38);
		continueButton.setParent(background);
		continueButton.setLabelKey(29);

		Widget historyLabel = new ItemPicker(39);
		historyLabel.setFillAlpha(170);
		historyLabel.setParent(background);
		historyLabel.setColors(-11179217, -4343957);
		historyLabel.setLabelKey(41);

		Widget historyPicker = new ItemPicker(40);
		historyPicker.setParent(background);
		historyPicker.setLabelKey(44);

		// Add actors
		screen.addActor(3, controlBack);
		screen.addActor(3, restoreButton);
		screen.addActor(3, playButton);
		screen.addActor(3, widthPicker);
		screen.addActor(3, multiplierPicker);
		screen.addActor(3, scorePicker);
		screen.addActor(3, penaltyPicker);
		screen.addActor(3, timeButton);
		screen.addActor(3, timePicker);
		screen.addActor(3, continueButton);
		screen.addActor(3, historyLabel);
		screen.addActor(3, historyPicker);
		screen.addActor(3, background);
	}

	public void addDifficultyItems()
	{
		// Check if the focus actor exists
		if (screen.getActor(59) != null)
			return;

		Widget difficultyButton = new RangeSlider(65);
		difficultyButton.setParent(background);
		difficultyButton.setColors(-8388480, -2461482);
		difficultyButton.setLabelKey(5);

		Widget deselectedItem = new GradientTextView(59);
		deselectedItem.setParent(background);
		deselectedItem.setColors(-8355840, Color.rgb(64, 64, 0));
		deselectedItem.setLabelKey(54);

		Widget selectedItem = new GradientTextView(60);
		selectedItem.setParent(background);
		selectedItem.setColors(-23296, -47872);

		Widget purchaseButton = new GradientTextView(61);
		purchaseButton.setParent(background);
		purchaseButton.setColors(-9728477, -6751336);
		purchaseButton.setLabelKey(55);

		Widget purchaseDisableButton = new GradientTextView(62);
		purchaseDisableButton.setParent(background);
		purchaseDisableButton.setColors(-16181, -8364188);
		purchaseDisableButton.setLabelKey(57);

		Widget setupButton = new ItemPicker(50);
		setupButton.setFillAlpha(170);
		setupButton.setParent(background);
		setupButton.setColors(-3318692, -2396013);
		setupButton.setLabelKey(23);

		Widget optionsButton = new ItemPicker(51);
		optionsButton.setParent(background);
		optionsButton.setLabelKey(24);

		ItemPicker preferencesButton = new ItemPicker(52);
		preferencesButton.setParent(background);
		preferencesButton.setShowArrows(true);
		preferencesButton.setLabelKey(25);

		Widget controlBack = new ItemPicker(53);
		controlBack.setParent(background);
		controlBack.setLabelKey(26);

		Widget controlBack2 = new ItemPicker(57);
		controlBack2.setParent(background);
		controlBack2.setLabelKey(44);

		Widget scoreGrid = new ItemPicker(58);
		scoreGrid.setParent(background);
		scoreGrid.setLabelKey(51);

		Widget timerButton = new TargetElement(54);
		timerButton.setFillAlpha(170);
		timerButton.setParent(background);
		timerButton.setColors(-4565549, -7114533);
		timerButton.setLabelKey(27);

		Widget timerPicker = new ItemPicker(55);
		timerPicker.setParent(background);
		timerPicker.setLabelKey(28);

		Widget timerToggle = new TargetElement(56);
		timerToggle.setParent(background);
		timerToggle.setLabelKey(29);

		Widget pointsLabel = new GradientTextView(63);
		pointsLabel.setParent(background);
		pointsLabel.setColors(-256, -65536);
		pointsLabel.setLabelKey(1);

		Widget difficultyLabel = new GradientTextView(64);
		difficultyLabel.setParent(background);
		difficultyLabel.setColors(-7722014, -12490271);
		difficultyLabel.setLabelKey(58);

		// Add actors
		screen.addActor(5, difficultyButton);
		screen.addActor(5, deselectedItem);
		screen.addActor(5, selectedItem);

		screen.addActor(5, purchaseButton);
		screen.addActor(5, purchaseDisableButton);

		screen.addActor(5, setupButton);
		screen.addActor(5, optionsButton);
		screen.addActor(5, preferencesButton);
		screen.addActor(5, controlBack);
		screen.addActor(5, controlBack2);
		screen.addActor(5, scoreGrid);
		screen.addActor(5, timerButton);
		screen.addActor(5, timerPicker);
		screen.addActor(5, timerToggle);
		screen.addActor(5, pointsLabel);
		screen.addActor(5, difficultyLabel);
		screen.addActor(5, background);
	}

	public void layoutHeader()
	{
		// addFooter must have run first. The three lookups are dereferenced without a null check.
		Widget scoreLabel = screen.getActor(102);
		Widget trophy1 = screen.getActor(100);
		Widget trophy2 = screen.getActor(101);

		RectF logoRect;
		if (Registry.screen.isWide())
		{
			scoreLabel.setOuterBounds(rectOf(0.3f, 0.05f, 0.7f, 0.1f));
			trophy2.setOuterBounds(rectOf(0.25f, 0.13f, 0.75f, 0.2f));
			// logoRect is the shared rectangle. It is used before any further rectOf call, so it
			// still holds these values at trophy1.setBounds.
			logoRect = rectOf(0.22f, 0.25f, 0.78f, 0.7f);
		}
		else
		{
			scoreLabel.setOuterBounds(rectOf(0.35f, 0.08f, 0.65f, 0.13f));
			trophy2.setOuterBounds(rectOf(0.58f, 0.3f, 0.88f, 0.4f));
			logoRect = rectOf(0.05f, 0.25f, 0.5f, 0.9f);
		}
		trophy1.setOuterBounds(logoRect);

		// The group is cleared before setActors, so repeated layouts do not accumulate actors.
		screen.resetActors(9);
		screen.setActors(9, scoreLabel, trophy1, trophy2);

		scoreLabel.setContentBounds((Rect2) null);
		trophy1.setContentBounds((Rect2) null);
		trophy2.setContentBounds((Rect2) null);
	}

	public void layoutSummary()
	{
		GameData values = Registry.gameData;
		FlagSet progress = values.progress;
		GameData.Flags mFlags = values.flags;

		Widget scoreLabel = screen.getActor(86);
		TargetElement wins = (TargetElement) screen.getActor(80);
		TargetElement loss = (TargetElement) screen.getActor(81);
		TargetElement draw = (TargetElement) screen.getActor(82);
		ItemPicker best = (ItemPicker) screen.getActor(83);
		Widget labelInfo = screen.getActor(84);
		Widget labelButton = screen.getActor(85);

		// Load the level names in the current language
		levelLabels[0] = stringOf(78);
		levelLabels[1] = stringOf(79);
		levelLabels[2] = stringOf(80);
		levelLabels[3] = stringOf(81);
		levelLabels[4] = stringOf(82);
		levelLabels[5] = stringOf(83);
		levelLabels[6] = stringOf(84);
		levelLabels[7] = stringOf(85);
		levelLabels[8] = stringOf(86);
		levelLabels[9] = stringOf(87);

		best.setItems(levelLabels);
		screen.resetActors(7);

		// Each toggle follows its flag.
		wins.setHighlighted(mFlags.enabled, false);
		loss.setHighlighted(mFlags.visible, false);
		draw.setHighlighted(mFlags.locked, false);

		// Update picker selection.
		best.setSelectedIndex(mFlags.hits);

		RectF buttonRect;
		if (Registry.screen.isWide())
		{
			scoreLabel.setOuterBounds(rectOf(0.3f, 0.05f, 0.7f, 0.09f));
			// The value returned by layoutRow is the start for what follows. The three toggles
			// start at 0.14, a 0.08 gap follows, then best and labelInfo, then a 0.09 gap before
			// the button.
			float top = ButtonLayout.layoutRow(ButtonLayout.layoutRow(0.14f,
					0.08f, 0.15f, 0.85f, new Widget[] { wins, loss, draw }) + 0.08f,
					0.08f, 0.15f, 0.85f, new Widget[] { best, labelInfo }) + 0.09f;
			buttonRect = rectOf(0.23f, top, 0.77f, 0.08f + top);
		}
		else
		{
			scoreLabel.setOuterBounds(rectOf(0.32f, 0.07f, 0.68f, 0.13f));
			float rowsEnd = ButtonLayout.layoutRow(0.28f, 0.11f, 0.05f, 0.45f,
					new Widget[] { wins, loss, draw });
			// In the narrow layout this column stands beside the toggles and its return value is
			// unused. The button is placed only below the toggle column.
			ButtonLayout.layoutRow(0.35f, 0.11f, 0.52f, 0.95f,
					new Widget[] { best, labelInfo });
			float top = rowsEnd + 0.08f;
			buttonRect = rectOf(0.23f, top, 0.77f, 0.11f + top);
		}
		labelButton.setOuterBounds(buttonRect);

		// Add actors belonging to this layout
		screen.setActors(7, scoreLabel, wins, best, labelButton);

		scoreLabel.setContentBounds((Rect2) null);
		// background is reset even though it is not in this setActors list.
		background.setContentBounds((Rect2) null);
		labelButton.setContentBounds((Rect2) null);

		ButtonLayout.equalizeTextSize(new Widget[] { wins, loss, draw });
		ButtonLayout.equalizeTextSize(best, labelInfo);
		ButtonLayout.equalizePadding(new TargetElement[] { wins, loss, draw });
	}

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

		screen.setActors(10, dialog);
		dialog.setContentBounds((Rect2) null);
		question.setContentBounds((Rect2) null);
		info.setContentBounds((Rect2) null);

		ButtonLayout.equalizeTextSize(yesButton, noButton);
	}

	public void layoutSound()
	{
		Widget soundToggle = screen.getActor(70);
		Widget musicToggle = screen.getActor(71);
		Widget information = screen.getActor(72);

		screen.resetActors(6);

		// These defaults give the music toggle whichever side the sound toggle leaves free.
		// Left-to-right gives 0.61 to 0.95, and right-to-left gives 0.05 to 0.35.
		float right = 0.95f;
		float left = 0.05f;
		information.setOuterBounds(rectOf(0.05f, 0.03f, 0.95f, 0.88f));
		information.setContentBounds((Rect2) null);

		// The music toggle takes the side not used by the sound toggle
		if (Registry.rules.isLeftToRight())
		{
			soundToggle.setOuterBounds(rectOf(0.05f, 0.9f, 0.39f, 0.97999996f));
			left = 0.61f;
		}
		else
		{
			soundToggle.setOuterBounds(rectOf(0.65f, 0.9f, 0.95f, 0.97999996f));
			right = 0.35f;
		}
		musicToggle.setOuterBounds(rectOf(left, 0.9f, right, 0.97999996f));

		screen.setActors(6, information, soundToggle, musicToggle);
		ButtonLayout.equalizeTextSize(soundToggle, musicToggle);
	}

	public void layoutTrophies()
	{
		Widget homeButton = screen.getActor(93);
		Widget scoreLabel = screen.getActor(90);
		ScoreGrid scoreGrid = (ScoreGrid) screen.getActor(91);
		Widget trophyDetail = screen.getActor(92);
		float surviveCount;

		// A value of -1 means no entry is selected. Math.max turns a -1 from findNextPlayable into
		// entry 0.
		int id = scoreGrid.getPreferredHeight();
		if (id == -1)
			id = Math.max(scoreGrid.findNextPlayable(0), 0);
		// Label keys for grid titles start at 318, so entry 0 uses key 318 and entry 5 uses key
		// 323.
		id += 318;

		// The title follows the selected grid entry
		scoreLabel.setLabelKey(id);

		screen.resetActors(8);

		if (Registry.screen.isWide())
		{
			homeButton.setOuterBounds(rectOf(0.3f, 0.05f, 0.7f, 0.1f));
			scoreLabel.setOuterBounds(rectOf(0.3f, 0.12f, 0.7f, 0.2f));
			scoreGrid.setOuterBounds(rectOf(0.03f, 0.22f, 0.97f, 0.9f));
			// surviveCount is the top of the detail strip, just below the grid bottom: 0.9 gives
			// 0.91, and 0.87 gives 0.89.
			surviveCount = 0.91f;
		}
		else
		{
			homeButton.setOuterBounds(rectOf(0.15f, 0.07f, 0.4f, 0.16f));
			scoreLabel.setOuterBounds(rectOf(0.6f,
					0.07f, 0.85f, 0.16f));
			scoreGrid.setOuterBounds(rectOf(0.03f, 0.18f, 0.97f, 0.87f));
			surviveCount = 0.89f;
		}

		trophyDetail.setOuterBounds(rectOf(0.03f, surviveCount, 0.97f, 0.99f));
		screen.setActors(8, homeButton, scoreLabel, scoreGrid,
				trophyDetail);

		homeButton.setContentBounds((Rect2) null);
		scoreLabel.setContentBounds((Rect2) null);
		scoreGrid.setContentBounds((Rect2) null);
		trophyDetail.setContentBounds((Rect2) null);
	}

	public void layoutLevels()
	{
		Widget settingsButton = screen.getActor(2);
		Widget scoreButton = screen.getActor(3);
		Widget sunButton = screen.getActor(4);
		Widget labelButton = screen.getActor(5);
		Widget statisticsButton = screen.getActor(6);
		Widget trophyButton = screen.getActor(8);
		// addLevelItems creates actor 9 as a RangeSlider, so this cast holds.
		Widget controlButton = (RangeSlider) screen.getActor(9);
		Widget quickPlayButton = screen.getActor(7);
		Widget quitButton = screen.getActor(10);
		boolean downwardOrientation;

		screen.resetActors(0);

		if (Registry.screen.isWide())
		{
			settingsButton.setOuterBounds(rectOf(0.25f, 0.25f, 0.75f, 0.34f));
			sunButton.setOuterBounds(rectOf(0.25f, 0.4f, 0.75f, 0.49f));
			scoreButton.setOuterBounds(rectOf(0.25f, 0.55f, 0.75f, 0.64f));
			labelButton.setOuterBounds(rectOf(0.25f, 0.7f, 0.75f, 0.78999996f));

			statisticsButton.setOuterBounds(rectOf(0.04f, 0.14f, 0.35f, 0.2f));
			controlButton.setOuterBounds(rectOf(0.36f, 0.05f, 0.64f, 0.11f));
			trophyButton.setOuterBounds(rectOf(0.65f, 0.14f, 0.96f, 0.2f));
			RectF quitRect;
			if (Registry.rules.isLeftToRight())
			{
				quickPlayButton.setOuterBounds(rectOf(0.06f, 0.82f, 0.34f, 0.88f));
				quitRect = rectOf(0.64f, 0.82f, 0.92f, 0.88f);
			}
			else
			{
				quickPlayButton.setOuterBounds(rectOf(0.64f, 0.82f, 0.92f, 0.88f));
				quitRect = rectOf(0.06f, 0.82f, 0.34f, 0.88f);
			}
			quitButton.setOuterBounds(quitRect);
			downwardOrientation = false;
		}
		else
		{
			settingsButton.setOuterBounds(rectOf(0.1f, 0.35f, 0.4f, 0.45999998f));
			sunButton.setOuterBounds(rectOf(0.1f, 0.55f, 0.4f, 0.66f));
			scoreButton.setOuterBounds(rectOf(0.6f, 0.35f, 0.9f, 0.45999998f));
			labelButton.setOuterBounds(rectOf(0.6f, 0.55f, 0.9f, 0.66f));

			statisticsButton.setOuterBounds(rectOf(0.08f, 0.13f, 0.28f, 0.19999999f));
			controlButton.setOuterBounds(rectOf(0.35f, 0.06f, 0.65f, 0.13f));
			trophyButton.setOuterBounds(rectOf(0.72f, 0.13f, 0.92f, 0.19999999f));
			RectF quitRect;
			if (Registry.rules.isLeftToRight())
			{
				quickPlayButton.setOuterBounds(rectOf(0.1f, 0.75f, 0.3f, 0.82f));
				quitRect = rectOf(0.7f, 0.75f, 0.9f, 0.82f);
			}
			else
			{
				quickPlayButton.setOuterBounds(rectOf(0.7f, 0.75f, 0.9f, 0.82f));
				quitRect = rectOf(0.1f, 0.75f, 0.3f, 0.82f);
			}
			quitButton.setOuterBounds(quitRect);
			// Only the narrow layout on screens wider than 800 sets this. It decides the text
			// color of the four centre buttons below.
			downwardOrientation = Registry.screen.width > 800;
		}

		// Only these three buttons depend on statistics. settingsButton stays enabled.
		boolean b = Registry.statistics.canShowAd(false);
		sunButton.setEnabled(b);
		scoreButton.setEnabled(b);
		labelButton.setEnabled(b);

		// Add actors to layout list.
		screen.setActors(0, statisticsButton, trophyButton, controlButton,
				settingsButton, scoreButton, sunButton, labelButton,
				quickPlayButton, quitButton);

		background.setContentBounds((Rect2) null);
		controlButton.setContentBounds((Rect2) null);

		// Arrange buttons
		ButtonLayout.equalizeTextSize(new Widget[] { statisticsButton, trophyButton,
				quickPlayButton, quitButton });
		ButtonLayout.equalizeTextSize(new Widget[] { settingsButton, scoreButton,
				sunButton, labelButton });

		int color = (downwardOrientation) ? -65536 : -1;
		settingsButton.setTextColor(color);
		scoreButton.setTextColor(color);
		sunButton.setTextColor(color);
		labelButton.setTextColor(color);
	}

	public void layoutSetup()
	{
		Widget homeButton = screen.getActor(29);
		// When canPlay(2) is false, restoreButton stays null and actor 21 is hidden. null is then
		// passed on to setActors and ButtonLayout.group.
		Widget restoreButton = (screen.canPlay(2)) ? screen.getActor(21)
				: null;
		Widget playButton = screen.getActor(20);
		ItemPicker controlButton = (ItemPicker) screen.getActor(22);
		ItemPicker closeButton = (ItemPicker) screen.getActor(23);
		ItemPicker backButton = (ItemPicker) screen.getActor(24);
		ItemPicker doorButton = (ItemPicker) screen.getActor(25);
		TargetElement rulesButton = (TargetElement) screen.getActor(26);
		ItemPicker sunButton = (ItemPicker) screen.getActor(27);
		TargetElement sunBackButton = (TargetElement) screen.getActor(28);

		GameData values = Registry.gameData;
		Status status = values.status;

		if (restoreButton != null)
		{
			// Label key 22 is used when a move is stored, and 1 otherwise.
			restoreButton.setLabelKey(values.move != null ? 22 : 1);
			restoreButton.setVisible(true);
		}
		else
		{
			screen.getActor(21).setVisible(false);
		}

		// Stored selections are loaded before applyChoice, so the clamp works on them and writes
		// the result back into status.
		controlButton.setItemsAt(shortSizes, shortSizes.length, status.smallSizeIndex);
		closeButton.setItemsAt(longSizes, longSizes.length, status.largeSizeIndex);
		backButton.setItemsAt(placeholders, placeholders.length, status.soundOption);
		doorButton.setItemsAt(pointValues, pointValues.length, status.pointsIndex);
		rulesButton.setHighlighted(status.timeLimitEnabled, false);
		sunButton.setItemsAt(timeLimits, timeLimits.length, status.timeLimitIndex);

		sunButton.setEnabled(status.timeLimitEnabled);
		sunBackButton.setEnabled(status.timeLimitEnabled);
		sunBackButton.setHighlighted(status.timerOptionEnabled, false);

		// Shrink still valid settings
		applyChoice(22, 23, status);
		screen.resetActors(1);

		RectF footerRect;
		if (Registry.screen.isWide())
		{
			homeButton.setOuterBounds(rectOf(0.3f, 0.04f, 0.7f, 0.09f));
			RectF playRect;
			if (restoreButton != null)
			{
				restoreButton.setOuterBounds(rectOf(0.1f, 0.13f, 0.45f, 0.21f));
				playRect = rectOf(0.55f, 0.13f, 0.9f, 0.21f);
			}
			else
			{
				playRect = rectOf(0.25f, 0.13f, 0.75f, 0.21f);
			}
			playButton.setOuterBounds(playRect);

			ButtonLayout.layoutRow(0.26f, 0.08f, 0.07f, 0.93f, new Widget[] {
					controlButton, closeButton, backButton, doorButton });
			ButtonLayout.layoutRow(0.64f, 0.08f, 0.1f, 0.9f, new Widget[] {
					rulesButton, sunButton, sunBackButton });
			footerRect = rectOf(0.02f, 0.92f, 0.95f, 0.98f);
		}
		else
		{
			homeButton.setOuterBounds(rectOf(0.35f, 0.04f, 0.65f, 0.12f));
			RectF playRect;
			if (restoreButton != null)
			{
				restoreButton.setOuterBounds(rectOf(0.1f, 0.17f, 0.45f, 0.27f));
				playRect = rectOf(0.55f, 0.17f, 0.9f, 0.27f);
			}
			else
			{
				playRect = rectOf(0.25f, 0.17f, 0.75f, 0.27f);
			}
			playButton.setOuterBounds(playRect);

			ButtonLayout.layoutRow(0.32f, 0.13f, 0.05f, 0.48f, new Widget[] {
					controlButton, closeButton, backButton, doorButton });
			ButtonLayout.layoutRow(0.36f, 0.13f, 0.52f, 0.95f, new Widget[] {
					rulesButton, sunButton, sunBackButton });
			footerRect = rectOf(0.02f, 0.87f, 0.95f, 0.98f);
		}
		// The shared footer is moved here because this layout uses more vertical room in the
		// narrow case.
		background.setOuterBounds(footerRect);

		// When disabled, the size pickers fall back to fixed defaults
		boolean b = Registry.statistics.canShowAd(false);
		if (!b)
		{
			// This runs after applyChoice, so it overrides the clamped selection with "4" and "10"
			// (positions 1 and 4). status keeps the clamped indices.
			controlButton.setItemsAt(shortSizes, shortSizes.length,
					Strings.indexOf("4", shortSizes));
			closeButton.setItemsAt(longSizes, longSizes.length,
					Strings.indexOf("10", longSizes));
		}

		controlButton.setEnabled(b);
		closeButton.setEnabled(b);
		// Only the first member of each row is listed. The rest are reached through the group
		// calls below.
		screen.setActors(1, homeButton, restoreButton, playButton,
				controlButton, rulesButton);

		background.setContentBounds((Rect2) null);
		homeButton.setContentBounds((Rect2) null);

		ButtonLayout.equalizeTextSize(restoreButton, playButton);
		ButtonLayout.equalizeTextSize(new Widget[] { controlButton, closeButton,
				backButton, doorButton });
		ButtonLayout.equalizeTextSize(rulesButton, sunButton, sunBackButton);
		ButtonLayout.equalizePadding(new TargetElement[] { rulesButton,
				sunBackButton });
	}

	public void layoutTrophyRows()
	{
		Widget homeButton = screen.getActor(48);
		// A trophy button is non-null exactly when canPlay holds for its ID. The later canPlay
		// checks repeat that test before startTrophy and finishTrophy are dereferenced.
		final Widget startTrophy = (screen.canPlay(46)) ? screen
				.getActor(44) : null;
		final Widget finishTrophy = (screen.canPlay(47)) ? screen
				.getActor(45) : null;

		GradientTextView winWidget = (GradientTextView) screen.getActor(46);
		GradientTextView lossWidget = (GradientTextView) screen.getActor(47);

		if (startTrophy != null)
		{
			// Label key 22 is used when a round is stored, and 1 otherwise. The finish test below
			// is written the other way round but gives the same mapping.
			startTrophy.setLabelKey(Registry.gameData.round != null ? 22 : 1);
			startTrophy.setVisible(true);
		}
		else
		{
			screen.getActor(44).setVisible(false);
		}

		if (finishTrophy != null)
		{
			finishTrophy.setLabelKey((Registry.gameData.lastRound == null) ? 1 : 22);
			finishTrophy.setVisible(true);
		}
		else
		{
			screen.getActor(45).setVisible(false);
		}

		screen.resetActors(4);

		if (Registry.screen.isWide())
		{
			homeButton.setOuterBounds(rectOf(0.3f, 0.05f, 0.7f, 0.09f));

			winWidget.setOuterBounds(rectOf(0.22f, 0.27f, 0.78f, 0.37f));
			winWidget.setIconSource(rectOf(0.44f, 0.21000001f, 0.56f, 0.29000002f));
			if (screen.canPlay(46))
				startTrophy.setOuterBounds(rectOf(0.25f, 0.4f, 0.75f, 0.48000002f));

			lossWidget.setOuterBounds(rectOf(0.17f, 0.62f, 0.83f, 0.75f));
			lossWidget.setIconSource(rectOf(0.42000002f, 0.54f, 0.58f, 0.64f));
			if (screen.canPlay(47))
				finishTrophy.setOuterBounds(rectOf(0.25f, 0.78f, 0.75f, 0.85999995f));
		}
		else
		{
			homeButton.setOuterBounds(rectOf(0.32f, 0.05f, 0.68f, 0.11f));

			winWidget.setOuterBounds(rectOf(0.1f, 0.45f, 0.43f, 0.55f));
			winWidget.setIconSource(rectOf(0.22f, 0.39f, 0.29999998f, 0.47f));
			if (screen.canPlay(46))
				startTrophy.setOuterBounds(rectOf(0.13f, 0.58f, 0.4f, 0.65999997f));

			lossWidget.setOuterBounds(rectOf(0.5f, 0.45f, 0.92f, 0.58f));
			lossWidget.setIconSource(rectOf(0.65f, 0.37f, 0.77f, 0.47f));
			if (screen.canPlay(47))
				finishTrophy.setOuterBounds(rectOf(0.55f, 0.60999995f, 0.87f, 0.68999994f));
		}

		// startTrophy and finishTrophy may be null here, just like restoreButton in layoutSetup.
		screen.setActors(4, homeButton, startTrophy, winWidget,
				finishTrophy, lossWidget);

		homeButton.setContentBounds((Rect2) null);
		winWidget.setContentBounds((Rect2) null);
		lossWidget.setContentBounds((Rect2) null);
		background.setContentBounds((Rect2) null);
		ButtonLayout.equalizeTextSize(startTrophy, finishTrophy);
	}

	public void layoutOptions()
	{
		Widget homeButton = screen.getActor(41);
		// When canPlay(3) is false, resumeButton stays null, actor 31 is hidden, and restoreButton
		// is centred alone.
		Widget resumeButton = (screen.canPlay(3)) ? screen.getActor(31)
				: null;
		Widget restoreButton = screen.getActor(30);
		ItemPicker playButton = (ItemPicker) screen.getActor(32);
		ItemPicker controlButton = (ItemPicker) screen.getActor(33);
		ItemPicker closeButton = (ItemPicker) screen.getActor(34);
		ItemPicker backButton = (ItemPicker) screen.getActor(35);
		TargetElement doorButton = (TargetElement) screen.getActor(36);
		ItemPicker rulesButton = (ItemPicker) screen.getActor(37);
		TargetElement sunButton = (TargetElement) screen.getActor(38);
		ItemPicker turnButton = (ItemPicker) screen.getActor(39);
		ItemPicker labelButton = (ItemPicker) screen.getActor(40);

		if (resumeButton != null)
		{
			// Label key 22 is used when a turn is stored, and 1 otherwise.
			final boolean firstPlayer = Registry.gameData.turn != null;
			resumeButton.setLabelKey(firstPlayer ? 22 : 1);
			resumeButton.setVisible(true);
		}
		else
		{
			screen.getActor(31).setVisible(false);
		}

		GameData.Counters counters = Registry.gameData.counters;

		playButton.setItemsAt(shortSizes, shortSizes.length, counters.smallSizeIndex);
		controlButton.setItemsAt(longSizes, longSizes.length, counters.largeSizeIndex);
		closeButton.setItemsAt(placeholders, placeholders.length, counters.soundOption);
		backButton.setItemsAt(pointValues, pointValues.length, counters.pointsIndex);
		doorButton.setHighlighted(counters.timeLimitEnabled, false);
		rulesButton.setItemsAt(timeLimits, timeLimits.length, counters.timeLimitIndex);

		rulesButton.setEnabled(counters.timeLimitEnabled);
		sunButton.setEnabled(counters.timeLimitEnabled);
		sunButton.setHighlighted(counters.timerOptionEnabled, false);

		labelButton.setItemsAt(ratios, ratios.length, counters.ratioIndex);

		// Two-way selector
		choiceLabels[0] = stringOf(42);
		choiceLabels[1] = stringOf(43);

		turnButton.setItemsAt(choiceLabels, choiceLabels.length, counters.choiceIndex);
		// Arguments 32 and 33 are the short and long size pickers of this group. The clamped
		// indices go back into counters.
		applyChoice(32, 33, counters);// Shrink still valid settings
		screen.resetActors(3);

		if (Registry.screen.isWide())
		{
			homeButton.setOuterBounds(rectOf(0.3f, 0.02f, 0.7f, 0.06f));

			if (resumeButton != null)
			{
				resumeButton.setOuterBounds(rectOf(0.05f, 0.09f, 0.45f, 0.15f));
				restoreButton.setOuterBounds(rectOf(0.55f, 0.09f, 0.95f, 0.15f));
			}
			else
			{
				restoreButton.setOuterBounds(rectOf(0.25f, 0.09f, 0.75f, 0.15f));
			}

			ButtonLayout.layoutRow(0.17f, 0.07f, 0.05f, 0.95f, new Widget[] {
					playButton, controlButton, closeButton, backButton });
			ButtonLayout.layoutRow(0.49f, 0.07f, 0.08f, 0.92f, new Widget[] {
					turnButton, labelButton });
			ButtonLayout.layoutRow(0.67f, 0.07f, 0.06f, 0.94f, new Widget[] {
					doorButton, rulesButton, sunButton });
			background.setOuterBounds(rectOf(0.03f, 0.92f, 0.97f, 0.98f));
		}
		else
		{
			homeButton.setOuterBounds(rectOf(0.3f, 0.06f, 0.7f, 0.15f));

			RectF rect;
			if (resumeButton != null)
			{
				resumeButton.setOuterBounds(rectOf(0.05f, 0.19f, 0.45f, 0.28f));
				rect = rectOf(0.55f, 0.19f, 0.95f, 0.28f);
			}
			else
			{
				rect = rectOf(0.25f, 0.19f, 0.75f, 0.28f);
			}
			restoreButton.setOuterBounds(rect);

			ButtonLayout.layoutRow(0.4f, 0.09f, 0.05f, 0.48f, new Widget[] {
					playButton, controlButton, closeButton, backButton });
			ButtonLayout.layoutRow(0.33f, 0.09f, 0.52f, 0.95f, new Widget[] {
					turnButton, labelButton });
			ButtonLayout.layoutRow(0.57f, 0.09f, 0.52f, 0.95f, new Widget[] {
					doorButton, rulesButton, sunButton });
			background.setOuterBounds(rectOf(0.03f, 0.92f, 0.97f, 0.98f));
		}

		screen.setActors(3, homeButton, resumeButton, restoreButton,
				playButton, turnButton, doorButton);
		homeButton.setContentBounds((Rect2) null);
		background.setContentBounds((Rect2) null);

		ButtonLayout.equalizeTextSize(resumeButton, restoreButton);
		ButtonLayout.equalizeTextSize(new Widget[] { playButton, controlButton,
				closeButton, backButton });
		ButtonLayout.equalizeTextSize(turnButton, labelButton);
		ButtonLayout.equalizeTextSize(doorButton, rulesButton, sunButton);
		ButtonLayout.equalizePadding(new TargetElement[] { doorButton, sunButton });
	}

	public void layoutDifficulty()
	{
		Widget difficultyButton = screen.getActor(65);
		Widget deselectedButton = screen.getActor(59);
		Widget purchaseButton = screen.getActor(61);
		Widget selectedButton = screen.getActor(60);
		Widget purchaseDisableButton = screen.getActor(62);
		ItemPicker closeButton = (ItemPicker) screen.getActor(50);
		ItemPicker backButton = (ItemPicker) screen.getActor(51);
		ItemPicker doorButton = (ItemPicker) screen.getActor(52);
		ItemPicker rulesButton = (ItemPicker) screen.getActor(53);
		ItemPicker turnButton = (ItemPicker) screen.getActor(57);
		ItemPicker layoutButton = (ItemPicker) screen.getActor(58);
		TargetElement timerButton = (TargetElement) screen.getActor(54);
		ItemPicker timerPicker = (ItemPicker) screen.getActor(55);
		TargetElement timerToggle = (TargetElement) screen.getActor(56);
		Widget countLabel = screen.getActor(63);
		Widget challengeLabel = screen.getActor(64);

		GameData.TextInfo info = Registry.gameData.info;

		// Values are loaded before applyChoice, which then clamps the short size picker against
		// the long one and writes both back into info.
		closeButton.setItemsAt(shortSizes, shortSizes.length, info.smallSizeIndex);
		backButton.setItemsAt(longSizes, longSizes.length, info.largeSizeIndex);
		doorButton.setItemsAt(placeholders, placeholders.length, info.soundOption);
		rulesButton.setItemsAt(pointValues, pointValues.length, info.pointsIndex);
		turnButton.setItemsAt(ratios, ratios.length, info.ratioIndex);
		timerButton.setHighlighted(info.timeLimitEnabled, false);
		timerPicker.setItemsAt(timeLimits, timeLimits.length, info.timeLimitIndex);

		timerPicker.setEnabled(info.timeLimitEnabled);
		timerToggle.setEnabled(info.timeLimitEnabled);
		timerToggle.setHighlighted(info.timerOptionEnabled, false);

		toggleLabels[0] = stringOf(52);
		toggleLabels[1] = stringOf(53);

		layoutButton.setItemsAt(toggleLabels, toggleLabels.length, info.toggleIndex);

		// Constrain values
		applyChoice(50, 51, info);
		screen.resetActors(5);

		if (Registry.screen.isWide())
		{
			difficultyButton.setOuterBounds(rectOf(0.05f, 0.05f, 0.45f, 0.11f));
			deselectedButton.setOuterBounds(rectOf(0.2f, 0.13f, 0.8f, 0.19999999f));
			// In the wide layout, countLabel shares its rectangle with selectedButton, and
			// challengeLabel shares with purchaseButton. The visibility rules below never show
			// both of a pair.
			countLabel.setOuterBounds(rectOf(0.05f, 0.14f, 0.5f, 0.21000001f));
			challengeLabel.setOuterBounds(rectOf(0.55f, 0.14f, 0.95f, 0.21000001f));
			selectedButton.setOuterBounds(rectOf(0.05f, 0.14f, 0.5f, 0.21000001f));
			purchaseDisableButton.setOuterBounds(rectOf(0.52f, 0.05f, 0.97f, 0.11f));
			purchaseButton.setOuterBounds(rectOf(0.55f, 0.14f, 0.95f, 0.21000001f));

			ButtonLayout.layoutRow(0.24f, 0.07f, 0.1f, 0.9f, new Widget[] {
					closeButton, backButton, doorButton, layoutButton,
					turnButton, rulesButton });
			ButtonLayout.layoutRow(0.7f, 0.06f, 0.15f, 0.85f, new Widget[] {
					timerButton, timerPicker, timerToggle });
			background.setOuterBounds(rectOf(0.03f, 0.92f, 0.97f, 0.98f));
		}
		else
		{
			difficultyButton.setOuterBounds(rectOf(0.35f, 0.03f, 0.65f, 0.089999996f));
			deselectedButton.setOuterBounds(rectOf(0.2f, 0.12f, 0.8f, 0.21000001f));

			countLabel.setOuterBounds(rectOf(0.15f, 0.14f, 0.4f, 0.23f));
			challengeLabel.setOuterBounds(rectOf(0.6f, 0.14f, 0.85f, 0.23f));

			purchaseButton.setOuterBounds(rectOf(0.03f, 0.14f, 0.25f, 0.23f));
			selectedButton.setOuterBounds(rectOf(0.3f, 0.14f, 0.65f, 0.23f));
			purchaseDisableButton.setOuterBounds(rectOf(0.7f, 0.14f, 0.97f, 0.23f));

			ButtonLayout.layoutRow(0.3f, 0.09f, 0.03f, 0.47f, new Widget[] {
					closeButton, backButton, doorButton, layoutButton,
					turnButton, rulesButton });
			ButtonLayout.layoutRow(0.43f, 0.09f, 0.5f, 0.97f, new Widget[] {
					timerButton, timerPicker, timerToggle });
			background.setOuterBounds(rectOf(0.03f, 0.88f, 0.97f, 0.98f));
		}

		background.setContentBounds((Rect2) null);
		difficultyButton.setContentBounds((Rect2) null);

		LicenseService channel = Registry.preferences;
		// A null preferences object counts as not checking, which hides the three purchase-related
		// buttons.
		boolean isPraiseModeEnabled = (channel != null) && channel
				.isChecking();
		deselectedButton.setVisible(!isPraiseModeEnabled);
		deselectedButton.setEnabled(!isPraiseModeEnabled);
		selectedButton.setVisible(isPraiseModeEnabled);
		selectedButton.setEnabled(isPraiseModeEnabled);
		purchaseButton.setVisible(isPraiseModeEnabled);
		purchaseButton.setEnabled(isPraiseModeEnabled);
		purchaseDisableButton.setVisible(isPraiseModeEnabled);
		purchaseDisableButton.setEnabled(isPraiseModeEnabled);

		if (isPraiseModeEnabled)
		{
			// Show the stored text, or the default one
			String s = Registry.gameData.info.customLabel;
			boolean treatAsRawStringValue;
			if (s != null)
			{
				selectedButton.setText(s);
				treatAsRawStringValue = true;
			}
			else
			{
				selectedButton.setText(stringOf(56));
				treatAsRawStringValue = false;
			}
			// This overrides the enabled state set above. selectedButton accepts input only when a
			// custom label is stored.
			selectedButton.setEnabled(treatAsRawStringValue);
		}

		boolean isHighLevelEnabled = isPraiseModeEnabled
				&& Registry.storage.isBusy();
		// When the storage is unlocked, all four buttons are hidden, whatever was set above.
		if (isHighLevelEnabled)
		{
			deselectedButton.setVisible(false);
			deselectedButton.setEnabled(false);
			selectedButton.setVisible(false);
			selectedButton.setEnabled(false);
			purchaseButton.setVisible(false);
			purchaseButton.setEnabled(false);
			purchaseDisableButton.setVisible(false);
			purchaseDisableButton.setEnabled(false);
		}

		countLabel.setEnabled(isHighLevelEnabled);
		countLabel.setVisible(isHighLevelEnabled);
		challengeLabel.setEnabled(isHighLevelEnabled);
		challengeLabel.setVisible(isHighLevelEnabled);

		deselectedButton.setContentBounds((Rect2) null);
		selectedButton.setContentBounds((Rect2) null);
		purchaseButton.setContentBounds((Rect2) null);
		purchaseDisableButton.setContentBounds((Rect2) null);
		countLabel.setContentBounds((Rect2) null);
		challengeLabel.setContentBounds((Rect2) null);

		if (isHighLevelEnabled)
		{
			ButtonLayout.equalizeTextSize(countLabel, challengeLabel);
			screen.setActors(5, difficultyButton, countLabel, challengeLabel,
					closeButton, timerButton);
		}
		// In the unlocked case deselectedButton is hidden too, so the slide lists only the buttons
		// on show.
		else if (!deselectedButton.isVisible())
		{
			ButtonLayout.equalizeTextSize(selectedButton, purchaseButton, purchaseDisableButton);
			screen.setActors(5, difficultyButton, selectedButton, purchaseButton,
					purchaseDisableButton, closeButton, timerButton);
		}
		else
		{
			screen.setActors(5, difficultyButton, deselectedButton, closeButton,
					timerButton);
		}

		ButtonLayout.equalizeTextSize(new Widget[] { closeButton, backButton, doorButton,
				layoutButton, turnButton, rulesButton });
		ButtonLayout.equalizeTextSize(timerButton, timerPicker, timerToggle);
		ButtonLayout.equalizePadding(new TargetElement[] { timerButton, timerToggle });
	}
}
