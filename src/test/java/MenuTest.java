/*
 * Checks the main menu: items 2 and 3 do nothing until a room has been played, and number keys and
 * DOWN move the choice. The menu command leaves a room, item 1 then resumes it and item 2 resets
 * it. The exit tests send their input from a thread of its own and wait for the emulator to drop
 * the MIDlet.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MenuTest {

  @Test
  public void mainMenuMovesPicksByNumberAndEnablesItemsOncePlayed() throws Exception {
    Phone.startNew();
    Phone.choose(2); // restart room: nothing to restart yet
    Phone.choose(3); // select room: disabled too
    assertTrue(Phone.shown().contains(Sokoban.texts[21]));
    // Since no room has been started, the current level stays -1.
    assertEquals(-1, Phone.level.getCurrentLevel());

    Phone.key(Canvas.KEY_NUM1);
    // KEY_NUM1 puts the choice on item 1, so three DOWN presses land on item 4.
    for (int i = 0; i < 3; i++) Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    assertTrue(Phone.shown().contains("B.S"));
    Phone.back();

    Phone.startRoom(0);
    Phone.menu();
    String menu = Phone.shown();
    assertTrue(menu.contains(Sokoban.texts[20]));
    assertFalse(menu.contains(Sokoban.texts[21]));
    Phone.choose(3);
    assertTrue(Phone.shown().contains(Sokoban.texts[29] + ": 1"));
  }

  @Test
  public void menuCommandLeavesTheRoomAndContinueGameResumesIt() throws Exception {
    Phone.startNew();
    Phone.animationOff();
    Phone.startRoom(0);
    Phone.play("dldR");
    Phone.menu();
    assertTrue(Phone.shown().contains(Sokoban.texts[20]));
    Phone.choose(1);
    assertTrue(Phone.shown().contains(Sokoban.texts[5] + ": 1/"));
    assertEquals(2, Phone.level.playerCol);
    assertEquals(3, Phone.level.playerRow);
    Phone.menu();
    Phone.choose(2); // restart room
    assertTrue(Phone.shown().contains(Sokoban.texts[5] + ": 0/"));
    // Restarting puts the player back on the room's start, (2,1), and the counter back at zero.
    assertEquals(2, Phone.level.playerCol);
    assertEquals(1, Phone.level.playerRow);
  }

  /** Gives the input from a thread of its own: the game must close and let that thread go. */
  private static void exitsBy(Runnable input) throws Exception {
    // A daemon thread cannot keep the JVM running if the input call never returns.
    Thread thread = new Thread(input);
    thread.setDaemon(true);
    thread.start();
    Phone.waitFor(Phone::exited);
    thread.join(5000);
    // The thread must have ended, which means the input call returned once the game closed.
    assertFalse(thread.isAlive());
  }

  @Test
  public void exitFromTheMenuItem() throws Exception {
    Phone.startNew();
    Phone.key(Canvas.KEY_NUM7);
    exitsBy(() -> Phone.display().keyPressed(Phone.screen.getKeyCode(Canvas.FIRE)));
  }

  @Test
  public void exitWithBackOnTheMainMenu() throws Exception {
    Phone.startNew();
    exitsBy(() -> Phone.display().commandAction(Phone.screen.backCommand, Phone.screen));
  }

  @Test
  public void exitCommand() throws Exception {
    Phone.startNew();
    Phone.startRoom(0);
    assertFalse(Phone.exited());
    exitsBy(() -> Phone.display().commandAction(Phone.screen.exitCommand, Phone.screen));
  }
}
