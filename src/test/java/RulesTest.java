/*
 * Checks the score floor, scoring after a shown solution, the undo depth, and the soft keys used
 * when the UseCommands property is 0.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class RulesTest {

  @Test
  public void scoreNeverGoesBelowZero() throws Exception {
    Phone.startNew();
    Phone.animationOff();
    Phone.startRoom(0);
    for (int i = 0; i < 6; i++) {
      // Each round pushes a box, undoes the push and walks "uru" back to the start at (2,1), so
      // the solution is then played from the start.
      Phone.play("dldR");
      Phone.key('*');
      Phone.play("uru");
    }
    Phone.play(Phone.solution(0));
    assertEquals(0, Phone.level.getScore());
    assertEquals(0, Phone.level.getLevelScore(0));
    assertEquals(0, Phone.level.getTotalScore());
  }

  @Test
  public void aRoomWhoseSolutionWasShownKeepsItsMarkAndCountsNothing() throws Exception {
    Phone.startNew();
    Phone.startRoom(0);
    Phone.key('#');
    Phone.key('#');
    Phone.press(Canvas.FIRE);
    Phone.press(Canvas.LEFT);
    assertTrue(Phone.shown().contains(Sokoban.texts[28]));
    Phone.animationOff();
    Phone.press(Canvas.FIRE);
    Phone.play(Phone.solution(0));
    assertEquals(Phone.pushes(Phone.solution(0)) * 10, Phone.level.getScore());
    assertEquals(-2, Phone.level.getLevelScore(0));
    assertEquals(0, Phone.level.getTotalScore());
  }

  @Test
  public void undoGoesBackAtMost32Moves() throws Exception {
    Phone.startNew();
    Phone.animationOff();
    Phone.startRoom(0);
    for (int i = 0; i < 20; i++) Phone.play("rl");
    // Forty moves leave the player at column 2. After 31 undos, nine moves remain, ending with "r"
    // at column 3. The 32nd undo leaves eight moves and column 2, and the 33rd finds no more
    // history, so column 2 stays.
    for (int i = 0; i < 31; i++) Phone.key('*');
    assertEquals(3, Phone.level.playerCol);
    Phone.key('*');
    Phone.key('*');
    assertEquals(2, Phone.level.playerCol);
  }

  @Test
  public void withoutCommandsKeysMinusOneAndMinusFourAreTheSoftKeys() throws Exception {
    Phone.wipe();
    Phone.start("UseCommands: 0\n");
    assertNull(Phone.screen.okCommand);
    String menu = Phone.shown();
    assertTrue(menu.contains(Sokoban.texts[19]));
    // With no commands, key -1 opens room selection and key -4 goes back to the main menu.
    Phone.key(-1);
    assertTrue(Phone.shown().contains(Sokoban.texts[29] + ": 1"));
    Phone.key(-4);
    assertTrue(Phone.shown().contains(Sokoban.texts[24]));
  }
}
