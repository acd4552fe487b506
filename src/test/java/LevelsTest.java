/*
 * Starts each of the 80 rooms through the level object on the phone's thread, plays its shipped
 * solution and expects ten points a push. After each tenth room it checks one colour, and after
 * room 80 it checks a different colour lower down.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class LevelsTest {

  @Test
  public void everyRoomIsSolvedByItsSolutionAndTheLastEndsTheGame() throws Exception {
    Phone.startNew();
    Phone.animationOff();
    for (int room = 0; room < 80; room++) {
      final int number = room;
      Phone.onPhone(() -> {
        Phone.level.setCurrentLevel(number, true);
        Phone.level.playLevel();
      });
      Phone.key(Canvas.KEY_NUM0); // lets the intro go
      String solution = Phone.solution(room);
      Phone.play(solution);
      assertEquals("room " + (room + 1), Phone.pushes(solution) * 10, Phone.level.getLevelScore(room));
      if (room % 10 == 9) {
        Phone.shown();
        assertEquals(room == 79 ? 0xffcc00 : 0xaaaaaa, Phone.colorAt(88, room == 79 ? 120 : 58));
      }
    }
  }
}
