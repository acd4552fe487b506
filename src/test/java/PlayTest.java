/*
 * Moves the player of the first room with keys and the stylus. It checks refused pushes, the push
 * counter, undo by '*', and the pause and solution replay on '#'.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Plays the first room: the player at (2,1), boxes at (3,2) and (2,3). */
public class PlayTest {

  private static void at(int col, int row) {
    assertEquals(col, Phone.level.playerCol);
    assertEquals(row, Phone.level.playerRow);
  }

  @Test
  public void walkPushRefusedPushesCounterAndStylus() throws Exception {
    Phone.startNew();
    Phone.animationOff();
    Phone.startRoom(0);
    Phone.play("r");
    at(3, 1);
    assertEquals(0, Phone.level.getPushCount());
    Phone.play("D");
    at(3, 2);
    assertTrue(Phone.shown().contains(Sokoban.texts[5] + ": 1/"));
    // After "rD" the box sits at (3,3), so a second push down would move it into a wall.
    Phone.play("d"); // the box would go into a wall
    at(3, 2);
    // "rd" brings the player to (4,3), and "l" would push the box at (3,3) into the box at (2,3),
    // so the player does not move.
    Phone.play("rdl"); // the box would go into the other box
    at(4, 3);
    assertEquals(1, Phone.level.getPushCount());

    Phone.shown();
    // Cells are 16 pixels, so adding 8 to the bounds aims at the middle of the player's cell. A
    // tap there moves nothing, and a tap 16 pixels higher steps one row up.
    int x = Phone.level.stage.offsetX + Phone.level.player.bounds.left + 8;
    int y = Phone.level.stage.offsetY + Phone.level.player.bounds.top + 8;
    Phone.tap(x, y);
    at(4, 3);
    Phone.tap(x, y - 16);
    at(4, 2);
  }

  @Test
  public void starUndoesUnlessTheSettingIsOff() throws Exception {
    Phone.startNew();
    Phone.animationOff();
    Phone.startRoom(0);
    Phone.play("dldR");
    at(2, 3);
    Phone.key('*');
    at(1, 3);
    Phone.shown();
    int boxX = Phone.level.stage.offsetX + 2 * 16 + 8;
    int boxY = Phone.level.stage.offsetY + 3 * 16 + 8;
    assertEquals(0xeeaa22, Phone.colorAt(boxX, boxY));

    Phone.menu();
    Phone.choose(5);
    Phone.key(Canvas.KEY_NUM1);
    Phone.press(Canvas.FIRE); // undo off
    Phone.back();
    Phone.choose(1);
    Phone.play("R");
    Phone.key('*');
    at(2, 3);
  }

  @Test
  public void hashPausesAndHashAgainReplaysTheSolution() throws Exception {
    Phone.startNew();
    Phone.startRoom(0);
    Phone.key('#');
    String paused = Phone.shown();
    assertTrue(paused.contains(Sokoban.texts[6]));
    assertTrue(paused.contains(Sokoban.texts[7]));
    Phone.key('#');
    assertTrue(Phone.shown().contains(Sokoban.texts[27] + ": " + Sokoban.texts[28]));
    assertEquals(-2, Phone.level.getLevelScore(0));
    assertEquals(0, Phone.level.getTotalScore());
  }
}
