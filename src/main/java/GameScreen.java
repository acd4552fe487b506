import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The main Canvas that displays all onscreen Game elements, menu items,
 * texts, and images and handles key presses.
 */
public class GameScreen extends Canvas implements CommandListener {

  /** State: showing the start logo. */
  public static final int STATE_SHOW_LOGO = 1;
  /** State: showing the loading screen. */
  public static final int STATE_LOADING = 2;
  /** State: playing a level. */
  public static final int STATE_GAME = 3;
  /** State: showing the main menu. */
  public static final int STATE_MAIN_MENU = 4;

  /**
   * Build a GameScreen representing the current game.
   *
   * @param g   The Game described by this GameScreen.
   * @param buf Buffer the screen if true by creating an additional image buffer.
   * @param cmd Use Middle Phone Soft commands if true. Disable if Middle soft key
   *            does not work.
   */
  public GameScreen(SokobanLevel g, boolean buf, boolean cmd) {
    // Throws NullPointerException for a null level, so every other method can use game without
    // checking it.
    super();
    if (g != null) {
      game = g;
      useCommands = cmd;
      if (useCommands) {
        createCommands();
      }

      // The buffer is sized once, from the canvas size at construction. paint always draws the
      // whole screen into it and then copies it to the display at the origin.
      if (buf) {
        buffer = Image.createImage(getWidth(), getHeight());
        Graphics graphics = buffer.getGraphics();
        // Filled with the title color so the buffer has defined contents before the first frame is
        // drawn into it.
        graphics.setColor(MenuScreen.TITLE_COLOR);
        graphics.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
      }
    } 
    else
      throw new NullPointerException("new GameScreen() Game instance is null.");
  }

  /**
   * Handle a key press. Key code -256 opens the menu, '#' pauses,
   * '*' undoes and the direction game actions move the player.
   *
   * @param keyCode The ASCII value of the key pressed or a special value.
   */
  public final void keyPressed(int keyCode) {
    // Without commands, the soft keys arrive as raw negative codes. They are folded into -256
    // (menu) and -257 (back), the same codes commandAction sends, so both input paths share the
    // handling below.
    if (!useCommands) {
      // Without commands, map key -1 to the menu key code.
      if (keyCode == -1) keyCode = -256;
      // Without commands, map key -4 to the back key code.
      if (keyCode == -4) keyCode = -257;
    }
    if (state == STATE_MAIN_MENU) {
      menu.handleKey(keyCode);
      repaint();
    } else if (state == STATE_GAME) {
      int action = 0;
      // Codes of -256 and below are the synthetic menu and back codes, so only real key codes are
      // passed to getGameAction. Otherwise action stays 0, which matches none of the direction
      // constants.
      if (keyCode > -256) action = getGameAction(keyCode);
      
      // While the intro or pause box is shown, a key only dismisses it and is not also used as a
      // move or command.
      if (showIntro) {
        showIntro = false;
        repaint();
      } else if (paused) {
        paused = false;
        repaint();
        // The repaint is forced to finish first, so the pause box is gone before a '#' starts the
        // solution replay.
        serviceRepaints();        
        if (keyCode == 0x23) { // 0x23 == '#'
          game.replaySolution();
        }
      } else if (keyCode == -256) { // menu key
        // setState runs first so the commands swap from the in-game menu command back to OK and
        // back.
        setState(STATE_MAIN_MENU);
        menu.changeState(menu.STATE_MAIN_MENU);
        repaint();
      } else if (keyCode == 0x23) { /// 0x23 == '#'
        paused = true;
        repaint();
        serviceRepaints();
      } else if (keyCode == 0x2A) { /// 0x2A == '*'
        game.undo();
        repaint();
        serviceRepaints();
      } else if ((action == RIGHT) || (action == LEFT) ||
              (action == UP) || (action == DOWN)) {
        game.movePlayer(action);
      }
    }
  }

