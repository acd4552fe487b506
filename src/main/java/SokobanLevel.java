import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * State of one Sokoban level. The board is an 8x8 grid of bit-flag cells: floor 1, wall 2, box 4,
 * player 8, goal 16, void 32. There are 80 levels in packs of 10, plus undo, scoring and saved
 * progress.
 */
public class SokobanLevel extends Context {

    /**
     * Image shown while loading
     */
    public Image loadingImage = null;

    /**
     * Bit flags for tile types. AND with the constant to have a particular bit
     * set
     */
    private int flagBox = 4;

    /**
     * Box for regular level.
     */
    private Image boxImage;

    /**
     * Box for when the box is on a goal
     */
    private Image boxOkImage;

    /**
     * Bit flags for tile types. AND with the constant to have a particular bit
     * set
     */
    private int flagGoal = 16;

    /**
     * Goal
     */
    private Image dropzoneImage;

    /**
     * Bit flags for tile types. AND with the constant to have a particular bit
     * set
     */
    private int flagFloor = 1;

    /**
     * Floor tile
     */
    private Image floorImage;

    /**
     * Index used for animation draw loops
     */
    private static final int EMPTY = 1, FULL = 2;

    /**
     * Bit flags for tile types. AND with the constant to have a particular bit
     * set
     */
    private int flagPlayer = 8;

    /**
     * Animations
     */
    private Image[] manDownImages;
    /**
     * Each array holds three frames cut from the player image strip in loadLevelResource.
     */
    private Image[] pushDownImages;
    private Image[] manLeftImages;
    private Image[] pushLeftImages;
    private Image[] manRightImages;
    private Image[] pushRightImages;
    private Image[] manUpImages;
    private Image[] pushUpImages;

    /**
     * Bit flags for tile types. AND with the constant to have a particular bit
     * set
     */
    private int flagVoid = 32;

    /**
     * Bit flags for tile types. AND with the constant to have a particular bit
     * set
     */
    private int flagWall = 2;

    /**
     * Wall tile
     */
    private Image wallImage;

    /**
     * Wall tall tile
     */
    private Image wallTallImage;

    /**
     * Turn this on if you don't want animation (to conserve memory)
     */
    public boolean animationEnabled = true;

    /**
     * Tile properties
     */
    public static int tileHeight = 16, tileWidth = tileHeight, extraHeight = 3;

    /**
     * Caches sprites used for boxes so that they don't have to be searched for
     * when they are moved.
     */
    private Hashtable spritesByCell;

    /**
     * Draw the landscape onto a single background image each time the level
     * changes, then just draw the background
     */
    public boolean fillBackground = false;

    /**
     * Current level number, starting at 0
     */
    private int currentLevel = -1;

    /**
     * Number of moves required in the solution to this level
     */
    private int solutionLength = -1;

    /**
     * Solution to the current puzzle
     */
    private String solutionText = null;

    /**
     * Highest level index reached so far, starts at 0.
     */
    private int maxUnlockedLevel = 0;

    /**
     * Scores for each level
     */
    private short[] levelScores = new short[80];

    /**
     * Row of the player's entry in the highscore table, 10 while there is none
     */
    private int highscoreRow = 10;

    /**
     * Sum of the positive level scores
     */
    private int totalScore = 0;

    /**
     * Score for the current level
     */
    private int score = 0;

    /**
     * Number of separate moves made
     */
    private int moveCount = 0;

    /**
     * Number of pushes made
     */
    private int pushCount = 0;

    /**
     * If we are in the middle of showing the solution
     */
    private boolean replaying;

    /**
     * Undo levels
     */
    private Stack undoStack;

    /**
     * Controls undo
     */
    public boolean undoEnabled = true;

    /**
     * Go back to the last saved move
     */
    public final void undo() {
        // Each saved state is one byte per cell. Cell flags stay below 64, so every value fits in
        // a byte. The player's position is not stored: rebuildSprites finds it again from the
        // player flag.
        if (undoEnabled && undoStack.size() > 0) {
            byte[] array = ((String) undoStack.pop()).getBytes();

            for (int i = 0; i < array.length; i++) {
                cells[i] = array[i];
            }

            rebuildSprites();
        }
    }

    /**
     * Save the current move to the undo stack
     * 
     */
    private final void saveUndoState() {
        if (undoEnabled) {
            // The stack holds at most 32 states. Saving a 33rd drops the oldest.
            if (undoStack.size() == 32) {
                undoStack.removeElementAt(0);
            }

            byte[] array = new byte[cells.length];

            for (int i = 0; i < cells.length; i++) {
                array[i] = (byte) cells[i];
            }

            undoStack.push(new String(array));
        }
    }

