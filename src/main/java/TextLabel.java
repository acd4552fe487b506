import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A basic TextLabel class, displaying a multi line text str.
 * Provides a font field that can be assigned a Font, but uses the default font if none is set.
 * @see Control
 */
public class TextLabel extends Control {

  /** The color of the text of this TextLabel, when not enabled. */
  public int disabledTextColor;

  /** The Font to use for this Label.*/
  public Font font;
  /** The horizontal alignment (4 left, 8 right, 16 centered) of this Label's text. */
  public int alignH;
  /** The vertical alignment (1 top, 2 bottom, 16 centered) of this Label's text. */
  public int alignV;
  /** The number of pixels to offset the top of each text line. */
  public static int baselineOffset = 0;
  /** The default line height value used for shifting lines of text down. */ 
  public static int defaultLineHeight = Font.getDefaultFont().getHeight();
  /** The line height used for this Label's text. */
  public int lineHeight;
  /** If the text should be displayed as wrapped, or cut off with "..." appended.*/
  public boolean wrap;

  /** If true, the left and right border lines are not drawn. */
  public boolean flatSides;

  /** Construct a TextLabel.
   * @param p The Control that will parent this TextLabel.
   * @param left the x position of the TextLabel, relative to the x of the parent.
   * @param top The y position of the TextLabel, relative to the y of the parent.
   * @param width The width of the TextLabel.
   * @param height The height of the TextLabel.
   * @param color The color of the TextLabel's text.
   * @param str The text to display in the TextLabel.
   */
  public TextLabel(Control p, int left, int top, int width, int height, int color, String str) {
    // borderColor and lineColor start at -1, which paint treats as not drawn. lineHeight copies
    // the current static default, so later changes to it do not reach this label.
    super(p);
    this.left = left;
    this.top = top;
    this.width = width;
    this.height = height;
    textColor = color;
    this.borderColor = -1;
    this.lineColor = -1;
    text = str;
    lineHeight = defaultLineHeight;
  }

  /** The number of lines which were wrapped due to drawing text str that is too long to fit within a
   * Control's width.*/
  private int wrappedLineCount = 0;
  /** The top line of text to show, allows scrolling of long text. */
  private int firstLine = 0;

  /** Draw a TextLabel's text, shifted down by baselineOffset pixels.
  * @param g The Graphics to draw the text on with.
  * @param s The text to write.
  * @param x The text's horizontal location.
  * @param y The text's vertical location.
   */
  public static final void drawText(Graphics g, String s, int x, int y) {
    // All text goes through here, so the FontOffset value applies everywhere. The anchor is the
    // top-left corner.
    g.drawString(s, x, y + baselineOffset, g.TOP | g.LEFT );
  }

  /** Draw this TextLabel's text str wrapped around to fit within the Control's width.
  * @param txt The text to wrap.
  * @param r The text area.
  * @param g The Graphics to draw the text with.
   */
  private void drawWrapped(String txt, Rect r, Graphics g) {
    String[] buf;
    int xx = r.left;
    int yy = r.top;

    // wrapText returns null for an empty string, so this check must stay. Empty text draws nothing
    // and leaves wrappedLineCount as it was.
    if (!"".equals(txt)) {
      buf = wrapText(txt,r.width,font);
      wrappedLineCount = buf.length;
      // Centering uses lineHeight per line: three 9-pixel lines in a 60-pixel area starting at 0
      // begin at 30 - 13 = 17. The lines are then spaced lineHeight + 2 apart.
      if (alignV == 16)
        yy = r.top+r.height/2 - lineHeight*wrappedLineCount/2;
      // Starts at firstLine to allow scrolling, and stops once a line would start below the area.
      for (int i = firstLine; i < wrappedLineCount; ++i) {
        if (alignH == 16)
          xx = r.left+(r.width/2-font.stringWidth(buf[i])/2);
        drawText(g,buf[i],xx,yy);
        yy += lineHeight+2;
        if (yy > r.top+r.height)
          break;
      }
    }
  }

