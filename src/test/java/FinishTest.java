/*
 * Plays whole rooms through the Phone helper and checks what a finished room leads to: the score,
 * the saved record and the room that selection moves to next. The second test clears all ten rooms
 * of the first floor. It then drives the initials entry that a high total opens, and finds the
 * name in the save and in the score table.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class FinishTest {

  @Test
  public void finishingScoresSavesAndPicksTheNextFreeRoom() throws Exception {
    Phone.startNew();
    Phone.animationOff();
    Phone.startRoom(9);
    String solution = Phone.solution(9);
    // Stripping the leading walks makes charAt(0) the first push, and indexOf finds where that
    // push sits; for "dldR" the result is 3.
    int push = solution.indexOf(solution.replaceAll("^[a-z]*", "").charAt(0));
    Phone.play(solution.substring(0, push + 1));
    Phone.key('*'); // one push more than the solution
    Phone.play(solution.substring(push));
    // Undoing the first push and replaying from it repeats that push, and the test expects ten
    // points fewer than the ten a push that a plain replay earns.
    int score = (Phone.pushes(solution) - 1) * 10;
    assertEquals(score, Phone.level.getScore());
    String shown = Phone.shown();
    assertTrue(shown.contains(Sokoban.texts[27] + ": " + score));
    assertTrue(shown.contains(Sokoban.texts[31] + ": " + score));
    assertEquals(0xdd7722, Phone.colorAt(88, 58)); // a room done
    assertEquals(score, Phone.savedScore(9));

    Phone.press(Canvas.FIRE);
    assertTrue(Phone.shown().contains(Sokoban.texts[30] + ": 1"));
    assertEquals(0, Phone.level.getCurrentLevel());
  }

  @Test
  public void floorDoneTakesTheElevatorAndAHighTotalAsksForInitials() throws Exception {
    Phone.startNew();
    Phone.animationOff();
    Phone.choose(1);
    for (int room = 0; room < 10; room++) {
      Phone.press(Canvas.FIRE);
      Phone.key(Canvas.KEY_NUM0);
      assertEquals(room, Phone.level.getCurrentLevel());
      Phone.play(Phone.solution(room));
      // The last room stays on its finished screen so that the floor's picture can be checked.
      if (room < 9) Phone.press(Canvas.FIRE);
    }
    Phone.shown();
    assertEquals(0xaaaaaa, Phone.colorAt(88, 58)); // the elevator
    int total = Phone.level.getTotalScore();
    assertTrue(total > 500);

    Phone.press(Canvas.FIRE);
    assertTrue(Phone.shown().contains("AAA"));
    // Starting from "AAA", DOWN makes the first letter B, RIGHT moves on, UP makes the second @,
    // LEFT comes back and DOWN makes the first C, which gives "C@A".
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.RIGHT);
    Phone.press(Canvas.UP);
    Phone.press(Canvas.LEFT);
    Phone.press(Canvas.DOWN);
    Phone.press(Canvas.FIRE);
    Phone.press(Canvas.FIRE);
    Phone.press(Canvas.FIRE);
    assertEquals("C@A", new String(Phone.level.nameInitials));
    assertEquals("C@A", new String(Phone.saved(6)));

    assertTrue(Phone.shown().contains(Sokoban.texts[29] + ": 2"));
    assertEquals(10, Phone.level.getMaxUnlockedLevel());
    Phone.press(Canvas.DOWN);
    assertTrue(Phone.shown().contains(Sokoban.texts[29] + ": 1"));
    Phone.press(Canvas.UP);
    assertTrue(Phone.shown().contains(Sokoban.texts[29] + ": 2"));

    Phone.back();
    Phone.choose(4);
    String table = Phone.shown();
    assertTrue(table.contains("C@A"));
    assertTrue(table.contains("" + total));
  }
}
