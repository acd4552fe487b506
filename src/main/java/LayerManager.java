import javax.microedition.lcdui.Graphics;

/**
 * Holds the layers of a level and the viewport they are drawn in.
 */
public class LayerManager implements Marker {
    /**
     * A LayerManager's layers, drawn in order
     */
    private ActorLayer[] layers;

    /**
     * The object using the LayerManager
     */
    private Context owner = null;

    /**
     * Horizontal drawing offset added to every sprite
     */
    public int offsetX = 0;

    /**
     * Vertical drawing offset added to every sprite
     */
    public int offsetY = 0;

    /**
     * The visible area of the level
     */
    public Rect viewport = null;

    /**
     * Create a layer manager for the given Context
     */
    public LayerManager(Context owner, ActorLayer[] layers, int width, int height) {
        this.owner = owner;
        // The viewport starts at the origin and covers the level's size in pixels. Sprite.paint
        // subtracts viewport.left and viewport.top, so moving the viewport scrolls every sprite.
        viewport = new Rect(0, 0, width, height);
        this.layers = layers;
    }

    /**
     * Retrieve a reference to the layer at the given index. Layer 0 is drawn
     * first.
     */
    public final ActorLayer getLayer(int idx) {
        return layers[idx];
    }

    /**
     * Test the element's bounds against the viewport
     */
    public final boolean containsSprite(Element r) {
        // Uses the element's bounds, so only the one-tile box counts, not any image area drawn
        // past it.
        return viewport.intersects(r.bounds);
    }

    /**
     * Draw all of the layers onto the given Graphics
     */
    public final void paint(Graphics g) {
        // Layers paint in array order, so a later layer covers an earlier one.
        for (int i = 0; i < layers.length; i++) {
            layers[i].paint(g);
        }
    }
}
