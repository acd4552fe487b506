import javax.microedition.lcdui.Graphics;

// Base class for elements.
public class Element implements Marker {

    // Reference to the context.
    protected Context context = null;

    // Bounds.
    public Rect bounds = null;

    // Is the element active?
    public boolean active = false;

    public boolean enabled = true;

    public int index = 0;


    // Ctor.
    public Element(Context context) {

        this.context = context;
        // Starts as an empty rectangle at the origin, so bounds is never null after construction.
        this.bounds = new Rect(0, 0, 0, 0);
    }


    /////////////////////////////////////////////////////////////////////////////
    // Methods

    // Draws the element on the graphics; does nothing by default.
    public void paint(Graphics graphics) {

    }


}