    /**
     * @return If all levels in the pack have been completed
     * @param pack
     *            Which pack to check
     */
    public final boolean isPackSolved(int pack) {
        boolean ret = true;

        // Pack n covers levels n*10 to n*10+9; pack 7 is levels 70 to 79. Only -1 (never finished)
        // counts as unsolved, so a level marked -2 after its solution was shown counts as solved.
        for (int i = pack * 10; i < ((pack + 1) * 10); i++) {
            if (levelScores[i] == -1) {
                ret = false;
            }
        }

        return ret;
    }

    /**
     * @return Whether the value has the given flag set
     * @param value
     *            The value to check for
     * @param flag
     *            The flag to test for
     */
    private final boolean hasFlag(int value, int flag) {
        if ((value & flag) != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Tests for a win condition and exits the game if the condition is met
     */
    private void checkWin() {
        for (int i = 0; i < cells.length; i++) {
            int cell = cells[i];
            // The level is won when no cell has a box without a goal. A level with no boxes is won
            // on the first move.
            if (hasFlag(cell, flagBox) && !hasFlag(cell, flagGoal)) {
                return;
            }
        }

        // Level is cleared
        Sokoban.getInstance().getGameScreen().removeMenuCommand();
        Sokoban.sleepMillis(500);
        finishLevel();
    }

    /**
     * End of level: record the score, save the progress and show the stats
     * screen
     */
    public synchronized final void finishLevel() {
        Sokoban app = Sokoban.getInstance();
        MenuScreen menuScreen = app.getMenu();
        GameScreen gameScreen = app.getGameScreen();

        levelInProgress = false;

        if (replaying) {
            // -2 marks a level whose solution was replayed. It stays below zero, so it never adds
            // to the total.
            score = -2;
            levelScores[currentLevel] = -2;
        } else {
            // Each push beyond twice the solution's push count costs 10 points. For example, a
            // solution with 30 pushes solved in 45 pushes gives (60 - 45) * 10 = 150. Too many
            // pushes clamps the score at 0, not a negative value.
            score = ((solutionLength << 1) - pushCount) * 10;

            if (score < 0) {
                score = 0;
            }

            // Keep the mark of a level whose solution was shown
            if (levelScores[currentLevel] != -2) {
                levelScores[currentLevel] = (short) score;
            }
        }

        // Recalculate total score
        totalScore = 0;

        // The total is rebuilt from all 80 entries, so a level solved again replaces its old score
        // instead of adding to it.
        for (int i = 0; i < levelScores.length; i++) {
            // Unsolved levels and levels whose solution was shown are negative
            // and do not count toward the score
            if (levelScores[i] > 0) {
                totalScore += levelScores[i];
            }
        }

        // Show the scores screen
        menuScreen.updateStats(moveCount, score);
        // Saved after the scores are updated, so the stored scores include this level.
        saveProgress();

        Sokoban.refreshScreen();

        try {
            Thread.sleep(700);
        } catch (Exception ex) {
        }

        Sokoban.sleepMillis(1000);

        // Pick the screen to show next
        if (isPackSolved(7)) {
            menuScreen.setLevelKind(MenuScreen.KIND_GAMEOVER);
        } else if (isPackSolved(currentLevel / 10)) {
            menuScreen.setLevelKind(MenuScreen.KIND_ELEVATOR);
        } else {
            menuScreen.setLevelKind(MenuScreen.KIND_DUDE);
        }

        menuScreen.changeState(MenuScreen.STATE_END_LEVEL);
        gameScreen.setState(GameScreen.STATE_MAIN_MENU);

        gameScreen.repaint();
        gameScreen.serviceRepaints();
    }

    /**
     * Is a level being played?
     */
    private boolean levelInProgress = false;

    /**
     * @return The current level number, starting with 0
     */
    public final int getCurrentLevel() {
        return currentLevel;
    }

    public final int getSolutionLength() {
        return solutionLength;
    }

    /**
     * @return The total pushes made so far
     */
    public final int getPushCount() {
        return pushCount;
    }

    /**
     * @return The current level score
     */
    public final int getScore() {
        return score;
    }

    /**
     * @return The row of the player's highscore entry, 10 if none
     */
    public final int getHighscoreRow() {
        return highscoreRow;
    }

    /**
     * @return Highest 0-based level index reached so far
     */
    public final int getMaxUnlockedLevel() {
        return maxUnlockedLevel;
    }

    /**
     * @return The level score, or -1 if the level has not been completed
     * @param level
     *            The 0-based level index
     */
    public final int getLevelScore(int level) {
        return levelScores[level];
    }

    /**
     * Return the total score. Calculated with all level scores less than 0
     * skipped.
     */
    public final int getTotalScore() {
        return totalScore;
    }

    /**
     * The current game level data, row-major order $col + (8 * $row).
     */
    private int[] cells = null;

    /**
     * @return The cell flags at the given position, or 0 if the index is
     *         outside the grid
     */
    private final int tileAt(int col, int row) {
        // Index is col + row * 8. The column check is needed because an out-of-range column would
        // wrap into a neighbouring row: (-1, 2) gives index 15, the last cell of row 1. Cells
        // outside the grid read as 0, which has no flags set.
        int index = col + (row << 3);

        if (col < 0 || col > 7 || index < 0 || index >= cells.length) {
            return 0;
        } else {
            return cells[index];
        }
    }

    /**
     * Create the game state and load the loading screen image
     */
    public SokobanLevel() {
        // Every level starts at -1, meaning not yet finished.
        undoStack = new Stack();
        spritesByCell = new Hashtable(10);

        for (int i = 0; i < levelScores.length; i++) {
            levelScores[i] = -1;
        }

        try {
            if (loadingImage == null) {
                // If this fails, the error is printed and loadingImage stays null.
                loadingImage = Image.createImage("/images/loading.png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Initialize gamecells and sprite data for the given level
     * 
     * @param level
     *            The level to load, 0-based
     */
    final private void loadLevel(int level) {
        // -1 means no level was chosen yet; start with the first level
        if (level == -1) {
            level = 0;
        }

        // Only the upper bound is checked here; other negative levels fail on the levelCells
        // index.
        if (level >= levelCount()) {
            throw new ArrayIndexOutOfBoundsException(
                    "SokobanLevel.loadLevel()");
        }

        // Cleared here, so replaySolution must set it after calling loadLevel.
        replaying = false;

        // Clear the undo stack
        undoStack.setSize(0);

        // Load the level's game cells
        cells = new int[64];
        for (int i = 0; i < cells.length; i++) {
            // Play works on a copy, so levelCells keeps the start position for reloading and
            // replay.
            cells[i] = levelCells[level][i];
        }

        // Walls without any floor or goal around them become void cells
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Only plain walls, with no other bit set, are tested. Converting a wall to void
                // earlier in the scan cannot change later results, because only floor and goal
                // bits count as neighbours. Out-of-grid neighbours read as 0.
                if (tileAt(x, y) == flagWall) {
                    int neighbors = 0;

                    // Check above
                    neighbors |= tileAt(x - 1, y - 1);
                    neighbors |= tileAt(x, y - 1);
                    neighbors |= tileAt(x + 1, y - 1);

                    // Check same level
                    neighbors |= tileAt(x - 1, y);
                    neighbors |= tileAt(x + 1, y);

                    // Check below
                    neighbors |= tileAt(x - 1, y + 1);
                    neighbors |= tileAt(x, y + 1);
                    neighbors |= tileAt(x + 1, y + 1);

                    // Only floor and goal neighbours matter
                    neighbors &= (flagFloor | flagGoal);

                    if (neighbors == 0) {
                        // Void cells get no sprite in rebuildSprites, so walls buried inside the
                        // wall mass are not drawn.
                        cells[x + (y << 3)] = flagVoid;
                    }
                }
            }
        }

        // Drop the old layer manager
        stage = null;

        // Load the solution text
        loadSolution();

        // Load the level's tile images
        loadTileImages();

        // Create the layers and sprites
        rebuildSprites();

        // Initialize the stats
        score = (solutionLength << 1) * 10;
        moveCount = 0;
        pushCount = 0;

        // Check memory
        System.gc();
        System.out.println("After loadLevel Memory: "
                + Runtime.getRuntime().freeMemory());
    }

    /**
     * Rebuild the layers and sprites from the current cells
     */
    final public void rebuildSprites() {
        // Recreate the layer manager
        ActorLayer[] layers = { new ActorLayer(this, 10),
                new ActorLayer(this, 10) };
        // The stage is 8 tiles square; 16-pixel tiles give 128 x 128 pixels.
        int w = tileWidth << 3, h = tileHeight << 3;

        layers[0].alwaysDraw = true;
        layers[1].alwaysDraw = true;

        // loadLevel nulls the stage first, and this replaces it. Undo also calls this method, so
        // every sprite is recreated from cells and the player faces down again.
        stage = new LayerManager(this, layers, w, h);

        System.gc();

        // Create the player
        player = new Sprite(this, manDownImages, 0, 0);
        player.index = FULL;
        player.bounds.width = tileWidth;
        player.bounds.height = tileHeight;
        layers[1].addActor(player);

        // Clear any references to the boxes on the map
        spritesByCell.clear();

        // Create the game world layers
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                int cell = tileAt(x, y);
                int xx = x * tileWidth;
                int yy = y * tileHeight;

                // Draw the floors
                if (hasFlag(cell, flagFloor) || hasFlag(cell, flagGoal)) {
                    Sprite sprite = new Sprite(this, new Image[] { floorImage }, 0,
                            0);
                    placeSprite(sprite, xx, yy);
                    layers[0].addActor(sprite);
                }

                // Draw the walls, determine which layer they go in
                if (hasFlag(cell, flagWall)) {
                    Sprite sprite;
                    int above = this.tileAt(x, y - 1);
                    int below = this.tileAt(x, y + 1);

                    // Is it short or tall?
                    if (below == flagWall) {
                        sprite = new Sprite(this, new Image[] { wallImage }, 0, 0);
                    } else {
                        sprite = new Sprite(this, new Image[] { wallTallImage }, 0,
                                0);
                    }

                    sprite.index = FULL;
                    placeSprite(sprite, xx, yy);

                    // Walls that touch a floor or goal above or below go in layer 1 and are sorted
                    // with the player and boxes. All other walls sit in layer 0 with the floors.
                    if (hasFlag(above, flagFloor) || hasFlag(above, flagGoal)
                            || hasFlag(below, flagFloor)
                            || hasFlag(below, flagGoal)) {
                        // Draw above floors
                        layers[1].addActor(sprite);
                    } else {
                        // Draw under floors
                        layers[0].addActor(sprite);
                    }
                }

                // Draw the goals
                if (hasFlag(cell, flagGoal)) {
                    Sprite sprite = new Sprite(this, new Image[] { dropzoneImage },
                            0, 0);

                    sprite.index = EMPTY;
                    placeSprite(sprite, xx, yy);
                    layers[1].addActor(sprite);
                }

                // Draw the boxes
                if (hasFlag(cell, flagBox)) {
                    Sprite sprite;

                    // Boxes on goals use the "ok" image
                    if (hasFlag(cell, flagGoal)) {
                        sprite = new Sprite(this, new Image[] { boxOkImage }, 0, 0);
                    } else {
                        sprite = new Sprite(this, new Image[] { boxImage }, 0, 0);
                    }

                    sprite.index = FULL;
                    placeSprite(sprite, xx, yy);
                    layers[1].addActor(sprite);

                    // The key is the decimal cell index, the same scheme moveSprite uses. Column
                    // 3, row 2 gives "19".
                    spritesByCell.put("" + (x + (y << 3)), sprite);
                }

                // Void cells get no sprite

                // Is this the player?
                if ((cell & flagPlayer) != 0) {
                    // The player's cell is read from the player flag, which is how undo restores
                    // the position.
                    playerCol = x;
                    playerRow = y;
                    placeSprite(player, xx, yy);
                }
            }
        }

        // Sort the actors in each layer
        layers[0].sortActors();
        layers[1].sortActors();

        // If option is enabled, draw the background
        if (fillBackground) {
            // Create background image
            Image draw = Image.createImage(w, h);
            // Only layer 0 is buffered, because its sprites never move after this point.
            draw.getGraphics().fillRect(0, 0, draw.getWidth(), draw.getHeight());
            layers[0].enableDoubleBuffering(draw);
            layers[0].paintBuffer();
        }
    }

    /**
     * Cut the tile images for the current pack out of the tilesets
     */
    public final void loadTileImages() {
        try {
            releaseImages();
            System.gc();

            // Which tileset to use
            packIndex = currentLevel / 10;

            if ((packIndex < 0) || (packIndex > 8)) {
                // Bad pack
                packIndex = 0;
            }

            // Create images by splitting up a base tileset
            Image tileset = Image.createImage("/images/tiles.png");

            // Determine the width of a tile
            tileWidth = tileset.getWidth() / 8;
            // Tiles are square
            tileHeight = tileWidth;
            // The extra height of the tall tiles
            extraHeight = tileset.getHeight() - (tileHeight << 1);

            wallTallImage = Image.createImage(tileWidth, tileHeight
                    + extraHeight);
            wallImage = Image.createImage(tileWidth, tileHeight);
            // Create the floor image
            floorImage = Image.createImage(tileWidth, tileHeight);

            // Draw the image onto each size
            wallTallImage.getGraphics().drawImage(tileset,
                    -tileWidth * packIndex, 0, 0);

            floorImage.getGraphics().drawImage(tileset, -tileWidth * packIndex,
                    -(tileHeight + extraHeight), 0);

            // Transfer wall graphics to shorter image
            wallImage.getGraphics().drawImage(wallTallImage, 0, 0, 0);

            // Dropzones use the tall tile size
            Image dropzoneTileset = Image.createImage("/images/dropzones.png");

            dropzoneImage = Image.createImage(tileWidth, tileHeight
                    + extraHeight);

            dropzoneImage.getGraphics().drawImage(dropzoneTileset,
                    -tileWidth * packIndex, 0, 0);

            // Load the box and empty box images
            boxImage = Image.createImage("/images/box.png");
            boxOkImage = Image.createImage("/images/boxok.png");

            // Each loadingDots increment advances the loading screen's progress display.
            Sokoban.getInstance().getGameScreen().loadingDots++;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Load the player images, the level data file and the saved progress.
     * 
     * @param resourceName
     *            The level data file to use
     */
    public final void loadLevelResource(String resourceName) {
        try {
            GameScreen screen = Sokoban.getInstance().getGameScreen();
            // 24 player frames, 3 per animation
            Image[] img = (new ImageSplitter()).loadImages(this.getClass(),
                    "/images/man_bin.png");
            // Set up the animations
            manDownImages = new Image[3];
            pushDownImages = new Image[3];
            manLeftImages = new Image[3];
            pushLeftImages = new Image[3];
            manUpImages = new Image[3];
            pushUpImages = new Image[3];
            manRightImages = new Image[3];
            pushRightImages = new Image[3];

            manDownImages[0] = img[0];
            manDownImages[1] = img[1];
            manDownImages[2] = img[2];

            pushDownImages[0] = img[3];
            pushDownImages[1] = img[4];
            pushDownImages[2] = img[5];

            manLeftImages[0] = img[6];
            manLeftImages[1] = img[7];
            manLeftImages[2] = img[8];

            pushLeftImages[0] = img[9];
            pushLeftImages[1] = img[10];
            pushLeftImages[2] = img[11];

            manRightImages[0] = img[12];
            manRightImages[1] = img[13];
            manRightImages[2] = img[14];

            pushRightImages[0] = img[15];
            pushRightImages[1] = img[16];
            pushRightImages[2] = img[17];

            manUpImages[0] = img[18];
            manUpImages[1] = img[19];
            manUpImages[2] = img[20];

            pushUpImages[0] = img[21];
            pushUpImages[1] = img[22];
            pushUpImages[2] = img[23];

            System.gc();
            screen.loadingDots++;
            Sokoban.refreshScreen();
            System.gc();
            System.out.println("After Game#load images: "
                    + Runtime.getRuntime().freeMemory());

            // Load the level data
            InputStream str = this.getClass().getResourceAsStream(resourceName);
            readLevelData(str);
            str.close();

            // Reset before loadProgress, so if no save is read these keep their first-run values.
            maxUnlockedLevel = 0;
            currentLevel = -1;

            // Load the user's progress
            loadProgress();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @return true If a level is being played
     */
    public final boolean isLevelInProgress() {
        return levelInProgress;
    }

    public final int levelCount() {
        return levelCells.length;
    }

    /**
     * Read the packed level data
     * 
     * @param str
     *            The stream to load data from
     */
    public synchronized final boolean readLevelData(InputStream str) {
        try {
            GameScreen screen = Sokoban.getInstance().getGameScreen();
            byte[] buffer = new byte[64 * 80];
            // read may return fewer bytes than requested, so the loop keeps reading until all 80
            // levels of 64 bytes (5120 bytes) are in.
            int read = str.read(buffer, 0, buffer.length);

            // Fill the buffer
            while (read < buffer.length) {
                screen.loadingDots++;
                Sokoban.refreshScreen();

                read += str.read(buffer, read, buffer.length - read);
            }

            screen.loadingDots++;
            Sokoban.refreshScreen();

            int ch = 0;

            // Parse the buffer
            for (int i = 0; i < 80; i++) {
                for (int j = 0; j < 64; j++) {
                    // Level i occupies bytes i*64 to i*64+63 of the buffer, copied as they are.
                    levelCells[i][j] = buffer[ch];
                    ch++;
                }

                if (i % 10 == 0) {
                    screen.loadingDots++;
                    Sokoban.refreshScreen();
                }
            }

            // Any exception skips this return and yields false, and levelCells may be left partly
            // filled.
            return true;
        } catch (Exception ex) {
        }

        // Report failure if the data could not be read
        return false;
    }

    /**
     * Load the user's game
     */
    public final void loadProgress() {
        try {
            RecordStore data = RecordStore.openRecordStore("SaveGame",
                    true);
            String[] records = null;
            byte[] recordBytes = null;

            // Record IDs start at 1, so records[i] holds record i+1. The order is: 1 version, 2
            // max level, 3 current level, 4 scores, 5 highscore row, 6 initials, 7 options. This
            // is the order saveProgress writes them in.
            if (data.getNumRecords() >= 7) {
                // Only read saves that have all seven records
                records = new String[data.getNumRecords()];

                // Load records into array
                for (int i = 0; i < records.length; i++) {
                    recordBytes = data.getRecord(i + 1);

                    if (recordBytes != null) {
                        records[i] = new String(recordBytes);
                    } else {
                        records[i] = new String("");
                    }
                }

                // Record 0 holds the save version, which is not checked
                records[0].getBytes();

                // Parse the records
                maxUnlockedLevel = Integer.parseInt(records[1]);

                currentLevel = Integer.parseInt(records[2]);

                // Decompress the level scores
                totalScore = 0;
                // Record 4 is binary, so it is read as bytes rather than through records. Each
                // score is two bytes, high byte first: 0x00 0x96 is 150, and 0xFF 0xFF casts back
                // to -1.
                byte[] scores = data.getRecord(4);

                for (int i = 0; i < levelScores.length; i++) {
                    levelScores[i] = (short) (((scores[i << 1] & 0xff) << 8) | (scores[(i << 1) + 1] & 0xff));

                    if (levelScores[i] > 0) {
                        totalScore += levelScores[i];
                    }
                }

                highscoreRow = Integer.parseInt(records[4]);

                byte[] initials = records[5].getBytes();

                nameInitials[0] = (char) initials[0];
                nameInitials[1] = (char) initials[1];
                nameInitials[2] = (char) initials[2];

                byte[] options;
                
                // When a save exists, each option is on only if its stored byte is exactly 1.
                undoEnabled = false;
                animationEnabled = false;

                // Options record: undo and animation flags
                if ((options = records[6].getBytes())[0] == (byte) 1) {
                    undoEnabled = true;
                }

                if (options[1] == (byte) 1) {
                    animationEnabled = true;
                }
            }

            // A failure anywhere above ends parsing at that point. Fields already read keep their
            // new values.
            data.closeRecordStore();
        } catch (Exception ex) {
            // No data
        }
    }

    /**
     * Animate moving a number of elements by one tile
     * 
     * @param elements
     *            The elements to move
     * @param x
     *            Horizontal direction
     * @param y
     *            Vertical direction
     */
    private final void animateMove(Element[] elements, int x, int y) {
        if (!animationEnabled) {
            // No animation treatment, just move the elements
            for (int i = 0; i < elements.length; i++) {
                // Without animation the elements jump a whole tile, which is one screen refresh
                // per move.
                elements[i].bounds.left += x * tileWidth;
                elements[i].bounds.top += y * tileHeight;
            }

            Sokoban.refreshScreen();
        } else {
            // Treat each element with animation
            int deltaPixels = 4, deltaPixelsY = 4;
            // Minimum time per frame
            long delayTime = 80;
            int remainingX = Math.abs(tileWidth * x); 
            int remainingY = Math.abs(tileHeight * y);
            Element element;

            for (int i = 0; i < elements.length; i++) {
                if ((element = elements[i]) instanceof Sprite) {
                    ((Sprite) element).setFrame(FULL);
                }
            }

            // Move along the X or the Y axis
            while ((remainingX + remainingY) != 0) {
                // The last step shrinks to the remaining distance. For the axis not being moved it
                // drops to 0 on the first pass.
                if (remainingX < deltaPixels) {
                    deltaPixels = remainingX;
                }

                if (remainingY < deltaPixelsY) {
                    deltaPixelsY = remainingY;
                }

                // Move each sprite and apply the visual
                for (int i = 0; i < elements.length; i++) {
                    // Move the element
                    (element = elements[i]).bounds.left += (deltaPixels * x);
                    element.bounds.top += (deltaPixelsY * y);

                    // Cycle sprite animation frames
                    if (element instanceof Sprite) {
                        Sprite sprite = (Sprite) element;

                        // The step that finishes the move sets frame EMPTY. Other steps cycle
                        // frames, and setFrame clamps the index for single-image sprites such as
                        // boxes.
                        if (deltaPixelsY == remainingY && deltaPixels == remainingX) {
                            sprite.setFrame(EMPTY);
                        } else {
                            sprite.nextFrame();
                        }
                    }
                }

                // Distance left to move
                remainingX -= deltaPixels;
                remainingY -= deltaPixelsY;

                // Update the screen
                long startTime = System.currentTimeMillis();
                Sokoban.refreshScreen();

                // Delay any extra time between frames
                long stopTime = System.currentTimeMillis();

                // Only the time the refresh did not use is slept, so a slow refresh does not add
                // to the frame time.
                if ((stopTime - startTime) < delayTime) {
                    try {
                        Thread.sleep(delayTime - (stopTime - startTime));
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Move a sprite from one map cell to another. Assumes that only legal
     * moves occur
     */
    private final Sprite moveSprite(int x, int y, int x2, int y2) {
        int now = tileAt(x, y), after = tileAt(x2, y2);

        // Update the cell values
        cells[x + (y << 3)] = now & (flagFloor | flagGoal);
        cells[x2 + (y2 << 3)] = after
                | (now & (flagPlayer | flagBox));

        // Was the moving cell a box?
        if ((now & flagBox) != 0) {
            // Move the sprite to the new cell
            Sprite box = (Sprite) this.spritesByCell
                    .get("" + (x + (y << 3)));
            // The box sprite is re-keyed to its new cell so the next push can find it.
            spritesByCell.remove("" + (x + (y << 3)));
            spritesByCell.put("" + (x2 + (y2 << 3)), box);

            // The target's goal bit picks the plain or the on-goal box image.
            if ((tileAt(x2, y2) & flagGoal) != 0) {
                box.setImages(new Image[] { boxOkImage });
            } else {
                box.setImages(new Image[] { boxImage });
            }

            return box;
        } else {
            // The player sprite is the one that moves
            return player;
        }
    }

    /**
     * Set the image index for the player and cause it to move in the given
     * direction
     * 
     * @param direction
     *            Direction to move in
     */
    public final void movePlayer(int direction) {
        // The recorded time covers the whole move, including its animation.
        long startTime = System.currentTimeMillis();

        // Values other than the four directions leave the player in place, but the time is still
        // recorded.
        if (direction == Canvas.UP) {
            player.setImages(manUpImages);
            moveBy(0, -1);
        } else if (direction == Canvas.LEFT) {
            player.setImages(manLeftImages);
            moveBy(-1, 0);
        } else if (direction == Canvas.RIGHT) {
            player.setImages(manRightImages);
            moveBy(1, 0);
        } else if (direction == Canvas.DOWN) {
            player.setImages(manDownImages);
            moveBy(0, 1);
        }

        long stopTime = System.currentTimeMillis();
        Sokoban.getInstance().getGameScreen()
                .lastFrameTime = (stopTime - startTime);
    }

    /**
     * Replay the solution of the current level
     */
    public final void replaySolution() {
        // Reset the level and begin executing moves
        loadLevel(currentLevel);
        // Set after loadLevel, which clears it. A replay that wins calls finishLevel, which then
        // records the level as -2.
        replaying = true;
        String str = solutionText.toLowerCase();
        GameScreen screen = Sokoban.getInstance().getGameScreen();

        // Play each move of the solution
        for (int i = 0; i < str.length(); i++) {
            // After lowercasing, pushes and plain steps both become l, r, u or d. Any other
            // character is skipped.
            char next = str.charAt(i);

            if (next == 'l') {
                movePlayer(Canvas.LEFT);
            } else if (next == 'r') {
                movePlayer(Canvas.RIGHT);
            } else if (next == 'u') {
                movePlayer(Canvas.UP);
            } else if (next == 'd') {
                movePlayer(Canvas.DOWN);
            }

            GameScreen.noOp();

            // Animated moves already take time, so the pause is only added when animation is off.
            if (!animationEnabled) {
                // Give the player a chance to catch the move before the next is
                // made
                Sokoban.sleepMillis(500);
            }
        }
    }

    /**
     * Save the game
     */
    public final void saveProgress() {
        try {
            // Save the user's progress
            RecordStore data = RecordStore.openRecordStore("SaveGame",
                    true);

            // Replace any existing save
            if (data.getNumRecords() != 0) {
                // The store is deleted and recreated so record IDs restart at 1 and match the
                // order loadProgress reads them in.
                data.closeRecordStore();
                RecordStore.deleteRecordStore("SaveGame");
                data = RecordStore.openRecordStore("SaveGame", true);
            }

            byte[] b = ("" + saveVersion).getBytes();

            data.addRecord(b, 0, b.length);

            b = ("" + maxUnlockedLevel).getBytes();
            data.addRecord(b, 0, b.length);

            b = ("" + this.currentLevel).getBytes();
            data.addRecord(b, 0, b.length);

            // Compress the level scores into two-byte integers
            byte[] compressed = new byte[levelScores.length << 1];

            for (int i = 0; i < levelScores.length; i++) {
                // High byte first. 150 is stored as 0x00 0x96 and -2 as 0xFF 0xFE.
                compressed[i << 1] = (byte) (levelScores[i] >> 8);
                compressed[(i << 1) + 1] = (byte) levelScores[i];
            }

            data.addRecord(compressed, 0, compressed.length);

            b = ("" + highscoreRow).getBytes();

            data.addRecord(b, 0, b.length);

            // loadProgress reads these back one byte per initial.
            b = ("" + nameInitials[0] + nameInitials[1] + nameInitials[2])
                    .getBytes();
            data.addRecord(b, 0, b.length);

            // The undo and animation options
            compressed = new byte[2];
            compressed[0] = (byte) ((undoEnabled) ? 1 : 0);
            compressed[1] = (byte) ((animationEnabled) ? 1 : 0);

            data.addRecord(compressed, 0, compressed.length);

            data.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Written as record 1. loadProgress does not check it.
     */
    private byte saveVersion = 1;

    public final void setHighscoreRow(int highscoreRow) {
        this.highscoreRow = highscoreRow;
    }

    /**
     * Select a level, unlocking it if needed
     * 
     * @param level
     *            The 0-based level index
     * @param load
     *            Whether to load the level now
     */
    public final void setCurrentLevel(int level, boolean load) {
        this.currentLevel = level;

        // Choosing a level past the highest reached unlocks it.
        if (this.currentLevel > maxUnlockedLevel) {
            maxUnlockedLevel = this.currentLevel;
        }

        if (load) {
            loadLevel(this.currentLevel);
        }
    }

    /**
     * Read the solution of the current level from the solutions file
     */
    private final void loadSolution() {
        try {
            InputStream str = this.getClass().getResourceAsStream("/solutions.txt");
            InputStreamReader reader = new InputStreamReader(str);
            LineReader lineReader = new LineReader(reader);

            // Skip the solutions of the earlier levels
            for (int i = 0; i < currentLevel; i++) {
                lineReader.readLine();
            }

            this.solutionText = lineReader.readLine();

            // Count the upper-case moves
            solutionLength = 0;

            for (int i = 0; i < this.solutionText.length(); i++) {
                char next = this.solutionText.charAt(i);

                // Only the uppercase moves count here, and finishLevel compares this count with
                // pushCount.
                if (next == 'L' || next == 'R' || next == 'U' || next == 'D') {
                    solutionLength++;
                }
            }

            reader.close();
        } catch (Exception ex) {
            // With no solution, solutionLength is -1.
            this.solutionText = null;
            solutionLength = -1;
            ex.printStackTrace();
        }
    }

    /**
     * Put a sprite at the given pixel position with the size of one tile
     */
    private final void placeSprite(Sprite sprite, int x, int y) {
        sprite.bounds.left = x;
        sprite.bounds.top = y;
        sprite.bounds.width = tileWidth;
        sprite.bounds.height = tileHeight;
    }

    /**
     * Show the loaded level and mark it as being played
     */
    public synchronized final void playLevel() {
        Sokoban.getInstance().getGameScreen().setState(GameScreen.STATE_GAME);
        Sokoban.refreshScreen();
        levelInProgress = true;
    }

    /**
     * Sort the actors of the upper layer by depth.
     */
    public synchronized final void updateActors() {
        // Sort the layers by depth so they draw correctly; this way, things
        // that should be in front will be.
        ActorLayer actorLayer = stage.getLayer(1);
        // Only layer 1 holds sprites that move, so layer 0 keeps its order.
        actorLayer.sortActors();
    }

    /**
     * Handle the result of moving in the given direction
     * 
     * @param dx
     *            Horizontal direction to move
     * @param dy
     *            Vertical direction to move
     */
    final private void moveBy(int dx, int dy) {
        // Store which direction we are attempting to move
        this.dx = dx;
        this.dy = dy;

        // What is in the target cell?
        int nextTileFlags = tileAt(playerCol + dx, playerRow + dy);

        // Dead end
        if ((nextTileFlags & flagWall) != 0) {
            return;
        }

        // Possible push
        if ((nextTileFlags & flagBox) != 0) {
            // Can the box be pushed?
            int pushTileFlags = tileAt(playerCol + (dx << 1), playerRow
                    + (dy << 1));

            // A push needs the cell beyond the box to hold neither a box nor a wall.
            if ((pushTileFlags & (flagBox | flagWall)) == 0) // NOT box or wall
            {
                // State is saved before any cell changes, so undo returns to the position before
                // this move.
                saveUndoState();
                // Move the box's map cells
                Sprite targetSprite = moveSprite(playerCol + dx, playerRow + dy,
                        playerCol + (dx << 1), playerRow + (dy << 1));
                // Move the player's map cells
                Sprite playerSprite = moveSprite(playerCol, playerRow, playerCol
                        + dx, playerRow + dy);
                // Set pushing image
                if (dx == -1) {
                    player.setImages(pushLeftImages);
                } else if (dx == 1) {
                    player.setImages(pushRightImages);
                } else if (dy == -1) {
                    player.setImages(pushUpImages);
                } else if (dy == 1) {
                    player.setImages(pushDownImages);
                }

                moveCount++;
                pushCount++;
                animateMove(new Element[] { targetSprite, playerSprite }, dx, dy);

                // Now accept the destination and update
                playerCol += dx;
                playerRow += dy;
                updateActors();

                checkWin();
                return;
            } else {
                // Tried to push into a block
                return;
            }
        } else {
            // Otherwise the player is free to move to the tile
            saveUndoState();
            // Move the player with a sprite, since we aren't pushing anything
            Sprite playerSprite = moveSprite(playerCol, playerRow, playerCol
                    + dx, playerRow + dy);

            // Actually move the player
            animateMove(new Element[] { playerSprite }, dx, dy);

            // Now accept the destination and update
            playerCol += dx;
            playerRow += dy;
            updateActors();

            checkWin();
            // Count the move
            moveCount++;
            return;
        }
    }

    /**
     * The player's sprite
     */
    protected Sprite player;

    /**
     * Store the last x and y movement direction
     */
    protected int dx, dy;

    /**
     * Cell position of the player
     */
    protected int playerCol, playerRow;

    /**
     * Release the tile images used by the level
     */
    public final void releaseImages() {
        // Reference-based release
        wallTallImage = null;
        wallImage = null;
        floorImage = null;
        dropzoneImage = null;
        boxImage = null;
        boxOkImage = null;
    }

    /**
     * Saved as record 6, one byte per character.
     */
    public char[] nameInitials = { 'A', 'A', 'A' };
    
    /**
     * Tile set used for the current pack
     */
    public int packIndex = 0;

    /**
     * Game level data, 8x8 grid. Rows are serialized end-to-end like typical
     * row-major order
     */
    public byte[][] levelCells = new byte[80][64];
}
