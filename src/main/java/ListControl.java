/*
 * Shows a scrolling window of text items through a fixed number of TextLabel rows, one per visible
 * line. Two numbers hold the position: selectedIndex picks the item and focusedRow picks the
 * screen row showing it, so row i shows item selectedIndex + i - focusedRow. A value of -1 in both
 * means no selection, and then the rows show items from 0. Key handling and the move methods
 * change both numbers together, and paint rewrites each row's text from them every frame.
 * Instances must come from create, which builds the item list and the rows that paint expects as
 * the first children.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ListControl extends Control {

    /**
     * Number of row labels; paint reads exactly this many children.
     */
    public int visibleRows;
    public int itemCount;
    /**
     * Index into items, or -1 for none.
     */
    public int selectedIndex;
    /**
     * Screen row, from 0 to visibleRows - 1, that shows the selected item; -1 when nothing is
     * selected.
     */
    public int focusedRow;

    public int lineHeight;
    public int focusFillColor;
    public int focusBorderColor;
    public int selectedColor;
    public int backgroundColor;
    /**
     * Colour for disabled rows and for the numbers beside them.
     */
    public int itemColor;

    public Font font;

    /**
     * Lets moveUp step off the first item to no selection.
     */
    public boolean wrapAround;
    
    private Vector items;

    public boolean clipped;

    private boolean numbered;


    public final int modeOne = 1;
    public final int modeTwo = 2;
    public final int modeThree = 3;

    public int colorMode;

    // ctor
    public ListControl(Control parent) {
        super(parent);
        this.visibleRows = 0;
        this.itemCount = 0;
        this.selectedIndex = -1;
        this.focusedRow = -1;


        this.focusFillColor = -1;
        this.focusBorderColor = -1;
        this.font = null;

        this.wrapAround = false;
        this.clipped = false;
        this.colorMode = modeOne;

        numbered = false;
    }


    /**
     * itemCount is kept equal to the item list size, and paint and the selection methods compare
     * against it.
     */
    public final void addItem(String itemText) {
        items.addElement(itemText);
        itemCount = items.size();
    }

    /**
     * The selection is reset, so the window starts again from item 0.
     */
    public final void clear() {
        items.removeAllElements();
        itemCount = items.size();

        Control item;
        for (int i = 0; i < itemCount; i++) {
            item = getItemControl(i);
            item.text = "";
        }

        selectedIndex = -1;
        focusedRow = -1;
    }


    /**
     * Builds the list and its row labels. Each row is docked to the top, so a relayout stacks the
     * rows one itemHeight apart; with height 16 they start at content top + 0, 16, 32. Docking
     * also replaces each row's given left and width with the list's content span.
     */
    public final static ListControl create(Control parent,
            int visibleRows,
            int width,
            int itemHeight,
            int anchor,
            int itemAlign,
            int backgroundColor,
            int selectedItemColor,
            Font font,
            int itemLineHeight,
            boolean numbered) {

        ListControl list = new ListControl(parent);

        list.items = new Vector();

        list.visibleRows = visibleRows;

        list.anchor = anchor;

        list.width = width;
        // The list is only as tall as its rows; items beyond them are reached by scrolling.
        list.height = itemHeight * visibleRows;
        list.font = font;
        list.lineHeight = itemLineHeight;
        list.numbered = numbered;

        list.backgroundColor = backgroundColor;

        list.selectedColor = selectedItemColor;

        TextLabel row;
        for (int i = 0; i < visibleRows; i++) {
            row = new TextLabel(list, 5, 0, width, itemHeight, selectedItemColor,
                    "Test");
            // Docked to the top, aligned left and vertically centered.
            row.anchor = 1;

            row.horizontalAlign = 4;
            row.verticalAlign = 16;

            row.setPadding(0, 1, 1, 0);
            row.font = font;
            row.lineHeight = itemLineHeight;

            row.alignH = itemAlign;
            row.alignV = 16;

        }

        return list;

    }


    /**
     * Moves only the selection; focusedRow stays put, so the window shifts by one.
     */
    public final void selectPrevious() {

        if (selectedIndex > 0) {
            selectedIndex--;
        }
    }


    /**
     * index picks a row label, which is a screen position rather than an item, and it is checked
     * only against itemCount.
     */
    public final void setItemEnabled(int index, boolean enabled) {

        if (index < itemCount) {
            Control c = (Control) children.elementAt(index);
            c.enabled = enabled;
        }
    }


    /**
     * Indices past the end give an empty string, which blanks the rows below the last item.
     */
    public final String getItem(int i) {

        String result = "";
        if (i < items.size()) {
            result = (String) items.elementAt(i);
        }

        return result;
    }

    /**
     * Returns null when i is past the last child.
     */
    public final Control getItemControl(int i) {
        Control item = null;
        if (children.size() > i) {

            item = (Control) this.children.elementAt(i);
        }

        return item;
    }


    /**
     * Stops at itemCount - visibleRows, so with 10 items and 4 rows the highest reachable index is
     * 6. focusedRow is not changed.
     */
    public final void selectNext() {

        if (selectedIndex < itemCount - visibleRows) {
            selectedIndex++;
        }

    }


    /**
     * Number keys 1 to 9 jump to items 0 to 8 and take priority over the game action; otherwise UP
     * and DOWN step by one.
     */
    public final void handleKey(int keyCode, int gameAction) {

        if (keyCode == Canvas.KEY_NUM1) {

            selectIndex(0);
            return;
        }

        if (keyCode == Canvas.KEY_NUM2) {
            selectIndex(1);
            return;
        }
        if (keyCode == Canvas.KEY_NUM3) {
            selectIndex(2);
            return;
        }
        if (keyCode == Canvas.KEY_NUM4) {
            selectIndex(3);
            return;
        }
        if (keyCode == Canvas.KEY_NUM5) {
            selectIndex(4);
            return;
        }
        if (keyCode == Canvas.KEY_NUM6) {
            selectIndex(5);
            return;
        }
        if (keyCode == Canvas.KEY_NUM7) {
            selectIndex(6);
            return;
        }
        if (keyCode == Canvas.KEY_NUM8) {
            selectIndex(7);
            return;
        }
        if (keyCode == Canvas.KEY_NUM9) {
            selectIndex(8);
            return;
        }

        if (gameAction == Canvas.UP) {
            moveUp();
            return;
        }

        if (gameAction == Canvas.DOWN) {
            moveDown();
        }

    }


    public final void paint() {

        if (visible == false) {
            return;
        }

        if (graphics == null) {
            throw new NullPointerException("Control.Paint() Graphics is null.");
        }

        Graphics g = graphics;
        TextLabel row;
        int listIndex;


        // Fills the whole list box, which also clears the rows beyond the last item.
        if (backgroundColor != -1) {
            g.setColor(backgroundColor);
            g.setClip(left, top, width, height);
            g.fillRect(left, top, width, height);
        }


        for (int i = 0; i < visibleRows; i++) {
            row = (TextLabel) children.elementAt(i);
            row.graphics = this.graphics;

            if (selectedIndex != -1) {

                // The highlight is drawn before the row paints, and a disabled list shows no
                // highlight.
                if (i == focusedRow && enabled) {

                    graphics.setClip(row.left, row.top, row.width, row.height);
                    if (focusFillColor != -1) {
                        graphics.setColor(focusFillColor);
                        graphics.fillRect(row.left, row.top, row.width - 1, row.height - 1);
                    }

                   if (focusBorderColor != -1) {
                       graphics.setColor(focusBorderColor);
                       graphics.drawRect(row.left, row.top, row.width - 1, row.height - 1);
                   }
                     
                }

                // Example: selectedIndex 7 and focusedRow 2 make row 0 show item 5 and row 3 show
                // item 8.
                listIndex = selectedIndex + i - focusedRow;
                row.text = getItem(listIndex);

            } else {
                // With no selection, the rows show the first items in order.
                row.text = getItem(i);
            }

            if (font != null) {
                row.font = font;
            }

            row.disabledTextColor = itemColor;


            if (numbered) {

                // The number shown is the item index plus one. With no selection both fields are
                // -1, so row i still gets i + 1.
                int number = selectedIndex + i - focusedRow + 1;
                Font numberFont = (font != null) ? font : Font.getDefaultFont();
                int w = numberFont.stringWidth(" 9 ");

                // The number column is as wide as " 9 ", or " 10 " once there are more than nine
                // items, so the text lines up in every row.
                if (itemCount > 9) {
                    w = numberFont.stringWidth(" 10 ");
                }


                if (row.enabled) {
                    graphics.setColor(selectedColor);
                } else {
                    graphics.setColor(itemColor);
                }

               graphics.setFont(font);
               graphics.setClip(row.left, row.top, row.width, row.height );

               TextLabel.drawText(graphics, " " + number + " ", row.left,
                                   row.top + row.height / 2 - lineHeight / 2);

                // The row is pushed right past the number only while it paints and is then put
                // back, so layout positions stay untouched.
                row.left += w;
                row.paint();
                row.left -= w;

            } else {
                row.paint();
            }

        }
    }


    /**
     * Indices at or past itemCount are ignored. The selected item keeps its own row while it fits
     * above the last row; otherwise it is pinned to the last row. With 4 rows, index 2 sits on row
     * 2, and index 7 sits on row 3 with items 4 to 7 shown.
     */
    public final void selectIndex(int index) {

        if (index < itemCount) {

            this.selectedIndex = index;

            if (index < visibleRows - 1) {
                focusedRow = index;
            } else {
                this.focusedRow = visibleRows - 1;
            }

        }

    }


    /**
     * The selection stops at the last item. The focus row moves down until it reaches the last
     * visible row or the last item, after which the window scrolls. From no selection, both fields
     * become 0 when there are items.
     */
    public final void moveDown() {

        if (selectedIndex < itemCount - 1) {
                ++selectedIndex;
        }

        if (focusedRow < visibleRows - 1 && focusedRow < itemCount - 1) {
                ++focusedRow;
        }

    }

    /**
     * With no selection nothing moves. The focus row climbs until it reaches row 0, then the
     * window scrolls. At item 0, only wrapAround lets it go further, and then both fields become
     * -1, which clears the selection.
     */
    public final void moveUp() {

        if (selectedIndex == -1) {
            return;
        }

        if (selectedIndex != 0 || wrapAround == true) {

            if (selectedIndex >= 0) {
                --selectedIndex;
            }

            if (focusedRow > 0) {
                --focusedRow;
            } else if (selectedIndex == -1) {
                --focusedRow;
            }
        }

    }

    /**
     * selectedIndex must name an existing item, because Vector.setElementAt throws otherwise.
     */
    public final void setSelectedText(String text) {

        this.items.setElementAt(text, selectedIndex);

    }

    /**
     * Indices past the end are ignored; the row text picks up the change on the next paint.
     */
    public final void setItem(int index, String text) {

        if (index < items.size()) {
            this.items.setElementAt(text, index);
        }

    }



}
