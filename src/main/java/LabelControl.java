/*
 * Paints a one-line text label inside its box with an optional fill, bevel or border, then paints
 * its children. hAlign and vAlign place the text within the box, using the font's width for the
 * line and fontHeight for its height. A style field chooses plain text, a radio-button dot or a
 * check box. The last two are drawn in a square at the left whose side equals the box height, with
 * the text moved right by that height. The Graphics font is switched to the label's font and
 * restored afterwards.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class LabelControl  extends Control {

    /**
     * Shared by every label that has no font of its own.
     */
    public static Font defaultFont = Font.getDefaultFont();

    public Font font;

    public int lineSpacing;

    // 0 plain text, 1 radio button, 2 check box.
    private int style = 0;

    // Alignment codes: 4 left, 8 right, 16 center (horizontal); 1 top, 2 bottom, 16 middle (vertical).
    public int hAlign;
    public int vAlign;

    /**
     * Height used for vertical placement. The constructor takes it from the default font, and
     * paint does not recompute it when font changes.
     */
    public int fontHeight;



   
    public LabelControl(Control parent, int x, int y, int width,
                int height, int fillColor, int textColor, int lineSpacing,
                String text) {

        super(parent);

        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;
        this.text = text;

        fontHeight = defaultFont.getHeight();

        this.fillColor = fillColor;
        this.textColor = textColor;
        this.lineSpacing = lineSpacing;

        // Text starts centred both ways.
        hAlign = 16;
        vAlign = 16;
        style = 0;
    }


 

    public final void paint() {

        Graphics g = graphics;

        int cx;
        int cy;

        Rect rect = new Rect();

        // A null font falls back to the shared default on the first paint and stays set.
        if (this.font == null) {
            this.font = defaultFont;
        }

        int lineWidth = this.font.stringWidth(this.text);
        int lineHeight = this.fontHeight;

        int posX = left;
        int posY = top;

        rect.left = left;
        rect.top = top;
        rect.width = width;
        rect.height = height;

        // Drawing is clipped to the box, and the children inherit this clip.
        g.setClip(rect.left, rect.top, rect.width, rect.height);

        // Saved so the font change does not leak into later drawing; it is restored before the
        // children paint.
        Font oldFont = g.getFont();
        if (font != null) {
            g.setFont(font);
        }

        if (fillColor != -1) {
            g.setColor(fillColor);
            g.fillRect(rect.left, rect.top, rect.width, rect.height);
        }

        // The same bevel as BoxControl but without the raised edge: lineColor for top and left,
        // borderColor for bottom and right.
        if (lineColor != -1) {

            g.setColor(lineColor);
            //topline
            g.drawLine(rect.left, rect.top, rect.left + rect.width - 1, rect.top);
            //left line
            g.drawLine(rect.left, rect.top, rect.left, rect.top + rect.height - 1);

            g.setColor(borderColor);
            // Bottom line
            g.drawLine(rect.left, rect.top + rect.height - 1,
                           rect.left + rect.width - 1, rect.top + rect.height - 1);
            // right line
            g.drawLine(rect.left + rect.width - 1, rect.top + 1,
                           rect.left + rect.width - 1, rect.top + rect.height - 1);

        } else if (borderColor != -1) {
            g.setColor(borderColor);
            g.drawRect(rect.left, rect.top, rect.width - 1, rect.height - 1);
        }

        // Unknown codes keep the box's top-left corner. Centring a 40-pixel line in a box at x 0
        // that is 100 wide gives cx = 0 + 50 - 20 = 30.
        cx = posX;
        if (hAlign == 4) {
            cx = rect.left;
        }

        if (hAlign == 8) {
            cx = rect.left + rect.width - lineWidth;
        }

        if (hAlign == 16) {
            cx = rect.left + rect.width / 2 - lineWidth / 2;
        }

        cy = posY;
        if (vAlign == 1) {
            cy = rect.top;
        }

        if (vAlign == 2) {
            cy = rect.top + rect.height - lineHeight;
        }

        if (vAlign == 16) {
            cy = rect.top + rect.height / 2 - lineHeight / 2;
        }


        if (this.style == 0) {
            g.setColor(textColor);
            TextLabel.drawText(g, text, cx, cy);
        }


        // Radio style: a white 8-pixel disc centred in the left square, then a 4-pixel inner disc
        // that is black when selected and white otherwise. With height 20, the outer disc's box
        // starts 6 pixels in from the left and top.
        if (this.style == 1) {

            g.setColor(0x00ffffff);
            g.fillArc(rect.left + rect.height / 2 - 4, rect.top + rect.height /
                    2 - 4,
                    8, 8,
                    0, 360);
            if (selected) {
                g.setColor(0x00000000);
            } else {
                g.setColor(0x00ffffff);
            }

            g.fillArc(rect.left + rect.height / 2 - 2, rect.top + rect.height /
                    2 -
                    2, 4, 4,
                    0, 360);

            g.setColor(textColor);
            TextLabel.drawText(g, text, cx + rect.height, cy);
        }


        // Check-box style: a black square inset one pixel, a white square starting a quarter of
        // the height in, and a cross when selected. With height 20, the white square starts at
        // offset 5 and is 11 wide, and the cross runs from 5 to 14.
        if (this.style == 2) {

            g.setColor(0x00000000);
            g.fillRect(rect.left + 1, rect.top + 1, rect.height - 2,
                    rect.height - 2);
            g.setColor(0x00ffffff);

            g.fillRect(rect.left + rect.height / 4,
                    rect.top + rect.height / 4,
                    rect.height / 2 + 1,
                    rect.height / 2 + 1);

            if (selected == true) {
                g.setColor(0x00000000);
                g.drawLine(rect.left + (rect.height * 1) / 4,
                        rect.top + (rect.height * 1) / 4,
                        rect.left + (rect.height * 3) / 4 - 1,
                        rect.top + (rect.height * 3) / 4 - 1);

                g.drawLine(rect.left + (rect.height * 1) / 4,
                        rect.top + (rect.height * 3) / 4 - 1,
                        rect.left + (rect.height * 3) / 4 - 1,
                        rect.top + (rect.height * 1) / 4);

            }

            g.setColor(textColor);
            TextLabel.drawText(g, text, cx + rect.height, cy);
        }

        g.setFont(oldFont);


        // Children get the same Graphics, with the original font restored.
        for (int e = 0; e < children.size(); e++) {
            Control c = (Control) children.elementAt(e);
            c.graphics = g;
            c.paint();
        }

    }
}
