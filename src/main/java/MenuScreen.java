/*
 * Builds and runs the game's menu screens: main menu, settings, level selection over a building of
 * floors and rooms, an end-of-level summary, a highscore table with initials entry, and a
 * help/about text view. Each screen is a tree of controls under its own full-screen root panel.
 * The constructor loads the images and builds every panel once. After that, changeState and
 * handleKey switch which root panel is active and update its labels, sprites and lists, while
 * paintScreen draws that panel and adds room icons and floor lights on level selection. Progress,
 * scores, initials and settings are read from and written back to the shared SokobanLevel. Levels
 * run 0 to 79 with ten rooms per floor, so the floor is level / 10 and the room is level % 10.
 */
import java.io.IOException;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Handles the game menus.
 */

public class MenuScreen {

	/**
	 * Shared level model. It supplies the current level, room scores, total score, initials and
	 * settings, and receives saveProgress calls whenever any of these change here.
	 */
	private SokobanLevel level;
	/**
	 * One of the KIND_ constants. It is multiplied by rowHeight to choose which strip of
	 * headlinesImage is shown, and it also picks the end-level picture.
	 */
	private int levelKind;
	/**
	 * End-level headline. offsetY selects one of the five headline strips.
	 */
	private ImageControl headlineControl;
	private ImageControl levelImageControl;
	/**
	 * End-level picture. changeState reloads it for each kind, and startLevel sets it to null to
	 * free memory.
	 */
	private Image dudeImage;
	private Image elevatorImage;
	private Image buildingImage;
	private Image levelImage;
	private Image floorPickImage;
	private Image roomImage;
	private Image selectImage;
	private Image headlinesImage;
	/**
	 * Root panel that handleKey dispatches on and paintScreen draws. It is compared by identity
	 * against the panel fields.
	 */
	private Control activePanel = null;
	private Control highscorePanel;
	private Control helpPanel;
	private Control levelSelectPanel;
	private ListControl scoreValues;
	private ListControl scoreNames;
	private ListControl helpList;
	private Control endLevelPanel;
	private ImageControl selectHeadline;
	private ImageControl floorPickSprite;
	private ImageControl buildingSprite;
	private ImageControl elevatorSprite;
	private ImageControl trophySprite;
	/**
	 * Highlight box over the initial being edited. paintScreen repositions it on every frame while
	 * enteringName is set.
	 */
	private BoxControl nameEntryPanel;
	/**
	 * Index 0..2 of the letter being edited in level.nameInitials.
	 */
	private int letterIndex;
	/**
	 * Set by a successful insertScore and cleared by FIRE on the third letter. While it is set,
	 * the highscore screen edits initials instead of scrolling.
	 */
	private boolean enteringName;
	/**
	 * Set each time the end-level screen opens, so the next level selection jumps once to an
	 * unplayed room. advanceToFreeLevel clears it.
	 */
	private boolean autoAdvance;
	/**
	 * Panel painted instead of activePanel for a single paintScreen call. It is reset to noPanel
	 * (null) after each paint.
	 */
	private Control overridePanel = null;
	/**
	 * Level under the cursor on the level select screen, 0..79.
	 */
	private int currentLevel;

	private Control mainMenuPanel;
	private ListControl mainMenuList;
	private LabelControl actionButton;
	private LabelControl helpButton;

	// text labels
	private TextLabel floorLabel;
	private TextLabel roomLabel;
	private TextLabel statusLabel;
	private TextLabel helpTitle;
	private TextLabel movesLabel;
	private TextLabel scoreLabel;

	// settings
	private String[] settingNames;
	/**
	 * Index 0 mirrors level.undoEnabled and index 1 mirrors level.animationEnabled. They are
	 * copied back when leaving settings and before a level starts.
	 */
	private boolean[] settingFlags;
	private Control settingsPanel;
	private ListControl settingsList;
	
	// top control
	private BoxControl topBar;
	/**
	 * End-level box. changeState recomputes its height from the current picture.
	 */
	private BoxControl hudPanel;
	private Image logoImage;
	/**
	 * When true, paintScreen skips drawing the room cursor. Only pauseFrames toggles it.
	 */
	private boolean cursorBlink = false;

	/**
	 * Shared palette as 0xRRGGBB values. These fields are public and not final, so any code can
	 * change them.
	 */
	public static int TITLE_COLOR = 0x4466bb;
	public static int BUTTON_COLOR = 0x6688ff;
	public static int SHADOW_COLOR = 0x003366;
	public static int BUTTON_LINE_COLOR = 0xbbddff;
	public static int FOCUS_FILL_COLOR = 0x4466bb;
	public static int FOCUS_BORDER_COLOR = 0xbbddff;
	public static int PANEL_COLOR = 0xffffff;
	public static int BACKGROUND_COLOR = 0x6688ff;
	public static int ITEM_BACKGROUND_COLOR = 0x3377bb;
	public static int WHITE_COLOR = 0xffffff;
	public static int HIGHLIGHT_COLOR = 0x77bbff;
	public static int DIM_COLOR = 0x336699;
	public static int ERROR_COLOR = 0x99ccff;

	// states and level kinds
	public static int STATE_MAIN_MENU = 1;
	public static int STATE_LEVEL_SELECT = 2;
	public static int STATE_END_LEVEL = 3;
	public static int STATE_HIGHSCORE = 4;
	/**
	 * KIND_ values also select headline rows: the row offset is kind * rowHeight, so KIND_GAMEOVER
	 * (4) shows the last of the five strips.
	 */
	public static int KIND_NONE = 2;
	public static int KIND_DUDE = 1;
	public static int KIND_ELEVATOR = 0;
	public static int KIND_GAMEOVER = 4;
	private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
	/**
	 * Text line height in pixels for every label and list. List rows are LINE_HEIGHT + 3 on
	 * screens 128 pixels tall or less, and LINE_HEIGHT + 6 on taller ones.
	 */
	public static int LINE_HEIGHT = 9;
	/**
	 * Height of one of the five stacked strips in headlinesImage. It is set in setupLevelMenu and
	 * read by changeState.
	 */
	private int rowHeight;
	/**
	 * Headline strip shown on the highscore screen (row 3).
	 */
	public static int ROW_MULTIPLIER = 3;
	/**
	 * Default table values in descending order. insertScore relies on the table staying sorted
	 * from high to low.
	 */
	private int[] scoreThresholds = {5000, 4500, 4000, 3500, 3000, 2500, 2000, 1500, 1000, 500};
	/**
	 * Initials paired by index with scoreThresholds for the default table.
	 */
	private String[] defaultInitials = {"B.S", "L.L", "HOS", "M.H", "T.E", 
										"B.S", "L.L", "HOS", "M.H", "T.E"};

	/**
	 * Always null. It is assigned to overridePanel after each paint.
	 */
	private Control noPanel = null;

