/*
 * Paints a rectangular panel with an optional fill and either a two-tone bevel or a one-pixel
 * border, then paints its children. The constructor stores x and y in left/top, which the
 * inherited layout treats as offsets into the parent's content area. Colour fields use -1 for "not
 * drawn". lineColor and borderColor keep that default from Control unless they are set after
 * construction.
 */
import javax.microedition.lcdui.Graphics;

public class BoxControl extends Control {

    public BoxControl(Control parent, int x, int y, int width,
                int height, int fillColor, int textColor,
                String text) {

        super(parent);

        this.left = x;
        this.top = y;
        this.width = width;
        this.height = height;

        this.fillColor = fillColor;
        this.textColor = textColor;
        this.text = text;
    }


    public final void paint() {

        // A hidden box skips its children as well.
        if (visible == false) {
            return;
        }

        Rect rect = new Rect();
        Graphics g = graphics;


        rect.left = left;
        rect.top = top;
        rect.width = width;
        rect.height = height;

        // The clip limits all following drawing, including the children painted below, unless a
        // child sets its own clip.
        g.setClip(rect.left, rect.top, rect.width, rect.height);

        if (fillColor != -1) {
            g.setColor(fillColor);
            g.fillRect(rect.left, rect.top, rect.width, rect.height);
        }

        // With lineColor set, the top and left edges use lineColor and the bottom and right edges
        // use borderColor, which gives a bevel. For example, a box at 10,20 sized 30x40 has its
        // bottom edge along y=59 from x=10 to x=39.
        if (lineColor != -1) {
            // Top line.
            g.setColor(lineColor);
            g.drawLine(rect.left,
                           rect.top,
                           rect.left + rect.width - 1,
                           rect.top);
            // Left line.
            g.drawLine(rect.left,
                           rect.top,
                           rect.left,
                           rect.top + rect.height - 1);

            g.setColor(borderColor);
            // Bottom line.
            g.drawLine(rect.left,
                           rect.top + rect.height - 1,
                           rect.left + rect.width - 1,
                           rect.top + rect.height - 1);
            // Right line.
            g.drawLine(rect.left + rect.width - 1,
                           rect.top + 1,
                           rect.left + rect.width - 1,
                           rect.top + rect.height - 1);


            // A raised box doubles the dark bottom and right edges one pixel further in.
            if (raised == true) {
                // Bottom line.
                g.drawLine(rect.left,
                               rect.top + rect.height - 2,
                               rect.left + rect.width - 1,
                               rect.top + rect.height - 2);
                // Right line.
                g.drawLine(rect.left + rect.width - 2,
                               rect.top + 1,
                               rect.left + rect.width - 2,
                               rect.top + rect.height - 1);

            }

        } else if (borderColor != -1) {

            g.setColor(borderColor);
            g.drawRect(rect.left, rect.top, rect.width - 1, rect.height - 1);
        }

        // Each child gets this Graphics just before it paints, so only the root needs one set.
        for (int e = 0; e < children.size(); e++) {
            Control c = (Control) children.elementAt(e);
            c.graphics = graphics;
            c.paint();
        }
    }
}
