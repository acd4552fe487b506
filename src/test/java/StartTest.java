/*
 * Launches with wiped progress and expects a first frame of 0x333333 at (88,88), then the texts[4]
 * screen, then the main menu with no room started.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

  @Test
  public void startShowsLogoThenLoadingThenMainMenu() throws Exception {
    Phone.wipe();
    Phone.launch("");
    Phone.shown();
    assertEquals(0x333333, Phone.colorAt(88, 88));
    Phone.waitFor(() -> Phone.shown().contains(Sokoban.texts[4]));
    Phone.waitFor(() -> Phone.shown().contains(Sokoban.texts[24]));
    assertTrue(Phone.shown().contains(Sokoban.texts[21]));
    assertEquals(-1, Phone.level.getCurrentLevel());
  }
}