	/**
	 * Create and set up the menu screens.
	 */
	public MenuScreen(SokobanLevel level) {
		// Names are filled in by setupSettingsMenu. The flags start from the level's stored
		// settings, so the list shows the saved state.
		settingNames = new String[2];
		settingFlags = new boolean[]{true, true};

		this.level = level;
		settingFlags[0] = this.level.undoEnabled;
		settingFlags[1] = this.level.animationEnabled;
		this.currentLevel = 0;

		levelKind = KIND_NONE;
		enteringName = false;
		showingHelp = false;
		cursorBlink = false;
		autoAdvance = false;

		// Every menu image is loaded up front. Later setup code reads their sizes, so a failed
		// load becomes a RuntimeException and construction fails.
		try {
			String prefix = "/images/";
			
			logoImage = Image.createImage( prefix + "logo.png");
			headlinesImage = Image.createImage(prefix + "headlines.png");
			buildingImage = Image.createImage(prefix + "building.png");
			elevatorImage = Image.createImage(prefix + "elevator.png");
			levelImage = Image.createImage(prefix + "level.png");
			floorPickImage = Image.createImage(prefix + "floor_pick.png");
			roomImage = Image.createImage(prefix + "room.png");
			selectImage = Image.createImage(prefix + "select.png");
			dudeImage = Image.createImage(prefix + "lvl_dude.png");
		} catch (IOException e1) {
			throw new RuntimeException("MenuScreen could not load its images: " + e1.getMessage());
		}

		// After loading and after each setup stage, memory is collected and the free amount is
		// logged.
		Runtime.getRuntime().gc();
		System.out.println("After Menu#load images: " + Runtime.getRuntime().freeMemory());

		// set up screens
		setupMainMenu();
		Runtime.getRuntime().gc();
		System.out.println("After setupMainMenu: " + Runtime.getRuntime().freeMemory());
		// setupMainMenu must run first. It creates topBar, helpButton and actionButton, which the
		// later setups pass to ProxyControl or write to. setupLevelMenu sets rowHeight, which
		// changeState uses.
		setupSettingsMenu();
		Runtime.getRuntime().gc();
		System.out.println("After setupSettingsMenu: " + Runtime.getRuntime().freeMemory());
		setupLevelMenu();
		Runtime.getRuntime().gc();
		System.out.println("After setupLevelMenu: " + Runtime.getRuntime().freeMemory());
		setupEndLevelMenu();
		Runtime.getRuntime().gc();
		System.out.println("After setupEndLevelMenu: " + Runtime.getRuntime().freeMemory());
		setupHighscoreScreen();
		Runtime.getRuntime().gc();
		System.out.println("After setupHighscoreScreen: " + Runtime.getRuntime().freeMemory());
		setupHelpScreen();
		Runtime.getRuntime().gc();
		System.out.println("After setupHelpScreen: " + Runtime.getRuntime().freeMemory());

		// The main menu is the start screen. changeState also disables items 1 and 2 here when no
		// level has been chosen.
		changeState(STATE_MAIN_MENU);

		GameScreen screen = Sokoban.getInstance().getGameScreen();
		// The top bar is hidden when the game screen uses commands; setupMainMenu already gave it
		// zero height in that case.
		topBar.visible = !screen.useCommands;

		// initialize proper level
		currentLevel = this.level.getCurrentLevel();
		// -1 means no level has been chosen yet, so the cursor starts on level 0.
		if ( currentLevel == -1) currentLevel = 0;
	}
	
	/**
	 * Chooses the headline row and picture used by the next STATE_END_LEVEL or STATE_LEVEL_SELECT.
	 */
	public final void setLevelKind(int kind) {
		levelKind = kind;
	}

