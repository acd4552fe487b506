/*
 * Checks that settings toggle and survive leaving their screen, and that help scrolls and switches
 * to an about screen with the JAD's version. It also checks that progress and settings outlast a
 * restart on the same record stores. The last test lays out a panel and label directly and checks
 * where the label and its bottom-aligned text land.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

public class ScreensTest {

  @Test
  public void settingsToggleAndStayAfterBack() throws Exception {
    Phone.startNew();
    Phone.choose(5);
    assertTrue(Phone.shown().contains(Sokoban.texts[12] + ": " + Sokoban.texts[18]));
    Phone.press(Canvas.FIRE);
    Phone.press(Canvas.DOWN);
    // The first FIRE toggles the first setting, DOWN moves to the second and FIRE toggles that
    // one, so both then show texts[17].
    Phone.press(Canvas.FIRE);
    String shown = Phone.shown();
    assertTrue(shown.contains(Sokoban.texts[12] + ": " + Sokoban.texts[17]));
    assertTrue(shown.contains(Sokoban.texts[13] + ": " + Sokoban.texts[17]));
    Phone.back();
    assertFalse(Phone.level.undoEnabled);
    assertFalse(Phone.level.animationEnabled);
    Phone.choose(5);
    assertTrue(Phone.shown().contains(Sokoban.texts[12] + ": " + Sokoban.texts[17]));
  }

  @Test
  public void helpScrollsAndSwitchesToAboutWithTheVersion() throws Exception {
    Phone.startNew();
    Phone.choose(6);
    String help = Phone.shown();
    assertTrue(help.contains(Sokoban.texts[26]));
    assertTrue(help.contains("You keep a warehouse"));
    Phone.press(Canvas.DOWN);
    assertFalse(Phone.shown().contains("You keep a warehouse"));
    Phone.ok();
    String about = Phone.shown();
    assertTrue(about.contains(Sokoban.texts[15]));
    // launch writes the same property, defaulting to "1.0.0", into the JAD.
    assertTrue(about.contains("Version " + System.getProperty("warehouse.version", "1.0.0")));
    Phone.ok();
    assertTrue(Phone.shown().contains("You keep a warehouse"));
    Phone.back();
    assertTrue(Phone.shown().contains(Sokoban.texts[24]));
  }

  @Test
  public void progressIsKeptAcrossARestart() throws Exception {
    Phone.startNew();
    Phone.animationOff();
    Phone.startRoom(0);
    Phone.play(Phone.solution(0));
    Phone.press(Canvas.FIRE);
    Phone.display().commandAction(Phone.screen.exitCommand, Phone.screen);
    Phone.waitFor(Phone::exited);

    // Starting without a wipe keeps the record stores, so the saved room, scores and settings load
    // again.
    Phone.start();
    assertTrue(Phone.shown().contains(Sokoban.texts[20]));
    assertEquals(1, Phone.level.getCurrentLevel());
    assertEquals(Phone.pushes(Phone.solution(0)) * 10, Phone.level.getLevelScore(0));
    // Room 2 has no score yet, and the level reports that as -1.
    assertEquals(-1, Phone.level.getLevelScore(1));
    assertFalse(Phone.level.animationEnabled);
    Phone.choose(1);
    assertTrue(Phone.shown().contains(Sokoban.texts[30] + ": 2"));
  }

  @Test
  public void controlsKeepTheirPlaceOnAnotherLayoutAndBottomTextSitsAtTheBottom() throws Exception {
    Phone.startNew();
    BoxControl panel = new BoxControl(null, 0, 0, 100, 40, 0, 0, "");
    panel.setPadding(10, 20, 0, 0);
    TextLabel label = new TextLabel(panel, 5, 5, 60, 30, 0xffffff, "Floor");
    panel.relayout();
    // A second relayout must not add the padding again: 5 plus the left padding of 20 gives 25,
    // and 5 plus the top padding of 10 gives 15.
    panel.relayout();
    assertEquals(25, label.left);
    assertEquals(15, label.top);
    label.top = 7; // placed anew
    // A new top of 7 is again taken relative to the panel, which gives 7 + 10 = 17.
    panel.relayout();
    assertEquals(17, label.top);

    label.alignV = 2;
    final int[] y = {-1};
    J2SEMutableImage image = new J2SEMutableImage(100, 40);
    java.awt.Graphics2D g2 = ((java.awt.image.BufferedImage) image.getImage()).createGraphics();
    g2.setClip(0, 0, 100, 40);
    label.graphics = new J2SEDisplayGraphics(g2, image) {
      public void drawString(String s, int x, int top, int anchor) {
        y[0] = top;
      }
    };
    label.paint();
    // Bottom alignment draws the line so that it ends at the label's bottom, 17 + 30, less one
    // line height.
    assertEquals(17 + 30 - label.lineHeight, y[0]);
  }
}
