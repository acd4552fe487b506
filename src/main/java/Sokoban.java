import java.io.InputStreamReader;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The main J2ME MIDlet. Inits fonts, graphics and creates
 * the Game canvas and Game instance.
 */
public class Sokoban extends MIDlet implements Runnable {

  /**
   * Terminates the game.
   */
  public static final void quit() {
    // instance is cleared, so a second call does nothing.
    if (instance != null) {
      try { instance.destroyApp(false); } catch (MIDletStateChangeException e) { }
      instance = null;
    }
  }

  // The game product's version. Input from MIDlet-Version in the .jad file.
  public String version = null;

  private SokobanLevel levels = null;
  /** The Game's Canvas view.*/
  private GameScreen gameScreen = null;
  /** The main menu.*/
  private MenuScreen menu = null;

  /** The texts loaded from /texts/texts.txt, one per line.*/
  public static String[] texts = new String[100];

  private static Sokoban instance = null;

  /** Constructor registers this MIDlet as the running instance. */
  public Sokoban() {
    super();
    System.out.println("Creating Warehouse MIDlet...");
    instance = this;
  }

  /**
   * Unloads the Game and notifies the device that the MIDlet is destroyed.
   *
   * @param unconditional If true, indicates a forced destruction, if not the
   *                      destroyApp method can throw a MIDletStateChangeException.
   */
  protected final void destroyApp(boolean unconditional) throws MIDletStateChangeException {
    System.out.println("Warehouse exiting...");
    notifyDestroyed();
  }

  /**
   * Returns the game screen.
   *
   * @return The Canvas showing the currently running game.
   */
  public final GameScreen getGameScreen() {
    return gameScreen;
  }

  /**
   * Returns an instance reference to the Game MIDlet.
   *
   * @return The MIDlet instance representing the currently running Application.
   */
  public static final Sokoban getInstance() {
    return instance;
  }

  public final MenuScreen getMenu() {
    return menu;
  }

  /**
   * Pauses the game.
   */
  protected final void pauseApp() {
    System.out.println("Warehouse paused...");
    notifyPaused();
  }

  /**
   * Repaint the game screen and wait until the repaint is done.
   */
  public static final void refreshScreen() {
    if (instance != null) {
      if (instance.gameScreen != null) {
        instance.gameScreen.repaint();
        instance.gameScreen.serviceRepaints();
      }
    }
  }

  /** Start the app by creating the GameScreen. */
  protected final void startApp() {
    // startApp runs again on resume after pauseApp. The started flag keeps the one-time setup from
    // running twice.
    if (!started) {
      started = true;
      
      System.out.println("Warehouse starting up...");

      final String textsFilename = "/texts/" + "texts.txt";
      try {
        // Each trimmed line fills texts in order, so texts[4] is the fifth line. A missing file,
        // or more than 100 lines, throws into the empty catch: entries not yet stored stay null.
        InputStreamReader isr = new InputStreamReader(this.getClass().getResourceAsStream(textsFilename));
        LineReader fr = new LineReader(isr);
        String line = fr.readLine();
        int i = 0;
        for (; line != null; line = fr.readLine()) {
          line = line.trim();
          texts[i++] = line;
        }
        isr.close();
        System.gc();
      } catch (Exception e) {}

      // Load all game properties from the .jad here.
      System.out.println("Getting app properties...");
      version = getAppProperty("MIDlet-Version");
      String buf = getAppProperty("DoubleBuffer");
      String buf2 = getAppProperty("StaticActorsBuffer");
      String cmd = getAppProperty("UseCommands");
      // DoubleBuffer and StaticActorsBuffer are on only when exactly "1". UseCommands is on when
      // absent or "1", so any other value turns commands off.
      boolean dbuffer = ((buf != null) && (buf.compareTo("1") == 0));
      boolean stabuffer = ((buf2 != null) && (buf2.compareTo("1") == 0));
      boolean cmds = ((cmd == null) || (cmd.compareTo("1") == 0));
      int fontOffset = 0;

      try {
        buf = getAppProperty("FontOffset");
        if (buf != null)
          fontOffset = Integer.parseInt(buf);
      } catch (Exception e) {}
      // FontHeight defaults to 9, and a non-numeric value is ignored and keeps the default.
      int fontHeight = 9;

      try {
        buf = getAppProperty("FontHeight");
        if (buf != null)
          fontHeight = Integer.parseInt(buf);
      } catch (Exception e) {}
      // Set before any game object is built, since each TextLabel copies defaultLineHeight when it
      // is constructed.
      TextLabel.defaultLineHeight = fontHeight;
      TextLabel.baselineOffset = fontOffset;
      MenuScreen.LINE_HEIGHT = fontHeight;

      // Create the game objects.
      System.out.println("Creating game objects...");

      levels = new SokobanLevel();
      levels.fillBackground = stabuffer;
      gameScreen = new GameScreen(levels,dbuffer,cmds);

      // Show the game logo, then start loading the game.
      System.out.println("Show ememess logo.");
      gameScreen.setState(gameScreen.STATE_SHOW_LOGO);
      // The logo state is set before the canvas is shown, and the thread starts afterwards, so
      // run() can wait for this canvas to become current.
      Display.getDisplay(this).setCurrent(gameScreen);
      System.out.println("Starting init thread...");
      Thread t = new Thread(this);
      t.start();
    }
    else {
      // If the GameScreen has already been created, resuming from a minimized state.
      refreshScreen();
    }
  }


  /**
   * Loads the levels and the menu, then shows the main menu.
   */
  public final void run() {
    Thread.yield();

    // Wait for the GameScreen to become the current Display.
    Display disp = Display.getDisplay(this);
    // Yields until the display switch has taken effect, so the logo is painted before loading
    // begins.
    while (disp.getCurrent() != gameScreen) {
      Thread.yield();
    }
    refreshScreen();

    // Keeps the logo on screen for at least 1.5 seconds.
    sleepMillis(1500);

    // Init variables:
    long start = System.currentTimeMillis();
    long endTime = 0l;
    long delta = 0l;

    System.out.println("Show load logo.");
    gameScreen.setState(gameScreen.STATE_LOADING);
    refreshScreen();

    // Get levels and create the main menu.
    System.out.println("Loading levels...");

    levels.loadLevelResource("levels.bin");

    System.out.println("[Current level is " + levels.getCurrentLevel() + "]");

    System.out.println("Creating menus...");
    menu = new MenuScreen(levels);
    gameScreen.setMenu(menu);

    System.gc();

    // Ensure a minimum loading screen of 2 seconds.
    endTime = System.currentTimeMillis();
    delta = endTime - start;
    // Pads the loading screen to 2 seconds. Loading that took 600 ms sleeps another 1400 ms.
    if (delta < 2000l)
      sleepMillis((int)(2000l - delta));
    // Released only after the wait, because the loading screen draws this image until the state
    // changes.
    levels.loadingImage = null;

    // Show menu.
    System.out.println("Show menu.");
    gameScreen.setState(gameScreen.STATE_MAIN_MENU);
    refreshScreen();

    System.gc();
    System.out.println("After Startup Memory: " + Runtime.getRuntime().freeMemory());
  }

  /**
   * Wait for a specified amount of milliseconds.
   *
   * @param mills The number of milliseconds to pause for.
   */
  public static final void sleepMillis(int mills) {
    try {
      Thread.sleep(mills);
    } catch (Exception e) {}
  }

  /**
   * Control variable for one-time start init block.
   */
  private boolean started = false;

}
