/**
 * Integer rectangle defined by a top-left corner and a size, with point-containment and overlap
 * tests.
 */
public class Rect {

    public int left = 0;
    public int top = 0;
    public int width = 0;
    public int height = 0;

    public Rect(int left, int top, int width, int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }


    public Rect() {

    }


    /**
     * Edges are inclusive on all sides, so a 10 by 10 rectangle at 0,0 contains the point 10,10.
     */
    public final boolean contains(int x, int y) {
        return (y >= this.top
                && y <= this.top + this.height
                && x >= this.left
                && x <= this.left + this.width);

    }

    // Returns true when the two rectangles overlap.
    public final boolean intersects(Rect rect) {

        // The same object never counts as overlapping itself.
        if (rect == null || rect == this) {
            return false;
        }

        // Returns false when one rectangle ends at or before the other's start on either axis, so
        // touching edges do not intersect: 0,0,10,10 and 10,0,5,5 give false.
        if ((rect.left + rect.width >= rect.left &&
                 rect.left + rect.width <= this.left)
                 ||
                (rect.top + rect.height >= rect.top &&
                 rect.top + rect.height <= this.top)
                 ||
                (this.left + this.width >= this.left &&
                 this.left + this.width <= rect.left)
                 ||
                (this.top + this.height >= this.top &&
                 this.top + this.height <= rect.top)) {
            return false;
        } else {
           return true;
        }
    }

}
