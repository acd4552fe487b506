/*
 * Models a tree of rectangular UI nodes that lay themselves out and paint recursively. The
 * constructor links each node into its parent's child list, so creation order becomes child order,
 * which later decides docking order. relayout first empties every anchor list bottom-up. Then
 * layout walks top-down: it turns each node's left/top from an offset into screen coordinates
 * using its parent's content bounds, applies alignment, and then applies docking. paint and run
 * visit children in the same order, and paint hands its Graphics down so only the root needs one.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Control implements Runnable {


    public boolean enabled;
    public boolean visible;
    public boolean selected;

    // Alignment codes: 4 left, 8 right, 16 center (horizontal); 1 top, 2 bottom, 16 middle (vertical).
    public int horizontalAlign;
    public int verticalAlign;

    // Docking codes: 4 left, 8 right, 1 top, 2 bottom, 16 fill.
    public int anchor;

    public int left;
    public int top;

    public int width;
    public int height;

    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public int textColor;
    public int fillColor;
    public int lineColor;
    public int borderColor;

    /**
     * Null for a root; layout never adjusts a root's own left and top.
     */
    public Control parent;
    public String text = "";
    /**
     * Child controls in creation order; layout, paint and run all visit them in this order.
     */
    protected Vector children;
    /**
     * Per-side stacks of children docked during the current layout pass. They belong to the parent
     * but are filled by its children, and each new dock is placed against the last entry.
     */
    private Vector leftAnchors;
    private Vector rightAnchors;
    private Vector topAnchors;
    private Vector bottomAnchors;

    /**
     * Parent content bounds from the last layout. It is null until the first layout, so the first
     * pass only adds an offset.
     */
    private Rect parentBounds;
    // The position the last layout gave, to tell it from one set since.
    private int laidLeft;
    private int laidTop;
    public boolean raised;

    /**
     * Set by the parent, or by the caller for a root, just before paint.
     */
    public Graphics graphics;

    /**
     * Colours start at -1, which every paint method reads as "not drawn".
     */
    protected Control(Control parent) {

        this.enabled = true;
        this.visible = true;
        this.selected = false;


        this.text = "";
        this.children = new Vector();

        if (parent != null) {
            this.parent = parent;
            // Registers with the parent at once, so construction order fixes paint and docking
            // order.
            this.parent.children.addElement(this);
        } else {
            this.parent = parent;
        }

        this.textColor = -1;
        this.fillColor = -1;
        this.borderColor = -1;
        this.lineColor = -1;
    }

    /**
     * Converts this node to absolute coordinates, then recurses into its children, which read the
     * result through getContentBounds. A parent must therefore be placed before its children,
     * which the recursion guarantees.
     */
    private void layout() {

        if (this.parent != null) {

            // A position kept from the last layout holds that parent's offset already.
            if (parentBounds != null && left == laidLeft) {
                // Example: a parent content left of 10 and a child left of 5 gives 15. On the next
                // pass left still equals laidLeft (15), so it drops back to 5 before the new
                // offset is added. A left set by hand to any other value counts as a fresh offset.
                left = left - parentBounds.left;
            }
            if (parentBounds != null && top == laidTop) {
                top = top - parentBounds.top;
            }
            // Read fresh on each pass because the parent may have moved or been resized since the
            // last one.
            this.parentBounds = this.parent.getContentBounds();

            left = left + parentBounds.left;
            top = top + parentBounds.top;


            // Alignment codes override the offset just computed; 0 leaves it alone. Centring with
            // a parent left of 0, parent width 100 and own width 30 gives 0 + 50 - 15 = 35.
            if (horizontalAlign == 4) {
                left = parentBounds.left;
            }

            if (horizontalAlign == 8) {
                left = parentBounds.left + parentBounds.width - width;
            }

            if (horizontalAlign == 16) {
                left = parentBounds.left + parentBounds.width / 2 - width / 2;
            }


            if (verticalAlign == 1) {
                top = parentBounds.top;
            }

            if (verticalAlign == 2) {
                top = parentBounds.top + parentBounds.height - height;
            }

            if (verticalAlign == 16) {
                top = parentBounds.top + parentBounds.height / 2 - height / 2;
            }

            // Docking runs after alignment and overrides it. The parent's list for that side is
            // created on first use, because layoutAnchor appends to it.
            if (anchor == 4) {
                if (parent.leftAnchors == null) {
                    parent.leftAnchors = new Vector();
                }
                layoutAnchor(4);
            }

            if (anchor == 8) {
                if (parent.rightAnchors == null) {
                    parent.rightAnchors = new Vector();
                }
                layoutAnchor(8);
            }

            if (anchor == 1) {
                if (parent.topAnchors == null) {
                    parent.topAnchors = new Vector();
                }
                layoutAnchor(1);
            }

            if (anchor == 2) {
                if (parent.bottomAnchors == null) {
                    parent.bottomAnchors = new Vector();
                }
                layoutAnchor(2);
            }

            // Fill takes whatever space the siblings docked before it leave, and adds itself to no
            // list.
            if (anchor == 16) {
                layoutAnchor(16);
            }

            // Stores the absolute position for the next pass's kept-position check.
            laidLeft = left;
            laidTop = top;
        }


        // Children are laid out after this node so that their parent's bounds are final.
        for (int i = 0; i < children.size(); i++) {

            Control c = (Control) children.elementAt(i);
            c.layout();

        }

    }


    /**
     * Places this node against the last sibling docked on each side, or against the parent's
     * content edge when there is none. Except for fill, it then pushes itself onto its side's list
     * so later siblings stack after it. Example with parent content 0,0,100x80: a first top dock
     * of height 20 gets 0,0 and width 100, the next top dock gets top 20, and a left dock after
     * both starts at top 40 and is 40 tall.
     */
    private void layoutAnchor(int alignment) {

        Control top = lastOf(parent.topAnchors);
        Control left = lastOf(parent.leftAnchors);
        Control right = lastOf(parent.rightAnchors);
        Control bottom = lastOf(parent.bottomAnchors);

        switch (alignment) {
        // Top dock: keeps its own height and spans between the last left dock and the last right
        // dock.
        case 1:

            if (top != null) {
                this.top = top.top + top.height;
            } else {
                this.top = parentBounds.top;
            }

            // stable height.

            if (left != null) {
                this.left = left.left + left.width;
            } else {
                this.left = parentBounds.left;
            }

            if (right != null) {
                this.width = right.left - this.left;
            } else {
                this.width = parentBounds.width - (this.left - parentBounds.left);
            }

            this.parent.topAnchors.addElement(this);
            break;
        // Bottom dock: sits directly above the last bottom dock, so the first one touches the
        // parent's bottom edge.
        case 2:

            if (bottom != null) {
                this.top = bottom.top - height;
            } else {
                this.top = parentBounds.top + parentBounds.height - this.height;
            }

            if (left != null) {
                this.left = left.left + left.width;
            } else {
                this.left = parentBounds.left;
            }

            if (right != null) {
                this.width = right.left - this.left;
            } else {
                this.width = parentBounds.width - (this.left - parentBounds.left);
            }

            this.parent.bottomAnchors.addElement(this);
            break;

        // Left dock: keeps its own width, starts below the last top dock, and stretches down to
        // the last bottom dock or the parent's bottom.
        case 4:
            if (left != null) {
                this.left = left.left + left.width;

                if (top != null) {
                    this.top = top.top + top.height;
                } else {
                    this.top = parentBounds.top;
                }

            } else {
                this.left = parentBounds.left;

                if (top != null) {
                    this.top = top.top + top.height;
                } else {
                    this.top = parentBounds.top;
                }

            }

            if (bottom != null) {
                this.height = bottom.top - this.top;
            } else {
                this.height = parentBounds.height - (this.top - parentBounds.top);
            }

            parent.leftAnchors.addElement(this);
            break;
        // Right dock: its right edge meets the last right dock's left edge, or the parent's right
        // edge.
        case 8:
            if (right != null) {
                this.left = right.left - width;

                if (top != null) {
                    this.top = top.top + top.height;
                } else {
                    this.top = parentBounds.top;
                }

            } else {
                this.left = parentBounds.left + parentBounds.width - width;
                if (top != null) {
                    this.top = top.top + top.height;
                } else {
                    this.top = parentBounds.top;
                }

            }

            if (bottom != null) {
                this.height = bottom.top - this.top;
            } else {
                this.height = parentBounds.height - (this.top - parentBounds.top);
            }

            this.parent.rightAnchors.addElement(this);
            break;
        // Fill: takes the rectangle bounded by the last dock on every side.
        case 16:

            if (top != null) {
                this.top = top.top + top.height;
            } else {
                this.top = parentBounds.top;
            }

            if (left != null) {
                this.left = left.left + left.width;
            } else {
                this.left = parentBounds.left;
            }



            if (right != null) {
                this.width = right.left - this.left;
            } else {
                this.width = parentBounds.left + parentBounds.width - this.left;
            }

            if (bottom != null) {
                this.height = bottom.top - this.top;
            } else {
                this.height = parentBounds.top + parentBounds.height - this.top;
            }

            break;
        default:
            break;

        }
    }


    /**
     * Inner rectangle that children are placed in. Padding is removed, plus one more pixel per
     * side when a border colour is set. Example: left 10, width 50, padding 2 and 3 with a border
     * gives left 13 and width 43.
     */
    public final Rect getContentBounds() {
        Rect rect = new Rect();

        rect.left = left + paddingLeft;
        rect.top = top + paddingTop;
        rect.width = width - paddingLeft - paddingRight;
        rect.height = height - paddingTop - paddingBottom;

        if (this.borderColor != -1) {
            rect.left += 1;
            rect.top += 1;
            rect.width -= 2;
            rect.height -= 2;
        }
        return rect;
    }


    /**
     * Children clear first, then this node empties its parent's lists, so each node's own lists
     * are emptied by its children. The Vector objects are kept; only their contents are removed.
     */
    private void clearLayoutLists() {
        for (int i = 0; i < children.size(); i++) {
            Control c = (Control) children.elementAt(i);
            c.clearLayoutLists();
        }

        if (this.parent != null) {

            if (parent.leftAnchors != null) {
                parent.leftAnchors.setSize(0);
            }

            if (parent.rightAnchors != null) {
                parent.rightAnchors.setSize(0);
            }

            if (parent.topAnchors != null) {
                parent.topAnchors.setSize(0);
            }

            if (parent.bottomAnchors != null) {
                parent.bottomAnchors.setSize(0);
            }
        }
    }


    /**
     * The base paint draws nothing itself; it only passes Graphics to its children and paints
     * them.
     */
    public void paint() {

        if (visible == false) {
            return;
        }

        // This check runs only after the visibility test, so a hidden tree can be painted without
        // a Graphics.
        if (graphics == null) {
            throw new NullPointerException("Control.Paint() Graphics is null.");
        }

        for (int e = 0; e < children.size(); e++) {
            Control c = (Control) children.elementAt(e);
            c.graphics = graphics;
            c.paint();
        }

    }

    /**
     * Call this on the root, or on any subtree, after sizes, anchors or child order change.
     * Clearing first stops docks from stacking after their previous positions.
     */
    public final void relayout() {
        clearLayoutLists();
        layout();
    }


    /**
     * The parameter order is top, left, right, bottom.
     */
    public final void setPadding(int top, int left, int right, int bottom) {
        this.paddingTop = top;
        this.paddingLeft = left;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }


    /**
     * Returns the last element, or null for a null or empty list, so a side with no docks falls
     * back to the parent's edge.
     */
    private Control lastOf(Vector vector) {

        Control result = null;
        if (vector != null) {
            if (vector.size() > 0) {
                result = (Control) vector.lastElement();
            }
        }
        return result;
    }

    /**
     * Walks every descendant depth-first; each call lands in this same final method.
     */
    public final void run() {
        for (int e = 0; e < children.size(); e++) {
            Control c = (Control) children.elementAt(e);
            c.run();
        }

    }

}