  /**
   * Handle a repeated key press. Repeated key presses are ignored
   * while paused.
   *
   * @param keyCode The ASCII value of the key pressed.
   */
  protected final void keyRepeated(int keyCode) {
    // Ignoring repeats while paused keeps a held '#' from pausing and then at once resuming and
    // starting the replay.
    if (!paused)
      keyPressed(keyCode);
  }

  /**
   * Called when the Canvas needs to be redrawn. Called when repaint() is called on the Canvas.
   *
   * @param g A Graphics object for painting the Canvas.
   */
  protected final void paint(Graphics g) {
    if (buffer != null) {
      if (state == STATE_GAME) { // center the stage if it is being displayed on this canvas
        LayerManager stage = game.stage;
        int w = this.getWidth();
        int h = this.getHeight();

        // Centers an 8x8 tile stage. On a 176-pixel-wide screen with 16-pixel tiles, offsetX =
        // (176 - 128) / 2 = 24. A screen smaller than the stage gives a negative offset.
        // pointerPressed relies on these offsets, so they are recomputed on every paint.
        stage.offsetX = (w - (SokobanLevel.tileWidth*8)) / 2;
        stage.offsetY = (h - (SokobanLevel.tileHeight*8)) / 2;
      }
      drawScreen(buffer.getGraphics());
      g.drawImage(buffer, 0, 0, g.LEFT | g.TOP);
    } else {
      if (state == STATE_GAME) { // center the stage if it is being displayed on this canvas
        LayerManager stage = game.stage;
        int w = this.getWidth();
        int h = this.getHeight();

        stage.offsetX = (w - (SokobanLevel.tileWidth*8)) / 2;
        stage.offsetY = (h - (SokobanLevel.tileHeight*8)) / 2;
      }
      // Without a buffer, an exception while drawing is printed and dropped, so paint itself
      // returns normally.
      try { drawScreen(g); } catch (Exception e) { e.printStackTrace(); }
    }
  }

  /**
   * Handle a stylus press. Moves the player towards the pressed point.
   *
   * @param px The pixel column where the screen was pressed.
   * @param py The pixel row where the screen was pressed.
   */
  protected final void pointerPressed(int px, int py) {
    // A tap becomes one step in the dominant direction, measured from the player's top-left
    // corner. When the horizontal and vertical distances are equal, a vertical move is chosen.
    if (state == STATE_GAME) {
      // If the player is already in this cell, leave it alone.
      if (game.player.bounds.contains(px - game.stage.offsetX, py - game.stage.offsetY)) return;
      LayerManager stage = game.stage;
      // Example: a tap 40 pixels right of and 10 pixels above the player corner gives px = 40 and
      // py = -10, so the move is RIGHT.
      px -= stage.offsetX + game.player.bounds.left;
      py -= stage.offsetY + game.player.bounds.top;
      if (Math.abs(px) > Math.abs(py)) {
        if (px < 0) {
          game.movePlayer(LEFT);
        } else {
          game.movePlayer(RIGHT);
        }
      } else {
        if (py < 0) {
          game.movePlayer(UP);
        } else {
          game.movePlayer(DOWN);
        }
      }
    }
  }

