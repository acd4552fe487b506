/*
 * Walks the room selection of the first floor. LEFT stops at room 1, and UP keeps floor 1 while
 * nothing is solved. Solving room 1 moves the selection to room 2 and labels room 1 with ten
 * points a push.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelSelectTest {

  @Test
  public void roomsLeftAndRightFloorsOnlyWhenSolvedFireStartsAndLabelsShowScore() throws Exception {
    Phone.startNew();
    Phone.animationOff();
    Phone.choose(1);
    assertTrue(Phone.shown().contains(Sokoban.texts[30] + ": 1"));
    Phone.press(Canvas.RIGHT);
    assertTrue(Phone.shown().contains(Sokoban.texts[30] + ": 2"));
    Phone.press(Canvas.LEFT);
    Phone.press(Canvas.LEFT);
    Phone.press(Canvas.UP);
    String shown = Phone.shown();
    assertTrue(shown.contains(Sokoban.texts[30] + ": 1"));
    assertTrue(shown.contains(Sokoban.texts[29] + ": 1"));

    Phone.press(Canvas.FIRE);
    Phone.key(Canvas.KEY_NUM0);
    assertEquals(0, Phone.level.getCurrentLevel());
    String solution = Phone.solution(0);
    // Before any move, the counter reads zero pushes out of the solution's push count.
    assertTrue(Phone.shown().contains(Sokoban.texts[5] + ": 0/" + Phone.pushes(solution)));
    Phone.play(solution);
    Phone.press(Canvas.FIRE);
    assertTrue(Phone.shown().contains(Sokoban.texts[30] + ": 2"));
    Phone.press(Canvas.LEFT);
    assertTrue(Phone.shown().contains(Sokoban.texts[27] + ": " + Phone.pushes(solution) * 10));
  }
}
