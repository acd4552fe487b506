import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A Sprite is an image Element. Multiple images are registered to a sprite, and
 * the frame index controls which one is shown. Its position is relative to the
 * viewport of the owning LayerManager.
 */
public class Sprite extends Element {
    /**
     * Index of the currently displayed image
     */
    protected int frame = 0;

    /**
     * Container for the sprite's image objects
     */
    protected Image[] images = null;
    /**
     * Pixel offsets added when drawing; they are not part of bounds.
     */
    protected int offsetX = 0;
    protected int offsetY = 0;

    /**
     * Minimal constructor is the registered parent and a one dimensional index
     * of images
     */
    public Sprite(Context parent, Image[] img, int ox, int oy) {
        super(parent);
        images = img;
        offsetX = ox;
        offsetY = oy;
    }

    /**
     * Animate to the next frame
     */
    public final void nextFrame() {
        frame++;

        // Frames wrap back to 0 after the last image.
        if (frame >= images.length) {
            frame = 0;
        }
    }

    /**
     * Draw the current frame relative to the owner's viewport, if the sprite
     * is enabled.
     */
    public final void paint(Graphics g) {
        // This throws even when the sprite is disabled.
        if (images == null || images.length == 0) throw new NullPointerException(
                "Sprite.paint() images is null or empty.");

        if (enabled) {
            LayerManager layers = context.stage;
            // Screen position is bounds plus the sprite's offset, minus the viewport origin, plus
            // the manager's offset. For example, bounds.left 32 with viewport.left 16 and zero
            // offsets draws at x 16.
            g.drawImage(images[frame], bounds.left + offsetX
                            - layers.viewport.left + layers.offsetX,
                    bounds.top + offsetY - layers.viewport.top
                            + layers.offsetY,
                    Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Set the frame displayed
     */
    public final void setFrame(int frame) {
        this.frame = frame;

        // Frames past the end clamp to the last image, so any frame on a one-image sprite shows
        // image 0. Negative frames are not clamped.
        if (this.frame >= images.length) {
            this.frame = images.length - 1;
        }
    }

    /**
     * Set one or more images which control which Image is displayed
     */
    public final void setImages(Image[] img) {
        images = img;
        // Reapplies the clamp so the current frame fits the new array. Frame 2 becomes 0 on a
        // one-image array.
        setFrame(frame);
    }
}