	/**
	 * Set up specific state.
	 * 
	 * @param state
	 */
	public final void changeState(int state)
	{
		// startLevel nulls buildingImage to free memory, so it is reloaded here and given back to
		// buildingSprite. A failed load is swallowed and leaves the sprite without an image.
		try {
			// try to reload needed images
			if (null == buildingImage) {
				buildingImage = Image.createImage("/images/building.png");
				buildingSprite.setImage(buildingImage);
			}
		} catch (Exception e) {
		}

		if (state == STATE_MAIN_MENU) {
			activePanel = mainMenuPanel;
			mainMenuList.selectIndex(0);

			// enable/disable list items
			if (level.getCurrentLevel() == -1) {
				// With no level started, item 0 gets texts[21] and the restart and select items
				// are disabled. Otherwise item 0 gets texts[20] and both are enabled. The
				// selection always returns to item 0.
				mainMenuList.setSelectedText(Sokoban.texts[21]);
				mainMenuList.setItemEnabled(1, false);
				mainMenuList.setItemEnabled(2, false);
			} else {
				mainMenuList.setSelectedText(Sokoban.texts[20]);
				mainMenuList.setItemEnabled(1, true);
				mainMenuList.setItemEnabled(2, true);
			}
		}
		else if (state == STATE_HIGHSCORE) {
			activePanel = highscorePanel;

			// Returning to the table while initials are unfinished keeps the name list disabled
			// and the highlight box visible.
			if (enteringName) {
				scoreNames.enabled = false;
				nameEntryPanel.visible = true;
			}
		}
		else if (state == STATE_LEVEL_SELECT) {
			activePanel = levelSelectPanel;
			// For example, KIND_NONE (2) with a 20-pixel rowHeight shows the strip starting 40
			// pixels down.
			selectHeadline.offsetY = levelKind * rowHeight;
			updateLevelCursor();
			updateLevelLabels(currentLevel);
			// Blocks for about 1.4 seconds, seven frames of 200 ms, while the cursor flashes.
			pauseFrames();

			// auto-advance to next free level
			if ( autoAdvance){
				// Auto-advance runs only while the stored level plus one is below 80. At level 79
				// it returns here and leaves autoAdvance set.
				int lvl = level.getCurrentLevel();
				lvl++;
				if ( lvl >= 80) return;
				// The cursor moves to a free room, that room becomes the stored level and is
				// saved, and the cursor, labels and flashing are refreshed for it.
				advanceToFreeLevel();
				level.setCurrentLevel(currentLevel, false);
				level.saveProgress();
				updateLevelCursor();
				updateLevelLabels(currentLevel);
				pauseFrames();
			}
		}
		else if (state == STATE_END_LEVEL){
			// Every visit to the end-level screen arms auto-advance for the next level selection.
			autoAdvance = true;
			activePanel = endLevelPanel;
			headlineControl.offsetY = levelKind * rowHeight;

			try {
				// Dude and elevator pictures use anchor 1 with movesLabel at top 0. Game over uses
				// anchor 2 and stacks movesLabel, then scoreLabel, directly under the headline, 4
				// pixels down. With KIND_NONE no branch runs and the previous dudeImage is shown.
				if (levelKind == KIND_DUDE) {
					dudeImage = Image.createImage("/images/lvl_dude.png");
					levelImageControl.anchor = 1;
					movesLabel.top = 0;
				} else if (levelKind == KIND_ELEVATOR) {
					dudeImage = Image.createImage("/images/lvl_elevator.png");
					levelImageControl.anchor = 1;
					movesLabel.top = 0;
				} else if (levelKind == KIND_GAMEOVER) {
					dudeImage = Image.createImage("/images/lvl_gameover.png");
					levelImageControl.anchor = 2;
					movesLabel.anchor = 0;
					movesLabel.top = headlineControl.height + 4;
					scoreLabel.anchor = 0;
					scoreLabel.top = headlineControl.height + 4 + movesLabel.height;
				}

				levelImageControl.setImage(dudeImage);
				levelImageControl.height = dudeImage.getHeight();
				levelImageControl.top = 0;
				headlineControl.top = 0;

				// Height is picture + one headline strip + 2 + two label rows. (LINE_HEIGHT + 10
				// << 1) is (9 + 10) * 2 = 38, because + binds tighter than <<. For example, a
				// 40-pixel picture and a 100-pixel headlines image give 40 + 20 + 2 + 38 = 100.
				hudPanel.height = dudeImage.getHeight() + headlinesImage.getHeight() / 5
						+ 2 + (LINE_HEIGHT + 10 << 1);
				GameScreen screen = Sokoban.getInstance().getGameScreen();
				// Clamped so the HUD fits in the screen height left over by the top bar.
				if (hudPanel.height > screen.getHeight() - topBar.height) {
					hudPanel.height = screen.getHeight() - topBar.height;
				}

				// Any exception during loading or sizing skips this relayout and keeps the
				// previous layout.
				endLevelPanel.relayout();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Inserts score to table
	 */
	public final boolean insertScore(int score){
		// Returns true and begins initials entry when the score earns a row. The scan finds the
		// first row i whose value is below score. The table is kept descending, so that row is the
		// insert position. Rows equal to the score stay above it.
		boolean inserted = false;
		int i = 0;
		// find the position
		for(; i < scoreValues.itemCount; i++){
			// Values are stored as strings and parsed on every call.
			int row = Integer.parseInt(scoreValues.getItem(i));
			// An insert counts only when i is above level.getHighscoreRow(), the row of the
			// player's last entry. A score that would land at or below that row changes nothing.
			if ( row < score){
				// insert 
				if (i < level.getHighscoreRow()) inserted = true;
				break;
			}
		}

		if (inserted){
			// A row of 10 means the player has no row yet. Rows i..8 then shift down one and the
			// last row drops off; for example, i = 3 copies 8 to 9, 7 to 8 and so on down to 3 to
			// 4. Otherwise the entry at i moves into the player's old row h, leaving the rows
			// between untouched; for example, h = 5 and i = 2 copy row 2 into row 5.
			if ( level.getHighscoreRow() == 10){
				// shift items
				for(int k = scoreValues.itemCount - 1; k > i; k--){
					scoreValues.setItem(k, scoreValues.getItem(k - 1));
					scoreNames.setItem(k, scoreNames.getItem(k - 1));
				}
			} else {
				// copy the final one
				scoreValues.setItem(level.getHighscoreRow(), scoreValues.getItem(i));
				scoreNames.setItem(level.getHighscoreRow(), scoreNames.getItem(i));
			}
			
			// Editing starts at the first letter. The new row shows the current initials and is
			// selected in both lists.
			enteringName = true;
			letterIndex = 0;
			scoreNames.setItem(i, "" + level.nameInitials[0] + level.nameInitials[1] + level.nameInitials[2]);
			scoreValues.setItem(i, "" + score);

			// update
			scoreValues.selectIndex(i);
			scoreNames.selectIndex(i);
			// Recording the row means a later, better score replaces this entry instead of adding
			// a second one.
			level.setHighscoreRow(i);

			return true;
		}

		return false;
	}

	/**
	 * Each of the seven frames repaints, then sleeps for whatever remains of 200 ms. The flag set
	 * after frame i is used by frame i + 1, so frames 2, 4 and 6 hide the cursor. Clearing the
	 * flag at the end leaves the cursor visible.
	 */
	private void pauseFrames(){
		int frameDelay = 200;

		for(int i = 0; i < 7; i++){
			long startTime = System.currentTimeMillis();
			Sokoban.refreshScreen();
			long elapsed = System.currentTimeMillis() - startTime;

			if (elapsed < frameDelay){
				Sokoban.sleepMillis((int) (frameDelay - elapsed));
			}

			cursorBlink = (i + 1) % 2 == 0;
		}

		cursorBlink = false;		
	}
	
	/**
	 * Moves to next free level
	 */
	private void advanceToFreeLevel(){
		// pack is the floor, 0..7. If that floor is solved and is not the top one (pack + 1 < 8),
		// the cursor jumps to the floor's first room. Otherwise it steps forward past rooms whose
		// score is not -1. For example, with rooms 20-23 scored and the cursor on 20, it stops at
		// 24. Running past room pack * 10 + 9 wraps back to the floor's first room.
		int pack = currentLevel / 10;

		// go to next pack if current pack has been solved
		if (level.isPackSolved(pack) && ((pack + 1) < 80 / 10)){			
			currentLevel = (pack + 1) * 10;
			autoAdvance = false;
			level.saveProgress();
			return;
		}

		while (level.getLevelScore(currentLevel) != -1){
			currentLevel++;

			if ( currentLevel > pack * 10 + 9){
				// back at start of current pack
				currentLevel = pack * 10;
				break;
			}
		}

		autoAdvance = false;
		level.saveProgress();
	}

	/**
	 * Work out key action and pass on to current panel.
	 */
	public final void handleKey(int keyCode) {
		// Codes above -256 are mapped to game actions. -256 counts as FIRE. Lower codes such as
		// -257 keep act 0 and are tested by raw value in the branches below.
		int act = 0;
		
		GameScreen display = Sokoban.getInstance().getGameScreen();

		if ( keyCode > -256) act = display.getGameAction(keyCode);
		if ( -256 == keyCode) act = Canvas.FIRE;

		if (activePanel == mainMenuPanel) {
			// The list handles the key first, so selectedIndex already reflects any move when FIRE
			// is tested.
			mainMenuList.handleKey(keyCode, act);

			if (act == Canvas.FIRE) {
				if ( mainMenuList.selectedIndex == 0){ // New or continue game
					// Item 0 opens level selection when no level is in progress, and otherwise
					// resumes play.
					if (!level.isLevelInProgress()){
						levelKind = KIND_NONE;
						actionButton.text = Sokoban.texts[14];
						changeState(STATE_LEVEL_SELECT);
					} else {
						level.playLevel();
					}
				} else if ( mainMenuList.selectedIndex == 1){ // Restart room
					if (level.getCurrentLevel() != -1) startLevel( level.getCurrentLevel());
				} else if ( mainMenuList.selectedIndex == 2){ // Select room
					if (level.getCurrentLevel() != -1){
						levelKind = KIND_NONE;
						changeState(STATE_LEVEL_SELECT);
						actionButton.text = Sokoban.texts[14];
					}
				} else if ( mainMenuList.selectedIndex == 3){ // Highscores
					// Highscores and settings set activePanel directly instead of calling
					// changeState, so the initials check in changeState does not run.
					activePanel = highscorePanel;
					actionButton.text = Sokoban.texts[14];
				} else if ( mainMenuList.selectedIndex == 4){ // Settings
					activePanel = settingsPanel;
					actionButton.text = Sokoban.texts[14];
				} else if ( mainMenuList.selectedIndex == 5){ // About
					activePanel = helpPanel;
					helpButton.text = Sokoban.texts[15];
					actionButton.text = Sokoban.texts[14];
				} else if ( mainMenuList.selectedIndex == 6){ // Exit
					Sokoban.quit();
				} 
			}

			// -257 quits from the main menu.
			if (keyCode == -257)
				Sokoban.quit();
		}
		else if (activePanel == levelSelectPanel) {
			// -256 and -257 are left out so they never move the cursor. LEFT and RIGHT stay within
			// the floor's ten rooms. UP climbs a floor only from below level 70 and only when the
			// current floor is solved; for example, 35 becomes 45. DOWN drops a floor from level
			// 10 upward.
			if ((keyCode != -256) && (keyCode != -257)) {
				int pack = currentLevel / 10;
				int packMax = (level.getMaxUnlockedLevel() + 1) / 10;
				 
				if (act == Canvas.RIGHT) if ((currentLevel % 10) < 9) currentLevel++;
				if (act == Canvas.LEFT) if ((currentLevel % 10) > 0) currentLevel--;
				if (act == Canvas.UP)
					if ((currentLevel < (80 - 10)) && level.isPackSolved(pack)) currentLevel += 10;
				if (act == Canvas.DOWN) if (currentLevel > 9) currentLevel -= 10;
				updateLevelLabels(currentLevel);
				updateLevelCursor();
			}
			// FIRE, including -256, starts the room under the cursor.
			if (act == Canvas.FIRE) {
				startLevel(currentLevel);
			}
			if (keyCode == -257) {
				changeState(STATE_MAIN_MENU);
				actionButton.text = Sokoban.texts[16];
			}
		}
		else if (activePanel == endLevelPanel) {
			// FIRE tries to enter the total score in the table. On success the highscore screen
			// opens for initials; otherwise level selection opens, where the armed auto-advance
			// runs.
			if (act == Canvas.FIRE) {
				levelKind = KIND_NONE;

				if ( insertScore(level.getTotalScore())){
					changeState(STATE_HIGHSCORE);
				}else {
					changeState(STATE_LEVEL_SELECT);
				}
				updateLevelLabels(currentLevel);
			}
		}
		else if (activePanel == highscorePanel) {
			if (enteringName){
				// RIGHT and LEFT pick a letter within 0..2. DOWN steps the character forward in
				// char order up to 'Z' and then wraps to '.'. UP steps back to '.' and then wraps
				// to 'Z'. For example, 'A' DOWN gives 'B'. The row text is rebuilt after each
				// change.
				if (act == Canvas.RIGHT){
					if (letterIndex < 2) letterIndex++;
				}
				if (act == Canvas.LEFT){
					if (letterIndex > 0) letterIndex--;
				}
				if (act == Canvas.DOWN){
					if ( level.nameInitials[letterIndex] < 'Z')
						level.nameInitials[letterIndex]++;
					else 
						level.nameInitials[letterIndex] = '.';
					scoreNames.setSelectedText("" + level.nameInitials[0] + level.nameInitials[1] + level.nameInitials[2]);

				}
				if (act == Canvas.UP){
					if ( level.nameInitials[letterIndex] > '.' )
						level.nameInitials[letterIndex]--;
					else 
						level.nameInitials[letterIndex] = 'Z';
					scoreNames.setSelectedText("" + level.nameInitials[0] + level.nameInitials[1] + level.nameInitials[2]);
				}
				// FIRE moves to the next letter. On the third letter it saves, ends editing,
				// re-enables the list and goes to level selection.
				if (act == Canvas.FIRE){
					if (letterIndex == 2){
						level.saveProgress();
						enteringName = false;
						nameEntryPanel.visible = false;
						scoreNames.enabled = true;
						changeState(STATE_LEVEL_SELECT);
					} else {
						letterIndex++;
					}
				}
			} else {
				// When not editing, both lists receive each key so they scroll together.
				scoreValues.handleKey(keyCode,  act);
				scoreNames.handleKey(keyCode, act);

				if (keyCode == -257) {
					changeState(STATE_MAIN_MENU);
					actionButton.text = Sokoban.texts[16];
				}
			}
		} 
		else if (activePanel == settingsPanel){
			// FIRE flips the selected flag and rewrites the item as name + ": " + texts[17] when
			// off or texts[18] when on.
			settingsList.handleKey(keyCode, act);

			if (act == Canvas.FIRE){
				int index = settingsList.selectedIndex;

				// toggle setting
				settingFlags[index] = !settingFlags[index];

				// reflect change in the setting item text
				if (settingFlags[index] == false)
					settingsList.setSelectedText(settingNames[index] + ": " + Sokoban.texts[17]);
				else 
					settingsList.setSelectedText(settingNames[index] + ": " + Sokoban.texts[18]);
			}

			// The flags are pushed into the level and saved only when leaving with -257.
			if (keyCode == -257) {
				changeState(STATE_MAIN_MENU);
				actionButton.text = Sokoban.texts[16];

				// store settings
				level.undoEnabled = settingFlags[0];
				level.animationEnabled = settingFlags[1];
				level.saveProgress();
			}
		}
		else if (activePanel == helpPanel) {
			runSoftKeyAction(keyCode, act);
		}

		// The screen is repainted after every key, whichever panel handled it.
		Sokoban.refreshScreen();
	}

	/**
	 * Draws overridePanel for one frame if it is set, otherwise activePanel. On level selection it
	 * then draws the room grid, the cursor and the floor lights on top of the panel. The clip is
	 * reset to the full screen first because earlier drawing ends with small clips.
	 */
	protected final void paintScreen(Graphics g) {
		// pick panel to paint
		Control activePaint = activePanel;
		if ( overridePanel != null) activePaint = overridePanel;

		// The control tree paints through the Graphics stored on its root.
		activePaint.graphics = g;
		
		GameScreen screen = Sokoban.getInstance().getGameScreen();
		g.setClip(0, 0, screen.getWidth(), screen.getHeight());

		// update position of panel
		if ((activePaint == highscorePanel) && enteringName){
			// The highlight box is placed over the edited letter. Its left edge is the label's
			// content left + the width of "10 " + the width of the letters before it + 2. Its
			// width is that one character + 3; for example, letterIndex 1 adds the width of the
			// first initial.
			TextLabel label = (TextLabel) scoreNames.getItemControl(scoreNames.focusedRow);
			Rect bounds = label.getContentBounds();

			nameEntryPanel.left = bounds.left + font.stringWidth("10 ") 
							+ font.stringWidth(label.text.substring(0, letterIndex)) + 2;
			nameEntryPanel.top = bounds.top + 1;
			nameEntryPanel.width = font.stringWidth("" + label.text.charAt(letterIndex)) + 3;
			nameEntryPanel.height = LINE_HEIGHT + 5;
		}

		activePaint.paint();

		if (activePaint == levelSelectPanel) {
			// The grid shows the cursor's floor as 2 rows of 5, spaced by selectImage width + 1.
			// The index is y * 5 + x + floor * 10, so y = 1, x = 2 on floor 3 is room 37.
			int offset = (currentLevel / 10) * 10;	
			int size = selectImage.getWidth() + 1;

			int xStart = (screen.getHeight() > 128)? 16 : 12;
			int yStart = (screen.getHeight() > 128)? 3 : 2;

			// draw room icons
			for (int y = 0; y < 2; y++) {
				for (int x = 0; x < 5; x++) {
					int xPos = floorPickSprite.left + xStart + x * size;
					int yPos = floorPickSprite.top + yStart + y * size;
					int index = y * 5 + x + offset;

					// Each icon gets its own clip rectangle, so only its area is drawn.
					g.setClip(xPos, yPos, roomImage.getWidth(), roomImage.getHeight());	
					
					// A room picture is drawn for scores of 0 or more and for -2. Rooms at -1 stay
					// empty. The cursor is skipped while cursorBlink is set.
					if (level.getLevelScore(index) >= 0 || level.getLevelScore(index) == -2 ) {
						g.drawImage(roomImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
					}

					// draw cursor
					if (index == currentLevel && cursorBlink == false) {
						g.drawImage(selectImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
					}
				}
			}

			// draw finished pack lights
			for ( int i = 0; i < 8; i++){
				// update markers for finished pack
				if ( i == 0 || level.isPackSolved(i-1)){
					// There are eight floor lights. Floor 0's light is always lit, and floor i's
					// light is lit once floor i-1 is solved. Each light sits 17 pixels (12 on
					// small screens) above the one below it; for example, on a large screen light
					// 2 is at building bottom - 29 - 34.
					int yPos = 0;
					int xPos = 0;
					if ( screen.getHeight() > 128){
						xPos = buildingSprite.left + 8;
						yPos = buildingSprite.top + buildingSprite.height - 29 - i * 17;
					}else{
						xPos = buildingSprite.left + 5;
						yPos = buildingSprite.top + buildingSprite.height - 21 - i * 12;
					}
					
					g.setClip(xPos, yPos, levelImage.getWidth(), levelImage.getHeight());	
					g.drawImage(levelImage, xPos, yPos, Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		
		// The override lasts a single paint.
		overridePanel = noPanel;
	}

	// Help panel
	private boolean showingHelp = false;

	/**
	 * UP and DOWN move three rows at a time through the wrapping help list. -256 switches between
	 * help and about. -257 restores both button texts and returns to the main menu.
	 */
	private void runSoftKeyAction(int keyCode, int act) {
		if (act == Canvas.UP) {
			helpList.selectPrevious();
			helpList.selectPrevious();
			helpList.selectPrevious();
		}
		if (act == Canvas.DOWN) {
			helpList.selectNext();
			helpList.selectNext();
			helpList.selectNext();
		}

		if (keyCode == -256) {
			toggleHelp();
		}

		if (keyCode == -257) {
			helpButton.text = Sokoban.texts[19];
			actionButton.text = Sokoban.texts[16];
			changeState(STATE_MAIN_MENU);
		}
	}

	/**
	 * The elevator top is the building bottom - 17 pixels per floor - 52 (12 per floor and 38 on
	 * small screens). For example, level 34 on a large screen is bottom - 51 - 52.
	 */
	private void updateLevelCursor(){
		if (Sokoban.getInstance().getGameScreen().getHeight() > 128){
			elevatorSprite.top = buildingSprite.top + buildingSprite.height
					- 17 * (currentLevel / 10) - 52;
		} else {
			elevatorSprite.top = buildingSprite.top + buildingSprite.height
					- 12 * (currentLevel / 10) - 38;
		}
	}

	/**
	 * Floor and room are shown 1-based, so level 37 shows floor 4 and room 8. A score of -2 shows
	 * texts[28] in ERROR_COLOR, -1 leaves the status empty with its colour unchanged, and any
	 * other value shows texts[27] plus the score in white.
	 */
	private void updateLevelLabels(int levelNum){
		floorLabel.text = Sokoban.texts[29] + ": " + ((levelNum / 10) + 1); 
		roomLabel.text = Sokoban.texts[30] + ": " + ((levelNum % 10) + 1);

		if ( level.getLevelScore(levelNum) == -2){
			statusLabel.text = Sokoban.texts[28];
			statusLabel.textColor = ERROR_COLOR;
		}
		else if ( level.getLevelScore(levelNum) == -1){
			statusLabel.text = "";
		} else {
			statusLabel.text = Sokoban.texts[27] + ": " + level.getLevelScore(levelNum);
			statusLabel.textColor = WHITE_COLOR;
		}
	}

	/**
	 * A moves value of -2 shows texts[28] instead of a number. The score line always shows the
	 * level's total score.
	 */
	public final void updateStats(int pushes, int moves) {
		if (moves == -2){
			movesLabel.text = Sokoban.texts[27] + ": " + Sokoban.texts[28];
		} else {
			movesLabel.text = Sokoban.texts[27] + ": " + moves;
		}
		scoreLabel.text = Sokoban.texts[31] + ": " + level.getTotalScore();
	}

	private void setupEndLevelMenu() {
		GameScreen display = Sokoban.getInstance().getGameScreen();

		// The picture and headline sizes come from dudeImage and headlinesImage loaded in the
		// constructor; changeState resizes them later for each kind.
		endLevelPanel = new BoxControl(null, 0, 0, 0, 0, BACKGROUND_COLOR, 0, "");
		endLevelPanel.width = display.getWidth();
		endLevelPanel.height = display.getHeight();

		// Bottom panel
		new ProxyControl(endLevelPanel, topBar).anchor = 2;

		// HUD panel
		BoxControl topPanel = new BoxControl(endLevelPanel, 0, 0, 0, 0, BACKGROUND_COLOR, 0, "");
		topPanel.anchor = 16;

		hudPanel = new BoxControl(topPanel, 0, 0, 0, 0, BACKGROUND_COLOR, 0, "");
		hudPanel.width = display.getWidth();
		// Same height formula that changeState recomputes for each picture.
		hudPanel.height = dudeImage.getHeight() + headlinesImage.getHeight() / 5
				+ 2 + (LINE_HEIGHT + 10 << 1);
		hudPanel.verticalAlign = 16;

		// level image/icon
		levelImageControl = new ImageControl(hudPanel);
		levelImageControl.setImage(dudeImage);
		levelImageControl.hAlign = 16;
		levelImageControl.width = dudeImage.getWidth();
		levelImageControl.height = dudeImage.getHeight();
		levelImageControl.anchor = 1;

		// headline
		headlineControl = new ImageControl(hudPanel);
		headlineControl.setImage(headlinesImage);
		headlineControl.hAlign = 16;
		headlineControl.width = headlinesImage.getWidth();
		// Only one fifth of the headlines image is visible, which is a single strip.
		headlineControl.height = headlinesImage.getHeight() / 5;
		headlineControl.anchor = 1;

		// score
		scoreLabel = new TextLabel(hudPanel, 0, 0, display.getWidth(), LINE_HEIGHT + 10, WHITE_COLOR, "");
		scoreLabel.anchor = 2;
		scoreLabel.setPadding(0, 4, 4, 2);
		scoreLabel.font = font;
		scoreLabel.lineHeight = LINE_HEIGHT;
		scoreLabel.alignH = 16;

		// stats
		movesLabel = new TextLabel(hudPanel, 0, 0, display.getWidth(), LINE_HEIGHT + 10, WHITE_COLOR, "");
		movesLabel.anchor = 2;
		movesLabel.setPadding(0, 4, 4, 2);
		movesLabel.font = font;
		movesLabel.lineHeight = LINE_HEIGHT;
		movesLabel.alignH = 16;

		endLevelPanel.relayout();
	}

	private void setupHelpScreen() {
		GameScreen display = Sokoban.getInstance().getGameScreen();

		// The list is sized from the rows that fit under the title, minus one. For example, a
		// 160-pixel panel, a 15-pixel title and 15-pixel rows give (145 / 15) - 1 = 8 rows.
		helpPanel = new BoxControl(null, 0, 0, 0, 0, BACKGROUND_COLOR, 0, "");
		helpPanel.width = display.getWidth();
		helpPanel.height = display.getHeight();

		// help title
		helpTitle = new TextLabel(helpPanel, 0, 0, display.getWidth(),
								LINE_HEIGHT + 6, WHITE_COLOR, Sokoban.texts[26]);
		helpTitle.anchor = 1;
		helpTitle.setPadding(3, 4, 4, 2);
		helpTitle.font = font;
		helpTitle.lineHeight = LINE_HEIGHT;
		helpTitle.alignH = 16;

		// empty image controls at the top and bottom right
		ImageControl upArrow = new ImageControl(helpPanel);
		// The arrow controls get no image here, only padding and alignment.
		upArrow.paddingTop = 25;
		upArrow.paddingRight = 2;
		upArrow.horizontalAlign = 8;
		upArrow.verticalAlign = 1;

		ImageControl downArrow = new ImageControl(helpPanel);
		downArrow.paddingBottom = 25;
		downArrow.paddingRight = 2;
		downArrow.horizontalAlign = 8;
		downArrow.verticalAlign = 2;

		// Bottom panel
		ProxyControl proxy = new ProxyControl(helpPanel, topBar);
		proxy.anchor = 2;

		int iH = LINE_HEIGHT + 3;
		if (display.getHeight() > 128) {
			iH = LINE_HEIGHT + 6;
		}		
		int range = ((helpPanel.height - helpTitle.height) / iH) - 1;

		helpList = ListControl.create(helpPanel, range, helpPanel.width - 4,
				iH, 1, 4, -1, PANEL_COLOR, font, LINE_HEIGHT, false);
		helpList.focusFillColor = FOCUS_FILL_COLOR;
		helpList.focusBorderColor = FOCUS_BORDER_COLOR;
		helpList.selectedColor = PANEL_COLOR;
		helpList.itemColor = ERROR_COLOR;		

		helpList.horizontalAlign = 16;
		helpList.wrapAround = true;
		// The list is disabled, so it gets no key handling of its own; runSoftKeyAction moves it
		// instead.
		helpList.enabled = false;
		helpList.setPadding(0, 2, 2, 0);

		helpList.selectIndex(0);
		// showingHelp starts false, so this first toggle loads the help text. The button text is
		// then set to texts[19] over the one toggleHelp chose.
		toggleHelp();
		helpButton.text = Sokoban.texts[19];

		helpPanel.relayout();
	}

	private void setupHighscoreScreen() {
		GameScreen display = Sokoban.getInstance().getGameScreen();

		highscorePanel = new BoxControl(null, 0, 0, 0, 0, BACKGROUND_COLOR, 0, "");
		highscorePanel.width = display.getWidth();
		highscorePanel.height = display.getHeight();

		// Headline
		trophySprite = new ImageControl(highscorePanel);
		trophySprite.setImage(headlinesImage);
		trophySprite.hAlign = 16;
		// offsetY selects headline strip ROW_MULTIPLIER (3).
		trophySprite.offsetY = ROW_MULTIPLIER * (trophySprite.getImage().getHeight() / 5);
		trophySprite.width = trophySprite.getImage().getWidth();
		trophySprite.height = (trophySprite.getImage().getHeight() / 5) + 2;
		trophySprite.anchor = 1;
		trophySprite.setPadding(2, 0, 0, 0);

		// panel
		BoxControl topPanel = new BoxControl(highscorePanel, 0, 0, 0, 0,
				BACKGROUND_COLOR, PANEL_COLOR, "");
		topPanel.anchor = 16;

		nameEntryPanel = new BoxControl(topPanel, 0, 0, 0, 0, 
				FOCUS_FILL_COLOR, 0, "");
		nameEntryPanel.borderColor = FOCUS_BORDER_COLOR;

		int iH = LINE_HEIGHT + 3;
		// 7 visible rows on screens 128 pixels tall or less, 10 on taller ones.
		int range = 7;
		if (display.getHeight() > 128) {
			iH = LINE_HEIGHT + 6;
			range = 10;
		}
		
		// score names
		scoreNames = ListControl.create(topPanel, range,
				font.stringWidth("WWW     0000") + 20, iH,
				0, 4, -1, PANEL_COLOR, font, LINE_HEIGHT, true);
		scoreNames.focusFillColor = FOCUS_FILL_COLOR;
		scoreNames.focusBorderColor = FOCUS_BORDER_COLOR;
		scoreNames.selectedColor = PANEL_COLOR;
		scoreNames.itemColor = ERROR_COLOR;		

		scoreNames.top = 0;
		scoreNames.horizontalAlign = 16;
		scoreNames.wrapAround = false;

		// score values
		scoreValues = ListControl.create(topPanel, range,
				font.stringWidth("WWW     0000") + 20, iH,
				0, 8, -1, PANEL_COLOR, font, LINE_HEIGHT, false);
		scoreValues.top = 0;
		scoreValues.horizontalAlign = 16;
		scoreValues.wrapAround = false;

		// add score values
		int counter = 0;
		boolean added = false;
		
		for(int i = 0; i < scoreThresholds.length; i++){
			if ( level.getTotalScore() > scoreThresholds[i] && added == false){
				added = true;
				scoreValues.addItem("" + level.getTotalScore());
				scoreNames.addItem("" + level.nameInitials[0] + level.nameInitials[1] + level.nameInitials[2]);
			}else{
				scoreValues.addItem("" + scoreThresholds[counter]);
				scoreNames.addItem(defaultInitials[counter]);

				counter++;
			}
		}
		
		scoreNames.selectIndex(0);
		scoreValues.selectIndex(0);

		// Bottom panel
		ProxyControl proxy = new ProxyControl(highscorePanel, topBar);
		proxy.anchor = 2;

		highscorePanel.relayout();
	}

	private void setupLevelMenu() {
		GameScreen display = Sokoban.getInstance().getGameScreen();

		// The building sprite is right-aligned. Its offsetY is how much taller the building image
		// is than the panel minus the top bar.
		levelSelectPanel = new BoxControl(null, 0, 0, 0, 0, BACKGROUND_COLOR, 0, "");
		levelSelectPanel.width = display.getWidth();
		levelSelectPanel.height = display.getHeight();

		// Bottom panel
		new ProxyControl(levelSelectPanel, topBar).anchor = 2;

		// building
		buildingSprite = new ImageControl(levelSelectPanel);
		buildingSprite.setImage(buildingImage);
		buildingSprite.width = buildingImage.getWidth() + 2;
		buildingSprite.height = buildingImage.getHeight();
		buildingSprite.left = levelSelectPanel.width - buildingSprite.width;
		buildingSprite.anchor = 8;
		buildingSprite.setPadding(0, 0, 2, 0);
		buildingSprite.offsetY = buildingImage.getHeight() - (levelSelectPanel.height - topBar.height);

		// pick floor image
		floorPickSprite = new ImageControl(levelSelectPanel);
		floorPickSprite.setImage(floorPickImage);
		floorPickSprite.hAlign = 4;
		floorPickSprite.width = floorPickImage.getWidth() + 2;
		floorPickSprite.height = floorPickImage.getHeight() + 10;
		floorPickSprite.anchor = 2;
		floorPickSprite.setPadding(0, 2, 0, 10);

		// headline
		selectHeadline = new ImageControl(levelSelectPanel);
		selectHeadline.setImage(headlinesImage);
		selectHeadline.width = headlinesImage.getWidth();
		selectHeadline.height = (headlinesImage.getHeight() / 5) + 2;
		selectHeadline.anchor = 1;
		selectHeadline.setPadding(2, 0, 0, 0);

		// setup row size info
		rowHeight = headlinesImage.getHeight() / 5;

		// panel
		BoxControl topPanel = new BoxControl(levelSelectPanel, 0, 0, 0, 0,
				BACKGROUND_COLOR, 0, "");
		topPanel.anchor = 16;

		// move based on height
		if (display.getHeight() > 128) {
			topPanel.setPadding(40, 0, 0, 0);
		} else {
			topPanel.setPadding(10, 0, 0, 0);
		}		
		
		// currentLevel is still 0 here because the constructor sets it before this setup runs.
		int levelNum = (currentLevel != -1)?  currentLevel : 0;

		// floor
		floorLabel = new TextLabel(topPanel, 0, 0, display.getWidth(), LINE_HEIGHT + 7, WHITE_COLOR, "");
		floorLabel.anchor = 1;
		floorLabel.setPadding(0, 4, 4, 2);
		floorLabel.font = font;
		floorLabel.lineHeight = LINE_HEIGHT;
		floorLabel.alignH = 16;

		// room
		roomLabel = new TextLabel(topPanel, 0, 0, display.getWidth(), LINE_HEIGHT + 7, WHITE_COLOR, "");
		roomLabel.anchor = 1;
		roomLabel.setPadding(0, 4, 4, 2);
		roomLabel.font = font;
		roomLabel.lineHeight = LINE_HEIGHT;
		roomLabel.alignH = 16;
		
		// status
		statusLabel = new TextLabel(topPanel, 0, 0, display.getWidth(), LINE_HEIGHT + 7, WHITE_COLOR, "");
		statusLabel.anchor = 1;
		statusLabel.setPadding(0, 4, 4, 2);
		statusLabel.font = font;
		statusLabel.lineHeight = LINE_HEIGHT;
		statusLabel.alignH = 16;

		updateLevelLabels(levelNum);
		
		// elevator
		int marginX = ((display.getHeight() > 128)? 46: 32);

		elevatorSprite = new ImageControl(levelSelectPanel);
		elevatorSprite.setImage(elevatorImage);
		elevatorSprite.width = elevatorImage.getWidth();
		elevatorSprite.height = elevatorImage.getHeight();
		elevatorSprite.left = levelSelectPanel.width - marginX - elevatorImage.getWidth();

		levelSelectPanel.relayout();
		// Called after relayout, since it reads buildingSprite.top.
		updateLevelCursor();
	}

	private void setupMainMenu() {
		GameScreen display = Sokoban.getInstance().getGameScreen();

		mainMenuPanel = new BoxControl(null, 0, 0, 0, 0, BACKGROUND_COLOR, 0, "");
		mainMenuPanel.width = display.getWidth();
		mainMenuPanel.height = display.getHeight();

		// top bar panel
		topBar = new BoxControl(mainMenuPanel, 0, 0, display.getWidth(),
				LINE_HEIGHT + 7, TITLE_COLOR, PANEL_COLOR, "");
		topBar.anchor = 2;
		topBar.paddingTop = 3;
		topBar.paddingLeft = 5;
		topBar.paddingRight = 5;

		// don't show top-bar for special command screens
		if ( display.useCommands){
			// The top bar gets zero height when the screen uses commands.
			topBar.height = 0;
		}

		// actions
		helpButton = new LabelControl(topBar, 0, 0, 0, 0,
				BUTTON_COLOR, WHITE_COLOR, BUTTON_COLOR, Sokoban.texts[19]);
		helpButton.anchor = 4;
		helpButton.setPadding(1, 2, 2, 0);
		helpButton.width = font.stringWidth("wwwwww");
		helpButton.borderColor = SHADOW_COLOR;
		helpButton.lineColor = BUTTON_LINE_COLOR;
		helpButton.font = font;
		helpButton.fontHeight = LINE_HEIGHT;
		helpButton.hAlign = 16;
		helpButton.vAlign = 16;

		// place logo
		ImageControl logo = new ImageControl(mainMenuPanel);
		logo.anchor = 16;
		logo.setPadding(2, 0, 0, 0);
		// Large screens reuse level.loadingImage as the logo.
		if (display.getHeight() > 128) {
			logo.setImage(level.loadingImage);
		} else {
			logo.setImage(logoImage);
		}
		logo.hAlign = 16;

		actionButton = new LabelControl(topBar, 0, 0,
				0, 0, BUTTON_COLOR, WHITE_COLOR, BUTTON_COLOR, Sokoban.texts[16]);
		actionButton.anchor = 8;
		actionButton.setPadding(1, 2, 2, 0);
		actionButton.width = font.stringWidth("wwwwww");
		actionButton.borderColor = SHADOW_COLOR;
		actionButton.lineColor = BUTTON_LINE_COLOR;
		actionButton.font = font;
		actionButton.fontHeight = LINE_HEIGHT;
		actionButton.hAlign = 16;
		actionButton.vAlign = 16;

		// setup row height
		int iH = LINE_HEIGHT + 3;
		if (display.getHeight() > 128) {
			iH = LINE_HEIGHT + 6;
		}
		// Rows get 2 extra pixels when the screen uses commands.
		if (display.useCommands) iH += 2;

		// The list is 7 rows tall, with width from the texts[20] label + 16. The item order below
		// must match the selectedIndex cases in handleKey: 0 play, 1 restart, 2 select, 3
		// highscores, 4 settings, 5 help/about, 6 exit.
		mainMenuList = ListControl.create(mainMenuPanel, 7,
				font.stringWidth(Sokoban.texts[20]) + 16,
				iH, 0, 4, -1, PANEL_COLOR, font, LINE_HEIGHT, true);

		// add items
		mainMenuList.addItem(Sokoban.texts[21]);
		mainMenuList.addItem(Sokoban.texts[22]);
		mainMenuList.addItem(Sokoban.texts[23]);
		mainMenuList.addItem(Sokoban.texts[24]);	
		mainMenuList.addItem(Sokoban.texts[25]);
		mainMenuList.addItem(Sokoban.texts[26] + "/" + Sokoban.texts[15]);
		mainMenuList.addItem(Sokoban.texts[16]);

		mainMenuList.focusFillColor = FOCUS_FILL_COLOR;
		mainMenuList.focusBorderColor = FOCUS_BORDER_COLOR;
		mainMenuList.selectedColor = PANEL_COLOR;
		mainMenuList.itemColor = ERROR_COLOR;		

		// The list starts just under the logo image, 5 pixels down on large screens and 1 on small
		// ones.
		mainMenuList.top = logo.getImage().getHeight();
		if (display.getHeight() > 128) {
			mainMenuList.top += 5;
		} else {
			mainMenuList.top += 1;
		}
		mainMenuList.horizontalAlign = 16;
		mainMenuList.wrapAround = false;
		mainMenuList.selectIndex(0);

		// Restart and select stay disabled until changeState finds a started level.
		mainMenuList.setItemEnabled(1, false);
		mainMenuList.setItemEnabled(2, false);

		mainMenuPanel.relayout();
	}

	private void setupSettingsMenu(){
		GameScreen display = Sokoban.getInstance().getGameScreen();

		settingsPanel = new BoxControl(null, 0, 0, 0, 0, BACKGROUND_COLOR, 0, "");
		settingsPanel.width = display.getWidth();
		settingsPanel.height = display.getHeight();

		// The title is 60 pixels wide and one sixth of the screen height + 2 tall.
		TextLabel settingsTitle = new TextLabel(settingsPanel, 0, 0, 60,
				display.getHeight() / 6 + 2, PANEL_COLOR, Sokoban.texts[25]);
		settingsTitle.anchor = 1;
		settingsTitle.setPadding(5, 0, 0, 1);
		settingsTitle.font = font;
		settingsTitle.lineHeight = LINE_HEIGHT;
		settingsTitle.alignH = 16;

		// panel
		BoxControl topPanel = new BoxControl(settingsPanel, 0, 0, 0, 0,
				BACKGROUND_COLOR, PANEL_COLOR, "");
		topPanel.anchor = 16;

		// add setting names
		settingNames[0] = Sokoban.texts[12];
		settingNames[1] = Sokoban.texts[13];

		int iH = LINE_HEIGHT + 3;
		if (display.getHeight() > 128) {
			iH = LINE_HEIGHT + 6;
		}

		// One row per setting. The width is then reset from the widest item: for example, a
		// 70-pixel item gives maxWidth 80 and a width of 90.
		settingsList = ListControl.create(topPanel, settingFlags.length, 100, iH,
				0, 4, BACKGROUND_COLOR, PANEL_COLOR,
				font, LINE_HEIGHT, true);

		int maxWidth = 0;
		
		// add setting items
		for(int i = 0; i < settingFlags.length; i++){
			String item = "";
			if ( settingFlags[i] == false)
				item = settingNames[i] + ": " + Sokoban.texts[17];
			else 
				item = settingNames[i] + ": " + Sokoban.texts[18];

			settingsList.addItem(item);
			
			// record width
			if ( font.stringWidth(item) + 10 > maxWidth)
				maxWidth = font.stringWidth(item) + 10;
		}
		
		settingsList.width = maxWidth + 10;

		settingsList.focusFillColor = FOCUS_FILL_COLOR;
		settingsList.focusBorderColor = FOCUS_BORDER_COLOR;
		settingsList.selectedColor = PANEL_COLOR;
		settingsList.itemColor = ERROR_COLOR;

		settingsList.top = 0;
		settingsList.horizontalAlign = 16;
		settingsList.wrapAround = false;
		settingsList.selectIndex(0);

		// Bottom panel
		ProxyControl proxy = new ProxyControl(settingsPanel, topBar);
		proxy.anchor = 2;

		settingsPanel.relayout();
	}

	/**
	 * Menu images are freed before the level loads. changeState reloads the building, and the
	 * end-level screen reloads the picture for its three kinds. The settings are pushed into the
	 * level before it starts.
	 */
	private void startLevel(int number) {
		// free menu images before loading the level
		dudeImage = null;
		levelImageControl.setImage(null);
		buildingImage = null;
		buildingSprite.setImage(null);
		System.gc();

		level.undoEnabled = settingFlags[0];
		level.animationEnabled = settingFlags[1];
		level.setCurrentLevel(number, true);
		level.playLevel();
	}

	/**
	 * Toggle between loading help.txt/about.txt into help text box.
	 */
	private void toggleHelp() {
		// Each call flips between the help and about resources, swaps the button and title texts,
		// and sets the alignment of the existing list rows (4 for help, 16 for about).
		showingHelp = !showingHelp;
		helpList.clear();
		String resource;

		if (showingHelp) {
			resource = "/texts/help.txt";
			helpButton.text = Sokoban.texts[15];
			helpTitle.text = Sokoban.texts[26];

			for(int i = 0; i < helpList.children.size(); i++)
				((TextLabel) helpList.children.elementAt(i)).alignH = 4;
		} else {
			resource = "/texts/about.txt";
			helpButton.text = Sokoban.texts[26];
			helpTitle.text = Sokoban.texts[15];

			for(int i = 0; i < helpList.children.size(); i++)
				((TextLabel) helpList.children.elementAt(i)).alignH = 16;
		}

		// Each line is trimmed. In the about text "$1" becomes the version. Lines are wrapped to
		// the panel width - 6, and blank lines stay as empty rows. Any exception, such as a
		// missing resource, ends reading and keeps the rows already added.
		try {
			InputStreamReader reader = new InputStreamReader(getClass().getResourceAsStream(resource));
			LineReader lineReader = new LineReader(reader);

			String line = lineReader.readLine();
			while (line != null) {
				line = line.trim();
				if (line.length() > 0) {
					// Replace markers with version number
					if ( showingHelp == false && Sokoban.getInstance().version != null)
						line = TextUtil.replace(line, "$1", Sokoban.getInstance().version);

					// display info text
					String[] lines = TextUtil.wrapText(line, helpPanel.width - 6, font);
					for(int i = 0; i < lines.length; i++)
						helpList.addItem(lines[i]);

				} else {
					// Blank
					helpList.addItem("");
				}
				
				line = lineReader.readLine();
			}
			reader.close();

			Runtime.getRuntime().gc();
		} catch (Exception e) {
			// ignore
		}

		// select first item
		helpList.selectIndex(0);
	}
}
