/**
 * Paints another control as if it were its own child, lending it this Graphics and parenthood for
 * each paint, then setting its parent to null; bounds are copied once.
 */
public class ProxyControl extends Control {

    private Control target = null;

    // ctor
    public ProxyControl(Control parent, Control target) {

        super(parent);

        this.target = target;


        this.left = target.left;
        this.top = target.top;
        this.width = target.width;
        this.height = target.height;

    }


    // Paint the proxy control.
    public final void paint() {

        target.parent = this;
        target.graphics = graphics;
        target.paint();
        target.parent = null;
    }

}
