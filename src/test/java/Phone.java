import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the Warehouse MIDlet in MicroEmulator without a display and plays it
 * the way a player does: keys, commands and the stylus go to the game's
 * Canvas, and what the game shows is read back from what it paints.
 */
public class Phone {

  /** Where the emulator keeps the record stores of the tests. */
  static final File home = new File(System.getProperty("java.io.tmpdir"), "warehouse-phone");

  /**
   * Set by launch, so they always refer to the MIDlet started last.
   */
  static Sokoban midlet;
  static GameScreen screen;
  static SokobanLevel level;

  /** Wipes the saved progress, then starts the MIDlet. */
  static void startNew() throws Exception {
    wipe();
    start();
  }

  /** Deletes the saved progress. */
  static void wipe() {
    // The emulator keeps its record stores under user.home in this folder.
    delete(new File(home, ".microemulator"));
  }

  /** Starts the MIDlet, keeping the saved progress, and waits for the main menu. */
  static void start() throws Exception {
    start("");
  }

  /** Starts the MIDlet with more application properties and waits for the main menu. */
  static void start(String properties) throws Exception {
    launch(properties);
    // texts[24] is painted only on the main menu.
    waitFor(() -> shown().contains(Sokoban.texts[24]));
  }

  /** Starts the MIDlet and returns once its Canvas is shown. */
  static void launch(String properties) throws Exception {
    // Must be set before Headless.main, or the record stores would go to the real home folder.
    System.setProperty("user.home", home.getPath());
    File jad = new File(home, "warehouse.jad");
    home.mkdirs();
    FileWriter w = new FileWriter(jad);
    // The About screen shows this version. Each extra property must end in a newline.
    w.write("MIDlet-Name: Warehouse\nMIDlet-Version: " + System.getProperty("warehouse.version", "1.0.0") + "\n" + properties);
    w.close();
    // The old instance is remembered, so a relaunch waits for the new MIDlet rather than returning
    // the old one.
    Sokoban before = Sokoban.getInstance();
    Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "Sokoban", "--propertiesjad", jad.getPath()});
    waitFor(() -> Sokoban.getInstance() != before && Sokoban.getInstance().getGameScreen() != null);
    midlet = Sokoban.getInstance();
    screen = midlet.getGameScreen();
    level = screenLevel();
  }

  private static SokobanLevel screenLevel() throws Exception {
    // The field is private to GameScreen.
    java.lang.reflect.Field f = GameScreen.class.getDeclaredField("game");
    f.setAccessible(true);
    return (SokobanLevel) f.get(screen);
  }

  private static void delete(File f) {
    File[] files = f.listFiles();
    // listFiles gives null for a plain file or a missing one, which ends the recursion.
    if (files != null) for (File c : files) delete(c);
    f.delete();
  }

  /** The last picture painted by shown(). */
  static BufferedImage picture;

  /** Runs code on the phone's event thread, after the input sent so far. */
  static void onPhone(Runnable code) {
    final CountDownLatch done = new CountDownLatch(1);
    // callSerially runs after the events already queued, so the code sees their effect.
    Display.getDisplay(midlet).callSerially(() -> {
      // Something thrown by code is raised on the event thread, not here. The finally still
      // releases the wait, so the caller does not sit out the 60 seconds.
      try { code.run(); } finally { done.countDown(); }
    });
    try {
      if (!done.await(60, TimeUnit.SECONDS)) throw new AssertionError("the phone is busy");
    } catch (InterruptedException e) {
      throw new AssertionError(e);
    }
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
  }

  /** Paints the game screen and returns every text it draws, one a line. */
  static String shown() {
    // Written on the event thread. The await makes it complete before it is read.
    final StringBuffer text = new StringBuffer();
    onPhone(() -> paint(text));
    return text.toString();
  }

  private static void paint(final StringBuffer text) {
    J2SEMutableImage image = new J2SEMutableImage(screen.getWidth(), screen.getHeight());
    picture = (BufferedImage) image.getImage();
    Graphics2D g2 = picture.createGraphics();
    g2.setClip(0, 0, screen.getWidth(), screen.getHeight());
    screen.paint(new J2SEDisplayGraphics(g2, image) {
      public void drawString(String s, int x, int y, int anchor) {
        // Trimmed, one a line, so contains() can match a whole label.
        text.append(s.trim()).append('\n');
        super.drawString(s, x, y, anchor);
      }
    });
  }

  /** The colour that the last picture has at a point. */
  static int colorAt(int x, int y) {
    // Drops the alpha byte, so colours compare as 0xRRGGBB.
    return picture.getRGB(x, y) & 0xffffff;
  }

  static void key(int keyCode) {
    display().keyPressed(keyCode);
    display().keyReleased(keyCode);
    // Returns only once the phone has handled the key.
    onPhone(() -> { });
  }

  static void command(Command command) {
    display().commandAction(command, screen);
    onPhone(() -> { });
  }

  /** A stylus press at a point of the Canvas. */
  static void tap(int x, int y) {
    display().pointerPressed(x, y);
    display().pointerReleased(x, y);
    onPhone(() -> { });
  }

  /** Presses the key that the phone maps to a game action. */
  static void press(int gameAction) {
    key(screen.getKeyCode(gameAction));
  }

  /** Plays moves in LURD notation. */
  static void play(String moves) {
    for (int i = 0; i < moves.length(); i++) {
      // Pushes are upper case and walks lower case, but both send the same key. A letter outside
      // "lurd" gives -1 and fails on the array.
      int action = "lurd".indexOf(Character.toLowerCase(moves.charAt(i)));
      press(new int[] {Canvas.LEFT, Canvas.UP, Canvas.RIGHT, Canvas.DOWN}[action]);
    }
  }

  /** The OK soft key: Select in the menus, Menu in play. */
  static void ok() {
    command(screen.okCommand);
  }

  static void back() {
    command(screen.backCommand);
  }

  static void menu() {
    command(screen.menuCommand);
  }

  /** The saved record of the progress, by record number. */
  static byte[] saved(final int record) {
    final byte[][] data = new byte[1][];
    onPhone(() -> {
      try {
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("SaveGame", false);
        data[0] = store.getRecord(record);
        store.closeRecordStore();
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
    return data[0];
  }

  /** The saved score of a room. */
  static int savedScore(int room) {
    byte[] scores = saved(4);
    // Two bytes a room, high byte first, read as a signed short so the marks -1 and -2 come back
    // negative. The bytes 0xff 0xfe give -2.
    return (short) (((scores[room * 2] & 0xff) << 8) | (scores[room * 2 + 1] & 0xff));
  }

  /** Picks a main menu item by its number key. */
  static void choose(int item) {
    // The number key codes follow one another, so item must be 0 to 9.
    key(Canvas.KEY_NUM0 + item);
    press(Canvas.FIRE);
  }

  /** Turns the animation setting off, from the main menu. */
  static void animationOff() {
    // Item 5 is the settings screen, and the second setting is animation. FIRE toggles it, so it
    // must be on beforehand.
    choose(5);
    press(Canvas.DOWN);
    press(Canvas.FIRE);
    back();
  }

  /** Starts a room of the first floor from a fresh main menu and lets the intro go. */
  static void startRoom(int room) {
    choose(1);
    for (int i = 0; i < room; i++) press(Canvas.RIGHT);
    press(Canvas.FIRE);
    key(Canvas.KEY_NUM0);
  }

  /** The solution of a room, as shipped. */
  static String solution(int room) throws Exception {
    LineReader lines = new LineReader(new java.io.InputStreamReader(Phone.class.getResourceAsStream("/solutions.txt")));
    // Line n of the file is the solution of room n, counted from 0.
    for (int i = 0; i < room; i++) lines.readLine();
    return lines.readLine();
  }

  /** The number of pushes in a solution. */
  static int pushes(String solution) {
    int n = 0;
    // In LURD notation upper-case letters are pushes.
    for (int i = 0; i < solution.length(); i++) if (Character.isUpperCase(solution.charAt(i))) n++;
    return n;
  }

  /** True once the phone has closed the game. */
  static boolean exited() {
    return MIDletBridge.getCurrentMIDlet() != midlet;
  }

  static void waitFor(Callable<Boolean> condition) throws Exception {
    // Gives up after 20 seconds, polling every 50 ms, and shows the screen text in the failure.
    long end = System.currentTimeMillis() + 20000;
    while (!condition.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out; the screen shows:\n" + shown());
      Thread.sleep(50);
    }
  }
}