  /** Called by the canvas for this Label's parent, this method first draws itself, then calls
   * itself for each Control within its children Vector.
   */
  public final void paint() {
    Rect r = new Rect();

      Graphics g = graphics;
      if (!visible)
        return;
      if (r == null)
        return;
      // From here on font is non-null, which the width measurements below rely on.
      if (font == null) {
        font = Font.getDefaultFont();
      }
      r.left = left;
      r.top = top;
      r.width = width;
      r.height = height;
      // The clip is left set to the label's bounds when paint returns.
      g.setClip(r.left,r.top,r.width,r.height);
      if (fillColor != -1) {
        g.setColor(fillColor);
        g.fillRect(r.left,r.top,r.width,r.height);
      }
      // With lineColor set, the top and left edges use lineColor and the bottom and right use
      // borderColor. Otherwise borderColor alone draws a plain frame.
      if (lineColor != -1) {
        g.setColor(lineColor);

        // Top
        g.drawLine(r.left, r.top, r.left+r.width-1, r.top);

        // Left
        if (!flatSides)
          g.drawLine(r.left,r.top,r.left,r.top+r.height-1);

        // Bottom
        g.setColor(borderColor);
        g.drawLine(r.left,r.top+r.height-1,r.left+r.width-1,r.top+r.height-1);

        // Right
        if (!flatSides)
          g.drawLine(r.left+r.width-1,r.top+1,r.left+r.width-1,r.top+r.height-1);
      }
      else if (borderColor != -1) {
        g.setColor(borderColor);
        g.drawRect(r.left,r.top,r.width-1,r.height-1);
      }

      Rect rr = getContentBounds();
      int tw = font.stringWidth(text);
      int th = lineHeight;
      int tx = rr.left;
      int ty = rr.top;
      Font sf = g.getFont();
      // The caller's font is restored in finally, even if drawing throws.
      try {
        if (font != null)
          g.setFont(font);
        if (enabled)
          g.setColor(textColor);
        else
          g.setColor(disabledTextColor);
        if (wrap)
          drawWrapped(text,rr,g);
        else {
          String shown = text;
          // Drops one character at a time until the text plus "..." fits. If nothing fits, only
          // "..." is shown.
          if (tw > rr.width) {
            String clipped = text;
            while (clipped.length() > 0 && font.stringWidth(clipped+"...") > rr.width) {
              clipped = clipped.substring(0,clipped.length()-1);
            }
            clipped += "...";
            shown = clipped;
            tw = font.stringWidth(shown);
          }
          // alignH values other than 4, 8 and 16 keep the content-area left edge, and alignV
          // values other than 1, 2 and 16 keep its top edge.
          if (alignH == 4)
            tx = rr.left;
          if (alignH == 8)
            tx = rr.left + rr.width - tw;
          if (alignH == 16)
            tx = rr.left + rr.width/2 - tw/2;
          if (alignV == 1)
            ty = rr.top;
          if (alignV == 2)
            ty = rr.top + rr.height - th;
          if (alignV == 16)
            ty = rr.top + rr.height/2 - th/2;
          drawText(g,shown,tx,ty);
        }
      }
      finally {
        g.setFont(sf);
      }

      // Paint children
      for (int n = 0; n < children.size(); ++n) {
        Control c = (Control)children.elementAt(n);
        c.graphics = graphics;
        c.paint();
      }
  }

  /** Splits a string into lines that are not wider than max_width pixels, measured
   * with the given Font. Only spaces and dots are used as word-splitters.
   * @param text A string to split.
   * @param max_width Maximum width in pixels of a line.
   * @param f The Font used to measure the text.
   * @return An array of strings, each representing a line.
   */
  public static final String[] wrapText(String text, int max_width, Font f) {
    Vector list = new Vector();
    int text_width = f.stringWidth(text);
    int text_len = text.length();
    // max_width must be positive. For 60 characters measuring 300 pixels with max_width 100, temp
    // = 4 and line_len = 15, the starting guess for characters per line.
    int temp = text_width / max_width + 1;
    int line_len = text.length()/temp;
    int start = 0,end = line_len;
    String sub;
    char temp_ch;
    if ("".equals(text)) {
      return null;
    }
    // The trailing space keeps charAt(end) valid when end reaches the text length.
    String text2 = text + " ";

    do {
      // Cut the line into sub string looking forward for
      // symbols enough to fill the line width.
      sub = text2.substring(start,end);
      while ((f.stringWidth(sub) < max_width) && (end < text_len )) {
        end++;
        sub = text2.substring(start,end);
      }
      // Line is ready, let's look for the last space or dot
      temp_ch = text2.charAt(end);
      // Backs up to a space or dot that fits. When it reaches start without finding one, it takes
      // line_len characters unbroken.
      while (((f.stringWidth(sub) > max_width)||((temp_ch!=' ')&&(temp_ch!='.'))) &&
      (end > 0)) {
        end--;
        sub = text2.substring(start,end);
        temp_ch = text2.charAt(end);
        if (end == start) { //If there are no spaces to wrap line properly
          end += line_len;
          sub = text2.substring(start,end);
          break;
        }
      }

      // if there is an empty space at the new line - let's clip it
      if (sub.charAt(0)==' ') {
        sub = sub.substring(1,sub.length());
      }
      list.addElement(sub.trim());
      start = end;
      end += line_len;
      // Near the end, end jumps to the last index of text2, so the loop ends once start catches up
      // to it.
      if (end >= text_len-1) {
        end = text2.length()-1;
      }
    }
    while (end != start);
    String[] result = new String[list.size()];
    for (int i=0; i<list.size(); ++i) {
      result[i] = (String)list.elementAt(i);
    }
    return result;
  }

}