  /**
   * Draw the current screen based on game state.
   *
   * @param g Graphics to draw to.
   */
  private void drawScreen(Graphics g) {
    if (state == STATE_SHOW_LOGO) {
      try {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x0);
        // The logo is loaded again on every paint of this state. If loading fails, the empty catch
        // leaves the plain white screen.
        Image logo = Image.createImage("/images/ememess.png");
        g.drawImage(logo, (getWidth() - logo.getWidth()) / 2, (getHeight() - logo.getHeight()) / 2, g.LEFT | g.TOP);
      } catch (Exception e) {
      }

    } else if (state == STATE_LOADING) {
      try {
        Font font = g.getFont();
        g.setColor(MenuScreen.BACKGROUND_COLOR);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xffffff);
        Image image = game.loadingImage;
        int x = (getWidth() - image.getWidth()) / 2;
        // Centers the image and the text line below it together, with a 4-pixel gap between them.
        int y = (getHeight() - image.getHeight() - font.getHeight() - 4) / 2;
        g.drawImage(image, x, y, g.LEFT | g.TOP);
        // x is computed from the text plus nine dots, so the start of the line stays fixed as
        // loadingDots changes.
        x = (getWidth() - font.stringWidth(Sokoban.texts[4] + ".........")) / 2;
        String text = Sokoban.texts[4];
        for (int i = 0; i < loadingDots; ++i) {
          text += ".";
        }
        TextLabel.drawText(g, text, x, y + (image.getHeight() + 4));
      } catch (Exception e) {
      }

    } else if (state == STATE_MAIN_MENU) {
      menu.paintScreen(g);


    } else if (state == STATE_GAME) {
      LayerManager stage = game.stage;
      if (stage == null)
        throw new NullPointerException("GameScreen.paint() Stage is null.");
      // game.packIndex must stay within the eight entries of packColors.
      g.setColor(packColors[game.packIndex]);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(0x0);

      stage.paint(g);
      
      String счет = Sokoban.texts[5] + ": " + game.getPushCount() + "/" + game.getSolutionLength();

      // Draw the push counter centered along the bottom of the screen.
      g.setColor(0x888888);
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      int w = g.getFont().stringWidth(счет) + 6; // Put a 3 pixel horizontal border around the text
      int x = getWidth() / 2 - w / 2;
      // The gray box starts LINE_HEIGHT + 4 pixels above the bottom edge and is LINE_HEIGHT + 3
      // tall. The text starts one row lower and 3 pixels inside the box.
      int y = getHeight() - MenuScreen.LINE_HEIGHT - 4;
      g.fillRect(x, y, w, MenuScreen.LINE_HEIGHT + 3);
      g.setColor(MenuScreen.PANEL_COLOR);
      x = getWidth() / 2 - (w - 6) / 2;
      y = getHeight() - MenuScreen.LINE_HEIGHT - 3;
      TextLabel.drawText(g, счет, x, y);

      if (paused || showIntro) {
        String title = "";
        String message = "";
        String hint = "";
        if (paused) {
          title = Sokoban.texts[6];
          message = Sokoban.texts[7];
          hint = Sokoban.texts[8];
        }
        // Checked after paused, so the intro texts are shown when both flags are set.
        if (showIntro) {
          title = Sokoban.texts[9];
          message = Sokoban.texts[10];
          hint = Sokoban.texts[11];
        }
        g.setColor(MenuScreen.BACKGROUND_COLOR);
        // The box is sized from the width of the message only. The title and hint are centered on
        // the screen without widening it.
        g.fillRect(getWidth() / 2 - g.getFont().stringWidth(message) / 2 - 4, getHeight() / 2 - MenuScreen.LINE_HEIGHT - 9, g.getFont().stringWidth(message) + 8, MenuScreen.LINE_HEIGHT * 3 + 20);
        g.setColor(MenuScreen.SHADOW_COLOR);
        g.drawRect(getWidth() / 2 - g.getFont().stringWidth(message) / 2 - 4, getHeight() / 2 - MenuScreen.LINE_HEIGHT - 9, g.getFont().stringWidth(message) + 8, MenuScreen.LINE_HEIGHT * 3 + 20);
        g.setColor(MenuScreen.PANEL_COLOR);
        TextLabel.drawText(g, title, getWidth() / 2 - g.getFont().stringWidth(title) / 2, getHeight() / 2 - MenuScreen.LINE_HEIGHT - 5);
        TextLabel.drawText(g, message, getWidth() / 2 - g.getFont().stringWidth(message) / 2, getHeight() / 2);
        TextLabel.drawText(g, hint, getWidth() / 2 - g.getFont().stringWidth(hint) / 2, getHeight() / 2 + MenuScreen.LINE_HEIGHT + 5);
      }

      if (showDebug) {
        long ram = Runtime.getRuntime().freeMemory();
        // Draw level, score, frame time and free memory in the screen corners:
        String stats = "Level " + (game.getCurrentLevel()+1) + " - Score " + game.getScore() + " - " + lastFrameTime + " ms";
        String memory = "ram " + (ram / 1024L) + " kb";
        g.setColor(0x0);
        g.fillRect(0, 0, g.getFont().stringWidth(stats)+16, g.getFont().getHeight()+4);
        g.fillRect(0, getHeight()-16, g.getFont().stringWidth(memory)+16, g.getFont().getHeight()+4);
        g.setColor(0xffffff);
        TextLabel.drawText(g, stats, 2, 2);
        TextLabel.drawText(g, memory, 2, getHeight()-14);
      }

    }
  }

  /**
   * Called when a Command is activated. commandAction is called when Command
   * events are generated.
   *
   * @param com The Command that was activated.
   * @param dis The Canvas this Command occured on.
   */
  public final void commandAction(Command com, Displayable dis) {
    // OK and ITEM commands are turned into the -256 and -257 codes that the raw soft keys map to.
    // menuCommand is also of type OK, so it opens the menu as well.
    if (com.getCommandType() == Command.OK) {
      keyPressed(-256);
    } else if (com.getCommandType() == Command.ITEM) {
      keyPressed(-257);
    } else if (com.getCommandType() != Command.BACK && com.getCommandType() == Command.EXIT) {
      Sokoban.quit();
    }
  }

  /** Current game state. */
  private int state;
  /** The Game object to handle events and respond. */
  private SokobanLevel game = null;
  /**
   * If true, use command interface.
   */
  public boolean useCommands = true;
  private MenuScreen menu = null;
  private Image buffer = null;
  public boolean showDebug = false;
  private boolean paused = false;
  /**
   * Starts true, so play opens with the intro box, and the first key press during play dismisses
   * it.
   */
  private boolean showIntro = true;
  /**
   * A loading indicator of dots.
   */
  public int loadingDots = 1;

  /** The frame time in ms shown in the debug overlay.*/
  public long lastFrameTime = 0L;

  /** A Command that will be activated when the OK/Menu key is pressed.*/
  Command okCommand;
  /** A Command that sends the back key code (-257).*/
  Command backCommand;
  /** Exit the game.*/
  Command exitCommand;
  /** A Command shown during play that returns to the main menu.*/
  Command menuCommand;
  /** Background colors, one per level pack. */
  public static int[] packColors = {5258350, 5263470, 13954, 7877240, 8847360, 4290560, 9519390, 684950};


  /**
   * Remove the menuCommand Command from this Canvas.
   */
  public final void removeMenuCommand() {
    removeCommand(menuCommand);
  }

  /**
   * A function that does nothing.
   */
  public static final void noOp() { 
  }

  /**
   * Create the commands
   */
  private void createCommands() {
    // menuCommand is created here but only added by setState(STATE_GAME). Until then the OK, back
    // and exit commands are shown.
    if (useCommands) {
      okCommand = new Command(Sokoban.texts[0], Command.OK, 1);
      backCommand = new Command(Sokoban.texts[1], Command.ITEM, 1);
      exitCommand = new Command(Sokoban.texts[2], Command.EXIT, 1);
      menuCommand = new Command(Sokoban.texts[3], Command.OK, 1);
      setCommandListener(this);
      addCommand(okCommand);
      addCommand(backCommand);
      addCommand(exitCommand);
    }
  }

  /**
   * Set the menu that will be used.
   *
   * @param menu The menu to use for displaying game choices.
   */
  public final void setMenu(MenuScreen menu) {
    this.menu = menu;
  }

  /**
   * Set the state.
   *
   * @param state The state ID to change to.
   */
  public final void setState(int state) {
    // Only the game and menu states swap commands; the logo and loading states keep whatever is
    // attached. MIDP ignores removing a command that is not present and adding one that already
    // is.
    this.state = state;
    if (useCommands) {
      if (state == STATE_GAME) {
        removeCommand(okCommand);
        removeCommand(backCommand);
        addCommand(menuCommand);
      }
      if (state == STATE_MAIN_MENU) {
        removeCommand(menuCommand);
        addCommand(okCommand);
        addCommand(backCommand);
      }
    }
  }

}
