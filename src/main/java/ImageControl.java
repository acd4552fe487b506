/*
 * Draws one image inside its content bounds, optionally over a background fill and inside a
 * border, then paints its children. The image comes from setImage or, on the first paint, is
 * loaded from imagePath. If neither supplies one, nothing is drawn, children included. Alignment
 * picks where the image's corner goes, and offsetX/offsetY slide the image under a fixed window.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageControl extends Control {

    private Image image;


    // Alignment codes: 4 left, 8 right, 16 center (horizontal); 1 top, 2 bottom, 16 middle (vertical).
    public int hAlign;
    public int vAlign;

    /**
     * Pixels to shift the image up and left within its window, which shows a part of a larger
     * picture.
     */
    public int offsetX;
    public int offsetY;

    public int backgroundColor = -1;

    private String imagePath = null;


    public ImageControl(Control parent) {
        super(parent);

    }


    public final Image getImage() {
        return image;
    }


    public final void paint() {

        // Content bounds already exclude padding and the border pixel, so the image sits inside
        // both.
        Rect rect = getContentBounds();
        int posX = rect.left;
        int posY = rect.top;

        if (rect == null) {
            return;
        }

        if (visible == false) {
            return;
        }

        if (image == null) {

            if (imagePath == null) {
                return;
            }

            // A failed load ends this paint quietly, and the next paint tries again.
            try {
                image = Image.createImage(imagePath);
            } catch (Exception e) {
                return;
            }
        }


        if (backgroundColor !=  -1) {
            graphics.setColor(backgroundColor);
            graphics.setClip(rect.left, rect.top, rect.width, rect.height);
            graphics.fillRect(rect.left, rect.top, rect.width, rect.height);
        }

        if (borderColor != -1) {
            graphics.setColor(borderColor);
            graphics.setClip(rect.left, rect.top, rect.width, rect.height);
            graphics.drawRect(rect.left, rect.top, rect.width, rect.height);
        }

        // Code 0 leaves the image at the content's top-left. Right alignment with a content left
        // of 0, width 100 and a 40-pixel image gives posX 60.
        if (hAlign == 4) {
            posX = rect.left;
        }

        if (hAlign == 8) {
            posX = (rect.left + rect.width) - image.getWidth();
        }

        if (hAlign == 16) {
            posX = rect.left + rect.width / 2 - image.getWidth() / 2;
        }

        if (vAlign == 1) {
            posY = rect.top;
        }

        if (vAlign == 2) {
            posY = (rect.top + rect.height) - image.getHeight();
        }

        if (vAlign == 16) {
            posY = rect.top + rect.height / 2 - image.getHeight() / 2;
        }

        // The clip starts at the aligned position, so pixels pushed left or up by the offsets are
        // cut off.
        graphics.setClip(posX, posY, rect.width, rect.height);
        graphics.drawImage(image, posX - offsetX, posY - offsetY,
                Graphics.TOP | Graphics.LEFT);

        for (int e = 0; e < children.size(); e++) {
            Control c = (Control) children.elementAt(e);
            c.graphics = this.graphics;
            c.paint();
        }

    }


    public final void setImage(Image image) {
        this.image = image;
    }
}
