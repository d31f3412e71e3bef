/*
 * Keeps one node of a tree of rectangular report areas and all the behaviour the tree needs:
 * geometry, drawing, editing in a designer, data binding and saving to a text format. Each area
 * stores its position relative to its parent in myShape, and getBorderRect adds up the parent
 * chain to get absolute coordinates; most hit tests, moves and resizes work in absolute
 * coordinates and convert back by subtracting the parent's absolute origin. Children live in
 * myAreaList, whose order is both the drawing order (first drawn first) and the reverse of the
 * hit-test order. Saving is done by write, which emits a tagged block with writeData and recurses
 * through writeChildren, and read parses such blocks back, creating children through
 * createChildByType. Data flows in by address: setData, prepareData and setAttribute match an
 * area's address string, and drawing then prefers the per-area attribute overrides over the stored
 * border settings.
 */
package midevia.area;

import com.google.zxing.WriterException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import midevia.PduiRGBuilder;
import midevia.PduiRGButtonPanel;
import midevia.PduiRGFunctions;
import midevia.PduiRGPrepareResult;
import midevia.PduiRGRectangleProperties;
import midevia.XYLayout;
import midevia.area.table.PduiRGTable;
import midevia.area.table.PduiRGTableDefaults;
import midevia.area.table.PduiRGTableRow;
import midevia.pdf.PduiRGGraphics;

/**
 * Root methods (getBuilder, drawArea, print) cast the top of the tree to PduiRGDocument, so a tree
 * used for drawing or editing must have a document at its root.
 */
public class PduiRGArea implements java.awt.print.Printable, Cloneable {
    /**
     * Rotation values are listed in the same order as ROTATION_NAME, so an ordinal can index that
     * array directly.
     */
    public enum Rotation {
        ROTATION_0,
        ROTATION_90,
        ROTATION_180,
        ROTATION_270
    }

    /**
     * Display labels indexed by Rotation ordinal, 0 to 3; adding a rotation needs an entry here at
     * the same position.
     */
    public static final String[] ROTATION_NAME = {"0\u00b0", "90\u00b0", "180\u00b0", "270\u00b0"};
    private String myAddress;
    /**
     * Position relative to the parent's absolute origin; width and height may be negative while a
     * drag is in progress, and getShape normalises them before any geometry is computed.
     */
    public Rectangle2D.Double myShape;
    private boolean myIsContainer;
    private boolean myIsSelected;
    private boolean myIsFirst;
    private boolean myIsBorderTop;
    private boolean myIsBorderBottom;
    private boolean myIsBorderLeft;
    private boolean myIsBorderRight;
    private double myBorderWidth;
    private double myBorderTopWidth;
    private double myBorderBottomWidth;
    private double myBorderLeftWidth;
    private double myBorderRightWidth;
    private Color myBorderColor;
    private Color myBorderTopColor;
    private Color myBorderBottomColor;
    private Color myBorderLeftColor;
    private Color myBorderRightColor;
    /**
     * The myAttribute* fields are per-area overrides set by setAttribute; null means no override,
     * a non-null value wins over the stored border setting in draw and drawFrameLines, and
     * clearData resets all twelve to null. Width overrides are held in centimetres and converted
     * with cmToPoint when drawn.
     */
    private Boolean myAttributeIsBorderTop;
    private Boolean myAttributeIsBorderBottom;
    private Boolean myAttributeIsBorderLeft;
    private Boolean myAttributeIsBorderRight;
    private Double myAttributeBorderTopWidth;
    private Double myAttributeBorderBottomWidth;
    private Double myAttributeBorderLeftWidth;
    private Double myAttributeBorderRightWidth;
    private Color myAttributeBorderTopColor;
    private Color myAttributeBorderBottomColor;
    private Color myAttributeBorderLeftColor;
    private Color myAttributeBorderRightColor;
    private boolean myIsFilled;
    private Color myFillColor;
    private double myXDistance;
    private double myYDistance;
    private int myID;
    /**
     * Children in drawing order; getAreaByPosition and markCell walk it from the end so the last
     * (topmost) child wins a hit test.
     */
    protected ArrayList<PduiRGArea> myAreaList;
    /**
     * Back link used by every upward walk (getBorderRect, getMaxID, getToplevelParent); add,
     * addChildArea and replace keep it in step with myAreaList.
     */
    private PduiRGArea myParent;
    private boolean myIsShowBoundsOnly;
    /**
     * Order group and order number are only written to file when the area has a non-empty address.
     */
    private int myOrderGroupID;
    private int myOrderNumber;
    private boolean myIsVisibleGroupMember;
    private boolean myIsPrintFrameAlways;
    private boolean myIsPrintBackgroundAlways;
    private boolean myIsAfterGroup;
    private boolean myIsToBePrinted;
    private boolean myIsFitToSizeX;
    private boolean myIsFitToSizeY;

    /**
     * Width in drawing units of the grab band around an area, used by cursorForPoint and
     * isPointInsideScalingArea.
     */
    private static final double RESIZE_BORDERWIDTH = 5.0;
    /**
     * Second character of the two-character attribute tags such as "<Ah>", which read uses to tell
     * these tags from single-letter labels.
     */
    private static final char TOKEN_FOR_AREA = 'A';
    /**
     * Only set by setTableDefaults; the constructor copies values from its defaults argument but
     * does not keep the object.
     */
    private PduiRGTableDefaults myTableDefaults;
    /**
     * Read directly by isTranslateable on ancestors, so it is protected rather than reached
     * through a getter.
     */
    protected boolean myIsTranslateable = true;
    /**
     * Value bound to this area's exact address by setData; starts empty and is not reset by
     * clearData.
     */
    private String myData = "";

    /**
     * Each LABEL_FOR_* string must equal its CHAR_LABEL_FOR_* character, because writeData writes
     * the string form as "<B>" and read dispatches on the character at index 1 of that tag.
     */
    private static final String LABEL_FOR_ID = "A";
    private static final String LABEL_FOR_X = "B";
    private static final String LABEL_FOR_Y = "C";
    private static final String LABEL_FOR_W = "D";
    private static final String LABEL_FOR_H = "E";
    private static final String LABEL_FOR_ADDRESS = "F";
    private static final String LABEL_FOR_BORDERWIDTH = "G";
    private static final String LABEL_FOR_ISBORDERTOP = "H";
    private static final String LABEL_FOR_ISBORDERBOTTOM = "I";
    private static final String LABEL_FOR_ISBORDERLEFT = "J";
    private static final String LABEL_FOR_ISBORDERRIGHT = "K";
    private static final String LABEL_FOR_BORDERCOLOR = "L";
    private static final String LABEL_FOR_ISFILLED = "M";
    private static final String LABEL_FOR_FILLCOLOR = "N";
    private static final String LABEL_FOR_XDISTANCE = "O";
    private static final String LABEL_FOR_YDISTANCE = "P";
    private static final String LABEL_FOR_ISTOBEPRINTED = "Q";
    private static final String LABEL_FOR_ORDERGROUPID = "R";
    private static final String LABEL_FOR_ORDERNUMBER = "S";
    private static final String LABEL_FOR_VISIBLEGROUPMEMBER = "T";
    private static final String LABEL_FOR_ISFITTOSIZEX = "U";
    private static final String LABEL_FOR_ISFITTOSIZEY = "V";
    private static final String LABEL_FOR_PRINTFRAMEALWAYS = "W";
    private static final String LABEL_FOR_PRINTBACKGROUNDALWAYS = "X";
    private static final String LABEL_FOR_AFTERGROUP = "Y";
    private static final String LABEL_FOR_TRANSLATEABLE = "Z";
    /**
     * Character forms of the labels, needed as constants for the switch in read.
     */
    private static final char CHAR_LABEL_FOR_ID = 'A';
    private static final char CHAR_LABEL_FOR_X = 'B';
    private static final char CHAR_LABEL_FOR_Y = 'C';
    private static final char CHAR_LABEL_FOR_W = 'D';
    private static final char CHAR_LABEL_FOR_H = 'E';
    private static final char CHAR_LABEL_FOR_ADDRESS = 'F';
    private static final char CHAR_LABEL_FOR_BORDERWIDTH = 'G';
    private static final char CHAR_LABEL_FOR_ISBORDERTOP = 'H';
    private static final char CHAR_LABEL_FOR_ISBORDERBOTTOM = 'I';
    private static final char CHAR_LABEL_FOR_ISBORDERLEFT = 'J';
    private static final char CHAR_LABEL_FOR_ISBORDERRIGHT = 'K';
    private static final char CHAR_LABEL_FOR_BORDERCOLOR = 'L';
    private static final char CHAR_LABEL_FOR_ISFILLED = 'M';
    private static final char CHAR_LABEL_FOR_FILLCOLOR = 'N';
    private static final char CHAR_LABEL_FOR_XDISTANCE = 'O';
    private static final char CHAR_LABEL_FOR_YDISTANCE = 'P';
    private static final char CHAR_LABEL_FOR_ISTOBEPRINTED = 'Q';
    private static final char CHAR_LABEL_FOR_ORDERGROUPID = 'R';
    private static final char CHAR_LABEL_FOR_ORDERNUMBER = 'S';
    private static final char CHAR_LABEL_FOR_VISIBLEGROUPMEMBER = 'T';
    private static final char CHAR_LABEL_FOR_ISFITTOSIZEX = 'U';
    private static final char CHAR_LABEL_FOR_ISFITTOSIZEY = 'V';
    private static final char CHAR_LABEL_FOR_PRINTFRAMEALWAYS = 'W';
    private static final char CHAR_LABEL_FOR_PRINTBACKGROUNDALWAYS = 'X';
    private static final char CHAR_LABEL_FOR_AFTERGROUP = 'Y';
    private static final char CHAR_LABEL_FOR_TRANSLATEABLE = 'Z';

    /**
     * Builds an area with zero size at (x, y) relative to parent, taking border, fill and distance
     * settings from tableDefaults. Passing ID 0 asks for a fresh ID one higher than the largest in
     * the whole tree.
     */
    public PduiRGArea(int ID, double x, double y, PduiRGArea parent, PduiRGTableDefaults tableDefaults) {
        myID = ID;
        myShape = new Rectangle2D.Double(x, y, 0.0, 0.0);
        myParent = parent;
        myAddress = new String("");
        myIsContainer = true;
        myIsSelected = false;
        myIsFirst = true;

        //
        // group areas in this vector
        //
        myAreaList = new ArrayList<PduiRGArea>();

        //
        // default values
        //
        myIsBorderTop = tableDefaults.myIsBorderTop;
        // All four per-side widths and colours start equal to the common width and colour, so a
        // side only differs after an explicit per-side change.
        myIsBorderBottom = tableDefaults.myIsBorderBottom;
        myIsBorderLeft = tableDefaults.myIsBorderLeft;
        myIsBorderRight = tableDefaults.myIsBorderRight;
        myBorderWidth = tableDefaults.myBorderWidth;
        myBorderTopWidth = myBorderWidth;
        myBorderBottomWidth = myBorderWidth;
        myBorderLeftWidth = myBorderWidth;
        myBorderRightWidth = myBorderWidth;
        myBorderColor = tableDefaults.myBorderColor;
        myBorderTopColor = myBorderColor;
        myBorderBottomColor = myBorderColor;
        myBorderLeftColor = myBorderColor;
        myBorderRightColor = myBorderColor;
        myIsFilled = tableDefaults.myIsFilled;
        myFillColor = tableDefaults.myFillColor;
        // do not print default
        myIsToBePrinted = false;
        myOrderGroupID = 0;
        myOrderNumber = 0;
        myIsVisibleGroupMember = false;
        myIsPrintFrameAlways = true;
        myIsPrintBackgroundAlways = true;
        myIsAfterGroup = false;
        myXDistance = tableDefaults.myXDistance;
        myYDistance = tableDefaults.myYDistance;
        myIsFitToSizeX = false;
        myIsFitToSizeY = false;
        // No attribute overrides at start, so drawing uses the stored settings until setAttribute
        // is called.
        myAttributeIsBorderTop = null;
        myAttributeIsBorderBottom = null;
        myAttributeIsBorderLeft = null;
        myAttributeIsBorderRight = null;
        myAttributeBorderTopWidth = null;
        myAttributeBorderBottomWidth = null;
        myAttributeBorderLeftWidth = null;
        myAttributeBorderRightWidth = null;
        myAttributeBorderTopColor = null;
        myAttributeBorderBottomColor = null;
        myAttributeBorderLeftColor = null;
        myAttributeBorderRightColor = null;

        // getMaxID climbs to the root and scans every ID, so this must run after myAreaList
        // exists; the new area is not yet in its parent's list and its own ID is still 0, so for a
        // tree holding IDs 1, 4 and 7 the result is 8.
        if (myID == 0) {
            myID = getMaxID() + 1;
        }

        myIsShowBoundsOnly = false;
    }

    /**
     * lets all children print their strings
     */
    public void printStrings() {
        // Base areas only forward the call; subclasses that hold text override it.
        for (int i = 0; i < myAreaList.size(); i++) {
            myAreaList.get(i).printStrings();
        }
    }

    /**
     * draw the rectangle r with a dotted line or a solid line
     * 
     * @param g
     *            the PduiRGGraphics to draw on
     * @param r
     *            the rectangle to draw
     * @param isSelected
     *            is the rectangle selected
     * @param isFirst
     *            is the rectangle the first object selected
     */
    private void drawDesignBounds(PduiRGGraphics g, Rectangle2D r, boolean isSelected, boolean isFirst) {
        // Selected areas are red when they are the first in the selection and orange otherwise;
        // unselected ones are always black.
        if (isFirst) {
            g.setColor(isSelected ? Color.red : Color.black);
        } else {
            g.setColor(isSelected ? Color.orange : Color.black);
        }
        // Selected areas get a solid outline, the others a dotted one built from single-point
        // lines.
        if (isSelected) {
            g.drawRect(r);
        } else {
            // Dot spacing of 3 units; with x1 = 10 and x2 = 20 the horizontal dots land at 10, 13,
            // 16 and 19.
            int step = 3;
            int x1 = (int) Math.round(r.getX());
            int x2 = (int) Math.round(r.getX() + r.getWidth());
            int y1 = (int) Math.round(r.getY());
            int y2 = (int) Math.round(r.getY() + r.getHeight());

            // Both loops stop before y2 and x2, so the bottom-right corner is never reached by
            // them and is drawn separately below.
            for (int i = y1; i < y2; i = i + step) {
                g.drawLine(new Line2D.Double(x1, i, x1, i), 0.0f);
                g.drawLine(new Line2D.Double(x2, i, x2, i), 0.0f);
            }

            for (int i = x1; i < x2; i = i + step) {
                g.drawLine(new Line2D.Double(i, y1, i, y1), 0.0f);
                g.drawLine(new Line2D.Double(i, y2, i, y2), 0.0f);
            }

            g.drawLine(new Line2D.Double(x2, y2, x2, y2), 0.0f);
        }
    }

    /**
     * the elements may be children of a parent (containers)
     * 
     * @param ID
     *            the id number of the area
     * @param x
     *            the position of the area
     * @param y
     *            the position of the area
     * @param parent
     *            the parent area if this area is a child
     */
    public PduiRGArea(int ID, double x, double y, PduiRGArea parent) {
        // Uses a fresh PduiRGTableDefaults for the initial border and fill settings.
        this(ID, x, y, parent, new PduiRGTableDefaults());
    }

    /**
     * creates an area at position 0,0 with a generated id
     */
    public PduiRGArea(PduiRGArea parent) {
        // ID 0 triggers automatic ID generation in the main constructor.
        this(0, 0.0, 0.0, parent);
    }

    /**
     * Deep copy of the area and its whole subtree; the copy keeps the same ID and address as the
     * original and the same parent reference, but is not added to that parent's list.
     */
    public Object clone() {
        PduiRGArea result = null;

        try {
            // Object.clone copies every field, so the explicit assignments that follow matter only
            // for the shape, the address string and the child list, which would otherwise be
            // shared.
            result = (PduiRGArea) super.clone();
            result.myID = myID;
            // The shape must be a separate object, otherwise moving the copy would also move the
            // original.
            result.myShape = (Rectangle2D.Double) myShape.clone();
            result.myParent = myParent;
            result.myAddress = new String(myAddress);
            result.myIsContainer = myIsContainer;
            result.myIsSelected = myIsSelected;
            result.myIsBorderTop = myIsBorderTop;
            result.myIsBorderBottom = myIsBorderBottom;
            result.myIsBorderLeft = myIsBorderLeft;
            result.myIsBorderRight = myIsBorderRight;
            result.myBorderWidth = myBorderWidth;
            result.myBorderTopWidth = myBorderTopWidth;
            result.myBorderBottomWidth = myBorderBottomWidth;
            result.myBorderLeftWidth = myBorderLeftWidth;
            result.myBorderRightWidth = myBorderRightWidth;
            result.myBorderColor = myBorderColor;
            result.myBorderTopColor = myBorderTopColor;
            result.myBorderBottomColor = myBorderBottomColor;
            result.myBorderLeftColor = myBorderLeftColor;
            result.myBorderRightColor = myBorderRightColor;
            result.myIsFilled = myIsFilled;
            result.myFillColor = myFillColor;
            result.myXDistance = myXDistance;
            result.myYDistance = myYDistance;
            result.myIsToBePrinted = myIsToBePrinted;
            result.myOrderGroupID = myOrderGroupID;
            result.myOrderNumber = myOrderNumber;
            result.myIsVisibleGroupMember = myIsVisibleGroupMember;
            result.myIsPrintFrameAlways = myIsPrintFrameAlways;
            result.myIsPrintBackgroundAlways = myIsPrintBackgroundAlways;
            result.myIsAfterGroup = myIsAfterGroup;
            result.myIsFitToSizeX = myIsFitToSizeX;
            result.myIsFitToSizeY = myIsFitToSizeY;
            result.myIsShowBoundsOnly = myIsShowBoundsOnly;
            result.myAttributeIsBorderTop = myAttributeIsBorderTop;
            result.myAttributeIsBorderBottom = myAttributeIsBorderBottom;
            result.myAttributeIsBorderLeft = myAttributeIsBorderLeft;
            result.myAttributeIsBorderRight = myAttributeIsBorderRight;
            result.myAttributeBorderTopWidth = myAttributeBorderTopWidth;
            result.myAttributeBorderBottomWidth = myAttributeBorderBottomWidth;
            result.myAttributeBorderLeftWidth = myAttributeBorderLeftWidth;
            result.myAttributeBorderRightWidth = myAttributeBorderRightWidth;
            result.myAttributeBorderTopColor = myAttributeBorderTopColor;
            result.myAttributeBorderBottomColor = myAttributeBorderBottomColor;
            result.myAttributeBorderLeftColor = myAttributeBorderLeftColor;
            result.myAttributeBorderRightColor = myAttributeBorderRightColor;

            // A new list with cloned children keeps the two subtrees independent.
            result.myAreaList = new ArrayList<PduiRGArea>(myAreaList.size());
            for (int i = 0; i < myAreaList.size(); i++) {
                PduiRGArea a = (PduiRGArea) (myAreaList.get(i)).clone();
                result.myAreaList.add(a);
                // Each cloned child is pointed at the new copy so its absolute position and upward
                // lookups run through the copy, not the original.
                a.setParent(result);
            }
        } catch (CloneNotSupportedException e) {
            // On failure the error is shown in a dialog and null is returned.
            JOptionPane.showMessageDialog(null, (Object) e);
        }

        return result;
    }

    /**
     * Block format read back by read: an "<area>" line, the tagged values, the nested child
     * blocks, then "<end>". Errors are only printed, so a failed write can leave a partial block.
     */
    public void write(PrintWriter f) {
        try {
            f.println("<area>");
            writeData(f);
            // Children are written inside this area's block, which is how read knows to attach
            // them to this area.
            writeChildren(f);
            f.println("<end>");
        } catch (Exception a) {
            a.printStackTrace();
        }
    }

    /**
     * Order matters for loading: the common border width and colour come before the per-side
     * tokens, because reading the common value resets all four sides and the per-side tags then
     * restore their own values.
     */
    public void writeData(PrintWriter f) throws IOException {
        writeValue(f, LABEL_FOR_ID, myID);
        writeValue(f, LABEL_FOR_X, myShape.x);
        writeValue(f, LABEL_FOR_Y, myShape.y);
        writeValue(f, LABEL_FOR_W, myShape.width);
        writeValue(f, LABEL_FOR_H, myShape.height);
        writeValue(f, LABEL_FOR_ADDRESS, myAddress);
        writeValue(f, LABEL_FOR_BORDERWIDTH, myBorderWidth);
        // Per-side values use two-character tags such as "<Ah>" rather than single letters.
        writeValue(f, TOKEN_FOR_BORDERTOPWIDTH, myBorderTopWidth);
        writeValue(f, TOKEN_FOR_BORDERBOTTOMWIDTH, myBorderBottomWidth);
        writeValue(f, TOKEN_FOR_BORDERLEFTWIDTH, myBorderLeftWidth);
        writeValue(f, TOKEN_FOR_BORDERRIGHTWIDTH, myBorderRightWidth);
        writeValue(f, LABEL_FOR_ISBORDERTOP, myIsBorderTop);
        writeValue(f, LABEL_FOR_ISBORDERBOTTOM, myIsBorderBottom);
        writeValue(f, LABEL_FOR_ISBORDERLEFT, myIsBorderLeft);
        writeValue(f, LABEL_FOR_ISBORDERRIGHT, myIsBorderRight);
        writeValue(f, LABEL_FOR_BORDERCOLOR, myBorderColor);
        writeValue(f, TOKEN_FOR_BORDERTOPCOLOR, myBorderTopColor);
        writeValue(f, TOKEN_FOR_BORDERBOTTOMCOLOR, myBorderBottomColor);
        writeValue(f, TOKEN_FOR_BORDERLEFTCOLOR, myBorderLeftColor);
        writeValue(f, TOKEN_FOR_BORDERRIGHTCOLOR, myBorderRightColor);
        writeValue(f, LABEL_FOR_ISFILLED, myIsFilled);
        writeValue(f, LABEL_FOR_FILLCOLOR, myFillColor);
        writeValue(f, LABEL_FOR_XDISTANCE, myXDistance);
        writeValue(f, LABEL_FOR_YDISTANCE, myYDistance);
        writeValue(f, LABEL_FOR_ISTOBEPRINTED, myIsToBePrinted);
        // Order group and number are skipped for unaddressed areas; on reading such an area keeps
        // the constructor's 0 for both.
        if (myAddress.length() > 0) {
            writeValue(f, LABEL_FOR_ORDERGROUPID, myOrderGroupID);
            writeValue(f, LABEL_FOR_ORDERNUMBER, myOrderNumber);
        }
        writeValue(f, LABEL_FOR_VISIBLEGROUPMEMBER, myIsVisibleGroupMember);
        writeValue(f, LABEL_FOR_PRINTFRAMEALWAYS, myIsPrintFrameAlways);
        writeValue(f, LABEL_FOR_PRINTBACKGROUNDALWAYS, myIsPrintBackgroundAlways);
        writeValue(f, LABEL_FOR_AFTERGROUP, myIsAfterGroup);
        writeValue(f, LABEL_FOR_ISFITTOSIZEX, myIsFitToSizeX);
        writeValue(f, LABEL_FOR_ISFITTOSIZEY, myIsFitToSizeY);
        // Last single-letter label Z; any new field needs a tag that read can tell apart.
        writeValue(f, LABEL_FOR_TRANSLATEABLE, myIsTranslateable);
    }

    /**
     * Writes a tag line "<name>" followed by the value on its own line; a null value writes only
     * the tag, so on reading the next tag replaces it and the field keeps its current value.
     */
    public static void writeValue(PrintWriter f, String name, Object data) throws IOException {
        // colors are written as RGB integers
        if (data instanceof Color) {
            // Colours are stored as their packed ARGB integer from Color.getRGB.
            data = Integer.valueOf(((Color) data).getRGB());
        }
        f.println("<" + name + ">");
        // String.valueOf-style printing is used for all other types, so booleans come out as true
        // or false and doubles in Java's default format.
        if (data != null) {
            f.println(data);
        }
    }

    /**
     * read apppropriate values from the reader f
     * 
     * @param f
     *            the reader to read values from
     */
    public void read(BufferedReader f) {
        // Reads lines until this area's end marker or the end of the stream. A line recognised by
        // PduiRGFunctions.isAddress is a tag and is remembered; every other line is the value for
        // the last remembered tag. Nested begin markers create a child, which reads its own block
        // recursively before this loop continues.
        if (f != null) {
            String s = new String();
            String address = new String();
            boolean isMyAddress = true;

            // Stops on this area's end marker or when readLine returns null at end of stream.
            while (isMyAddress && s != null) {
                try {
                    // Each line is parsed inside the try, so a bad value is printed and skipped
                    // and reading goes on with the next line.
                    s = f.readLine();

                    if (s != null) {
                        if (PduiRGFunctions.isAddress(s)) {
                            // The end marker test comes first so a child's recursive read consumes
                            // its own end marker and does not stop the parent.
                            if (PduiRGFunctions.isAreaDescriptionEnd(s)) {
                                isMyAddress = false;
                            } else if (PduiRGFunctions.isAreaDescriptionBegin(s)) {
                                // The child type comes from the begin line; the new area gets
                                // position 0,0 and a generated ID, and both are then overwritten
                                // by the tags that follow.
                                PduiRGArea child = createChildByType(0, 0.0, 0.0,
                                        PduiRGFunctions.areaDescriptionType(s));
                                // add ignores null, so an unknown type code adds nothing, and the
                                // null check below skips reading its block.
                                this.add(child);
                                if (child != null) {
                                    child.read(f);
                                }
                            } else {
                                // Tag lines are kept as they stand, including the angle brackets,
                                // so charAt(1) below is the first letter inside them.
                                address = s;
                            }
                        } else if (address.length() > 0 && address.charAt(1) >= 'A' && address.charAt(1) <= 'Z') {
                            // Two-letter tags starting with 'A', such as "<Ah>", hold per-side
                            // widths and colours; these must be handled before the single-letter
                            // switch because "<A>" is the ID label.
                            if (address.length() > 3 && address.charAt(1) == TOKEN_FOR_AREA) {
                                if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERTOPWIDTH)) {
                                    myBorderTopWidth = PduiRGFunctions.getValueOf(s, myBorderTopWidth);
                                } else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERBOTTOMWIDTH)) {
                                    myBorderBottomWidth = PduiRGFunctions.getValueOf(s, myBorderBottomWidth);
                                } else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERLEFTWIDTH)) {
                                    myBorderLeftWidth = PduiRGFunctions.getValueOf(s, myBorderLeftWidth);
                                } else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERRIGHTWIDTH)) {
                                    myBorderRightWidth = PduiRGFunctions.getValueOf(s, myBorderRightWidth);
                                }else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERTOPCOLOR)) {
                                    myBorderTopColor = PduiRGFunctions.getValueOf(s, myBorderTopColor);
                                } else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERBOTTOMCOLOR)) {
                                    myBorderBottomColor = PduiRGFunctions.getValueOf(s, myBorderBottomColor);
                                } else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERLEFTCOLOR)) {
                                    myBorderLeftColor = PduiRGFunctions.getValueOf(s, myBorderLeftColor);
                                } else if (PduiRGFunctions.isEqualsToken(address, TOKEN_FOR_BORDERRIGHTCOLOR)) {
                                    myBorderRightColor = PduiRGFunctions.getValueOf(s, myBorderRightColor);
                                }
							} else if (address.length() > 3 && address.charAt(1) != TOKEN_FOR_AREA) {
                                // Other tags longer than one letter belong to subclasses, which
                                // receive them through readMyValue.
                                readMyValue(address, s);
                            } else {
                                // Single-letter tags, length 3 such as "<B>", land here; for
                                // example "<A>" followed by "12" sets the ID to 12.
                                switch (address.charAt(1)) {
                                    case CHAR_LABEL_FOR_ID:
                                        myID = PduiRGFunctions.getValueOf(s, myID);
                                        break;
                                    case CHAR_LABEL_FOR_X:
                                        myShape.x = PduiRGFunctions.getValueOf(s, myShape.x);
                                        break;
                                    case CHAR_LABEL_FOR_Y:
                                        myShape.y = PduiRGFunctions.getValueOf(s, myShape.y);
                                        break;
                                    case CHAR_LABEL_FOR_W:
                                        myShape.width = PduiRGFunctions.getValueOf(s, myShape.width);
                                        break;
                                    case CHAR_LABEL_FOR_H:
                                        myShape.height = PduiRGFunctions.getValueOf(s, myShape.height);
                                        break;
                                    case CHAR_LABEL_FOR_ADDRESS:
                                        setAddress(PduiRGFunctions.getValueOf(s, myAddress));
                                        break;
									// The common border width also overwrites all four per-side
									// widths; per-side tags written later in the block then take
									// precedence.
									case CHAR_LABEL_FOR_BORDERWIDTH:
                                        myBorderWidth = PduiRGFunctions.getValueOf(s, myBorderWidth);
                                        myBorderTopWidth = myBorderWidth;
                                        myBorderBottomWidth = myBorderWidth;
                                        myBorderLeftWidth = myBorderWidth;
                                        myBorderRightWidth = myBorderWidth;
                                        break;
                                    case CHAR_LABEL_FOR_ISBORDERTOP:
                                        myIsBorderTop = PduiRGFunctions.getValueOf(s, myIsBorderTop);
                                        break;
                                    case CHAR_LABEL_FOR_ISBORDERBOTTOM:
                                        myIsBorderBottom = PduiRGFunctions.getValueOf(s, myIsBorderBottom);
                                        break;
                                    case CHAR_LABEL_FOR_ISBORDERLEFT:
                                        myIsBorderLeft = PduiRGFunctions.getValueOf(s, myIsBorderLeft);
                                        break;
                                    case CHAR_LABEL_FOR_ISBORDERRIGHT:
                                        myIsBorderRight = PduiRGFunctions.getValueOf(s, myIsBorderRight);
                                        break;
                                    case CHAR_LABEL_FOR_BORDERCOLOR:
                                        // As with the width, the common colour resets all four
                                        // side colours before any per-side colour tag is read.
                                        myBorderColor = PduiRGFunctions.getValueOf(s, myBorderColor);
                                        myBorderTopColor = myBorderColor;
                                        myBorderBottomColor = myBorderColor;
                                        myBorderLeftColor = myBorderColor;
                                        myBorderRightColor = myBorderColor;
                                        break;
                                    case CHAR_LABEL_FOR_ISFILLED:
                                        myIsFilled = PduiRGFunctions
                                                .getValueOf(s, myIsFilled);
                                        break;
                                    case CHAR_LABEL_FOR_FILLCOLOR:
                                        myFillColor = PduiRGFunctions.getValueOf(s, myFillColor);
                                        break;
                                    case CHAR_LABEL_FOR_XDISTANCE:
                                        myXDistance = PduiRGFunctions.getValueOf(s, myXDistance);
                                        break;
                                    case CHAR_LABEL_FOR_YDISTANCE:
                                        myYDistance = PduiRGFunctions.getValueOf(s, myYDistance);
                                        break;
									case CHAR_LABEL_FOR_ISTOBEPRINTED:
                                        myIsToBePrinted = PduiRGFunctions.getValueOf(s, myIsToBePrinted);
                                        break;
                                    case CHAR_LABEL_FOR_ORDERGROUPID:
                                        myOrderGroupID = PduiRGFunctions.getValueOf(s, myOrderGroupID);
                                        break;
                                    case CHAR_LABEL_FOR_ORDERNUMBER:
                                        myOrderNumber = PduiRGFunctions.getValueOf(s, myOrderNumber);
                                        break;
                                    case CHAR_LABEL_FOR_VISIBLEGROUPMEMBER:
                                        myIsVisibleGroupMember = PduiRGFunctions.getValueOf(s, myIsVisibleGroupMember);
                                        break;
                                    case CHAR_LABEL_FOR_ISFITTOSIZEX:
                                        myIsFitToSizeX = PduiRGFunctions.getValueOf(s, myIsFitToSizeX);
                                        break;
                                    case CHAR_LABEL_FOR_ISFITTOSIZEY:
                                        myIsFitToSizeY = PduiRGFunctions.getValueOf(s, myIsFitToSizeY);
                                        break;
                                    case CHAR_LABEL_FOR_PRINTFRAMEALWAYS:
                                        myIsPrintFrameAlways = PduiRGFunctions.getValueOf(s, myIsPrintFrameAlways);
                                        break;
                                    case CHAR_LABEL_FOR_PRINTBACKGROUNDALWAYS:
                                        myIsPrintBackgroundAlways = PduiRGFunctions.getValueOf(s,
                                                myIsPrintBackgroundAlways);
                                        break;
                                    case CHAR_LABEL_FOR_AFTERGROUP:
                                        myIsAfterGroup = PduiRGFunctions.getValueOf(s, myIsAfterGroup);
                                        break;
                                    case CHAR_LABEL_FOR_TRANSLATEABLE:
                                        myIsTranslateable = PduiRGFunctions.getValueOf(s, myIsTranslateable);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        } else if (address.equals("<id>")) {
                            // Long lower-case tags such as "<id>" have a lower-case letter at
                            // index 1, skip the upper-case branch above and are matched by name
                            // here.
                            myID = PduiRGFunctions.getValueOf(s, myID);
                        } else if (address.equals("<x>")) {
                            myShape.x = PduiRGFunctions.getValueOf(s, myShape.x);
                        } else if (address.equals("<y>")) {
                            myShape.y = PduiRGFunctions.getValueOf(s, myShape.y);
                        } else if (address.equals("<w>")) {
                            myShape.width = PduiRGFunctions.getValueOf(s, myShape.width);
                        } else if (address.equals("<h>")) {
                            myShape.height = PduiRGFunctions.getValueOf(s, myShape.height);
                        } else if (address.equals("<address>")) {
                            setAddress(PduiRGFunctions.getValueOf(s, myAddress));
                        } else if (address.equals("<isbordertop>")) {
                            myIsBorderTop = PduiRGFunctions.getValueOf(s, myIsBorderTop);
                        } else if (address.equals("<isborderbottom>")) {
                            myIsBorderBottom = PduiRGFunctions.getValueOf(s, myIsBorderBottom);
                        } else if (address.equals("<isborderleft>")) {
                            myIsBorderLeft = PduiRGFunctions.getValueOf(s, myIsBorderLeft);
                        } else if (address.equals("<isborderright>")) {
                            myIsBorderRight = PduiRGFunctions.getValueOf(s, myIsBorderRight);
                        } else if (address.equals("<borderwidth>")) {
                            // These lower-case tags set only the common width and colour, leaving
                            // the per-side values unchanged.
                            myBorderWidth = PduiRGFunctions.getValueOf(s, myBorderWidth);
                        } else if (address.equals("<bordercolor>")) {
                            myBorderColor = PduiRGFunctions.getValueOf(s, myBorderColor);
                        } else if (address.equals("<isfilled>")) {
                            myIsFilled = PduiRGFunctions.getValueOf(s, myIsFilled);
                        } else if (address.equals("<fillcolor>")) {
                            myFillColor = PduiRGFunctions.getValueOf(s, myFillColor);
                        } else if (address.equals("<xdistance>")) {
                            myXDistance = PduiRGFunctions.getValueOf(s, myXDistance);
                        } else if (address.equals("<ydistance>")) {
                            myYDistance = PduiRGFunctions.getValueOf(s, myYDistance);
                        } else if (address.equals("<istobeprinted>")) {
                            myIsToBePrinted = PduiRGFunctions.getValueOf(s, myIsToBePrinted);
                        } else if (address.equals("<ordergroupid>")) {
                            myOrderGroupID = PduiRGFunctions.getValueOf(s, myOrderGroupID);
                        } else if (address.equals("<ordernumber>")) {
                            myOrderNumber = PduiRGFunctions.getValueOf(s, myOrderNumber);
                        } else if (address.equals("<visiblegroupmember>")) {
                            myIsVisibleGroupMember = PduiRGFunctions.getValueOf(s, myIsVisibleGroupMember);
                        } else if (address.equals("<isfittosizex>")) {
                            myIsFitToSizeX = PduiRGFunctions.getValueOf(s, myIsFitToSizeX);
                        } else if (address.equals("<isfittosizey>")) {
                            myIsFitToSizeY = PduiRGFunctions.getValueOf(s, myIsFitToSizeY);
                        } else {
                            // Any unmatched tag goes to readMyValue, so subclasses can add tags
                            // without changing this method.
                            readMyValue(address, s);
                        }
                    }
                } catch (Exception a) {
                    a.printStackTrace();
                }
            }
        }
    }

    /**
     * Hook for subclasses; the base class ignores tags it does not know.
     */
    public void readMyValue(String address, String value) {
    }

    /**
     * Writes each child block in list order, so reading restores the same drawing order.
     */
    public void writeChildren(PrintWriter f) {
        for (int i = 0; i < myAreaList.size(); i++) {
            myAreaList.get(i).write(f);
        }
    }

    /**
     * set a tablectypedefaults into this object
     * 
     * @param tableDefaults
     *            the tableCellDefaults to be set
     */
    public void setTableDefaults(PduiRGTableDefaults tableDefaults) {
        // Stores the defaults object and copies its values; later changes to that object do not
        // reach this area unless this is called again.
        myTableDefaults = tableDefaults;
        myIsBorderTop = tableDefaults.myIsBorderTop;
        myIsBorderBottom = tableDefaults.myIsBorderBottom;
        myIsBorderLeft = tableDefaults.myIsBorderLeft;
        myIsBorderRight = tableDefaults.myIsBorderRight;
        myBorderWidth = tableDefaults.myBorderWidth;
        myBorderTopWidth = myBorderWidth;
        myBorderBottomWidth = myBorderWidth;
        myBorderLeftWidth = myBorderWidth;
        myBorderRightWidth = myBorderWidth;
        myBorderColor = tableDefaults.myBorderColor;
        myBorderLeftColor = tableDefaults.myBorderColor;
        myBorderRightColor = tableDefaults.myBorderColor;
        myBorderTopColor = tableDefaults.myBorderColor;
        myBorderBottomColor = tableDefaults.myBorderColor;
        myIsFilled = tableDefaults.myIsFilled;
        myFillColor = tableDefaults.myFillColor;
        myXDistance = tableDefaults.myXDistance;
        myYDistance = tableDefaults.myYDistance;
    }

    /**
     * get the tabletypedefaults out this object
     * 
     * @return default settings of a table
     */
    public PduiRGTableDefaults getTableDefaults() {
        return myTableDefaults;
    }

    /**
     * set isShowBoundsOnly flag
     * 
     * @param isShowBoundsOnly
     *          id showBoundsOnly (true is on, false is off)
     */
    public void setShowBoundsOnly(boolean isShowBoundsOnly) {
        myIsShowBoundsOnly = isShowBoundsOnly;
    }

    /**
     * set a new address to the object
     * 
     * @param address
     *            the address to be set
     */
    public void setAddress(String address) {
        myAddress = address;
    }

    /**
     * Sets only the common width; per-side widths keep their current values.
     */
    public void setBorderWidth(double borderWidth) {
        myBorderWidth = borderWidth;
    }

    /**
     * Sets the orderGroupID attribute of the PduiRGArea object
     * 
     * @param orderGroupID
     *          The new orderGroupID
     */
    public void setOrderGroupID(int orderGroupID) {
        myOrderGroupID = orderGroupID;
    }

    /**
     * Gets the orderGroupID attribute of the PduiRGArea object
     * 
     * @return The orderGroupID value
     */
    public int getOrderGroupID() {
        return myOrderGroupID;
    }

    /**
     * set the order number for page ordering
     * 
     * @param orderNumber
     *          the number to set
     */
    public void setOrderNumber(int orderNumber) {
        myOrderNumber = orderNumber;
    }

    public int getOrderNumber() {
        return myOrderNumber;
    }

    public void enableVisibleGroupMember(boolean enable) {
        myIsVisibleGroupMember = enable;
    }

    public boolean isVisibleGroupMember() {
        return myIsVisibleGroupMember;
    }

    /**
     * Base areas are not labels; subclasses may override.
     */
    public boolean isLabel() {
        return false;
    }

    /**
     * Sets only the common colour; per-side colours keep their current values.
     */
    public void setBorderColor(Color c) {
        myBorderColor = c;
    }

    public void setIsFilled(boolean isFilled) {
        myIsFilled = isFilled;
    }

    /**
     * Only containers accept new children in addChild; createChildByType clears this for leaf
     * types such as text and images.
     */
    public void setIsContainer(boolean isContainer) {
        myIsContainer = isContainer;
    }

    public void setIsBorderTop(boolean isBorderTop) {
        myIsBorderTop = isBorderTop;
    }

    public void setIsBorderBottom(boolean isBorderBottom) {
        myIsBorderBottom = isBorderBottom;
    }

    public void setIsBorderLeft(boolean isBorderLeft) {
        myIsBorderLeft = isBorderLeft;
    }

    public void setIsBorderRight(boolean isBorderRight) {
        myIsBorderRight = isBorderRight;
    }

    public void setBorderColorLeft(Color c) {
        myBorderLeftColor = c;
    }

    public void setBorderColorRight(Color c) {
        myBorderRightColor = c;
    }

    public void setBorderColorTop(Color c) {
        myBorderTopColor = c;
    }

    public void setBorderColorBottom(Color c) {
        myBorderBottomColor = c;
    }

    public void setFillColor(Color fillColor) {
        myFillColor = fillColor;
    }

    public void setXDistance(double xDistance) {
        myXDistance = xDistance;
    }

    public void setYDistance(double yDistance) {
        myYDistance = yDistance;
    }

    public double getBorderWidth() {
        return myBorderWidth;
    }

    public Color getBorderColor() {
        return myBorderColor;
    }

    public boolean getIsFilled() {
        return myIsFilled;
    }

    public boolean getIsBorderTop() {
        return myIsBorderTop;
    }

    public boolean getIsBorderBottom() {
        return myIsBorderBottom;
    }

    public boolean getIsBorderLeft() {
        return myIsBorderLeft;
    }

    public boolean getIsBorderRight() {
        return myIsBorderRight;
    }

    public Color getFillColor() {
        return myFillColor;
    }

    public double getXDistance() {
        return myXDistance;
    }

    public double getYDistance() {
        return myYDistance;
    }

    public int getID() {
        return myID;
    }

    /**
     * checks recursive for the biggest id number in the childarea tree including the one of this area
     * 
     * @return the biggest id number currently in the tree
     */
    public int getMaxChildID() {
        // Depth-first maximum over this area and all its descendants; for an area with ID 3 and
        // descendants 5 and 2 the result is 5.
        int maxID = myID;

        for (int i = 0; i < myAreaList.size(); i++) {
            int childID = (myAreaList.get(i)).getMaxChildID();
            maxID = Math.max(maxID, childID);
        }

        return maxID;
    }

    /**
     * checks for the biggest id number in the tree
     * 
     * @return the biggest id number currently in the tree
     */
    public int getMaxID() {
        // Always scans from the root so a new ID is unique across the whole tree, not just this
        // subtree.
        if (myParent != null) {
            return myParent.getMaxID();
        }

        return getMaxChildID();
    }

    public void setID(int ID) {
        myID = ID;
    }

    /**
     * get the area with the id number "id" if it is a child of the actual area
     * 
     * @param id
     *            the id number of the searched area
     * @return the area with the id "id" or null if the object isn't a child of the actual area
     */
    public PduiRGArea getChildAreaByID(int id) {
        // Depth-first search that tests this area before its children and stops at the first
        // match.
        if (id == myID) {
            return this;
        }

        PduiRGArea a = null;
        int i = 0;

        // The loop ends as soon as one child's subtree returns a hit.
        while (i < myAreaList.size() && a == null) {
            a = myAreaList.get(i).getChildAreaByID(id);
            i++;
        }

        return a;
    }

    /**
     * get the area with the id number "id" from the tree.
     * 
     * @param id
     *            the id number of the searched area
     * @return the area with the id "id" or null if the object isn't an area from the tree.
     */
    public PduiRGArea getAreaByID(int id) {
        // Climbs to the nearest page or the root, so a lookup from inside a page searches only
        // that page's subtree.
        if (myParent != null && !(this instanceof PduiRGPage)) {
            return myParent.getAreaByID(id);
        }

        return getChildAreaByID(id);
    }

    public PduiRGArea getChildAreaByAddress(String address, int startId) {
        // Addresses are compared exactly, and an area whose own address matches is returned before
        // its children are searched.
        if (getAddress().equals(address)) {
            return this;
        }

        PduiRGArea a = null;
        // startId is the first child index to search, and it is passed on unchanged, so the first
        // startId children are skipped at every nested level too.
        int i = startId;

        while (i < myAreaList.size() && a == null) {
            a = myAreaList.get(i).getChildAreaByAddress(address, startId);
            i++;
        }

        return a;
    }

    public PduiRGArea getChildAreaByAddress(String address) {
        return getChildAreaByAddress(address, 0);
    }

    /**
     * replace an existing area that has the address of the new area
     * 
     * @param newArea
     *            the new area including the new parameters and effecting the address
     * @return whether the search was successful (true) or not (false)
     */
    public boolean replace(PduiRGArea newArea) {
        // Depth-first search of the children for an area with the same address; this area itself
        // is never replaced.
        for (int i = 0; i < myAreaList.size(); i++) {
            PduiRGArea area = (PduiRGArea) myAreaList.get(i);

            if (area.getAddress().equals(newArea.getAddress())) {
                // The replacement takes over the old area's position and size, so only its other
                // settings come from newArea.
                newArea.setShape(area.getShape());
                newArea.setParent(this);
                // Removing and reinserting at the same index keeps the replaced area's place in
                // drawing order.
                myAreaList.remove(i);
                myAreaList.add(i, newArea);
                return true;
            } else if (area.replace(newArea)) {
                return true;
            }
        }

        return false;
    }

    public void transferTableRowTupels(PduiRGPage page) {
        // Base areas only pass the call down; subclasses that hold table rows act on it.
        for (PduiRGArea area : myAreaList) {
            area.transferTableRowTupels(page);
        }
    }

    public void setShape(Rectangle2D.Double shape) {
        // Copies the field values rather than the reference, so the caller's rectangle stays
        // independent of this area.
        myShape.x = shape.x;
        myShape.y = shape.y;
        myShape.width = shape.width;
        myShape.height = shape.height;
    }

    /**
     * Sets the width attribute of the PduiRGArea object
     * 
     * @param w
     *          The new width value
     */
    public void setWidth(double w) {
        // resizeRows is true here but the base implementation ignores it.
        setWidth(w, true);
    }

    /**
     * Set the width of the area; a negative width moves the x position instead
     * 
     * @param w
     *            the width to set to that area
     * @param resizeRows
     *            not used here
     * 
     */
    public void setWidth(double w, boolean resizeRows) {
        // A negative width flips the rectangle: with x = 50 and w = -20 the result is x = 30 and
        // width 20, so the right edge stays at 50.
        if (w >= 0.0) {
            myShape.width = w;
        } else {
            myShape.width = -w;
            myShape.x += w;
        }
    }

    public void setX(double x) {
        myShape.x = x;
    }

    /**
     * Sets the y attribute of the PduiRGArea object
     * 
     * @param y
     *          The new y value
     */
    public void setAreaY(double y) {
        // y is relative to the parent, like every myShape coordinate.
        myShape.y = y;
    }

    /**
     * Sets the y attribute 
     */
    public void setY(double y) {
        setAreaY(y);
    }

    /**
     * Sets the area height attribute of the PduiRGArea object
     * 
     * @param h
     *          The new area height value
     */
    public void setAreaHeight(double h) {
        // Same flip as setWidth: with y = 40 and h = -10 the result is y = 30 and height 10.
        if (h >= 0.0) {
            myShape.height = h;
        } else {
            myShape.height = -h;
            myShape.y += h;
        }
    }

    /**
     * Sets the height attribute 
     */
    public void setHeight(double h) {
        setAreaHeight(h);
    }

    /**
     * Gets the address attribute of the PduiRGArea object
     * 
     * @return The address value
     */
    public String getAddress() {
        return myAddress;
    }

    public boolean isMyAddress(String address) {
        // Exact, case-sensitive comparison; an empty address matches only an empty argument.
        return myAddress.equals(address);
    }

    public boolean isMyAttribute(String address) {
        // Compares the part of the argument before the first ':' with this address, so "cell:Am"
        // matches an area addressed "cell"; areas without an address never match.
        if (isAnyAddress()) {
            String addressPart1 = new String(address);
            for (int i = 0; i < address.length(); i++) {
                if (address.charAt(i) == ':') {
                    addressPart1 = new String(address.substring(0, i));
                    break;
                }
            }
            return myAddress.equals(addressPart1);
        }
        return false;
    }

    public boolean isAnyAddress() {
        // An empty or null address means the area takes part in no address lookups.
        return myAddress != null && ! myAddress.equals("");
    }

    public String getMyAddressAttribute(String address) {
        if (isAnyAddress()) {
            // Splits at the first ':'; for "cell:Am" the result is "Am" when this area's address
            // is "cell", and an argument without ':' gives "" when it matches exactly.
            int separationPoint = address.indexOf(":");
            String addressPart1, addressPart2;
            if (separationPoint != -1) {
                addressPart1 = address.substring(0, separationPoint);
                addressPart2 = address.substring(separationPoint + 1);
            } else {
                addressPart1 = address;
                addressPart2 = "";
            }
            if (isMyAddress(addressPart1)) {
                return addressPart2;
            }
        }
        // null means the argument is not addressed to this area, as distinct from a match with no
        // attribute part.
        return null;
    }

    // IsBorderTop-Attribut
    private static final String TOKEN_FOR_ISBORDERTOP = "Am";

    // IsBorderBottom-Attribut
    private static final String TOKEN_FOR_ISBORDERBOTTOM = "An";

    // IsBorderLeft-Attribut
    private static final String TOKEN_FOR_ISBORDERLEFT = "Ao";

    // IsBorderRight-Attribut
    private static final String TOKEN_FOR_ISBORDERRIGHT = "Ap";

    // BorderTopWidth-Attribut
    private static final String TOKEN_FOR_BORDERTOPWIDTH = "Ah";

    // BorderBottomWidth-Attribut
    private static final String TOKEN_FOR_BORDERBOTTOMWIDTH = "Ai";

    // BorderLeftWidth-Attribut
    private static final String TOKEN_FOR_BORDERLEFTWIDTH = "Aj";

    // BorderRightWidth-Attribut
    private static final String TOKEN_FOR_BORDERRIGHTWIDTH = "Ak";

    // BorderTopColor-Attribut
    private static final String TOKEN_FOR_BORDERTOPCOLOR = "Aq";

    // BorderBottomColor-Attribut
    private static final String TOKEN_FOR_BORDERBOTTOMCOLOR = "Ar";

    // BorderLeftColor-Attribut
    private static final String TOKEN_FOR_BORDERLEFTCOLOR = "As";

    // BorderRightColor-Attribut
    private static final String TOKEN_FOR_BORDERRIGHTCOLOR = "At";

    /**
     * Stores one attribute override named by a two-letter token; a null token or an unknown one
     * changes nothing.
     */
    public void setAttribute(String attributeToken, String content) {
        if (attributeToken != null) {
            // Boolean.parseBoolean gives false for any text other than "true" in any letter case,
            // while Double.parseDouble throws NumberFormatException on text that is not a number.
            if (attributeToken.equals(TOKEN_FOR_ISBORDERTOP))
                myAttributeIsBorderTop = Boolean.parseBoolean(content);
            else if (attributeToken.equals(TOKEN_FOR_ISBORDERBOTTOM))
                myAttributeIsBorderBottom = Boolean.parseBoolean(content);
            else if (attributeToken.equals(TOKEN_FOR_ISBORDERLEFT))
                myAttributeIsBorderLeft = Boolean.parseBoolean(content);
            else if (attributeToken.equals(TOKEN_FOR_ISBORDERRIGHT))
                myAttributeIsBorderRight = Boolean.parseBoolean(content);
            else if (attributeToken.equals(TOKEN_FOR_BORDERTOPWIDTH))
                myAttributeBorderTopWidth = Double.parseDouble(content);
            else if (attributeToken.equals(TOKEN_FOR_BORDERBOTTOMWIDTH))
                myAttributeBorderBottomWidth = Double.parseDouble(content);
            else if (attributeToken.equals(TOKEN_FOR_BORDERLEFTWIDTH))
                myAttributeBorderLeftWidth = Double.parseDouble(content);
            else if (attributeToken.equals(TOKEN_FOR_BORDERRIGHTWIDTH))
                myAttributeBorderRightWidth = Double.parseDouble(content);
            else if (attributeToken.equals(TOKEN_FOR_BORDERTOPCOLOR))
                myAttributeBorderTopColor = PduiRGFunctions.getValueOf(content, myAttributeBorderTopColor);
            else if (attributeToken.equals(TOKEN_FOR_BORDERBOTTOMCOLOR))
                myAttributeBorderBottomColor = PduiRGFunctions.getValueOf(content, myAttributeBorderBottomColor);
            else if (attributeToken.equals(TOKEN_FOR_BORDERLEFTCOLOR))
                myAttributeBorderLeftColor = PduiRGFunctions.getValueOf(content, myAttributeBorderLeftColor);
            else if (attributeToken.equals(TOKEN_FOR_BORDERRIGHTCOLOR))
                myAttributeBorderRightColor = PduiRGFunctions.getValueOf(content, myAttributeBorderRightColor);
        }
    }

    /**
     * Resolves a dot-separated path from this area down. An exact match returns this area's data;
     * an addressed area strips its own name and the dot before asking the children, while an
     * unaddressed area passes the path through unchanged. For an area "inv" and the path
     * "inv.total", the children are asked for "total".
     */
    public String getData(String address) {
        if (address.equals(getAddress())) {
            return getData();
        }
        // Rejects paths that do not start with this area's address; for "invX.total" the first
        // part "invX" differs from "inv", so null is returned.
        if (isAnyAddress() && ! getAddress().equals(getFirstAddressPart(address))) {
            return null;
        }
        String secondAddressPart;
        if (isAnyAddress()) {
            // Reached only when the first part equals this address and the whole path does not, so
            // the character after the address is the dot and is skipped by the + 1.
            secondAddressPart = address.substring(getAddress().length() + 1);
        } else {
            secondAddressPart = address;
        }
        // The first child that resolves the path wins; null means no area in this subtree matches.
        for (PduiRGArea area : myAreaList) {
            String result = area.getData(secondAddressPart);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    private static String getFirstAddressPart(String address) {
        // Returns the text before the first dot, or the whole string when there is no dot.
        int index = address.indexOf('.');
        if (index == -1) {
            return address;
        }
        return address.substring(0, index);
    }

    public void setData(String address, String content, int firstChildID) {
    	// Only direct children from index firstChildID onward are visited; nested calls always
    	// start from index 0.
    	for (int i = firstChildID; i < myAreaList.size(); i++) {
    		myAreaList.get(i).setData(address, content);
    	}
    }

    public void setData(String address, String content) {
        // Unlike getData, the address is matched exactly rather than as a dotted path, and every
        // area in the subtree with that address receives the content.
        if (isMyAddress(address)) {
            myData = content;
        }
        // The call continues into the children even after a match here, so nested areas sharing
        // the address are also set.
        setData(address, content, 0);
    }
    
    /**
     * Hook for table subclasses; the base class ignores table data.
     */
    public void setTableData(String address, String content) {
    }

    public PduiRGPrepareResult prepareData(String address, String content, PduiRGPrepareResult result) {
        // A match creates a fresh result and does not look into this area's children.
        if (isMyAddress(address)) {
            return new PduiRGPrepareResult(address, content);
        } else {
            PduiRGPrepareResult pr = result;
            // Each child either returns the result passed in or a new one from a match, so the
            // last match in depth-first order is the one returned.
            for (int i = 0; i < myAreaList.size(); i++) {
                pr = myAreaList.get(i).prepareData(address, content, pr);
            }
            return pr;
        }
    }

    /**
     * sets the page numbers into all areas whose address starts with "$V"
     * 
     * @param page
     *            the current page number
     * @param total
     *            the total number of pages
     */
    public void setPageNumber(int page, int total) {
        // Only addresses longer than two characters that start with "$V" are filled; the text
        // after the prefix is kept between the two numbers, so "$V of " on page 3 of 10 becomes "3
        // of 10".
        String ad = getAddress();
        if ((ad.length() > 2) && ad.substring(0, 2).equals("$V")) {
            // setData also forwards the text to descendants with the same address.
            setData(ad, Integer.toString(page) + ad.substring(2) + Integer.toString(total));
        }
        // Recursion reaches every area in the subtree whatever its own address.
        for (int i = 0; i < getNumberOfChildren(); i++) {
            getChildByID(i).setPageNumber(page, total);
        }
    }

    public void addChildOfID(int id) {
        // id is a list index here, not an area ID.
        PduiRGArea a = getChildByID(id);
        if (a != null) {
            // The copy keeps the original's ID and address and is appended at the end of the list,
            // so it is drawn last.
            PduiRGArea newA = (PduiRGArea)a.clone();
            // Tables drop all their data tuples; other areas only lose their attribute overrides.
            if (newA instanceof PduiRGTable) {
                ((PduiRGTable)newA).deleteAllDataTupels();
            }
            else {
                newA.clearData();
            }
            add(newA);
        }
    }

    public void clearData() {
        // Clears only the attribute overrides, so drawing falls back to the stored border
        // settings; myData keeps its value.
        myAttributeIsBorderTop = null;
        myAttributeIsBorderBottom = null;
        myAttributeIsBorderLeft = null;
        myAttributeIsBorderRight = null;
        myAttributeBorderTopWidth = null;
        myAttributeBorderBottomWidth = null;
        myAttributeBorderLeftWidth = null;
        myAttributeBorderRightWidth = null;
        myAttributeBorderTopColor = null;
        myAttributeBorderBottomColor = null;
        myAttributeBorderLeftColor = null;
        myAttributeBorderRightColor = null;
    }

    public String getData() {
        return myData;
    }

    /**
     * get the child with the id number 'id'
     * 
     * @param id
     *            the id number to search the child for
     * @return the child area with the wanted id
     */
    public PduiRGArea getChildByID(int id) {
        // Index into the child list; out of range, including negative, gives null.
        if (myAreaList.size() > id && id >= 0) {
            return myAreaList.get(id);
        }

        return null;
    }

    /**
     * get the id number of the child area 'child'
     * 
     * @param child
     *            the id number to search the child for
     * @return the id number of that child
     */
    public int getIDByChild(PduiRGArea child) {
        // List index of the child, found by equals, or -1 when it is not a direct child.
        return myAreaList.indexOf(child);
    }

    /**
     * gets the number of the objects (children) of the actual object
     * 
     * @return the number of children
     */
    public int getNumberOfChildren() {
        // Guards against a null list, which the constructors never leave.
        if (myAreaList == null) {
            return 0;
        }

        return myAreaList.size();
    }

    /**
     * gets the number of all the objects (children) of the actual object
     * 
     * @return the number of children
     */
    public int getNumberOfAllChildren() {
        // Counts descendants, not this area; two children, one of which has three descendants,
        // give 2 + 3 = 5.
        int ccnum = 0;

        for (int i = 0; i < getNumberOfChildren(); i++) {
            ccnum = ccnum + getChildByID(i).getNumberOfAllChildren();
        }

        return getNumberOfChildren() + ccnum;
    }

    /**
     * adds the child area 'child' to this area
     * 
     * This will not repaint the new object automatically.
     * 
     * @param child
     *            the area to add
     */
    public void add(PduiRGArea child) {
        // null children are ignored; the parent link is set before adding so the child's absolute
        // position is right at once.
        if (myAreaList != null && child != null) {
            child.setParent(this);
            myAreaList.add(child);
        }
    }

    /**
     * adds a child area at the x,y position to the innermost container containing that position
     * 
     * This will not repaint the new object automatically.
     * 
     * @param ID
     *            the id of the new object
     * @param x
     *            the x position of the new object (parent independent)
     * @param y
     *            the y position of the new object (parent independent)
     * @param selected
     *            the selected attribute of the new object (true->isSelected(), false->isNotSelected())
     * @param objectType
     *            the number of the type, you find in objectType, that the child object shall have
     * @param scale
     *            passed on to the children
     */
    public PduiRGArea addChild(int ID, double x, double y, boolean selected, int objectType, double scale) {
        // Absolute origin of this area, used to turn the absolute click point into coordinates
        // relative to this area.
        Rectangle2D.Double r = getBorderRect(); // start position from upper left parent area corner
        double rx = x - r.x;
        double ry = y - r.y;
        PduiRGArea addedChild = null;

        // Only containers whose rectangle holds the point, edges included, take part; otherwise
        // null tells the caller to try elsewhere.
        if (myIsContainer && isPointOfArea(x, y)) {
            int i = 0;
            PduiRGArea a;

            // Children are tried first in list order, so the new area goes into the innermost
            // container that holds the point.
            while (addedChild == null && i < myAreaList.size()) {
                a = (PduiRGArea) myAreaList.get(i);
                addedChild = a.addChild(ID, x, y, selected, objectType, scale);
                i++;
            }

            if (addedChild == null) {
                // The relative position is used because the new area's shape is relative to this
                // area.
                addedChild = createChildByType(ID, rx, ry, objectType);
                addedChild.setSelected(selected);
                myAreaList.add(addedChild);
            }
        }

        return addedChild;
    }

    /*
     * create an object of type objectType with position x,y
     */
    public PduiRGArea createChildByType(int ID, double rx, double ry, int objectType) {
        PduiRGArea addedChild = null;

        // Type codes used by the designer and by the file format; an unknown code returns null.
        switch (objectType) {
            case 0: // area
                addedChild = new PduiRGArea(ID, rx, ry, this);
                break;
            case 1: // page
                // Pages and documents are built without a parent; callers such as read set it
                // through add.
                addedChild = new PduiRGPage(ID, rx, ry);
                break;
            case 10: // text
                addedChild = new PduiRGText(ID, rx, ry, this);
                // Leaf types are marked as non-containers so addChild never nests areas inside
                // them.
                addedChild.setIsContainer(false);
                break;
            case 20: // rectangle
                addedChild = new PduiRGRectangle(ID, rx, ry, this);
                addedChild.setIsContainer(false);
                break;
            case 21: // line
                addedChild = new PduiRGLine(ID, rx, ry, this);
                addedChild.setIsContainer(false);
                break;
            case 40: // image
                addedChild = new PduiRGImage(ID, rx, ry, this);
                addedChild.setIsContainer(false);
                break;
            case 50: // barcode
                addedChild = new PduiRGBarcode(ID, rx, ry, this);
                addedChild.setIsContainer(false);
                break;
            case 60: // chart
                addedChild = new PduiRGChart(ID, rx, ry, this);
                addedChild.setIsContainer(false);
                break;
            case 100: // table
                addedChild = new PduiRGTable(ID, rx, ry, this);
                break;
            case 101: // table row
                // Table rows take only the parent; their position comes from the row class itself.
                addedChild = new PduiRGTableRow(this);
                break;
            case 1000: // document
                addedChild = new PduiRGDocument();
                break;
            case 9999:
                addedChild = new PduiRGProprt(ID, rx, ry, this);
                break;
        }

        return addedChild;
    }

    /**
     * adds the child area 'child' to this area (in the top left corner)
     * 
     * This will not repaint the new object automatically.
     * 
     * @param a
     *            the child area to add (in top left corner of the parent)
     */
    public void addChildArea(PduiRGArea a) {
        // The child is placed at this area's top-left corner, relative offset 0,0.
        if (myAreaList != null) {
            a.setParent(this);
            a.myShape.x = 0.0;
            a.myShape.y = 0.0;
            myAreaList.add(a);
        }
    }

    public void addChildAreaRelative(PduiRGArea a, double x, double y) {
        if (myAreaList != null) {
            // The parent is set first so getBorderRect below gives absolute coordinates under the
            // new parent.
            a.setParent(this);

            Rectangle2D.Double r = a.getBorderRect();

            // The new relative position is the absolute position under the new parent minus (x,
            // y); with parent origin (100, 50), a shape at (10, 10) and x = 100, y = 50 it stays
            // at (10, 10).
            a.myShape.x = r.getX() - x;
            a.myShape.y = r.getY() - y;
            myAreaList.add(a);
        }
    }

    /**
     * removes the child area 'child' from this area
     * 
     * @param child
     *            the child area to remove
     * @return true if the area was removed successfully
     */
    public boolean removeChild(PduiRGArea child) {
        if (myAreaList != null) {
            // Uses equals to find the child, and the child's parent link is left as it was.
            return myAreaList.remove(child);
        }

        return false;
    }

    /**
     * removes the child area with the list position 'id' from this area
     * 
     * @param id
     *            the id of the child area to remove
     * @return the removed child area (null if nothing to remove)
     */
    public PduiRGArea removeChild(int id) {
        // Only an upper bound is checked here.
        if (myAreaList != null && myAreaList.size() > id) {
            return myAreaList.remove(id);
        }

        return null;
    }

    /**
     * removes all children (and their children) of this area
     * 
     */
    public void removeAllChildren() {
        if (myAreaList != null) {
            // Removing from the end keeps the remaining indexes valid during the loop.
            for (int i = myAreaList.size() - 1; i >= 0; i--) {
                PduiRGArea a = myAreaList.remove(i);
                // Each removed child is emptied too, so the whole subtree is detached level by
                // level.
                a.removeAllChildren();
            }
        }
    }

    /**
     * gets the area that is the parent of this area
     * 
     * @return the chlid's parent
     */
    public PduiRGArea getParent() {
        return myParent;
    }

    /**
     * moves a's list position behind all other children
     * 
     * @param a
     *            the child to be moved behind all other childs
     */
    public void makeLastChild(PduiRGArea a) {
        // Matches by identity and moves a to the end of the list, so it is drawn last and found
        // first by getAreaByPosition.
        for (int i = 0; i < myAreaList.size(); i++) {
            if (myAreaList.get(i) == a) {
                // Shifts every later child one place left to close the gap, then puts a in the
                // freed last slot.
                for (int j = i + 1; j < myAreaList.size(); j++) {
                    myAreaList.set(j - 1, myAreaList.get(j));
                }

                myAreaList.set(myAreaList.size() - 1, a);

                break;
            }
        }
    }

    /**
     * moves a's list position before all other children
     * 
     * @param a
     *            the child to be moved before all other childs
     */
    public void makeFirstChild(PduiRGArea a) {
        for (int i = 0; i < myAreaList.size(); i++) {
            if (myAreaList.get(i) == a) {
                // Mirror of makeLastChild: earlier children shift one place right and a goes to
                // index 0, so it is drawn first and hit last.
                for (int j = i - 1; j >= 0; j--) {
                    myAreaList.set(j + 1, myAreaList.get(j));
                }

                myAreaList.set(0, a);

                break;
            }
        }
    }

    /**
     * moves this area to the end of its parent's list
     */
    public void bringToFront() {
        // A root area has no parent list and is left unchanged.
        if (myParent != null) {
            myParent.makeLastChild(this);
        }
    }

    /**
     * moves this area to the start of its parent's list
     */
    public void sendToBack() {
        // A root area has no parent list and is left unchanged.
        if (myParent != null) {
            myParent.makeFirstChild(this);
        }
    }

    /**
     * Sets the parent attribute of the PduiRGArea object
     * 
     * @param parent
     *          The new parent value
     */
    public void setParent(PduiRGArea parent) {
        // Only the back link changes; the parent's child list is not touched.
        myParent = parent;
    }

    public double getXOffset() {
        Rectangle2D.Double r = getBorderRect();
        double parentXOffset = 0.0;
        if (myParent != null) {
            parentXOffset = myParent.getXOffset();
        }
        return r.x + parentXOffset;
    }

    public double getYOffset() {
        Rectangle2D.Double r = getBorderRect();
        double parentYOffset = 0.0;
        if (myParent != null) {
            parentYOffset = myParent.getYOffset();
        }

        return r.y + parentYOffset;
    }

    public boolean isContainer() {
        return myIsContainer;
    }

    /**
     * Sets the selected attribute of the PduiRGArea object
     * 
     * @param selected
     *          The new selected value
     */
    public void setSelected(boolean selected) {
        // Selection spreads to the whole subtree, so selecting a container also marks all its
        // children.
        myIsSelected = selected;

        for (int i = 0; i < myAreaList.size(); i++) {
            myAreaList.get(i).setSelected(selected);
        }
    }

    /**
     * Marks the primary member of a multi-selection, which drawDesignBounds shows in red rather
     * than orange.
     */
    public void setFirst(boolean isFirst) {
        myIsFirst = isFirst;
    }

    public boolean isFirst() {
        return myIsFirst;
    }

    public boolean isSelected() {
        return myIsSelected;
    }

    /**
     * checks whether the x,y position is inside the parent area
     * 
     * @param x
     *            the x position to check
     * @param y
     *            the y position to check
     * @return true if the position is inside the parent area
     */
    public boolean isInsideDesignBounds(double x, double y) {
        // Tests the point against the parent's absolute rectangle, edges included; a root area
        // always returns false.
        if (myParent != null) {
            Rectangle2D.Double r = myParent.getBorderRect();

            if (x >= r.x && x <= r.x + r.width && y >= r.y && y <= r.y + r.height) {
                return true;
            }
        }

        return false;
    }

    public Cursor cursorForPoint(double x, double y) {
        // Works in absolute coordinates and returns a new Cursor each call.
        Rectangle2D.Double r = getBorderRect();

        // The strict interior, edges excluded, means a move.
        if (x > r.x && //inside area and no border
            x < r.x + r.width && y > r.y && y < r.y + r.height) {
            return new Cursor(Cursor.MOVE_CURSOR);
        }

        // Width of the grab band outside each edge; with r.x = 100 the left band runs from 95 to
        // 100.
        double borderWidth = RESIZE_BORDERWIDTH;

        // Side bands need y strictly between top and bottom, so points beside a corner fall
        // through to the corner checks below.
        if (x <= r.x && x >= r.x - borderWidth && //left side
            y > r.y && y < r.y + r.height) {
            return new Cursor(Cursor.W_RESIZE_CURSOR);
        } else if (x >= r.x + r.width && x <= r.x + r.width + borderWidth && //right side
                   y > r.y && y < r.y + r.height) {
            return new Cursor(Cursor.E_RESIZE_CURSOR);
        } else if (x > r.x && x < r.x + r.width && //top side
                   y <= r.y && y >= r.y - borderWidth) {
            return new Cursor(Cursor.N_RESIZE_CURSOR);
        } else if (x > r.x && x < r.x + r.width && //bottom side
                   y >= r.y + r.height && y <= r.y + r.height + borderWidth) {
            return new Cursor(Cursor.S_RESIZE_CURSOR);
        } //checks at corners
        else if (x <= r.x && x >= r.x - borderWidth && //northwest corner
                 y <= r.y && y >= r.y - borderWidth) {
            // Corner zones are squares of the band width outside each corner.
            return new Cursor(Cursor.NW_RESIZE_CURSOR);
        } else if (x >= r.x + r.width && x <= r.x + r.width + borderWidth && //northeast corner
                   y <= r.y && y >= r.y - borderWidth) {
            return new Cursor(Cursor.NE_RESIZE_CURSOR);
        } else if (x <= r.x && x >= r.x - borderWidth && //southwest corner
                   y >= r.y + r.height && y <= r.y + r.height + borderWidth) {
            return new Cursor(Cursor.SW_RESIZE_CURSOR);
        } else if (x >= r.x + r.width && x <= r.x + r.width + borderWidth && //southeast corner
                   y >= r.y + r.height && y <= r.y + r.height + borderWidth) {
            return new Cursor(Cursor.SE_RESIZE_CURSOR);
        } else {
            // Anything farther out gets the crosshair cursor.
            return new Cursor(Cursor.CROSSHAIR_CURSOR);
        }
    }

    public Cursor getCursorForPoint(double x, double y) {
        // Only preview mode gives a cursor; in other modes null lets the caller choose.
        if (getToplevelParent().isInPreviewMode()) {
            Rectangle2D.Double r = getBorderRect();
            if ((x >= r.getX()) && (x <= r.getX() + r.getWidth()) && (y >= r.getY()) && (y <= r.getY() + r.getHeight())) {
                Cursor cursor = null;
                // The base class never returns a cursor itself, so a non-null result must come
                // from a subclass somewhere in the subtree; the first child in list order to
                // return one wins.
                for (int i = 0; i < getNumberOfChildren(); i++) {
                    cursor = getChildByID(i).getCursorForPoint(x, y);
                    if (cursor != null) {
                        return cursor;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Base defaults for table and page-sum hooks that subclasses override: no address, precision
     * 0, no table and no extra height.
     */
    public String getPageSumAreaAddress() {
        return "";
    }

    public int getDecimalPrecision() {
        return 0;
    }

    /**
     * The base area can grow no further than its current absolute rectangle.
     */
    public Rectangle2D.Double getMaxPossibleRect() {
        return getBorderRect();
    }

    public String getToplevelTableAddress() {
        return null;
    }

    public double getSurroundingTablesAdditionalHeight(double y) {
        return 0.0;
    }

    public Rectangle2D.Double getBorderRect() {
        // getShape returns a new normalised rectangle, so callers may change the result without
        // touching myShape.
        Rectangle2D.Double r = getShape();
        double parentXOffset = 0.0;
        double parentYOffset = 0.0;
        // The parent's absolute origin is added recursively; with a page at (20, 30) under a root
        // at (0, 0) and a child shape at (5, 5), the child's rectangle starts at (25, 35).
        if (myParent != null) {
            Rectangle2D.Double pr = myParent.getBorderRect();
            parentXOffset = pr.x;
            parentYOffset = pr.y;
        }
        r.x += parentXOffset;
        r.y += parentYOffset;
        return r;
    }

    /**
     * getInnerBorderRect
     * 
     * @return Rectangle2D.Double
     */
    public Rectangle2D.Double getInnerBorderRect() {
        // Insets the absolute rectangle by the distances on both sides; width 100 with xDistance 5
        // gives x + 5 and width 90, and distances over half the size give a negative width.
        Rectangle2D.Double r = getBorderRect();
        r.x += myXDistance;
        r.y += myYDistance;
        r.width -= 2.0 * myXDistance;
        r.height -= 2.0 * myYDistance;
        return r;
    }

    public Rectangle2D.Double getBorderlessRect() {
        // Shrinks the absolute rectangle by the stored border widths of the enabled sides so a
        // fill does not cover the frame; attribute overrides are not looked at here.
        Rectangle2D.Double r = getBorderRect();
        // Empty rectangles are returned unchanged.
        if ((r.getWidth() > 0.0) && (r.getHeight() > 0.0)) {
            double borderTopOffset = getBorderOffset(myBorderTopWidth);
            double borderBottomOffset = getBorderOffset(myBorderBottomWidth);
            double borderLeftOffset = getBorderOffset(myBorderLeftWidth);
            double borderRightOffset = getBorderOffset(myBorderRightWidth);
            // Each enabled side takes at least 0.2 off; a left border of 1.5 moves x right by 1.5
            // and cuts the width by the same amount.
            if (myIsBorderLeft) {
                r.x += borderLeftOffset;
                r.width -= borderLeftOffset;
            }
            if (myIsBorderTop) {
                r.y += borderTopOffset;
                r.height -= borderTopOffset;
            }
            // Right and bottom borders only cut the size, because their edges lie at the far end.
            if (myIsBorderRight) {
                r.width -= borderRightOffset;
            }
            if (myIsBorderBottom) {
                r.height -= borderBottomOffset;
            }
        }
        return r;
    }

    /**
     * Get the maximal extent of the children of this area that overlap the interval between ya and yd.
     * 
     * @param yd
     *            down border of interval
     * @param ya
     *            up border of interval
     * @return the maximal value of y + height + y - ya of the overlapping children, or 0
     */
    public double getChildrenMinY(double yd, double ya) {
        double ymax = 0.0;
        for (int i = 0; i < myAreaList.size(); i++) {
            Rectangle2D.Double r = (myAreaList.get(i)).getShape();
            double ypos;
            double height;
            // Negative heights are normalised before the overlap test.
            if (r.height < 0.0) {
                ypos = r.y - r.height;
                height = -r.height;
            } else {
                ypos = r.y;
                height = r.height;
            }
            if (ypos < yd && ypos + height > ya) {
                if (ymax < (ypos + height + ypos - ya)) {
                    ymax = ypos + height + ypos - ya;
                }
            }
        }
        return ymax;
    }

    /**
     * see if the tried rectangle for a child is allowed
     * 
     * @param child
     *            the child to check
     * @param tryRect
     *            the rectangle to check
     * @return true if the rectangle is allowed
     */
    public boolean isAllowedChildSize(PduiRGArea child, Rectangle2D.Double tryRect) {
        Rectangle2D.Double r = getBorderRect();

        if ((tryRect.x >= r.x && tryRect.x + tryRect.width <= r.x + r.width && tryRect.y >= r.y && tryRect.y
                + tryRect.height <= r.y + r.height) || tryRect.x < r.x + 10.0 || tryRect.x + tryRect.width > r.x
                + r.width + 10.0 || tryRect.y < r.y + 10.0 || tryRect.y + tryRect.height > r.y + r.height + 10.0) {
            return true;
        }
        return false;
    }

    private boolean isBigEnoughForChildren(Rectangle2D.Double r) {
        // False as soon as one child's absolute rectangle sticks out of r on any side, so a resize
        // that would cut through a child is refused.
        for (int i = 0; i < myAreaList.size(); i++) {
            Rectangle2D.Double cr = ((PduiRGArea) myAreaList.get(i)).getBorderRect();

            if ((r.x > cr.x || r.x + r.width < cr.x + cr.width || r.y > cr.y || r.y + r.height < cr.y + cr.height)) {
                return false;
            }
        }

        return true;
    }

    /**
     * checks whether the x,y position is inside the area
     * 
     * @param x
     *            the x position to check
     * @param y
     *            the y position to check
     * @return true if the position is inside the area
     */
    public boolean isPointOfArea(double x, double y) {
        // Edges count as inside, using absolute coordinates.
        Rectangle2D.Double r = getBorderRect();

        if (x >= r.x && x <= r.x + r.width && y >= r.y && y <= r.y + r.height) {
            return true;
        }

        return false;
    }

    /**
     * see if the position is inside the area expanded by the resize border width
     * 
     * @param x
     *            the x position to check
     * @param y
     *            the y position to check
     * @return true if position is inside the resizable area
     */
    public boolean isPointInsideScalingArea(double x, double y) {
        // Like isPointOfArea but widened by the grab band on all four sides.
        Rectangle2D.Double r = getBorderRect();

        if (x >= r.x - RESIZE_BORDERWIDTH && x <= r.x + r.width + RESIZE_BORDERWIDTH && y >= r.y - RESIZE_BORDERWIDTH && y <= r.y
                + r.height + RESIZE_BORDERWIDTH) {
            return true;
        }

        return false;
    }

    /**
     * The base area reports its own ID wherever the point lies.
     */
    public int getSelectedID(int x, int y) {
        return myID;
    }

    /**
     * Empty hooks for table subclasses: split lines, child marking, line hits and cell moves.
     */
    public void startSplitLine(Graphics2D g, int direction) {
    }

    public void markChild(Graphics2D g) {
    }

    public boolean isHitHorizontalLines(double x, double y) {
        return false;
    }

    public boolean isHitVerticalLines(double x, double y) {
        return false;
    }

    /**
     * x and y are absolute; the size becomes the distance from this area's relative origin and may
     * come out negative when dragging up or left.
     */
    public void setSize(double x, double y) {
        double relativeX = x;
        double relativeY = y;

        // With a parent at x = 100, a shape at x = 10 and x = 150, relativeX is 50 and the width
        // becomes 40.
        if (myParent != null) {
            Rectangle2D.Double r = myParent.getBorderRect();

            relativeX = x - r.x;
            relativeY = y - r.y;
        }

        // A negative result is kept in myShape and normalised later by getShape.
        myShape.width = relativeX - myShape.x;
        myShape.height = relativeY - myShape.y;
    }

    /**
     * move this area by x,y
     */
    public void movePosition(double x, double y) {
        // x and y are deltas; in design mode a move the parent rejects is cancelled on both axes.
        double allowedX = x;
        double allowedY = y;
        // Root areas always move freely.
        if (myParent != null) {
            Rectangle2D.Double r = getBorderRect();

            //
            //  only when moving outside of parent allowed; depending on mode!
            //
            r.x = r.x + x;
            r.y = r.y + y;
            // getBuilder is only called when the parent rejects the rectangle, because of the
            // short-circuit order.
            if (!myParent.isAllowedChildSize(this, r) && getBuilder().isInDesignMode()) {
                allowedX = 0.0;
                allowedY = 0.0;
            }
        }

        // The move is applied to the relative shape; absolute and relative deltas are equal.
        myShape.x = myShape.x + allowedX;
        myShape.y = myShape.y + allowedY;
    }

    /**
     * move the area and snap it to the grid if possible to avoid violation of the parent container
     */
    public Point2D.Double moveToSnap(double x, double y, double snapX, double snapY, double minX, double minY,
            double maxX, double maxY) {
        // Moves by a delta, then snaps the absolute position to the grid on each axis whose step
        // is above zero, and returns how far the snapped position lies from the requested one.
        double allowedX = x;
        double allowedY = y;
        double parentXOffset = 0.0;
        double parentYOffset = 0.0;
        Rectangle2D.Double r = getBorderRect();
        // Requested absolute position, kept for the remainder returned at the end.
        double tryX = r.getX() + x;
        double tryY = r.getY() + y;
        //
        //  only when moving outside of parent allowed; depending on mode!
        //
        Rectangle2D.Double markedRect = new Rectangle2D.Double();
        // The check uses the given min/max box shifted by the delta rather than this area's own
        // rectangle.
        markedRect.setRect(minX, minY, maxX - minX, maxY - minY);
        markedRect.x = markedRect.x + x;
        markedRect.y = markedRect.y + y;

        // Parent origin, needed to turn the snapped absolute position back into relative
        // coordinates.
        if (myParent != null) {
            Rectangle2D.Double pr = myParent.getBorderRect();
            parentXOffset = pr.getX();
            parentYOffset = pr.getY();
            r.x = r.x + x;
            r.y = r.y + y;
            // In design mode a rejected box cancels the whole delta before snapping.
            if (!myParent.isAllowedChildSize(this, markedRect) && getBuilder().isInDesignMode()) {
                allowedX = 0.0;
                allowedY = 0.0;
            }
        }

        myShape.x = myShape.x + allowedX;
        myShape.y = myShape.y + allowedY;

        // Fresh absolute rectangle after the move, which is the position that gets snapped.
        r = getBorderRect();
        double sx = 0.0;
        double sy = 0.0;
        
        // A step of zero or less leaves that axis unsnapped and its remainder at 0.
        if (snapX > 0.0) {
            myShape.x = PduiRGFunctions.doSnap(r.getX(), snapX) - parentXOffset;
            // Remainder = requested absolute x minus snapped absolute x; when the move was
            // rejected it includes the whole cancelled delta.
            sx = tryX - (myShape.x + parentXOffset);
        }

        if (snapY > 0.0) {
            myShape.y = PduiRGFunctions.doSnap(r.getY(), snapY) - parentYOffset;
            sy = tryY - (myShape.y + parentYOffset);
        }

        // Callers may carry this remainder into the next drag step.
        return new Point2D.Double(sx, sy);
    }

    public void moveCell(Graphics2D g2d, double x, double y, double startX, double startY) {
    }

    /**
     * move this area to the absolute position x,y
     */
    public void movePositionTo(double x, double y) {
        // x and y are absolute targets; with no parent the origin is 0,0 and they are used as
        // relative values directly.
        double allowedX = x;
        double allowedY = y;
        Rectangle2D.Double pr = new Rectangle2D.Double(0.0, 0.0, 0.0, 0.0);
        if (myParent != null) {
            pr = myParent.getBorderRect();
            Rectangle2D.Double r = getBorderRect();
            r.x = x;
            r.y = y;

            // When rejected in design mode the target becomes the current absolute position, so
            // the area stays where it is.
            if (!myParent.isAllowedChildSize(this, r) && getBuilder().isInDesignMode()) {
                allowedX = myShape.x + pr.getX();
                allowedY = myShape.y + pr.getY();
            }
        }

        // Converts the absolute target back to a position relative to the parent.
        myShape.x = allowedX - pr.getX();
        myShape.y = allowedY - pr.getY();
    }

    /**
     * resize the given part of this area by x,y
     */
    public void moveSize(PduiRGGraphics g, double x, double y, int part) {
        // x and y are deltas and part names the grabbed handle; the change is computed on a copy
        // of the absolute rectangle.
        Rectangle2D.Double r = getBorderRect();

        // Part codes: 1 none, 2 right, 3 left, 4 top, 5 bottom, 6 top-right, 7 top-left, 8
        // bottom-right, 9 bottom-left.
        switch (part) {
            case 1:
                break;
            case 2:
                r.width = r.width + x;
                break;
            case 3:
                r.x = r.x + x;
                r.width = r.width - x;
                break;
            // Moving the top edge down by y shrinks the height by the same amount, so the bottom
            // edge stays fixed.
            case 4:
                r.y = r.y + y;
                r.height = r.height - y;
                break;
            case 5:
                r.height = r.height + y;
                break;
            // Top-right handle: the right edge follows x while the top edge moves by y with the
            // bottom fixed.
            case 6:
                r.width = r.width + x;
                r.height = r.height - y;
                r.y = r.y + y;
                break;
            case 7:
                r.width = r.width - x;
                r.height = r.height - y;
                r.x = r.x + x;
                r.y = r.y + y;
                break;
            case 8:
                r.width = r.width + x;
                r.height = r.height + y;
                break;
            case 9:
                r.x = r.x + x;
                r.width = r.width - x;
                r.height = r.height + y;
                break;
        }

        // Parent origin, needed to store the result in relative coordinates.
        double parentXOffset = 0.0;
        double parentYOffset = 0.0;
        if (myParent != null) {
            Rectangle2D.Double pr = myParent.getBorderRect();
            parentXOffset = pr.x;
            parentYOffset = pr.y;
        }

        // In design mode the new rectangle is used only if the parent allows it and every child
        // still fits; otherwise the area keeps its old size.
        if (getBuilder().isInDesignMode()) {
            if ((myParent == null || myParent.isAllowedChildSize(this, r)) && isBigEnoughForChildren(r)) {
                myShape.x = r.getX() - parentXOffset;
                myShape.y = r.getY() - parentYOffset;
                myShape.width = r.getWidth();
                myShape.height = r.getHeight();
            }
        } else {
            // Outside design mode the resize is always applied.
            myShape.x = r.getX() - parentXOffset;
            myShape.y = r.getY() - parentYOffset;
            myShape.width = r.getWidth();
            myShape.height = r.getHeight();
        }
    }

    /**
     * resize the area and snap it to the grid if possible to avoid violation of the parent container
     */
    public Point2D.Double sizeToSnap(PduiRGGraphics g, double x, double y, double snapX, double snapY, int part) {
        return sizeToSnap(g, x, y, snapX, snapY, part, false);
    }

    /**
     * resize the area and snap it to the grid if possible to avoid violation of the parent container
     */
    public Point2D.Double sizeToSnap(PduiRGGraphics g, double x, double y, double snapX, double snapY, int part,
            boolean isCtrlDown) {
        // Same handle codes as moveSize, but each moved edge is then snapped and the leftover
        // returned; an unknown part, including 1, returns null and changes nothing.
        Rectangle2D.Double r = getBorderRect();
        double sx = 0.0;
        double sy = 0.0;
        switch (part) {
            // Right edge: the new edge x + width is snapped and the width recomputed from the
            // fixed left edge.
            case 2:
                r.width = r.width + x;
                double tryX = r.x + r.width;
                if (snapX > 0.0) {
                    // The remainder is the requested edge minus the snapped edge.
                    r.width = PduiRGFunctions.doSnap(r.x + r.width, snapX) - r.x;
                    sx = tryX - (r.x + r.width);
                }
                break;
            // Left edge: the right edge must stay put, so the width grows by the distance the
            // snapped x moves left.
            case 3:
                r.x = r.x + x;
                r.width = r.width - x;
                tryX = r.x;
                if (snapX > 0.0) {
                    double doX = PduiRGFunctions.doSnap(r.x, snapX);
                    // With r.x = 12 snapped to doX = 10 the width grows by 2 and the right edge
                    // stays where it was.
                    r.width = r.width + r.x - doX;
                    r.x = doX;
                    sx = tryX - r.x;
                }
                break;
            case 4:
                r.y = r.y + y;
                r.height = r.height - y;
                double tryY = r.y;
                if (snapY > 0.0) {
                    double doY = PduiRGFunctions.doSnap(r.y, snapY);
                    r.height = r.height + r.y - doY;
                    r.y = doY;
                    sy = tryY - r.y;
                }
                break;
            case 5:
                r.height = r.height + y;
                tryY = r.y + r.height;
                if (snapY > 0.0) {
                    r.height = PduiRGFunctions.doSnap(r.y + r.height, snapY) - r.y;
                    sy = tryY - (r.y + r.height);
                }
                break;
            // Corner handles snap the vertical edge first and then the horizontal one, each with
            // the same rule as the single-edge cases.
            case 6:
                r.width = r.width + x;
                r.height = r.height - y;
                r.y = r.y + y;
                tryY = r.y;
                if (snapY > 0.0) {
                    double doY = PduiRGFunctions.doSnap(r.y, snapY);
                    r.height = r.height + r.y - doY;
                    r.y = doY;
                    sy = tryY - r.y;
                }
                tryX = r.x + r.width;
                if (snapX > 0.0) {
                    r.width = PduiRGFunctions.doSnap(r.x + r.width, snapX) - r.x;
                    sx = tryX - (r.x + r.width);
                }
                break;
            case 7:
                r.width = r.width - x;
                r.height = r.height - y;
                r.x = r.x + x;
                r.y = r.y + y;
                tryY = r.y;
                if (snapY > 0.0) {
                    double doY = PduiRGFunctions.doSnap(r.y, snapY);
                    r.height = r.height + r.y - doY;
                    r.y = doY;
                    sy = tryY - r.y;
                }
                tryX = r.x;
                if (snapX > 0.0) {
                    double doX = PduiRGFunctions.doSnap(r.x, snapX);
                    r.width = r.width + r.x - doX;
                    r.x = doX;
                    sx = tryX - r.x;
                }
                break;
            case 8:
                r.width = r.width + x;
                r.height = r.height + y;
                tryY = r.y + r.height;
                if (snapY > 0.0) {
                    r.height = PduiRGFunctions.doSnap(r.y + r.height, snapY) - r.y;
                    sy = tryY - (r.y + r.height);
                }
                tryX = r.x + r.width;
                if (snapX > 0.0) {
                    r.width = PduiRGFunctions.doSnap(r.x + r.width, snapX) - r.x;
                    sx = tryX - (r.x + r.width);
                }
                break;
            case 9:
                r.x = r.x + x;
                r.width = r.width - x;
                r.height = r.height + y;
                tryY = r.y + r.height;
                if (snapY > 0.0) {
                    r.height = PduiRGFunctions.doSnap(r.y + r.height, snapY) - r.y;
                    sy = tryY - (r.y + r.height);
                }
                tryX = r.x;
                if (snapX > 0.0) {
                    double doX = PduiRGFunctions.doSnap(r.x, snapX);
                    r.width = r.width + r.x - doX;
                    r.x = doX;
                    sx = tryX - r.x;
                }
                break;
            default:
                return null;
        }

        double parentXOffset = 0.0;
        double parentYOffset = 0.0;
        if (myParent != null) {
            Rectangle2D.Double pr = myParent.getBorderRect();
            parentXOffset = pr.x;
            parentYOffset = pr.y;
        }

        // Same acceptance rule as moveSize: in design mode only if the parent allows it and the
        // children still fit.
        if (getBuilder().isInDesignMode()) {
            if ((myParent == null || myParent.isAllowedChildSize(this, r)) && isBigEnoughForChildren(r)) {
                myShape.x = r.getX() - parentXOffset;
                myShape.y = r.getY() - parentYOffset;
                myShape.width = r.getWidth();
                myShape.height = r.getHeight();
            }
        } else {
            myShape.x = r.getX() - parentXOffset;
            myShape.y = r.getY() - parentYOffset;
            myShape.width = r.getWidth();
            myShape.height = r.getHeight();
        }

        // The remainder is returned even when the resize was refused.
        return new Point2D.Double(sx, sy);
    }

    /**
     * resize the given part of this area to the absolute position x,y
     */
    public void moveSizeTo(Graphics2D g, double x, double y, int part) {
        // x and y are the absolute positions of the grabbed edges; the handle codes match
        // moveSize.
        Rectangle2D.Double r = getBorderRect();
        double parentXOffset = 0.0;
        double parentYOffset = 0.0;
        if (myParent != null) {
            Rectangle2D.Double pr = myParent.getBorderRect();
            parentXOffset = pr.x;
            parentYOffset = pr.y;
        }

        // Parts without a case, including 1, leave the rectangle as it is, and it is then stored
        // back unchanged.
        switch (part) {
            case 2:
                r.width = x - r.x;
                break;
            case 3:
                // Moving the left edge to x keeps the right edge fixed by shrinking the width by
                // the distance moved.
                r.width = r.width - (x - r.x);
                r.x = x;
                break;
            case 4:
                r.height = r.height - (y - r.y);
                r.y = y;
                break;
            case 5:
                r.height = y - r.y;
                break;
            case 6:
                r.width = x - r.x;
                r.height = r.height - (y - r.y);
                r.y = y;
                break;
            case 7:
                r.width = r.width - (x - r.x);
                r.height = r.height - (y - r.y);
                r.x = x;
                r.y = y;
                break;
            case 8:
                r.width = x - r.x;
                r.height = y - r.y;
                break;
            case 9:
                r.width = r.width - (x - r.x);
                r.height = y - r.y;
                r.x = x;
                break;
            default:
                break;
        }

        // Same acceptance rule as moveSize.
        if (getBuilder().isInDesignMode()) {
            if ((myParent == null || myParent.isAllowedChildSize(this, r)) && isBigEnoughForChildren(r)) {
                myShape.x = r.getX() - parentXOffset;
                myShape.y = r.getY() - parentYOffset;
                myShape.width = r.getWidth();
                myShape.height = r.getHeight();
            }
        } else {
            myShape.x = r.getX() - parentXOffset;
            myShape.y = r.getY() - parentYOffset;
            myShape.width = r.getWidth();
            myShape.height = r.getHeight();
        }
    }

    /**
     * gets the shape of the actual area converted to a rectangle with non-negative size
     * 
     * @return the rectangle of that area
     */
    public Rectangle2D.Double getShape() {
        // Returns a new rectangle with non-negative size; x = 50 with width -20 becomes x = 30
        // with width 20.
        Rectangle2D.Double r = new Rectangle2D.Double();

        if (myShape.width >= 0.0) {
            r.x = myShape.x;
            r.width = myShape.width;
        } else {
            r.x = myShape.x + myShape.width;
            r.width = -myShape.width;
        }

        if (myShape.height >= 0.0) {
            r.y = myShape.y;
            r.height = myShape.height;
        } else {
            r.y = myShape.y + myShape.height;
            r.height = -myShape.height;
        }

        return r;
    }

    /**
     * draws the area depending on the actual mode with its childrens
     * 
     * @param g
     *            the graphics to draw on
     */
    public void drawArea(PduiRGGraphics g) {
        // The top-level call marks this area as the first of the selection.
        drawArea(g, true);
    }

    /**
     * draws the area depending on the actual mode with its childrens
     * 
     * @param g
     *            the graphics to draw on
     * @param isFirst
     *            the flag of the object to show whether the obkect is the first or only selected object
     */
    public void drawArea(PduiRGGraphics g, boolean isFirst) {
        // Designer view: outline, optional address label, then the children.
        Rectangle2D.Double r = getBorderRect();
        drawDesignBounds(g, r, myIsSelected, isFirst);

        // Assumes the root is a document, as isShowAddresses and getZoom come from it.
        PduiRGDocument docu = (PduiRGDocument) getToplevelParent();
        if (docu.isShowAddresses() && myAddress != null && ! myAddress.equals("")) {
            Font font = g.getFontMapper().getFontByName("Arial", Font.PLAIN);
            if (font != null) {
                // Dividing 8 by the zoom keeps the label the same size on screen at any zoom.
                float ps = (float) (8.0 / docu.getZoom());
                g.setFont(font.deriveFont(ps));
                Rectangle2D b = g.getStringBounds(myAddress);
                double ascent = g.getFontAscent();
                // The label box is anchored at the bottom-right corner inside the area.
                Rectangle2D d = new Rectangle2D.Double(r.getX() + r.getWidth() - b.getWidth(), r.getY() + r.getHeight()
                        - b.getHeight(), b.getWidth(), b.getHeight());
                if (myIsSelected) {
                    g.setColor(Color.red);
                } else {
                    g.setColor(Color.black);
                }
                g.drawRect(d);
                g.drawString(myAddress, (float) d.getX(), (float) (d.getY() + ascent));
            }
        }

        // Children are drawn through drawArea(g), so each is drawn as a first selection, and are
        // drawn after this area so they appear on top.
        for (int i = 0; i < myAreaList.size(); i++) {
            myAreaList.get(i).drawArea(g);
        }
    }

    public void deselectArea(Graphics2D g) {
        // Clears selection on the whole subtree and redraws it in the unselected style.
        setSelected(false);
        setFirst(true);
        drawArea(new PduiRGGraphics(g));
    }

    public double neededHeight(PduiRGGraphics g) {
        // Lowest child bottom edge in coordinates relative to this area; 0 with no children.
        double neededHeight = 0.0;

        for (int i = 0; i < myAreaList.size(); i++) {
            PduiRGArea a = (PduiRGArea) myAreaList.get(i);
            neededHeight = Math.max(neededHeight, a.getShape().getY() + a.getShape().getHeight());
        }

        return neededHeight;
    }

    /**
     * Base areas hold no text, so nothing is cut off and the overflow is empty.
     */
    public String clipToHeight(double maxHeight, PduiRGGraphics g) {
        return "";
    }

    /**
     * checks whether the horizontal range of this area overlaps the one of area a
     */
    public boolean isXOverlap(PduiRGArea a) {
        Rectangle2D.Double r = getBorderRect();
        Rectangle2D.Double ar = a.getBorderRect();

        return ((r.x > ar.x && r.x < ar.x + ar.width) || (r.x == ar.x) || (r.x + r.width) > ar.x
                && (r.x + r.width) < ar.x + ar.width || ((r.x + r.width) == ar.x + ar.width));
    }

    /**
     * checks whether the vertical range of this area overlaps the one of area a
     */
    public boolean isYOverlap(PduiRGArea a) {
        Rectangle2D.Double r = getBorderRect();
        Rectangle2D.Double ar = a.getBorderRect();

        return ((r.y > ar.y && r.y < ar.y + ar.height) || (r.y == ar.y) || (r.y + r.height) > ar.y
                && (r.y + r.height) < ar.y + ar.height || ((r.y + r.height) == ar.y + ar.height));
    }

    /**
     * yend vor aim area
     */
    public boolean isAbove(PduiRGArea a) {
        Rectangle2D.Double r = getBorderRect();
        Rectangle2D.Double ar = a.getBorderRect();

        // Touching counts: an area ending at y = 50 is above one starting at y = 50.
        return ((r.y + r.height) <= ar.y);
    }

    /**
     * Returns true when the x, y-size-measures are at least 0.2 cm of width or height
     *
     * @return the result
     */
    public boolean isBigEnoughSize() {
        // Only one of the two sizes needs to reach 0.2 cm, so a thin line-shaped area is still big
        // enough.
        Rectangle2D.Double r = getBorderRect();
        return PduiRGFunctions.pointToCm(r.width) >= 0.2 || PduiRGFunctions.pointToCm(r.height) >= 0.2;
    }

    /**
     * selects and draws the area at position x,y
     */
    public PduiRGArea markArea(double x, double y, Graphics2D g) {
        return markArea(x, y, g, true);
    }

    /**
     * selects and draws the area at position x,y
     */
    public PduiRGArea markArea(double x, double y, Graphics2D g, boolean isFirst) {
        // Finds the innermost non-page area at the point, then selects it with its whole subtree
        // and redraws it.
        PduiRGArea area = getAreaByPosition(x, y);

        if (area != null) {
            area.setSelected(true);
            area.setFirst(isFirst);
            area.drawArea(new PduiRGGraphics(g), isFirst);
        }

        return area;
    }

    /**
     * gives the builder object
     * 
     * @return the builder object
     */
    public PduiRGBuilder getBuilder() {
        // Assumes the root is a document.
        return ((PduiRGDocument) getToplevelParent()).getRGBuilder();
    }

    /**
     * find the innermost area at position x,y (pages are not returned)
     */
    public PduiRGArea getAreaByPosition(double x, double y) {
        // Absolute rectangle, edges included in the hit test.
        Rectangle2D.Double r = getBorderRect();

        if (r.x <= x && r.x + r.width >= x && r.y <= y && r.y + r.height >= y) {
            // A leaf that is hit returns itself unless it is a page.
            if (myAreaList.isEmpty()) {
                if (!(this instanceof PduiRGPage)) {
                    return this;
                }
            } else {
                PduiRGArea a = null;

                // Children are searched from last to first, so the one drawn on top wins.
                for (int i = myAreaList.size() - 1; i >= 0; i--) {
                    a = ((PduiRGArea) myAreaList.get(i)).getAreaByPosition(x, y);

                    if (a != null) {
                        return a;
                    }
                }

                // No child hit, so the container itself is returned, except pages, which give null
                // so clicks on empty page space select nothing.
                if ((a == null) && !(this instanceof PduiRGPage)) {
                    return this;
                }
            }
        }

        return null;
    }

    /**
     * find the nearest cell of a table
     */
    public PduiRGArea markCell(double x, double y, Graphics2D g, boolean isFirst) {
        // Base areas only search their children from last to first; a non-null result has to come
        // from a subclass that overrides this.
        Rectangle2D.Double r = getBorderRect();

        if (r.x <= x && r.x + r.width >= x && r.y <= y && r.y + r.height >= y && ! myAreaList.isEmpty()) {
            PduiRGArea a = null;

            for (int i = myAreaList.size() - 1; i >= 0; i--) {
                a = ((PduiRGArea) myAreaList.get(i)).markCell(x, y, g, isFirst);

                if (a != null) {
                    return a;
                }
            }
        }

        return null;
    }

    /**
     * find the nearest cell of a table
     */
    public PduiRGArea markCell(double x, double y, Graphics2D g) {
        return markCell(x, y, g, true);
    }

    /**
     * remove all data tupels from the children
     */
    public void deleteAllDataTupels() {
        // Base areas hold no tuples and only pass the call down.
        for (PduiRGArea area : myAreaList) {
            area.deleteAllDataTupels();
        }
    }

    public PduiRGArea formatData(PduiRGGraphics g) {
        // Every child is formatted, and the last non-null result wins.
        PduiRGArea nextPage = null;

        for (int i = 0; i < myAreaList.size(); i++)
        {
            PduiRGArea a = ((PduiRGArea) myAreaList.get(i)).formatData(g);

            if (a != null) {
                nextPage = a;
            }
        }

        return nextPage;
    }

    /**
     * Base areas never create pages; subclasses override.
     */
    public PduiRGArea createNewPage(int reportID, String address, PduiRGPage actualPage) {
        return null;
    }

    public void createNewPage(PduiRGPage page) {
    }

    public int getToplevelPageReportID() {
        // Climbs to the root, which returns 0 unless a subclass overrides it.
        if (myParent != null) {
            return myParent.getToplevelPageReportID();
        }

        return 0;
    }

    public boolean isSendAsEmail() {
        // Delegates to the root of the tree.
        return getToplevelParent().isSendAsEmail();
    }

    public boolean isShowBoundsOnly() {
        return myIsShowBoundsOnly;
    }

    /**
     * Climbs to the root, which reports false unless a subclass overrides it.
     */
    public boolean isInPrintingStatus() {
        if (myParent != null) {
            return myParent.isInPrintingStatus();
        }

        return false;
    }

    public boolean isInPreviewMode() {
        if (myParent != null) {
            return myParent.isInPreviewMode();
        }

        return false;
    }

    /**
     * Stroke width for printing, never below 0.2.
     */
    private float getMinBorderWidth(double width) {
        return (float) Math.max(width, 0.2);
    }

    /**
     * Gets the border offset for a border of the given width
     * 
     * @return the width, at least 0.2
     */
    private double getBorderOffset(double width) {
        // Border inset, never below 0.2, so even a zero-width border takes up some space in
        // getBorderlessRect.
        return Math.max(width, 0.2);
    }

    /**
     * draw the borderlines of the current area if it is not selected.
     * 
     * @param g
     *            graphics object to draw on
     */
    public void drawBoundingLines(PduiRGGraphics g) {
        // A selected area skips both its own dotted outline and those of all its children.
        if (!isSelected()) {
            // Children are drawn before this area's own outline.
            for (int i = 0; i < myAreaList.size(); i++) {
                PduiRGArea a = myAreaList.get(i);
                if (a != null) {
                    a.drawBoundingLines(g);
                }
            }
            Rectangle2D.Double r = getBorderRect();
            drawDesignBounds(g, r, false, myIsFirst);
        }
    }

    /**
     * draw frame of the current and included areas.
     * 
     * @param g
     *            graphics object to draw on
     */
    public void drawFrameLines(PduiRGGraphics g) {
        // Children's frames are drawn before this area's own frame.
        for (int i = 0; i < myAreaList.size(); i++) {
            PduiRGArea a = myAreaList.get(i);
            if (a != null) {
                a.drawFrameLines(g);
            }
        }
        // Selected areas show the solid selection outline instead of their frame.
        if (isSelected()) {
            Rectangle2D.Double r = getBorderRect();
            drawDesignBounds(g, r, true, myIsFirst);
        } else {
            // Attribute overrides win over stored settings for each side.
            boolean isBorderTop = myAttributeIsBorderTop !=null ? myAttributeIsBorderTop : myIsBorderTop;
            boolean isBorderBottom = myAttributeIsBorderBottom != null ? myAttributeIsBorderBottom : myIsBorderBottom;
            boolean isBorderLeft = myAttributeIsBorderLeft != null ? myAttributeIsBorderLeft : myIsBorderLeft;
            boolean isBorderRight = myAttributeIsBorderRight != null ? myAttributeIsBorderRight : myIsBorderRight;
            // Override widths are in centimetres and are converted to points; stored widths are
            // already in drawing units.
            double borderTopWidth = myAttributeBorderTopWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderTopWidth) : myBorderTopWidth;
            double borderBottomWidth = myAttributeBorderBottomWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderBottomWidth) : myBorderBottomWidth;
            double borderLeftWidth = myAttributeBorderLeftWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderLeftWidth) : myBorderLeftWidth;
            double borderRightWidth = myAttributeBorderRightWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderRightWidth) : myBorderRightWidth;
            Color borderTopColor = myAttributeBorderTopColor !=null ? myAttributeBorderTopColor : myBorderTopColor;
            Color borderBottomColor = myAttributeBorderBottomColor != null ? myAttributeBorderBottomColor : myBorderBottomColor;
            Color borderLeftColor = myAttributeBorderLeftColor != null ? myAttributeBorderLeftColor : myBorderLeftColor;
            Color borderRightColor = myAttributeBorderRightColor != null ? myAttributeBorderRightColor : myBorderRightColor;

            // Base colour; each side below passes its own colour with its line.
            g.setColor(myBorderColor);

            // Each line is inset by half its width so the stroke stays inside the rectangle; width
            // 2 gives an inset of 1, and a width of 0.1 still gives 0.1 because of the 0.2
            // minimum.
            double borderTopOffset = getBorderOffset(borderTopWidth) * 0.5;
            double borderBottomOffset = getBorderOffset(borderBottomWidth) * 0.5;
            double borderLeftOffset = getBorderOffset(borderLeftWidth) * 0.5;
            double borderRightOffset = getBorderOffset(borderRightWidth) * 0.5;
            
            // Absolute rectangle of the area.
            Rectangle2D.Double r = getBorderRect();
            if (isBorderTop) {
                g.drawLine(new Line2D.Double(r.x + borderTopOffset, r.y + borderTopOffset, r.x + r.width - borderTopOffset,
                        r.y + borderTopOffset), 
                        borderTopColor, (float)borderTopWidth);
            }
            if (isBorderBottom) {
                g.drawLine(new Line2D.Double(r.x + borderBottomOffset, r.y + r.height - borderBottomOffset, r.x + r.width
                        - borderBottomOffset, r.y + r.height - borderBottomOffset),
                        borderBottomColor, (float)borderBottomWidth);
            }
            if (isBorderLeft) {
                g.drawLine(new Line2D.Double(r.x + borderLeftOffset, r.y + borderLeftOffset, r.x + borderLeftOffset, r.y
                        + r.height - borderLeftOffset),
                        borderLeftColor, (float)borderLeftWidth);
            }
            if (isBorderRight) {
                g.drawLine(new Line2D.Double(r.x + r.width - borderRightOffset, r.y + borderRightOffset, r.x + r.width
                        - borderRightOffset, r.y + r.height - borderRightOffset),
                        borderRightColor, (float)borderRightWidth);
            }
        }
    }

    /**
     * draw fill background of the current and included areas.
     * 
     * @param g
     *          graphics object to draw on
     */
    public void drawFillBackground(PduiRGGraphics g) {
        // Children are filled first, so this area's fill is painted after them.
        for (int i = 0; i < myAreaList.size(); i++) {
            PduiRGArea a = myAreaList.get(i);
            if (a != null) {
                a.drawFillBackground(g);
            }
        }
        // The fill leaves the enabled border strips unpainted, and empty rectangles are skipped.
        if (myIsFilled) {
            Rectangle2D.Double r = getBorderlessRect();
            if ((r.getWidth() > 0.0) && (r.getHeight() > 0.0)) {
                g.fillRect(r, myFillColor);
            }
        }
    }

    /**
     * drawAddress
     * 
     * @param g
     *          the graphics to draw on
     */
    public void drawAddress(Graphics2D g) {
        // Same label as in drawArea but on a plain Graphics2D, with a yellow background behind the
        // text.
        Rectangle2D.Double r = getBorderRect();

        // Assumes the root is a document.
        PduiRGDocument docu = (PduiRGDocument) getToplevelParent();
        if (docu.isShowAddresses() && myAddress != null && ! myAddress.equals("")) {
            Font font = new PduiRGGraphics(g).getFontMapper().getFontByName("Arial", Font.PLAIN);
            if (font != null) {
                // Dividing 8 by the zoom keeps the label size constant on screen.
                float ps = (float) (8.0 / docu.getZoom());
                g.setFont(font.deriveFont(ps));
                Rectangle2D b = g.getFontMetrics().getStringBounds(myAddress, g);
                double ascent = g.getFontMetrics().getAscent();
                // Box anchored at the bottom-right corner inside the area.
                Rectangle2D.Double d = new Rectangle2D.Double(r.getX() + r.getWidth() - b.getWidth(), r.getY() + r.getHeight()
                        - b.getHeight(), b.getWidth(), b.getHeight());
                // The box is filled before the outline and text are drawn over it.
                g.setColor(Color.yellow);
                g.fill(d);
                if (myIsSelected) {
                    g.setColor(Color.red);
                } else {
                    g.setColor(Color.black);
                }
                g.draw(d);
                g.drawString(myAddress, (float) d.getX(), (float) (d.getY() + ascent));
            }
        }

        for (int i = 0; i < myAreaList.size(); i++) {
            myAreaList.get(i).drawAddress(g);
        }
    }

    /**
     * draw the area and its children using the graphics object g
     */
    public void draw(PduiRGGraphics g, boolean isPrinting) {
        draw(g, isPrinting, true);
    }

    /**
     * draw the area and its children using the graphics object g
     */
    public void draw(PduiRGGraphics g, boolean isPrinting, boolean isVisible) {
        // In bounds-only mode the designer view is drawn instead of the content.
        if (myIsShowBoundsOnly) {
            drawArea(g, myIsFirst);
        }
        else {
            // The base area itself paints only when printing; in other modes only its children are
            // drawn.
            if (isPrinting) {
                // The background is printed when visible, or always when the print-background flag
                // is set.
                if (myIsFilled && (isVisible || myIsPrintBackgroundAlways)) {
                    Rectangle2D.Double r = getBorderlessRect();

                    if ((r.getWidth() > 0.0) && (r.getHeight() > 0.0)) {
                        g.fillRect(r, myFillColor);
                    }
                }

                // Attribute overrides win over stored settings, as in drawFrameLines.
                boolean isBorderTop = myAttributeIsBorderTop !=null ? myAttributeIsBorderTop : myIsBorderTop;
                boolean isBorderBottom = myAttributeIsBorderBottom != null ? myAttributeIsBorderBottom : myIsBorderBottom;
                boolean isBorderLeft = myAttributeIsBorderLeft != null ? myAttributeIsBorderLeft : myIsBorderLeft;
                boolean isBorderRight = myAttributeIsBorderRight != null ? myAttributeIsBorderRight : myIsBorderRight;
                // Override widths are in centimetres and are converted to points.
                double borderTopWidth = myAttributeBorderTopWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderTopWidth) : myBorderTopWidth;
                double borderBottomWidth = myAttributeBorderBottomWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderBottomWidth) : myBorderBottomWidth;
                double borderLeftWidth = myAttributeBorderLeftWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderLeftWidth) : myBorderLeftWidth;
                double borderRightWidth = myAttributeBorderRightWidth != null ? PduiRGFunctions.cmToPoint(myAttributeBorderRightWidth) : myBorderRightWidth;
                Color borderTopColor = myAttributeBorderTopColor !=null ? myAttributeBorderTopColor : myBorderTopColor;
                Color borderBottomColor = myAttributeBorderBottomColor != null ? myAttributeBorderBottomColor : myBorderBottomColor;
                Color borderLeftColor = myAttributeBorderLeftColor != null ? myAttributeBorderLeftColor : myBorderLeftColor;
                Color borderRightColor = myAttributeBorderRightColor != null ? myAttributeBorderRightColor : myBorderRightColor;

                // The frame is printed when visible, or always when the print-frame flag is set.
                if (isVisible || myIsPrintFrameAlways) {
                    // Half-width insets keep each stroke inside the area, and getMinBorderWidth
                    // gives every printed line at least 0.2 width.
                    double borderTopOffset = getBorderOffset(borderTopWidth) * 0.5;
                    double borderBottomOffset = getBorderOffset(borderBottomWidth) * 0.5;
                    double borderLeftOffset = getBorderOffset(borderLeftWidth) * 0.5;
                    double borderRightOffset = getBorderOffset(borderRightWidth) * 0.5;
                    Rectangle2D.Double r = getBorderRect();
                    if (isBorderTop) {
                        g.drawLine(
                                new Line2D.Double(
                                        r.x + borderTopOffset,
                                        r.y + borderTopOffset,
                                        r.x + r.width - borderTopOffset,
                                        r.y + borderTopOffset
                                ),
                                borderTopColor,
                                getMinBorderWidth(borderTopWidth)
                        );
                    }
                    if (isBorderBottom) {
                        g.drawLine(
                                new Line2D.Double(
                                        r.x + borderBottomOffset,
                                        r.y + r.height - borderBottomOffset,
                                        r.x + r.width - borderBottomOffset,
                                        r.y + r.height - borderBottomOffset
                                ),
                                borderBottomColor,
                                getMinBorderWidth(borderBottomWidth)
                        );
                    }
                    if (isBorderLeft) {
                        g.drawLine(
                                new Line2D.Double(
                                        r.x + borderLeftOffset,
                                        r.y + borderLeftOffset,
                                        r.x + borderLeftOffset,
                                        r.y + r.height - borderLeftOffset
                                ),
                                borderLeftColor,
                                getMinBorderWidth(borderLeftWidth)
                        );
                    }
                    if (isBorderRight) {
                        g.drawLine(
                                new Line2D.Double(
                                        r.x + r.width - borderRightOffset,
                                        r.y + borderRightOffset,
                                        r.x + r.width - borderRightOffset,
                                        r.y + r.height - borderRightOffset
                                ),
                                borderRightColor,
                                getMinBorderWidth(borderRightWidth)
                        );
                    }
                }

            }

            // Children are drawn with isVisible true, whatever this area's own isVisible.
            for (PduiRGArea a : myAreaList) {
                a.draw(g, isPrinting);
            }
        }
    }

    public PduiRGGraphics getGraphics() {
        // Climbs to the root, which returns null unless a subclass overrides it.
        if (myParent != null) {
            return myParent.getGraphics();
        }

        return null;
    }

    /**
     * Returns the root of the tree, or this area when it has no parent.
     */
    public PduiRGArea getToplevelParent() {
        if (myParent != null) {
            return myParent.getToplevelParent();
        }

        return this;
    }

    public PduiRGDocument getDocument() {
        // Climbs to the root and returns it only if it is a document; otherwise null.
        if (myParent != null) {
            return myParent.getDocument();
        }
        if (this instanceof PduiRGDocument) {
            return (PduiRGDocument) this;
        }

        return null;
    }

    /**
     * Climbs to the root, which returns null unless a subclass overrides it.
     */
    public PduiRGPage getToplevelPage() {
        if (myParent != null) {
            return myParent.getToplevelPage();
        }

        return null;
    }

    /**
     * Gets the toBePrinted attribute of the PduiRGArea object
     * 
     * @return The toBePrinted value
     */
    public boolean isToBePrinted() {
        return myIsToBePrinted;
    }

    /**
     * isAddressInTree
     * 
     * @param address
     *            String
     * @return boolean
     */
    public boolean isAddressInTree(String address) {
        // Exact address match anywhere in this subtree, this area first.
        if (myAddress.equals(address)) {
            return true;
        }

        for (int i = 0; i < myAreaList.size(); i++)
        {
            PduiRGArea a = (PduiRGArea) myAreaList.get(i);

            if (a.isAddressInTree(address)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Gets the afterGroup attribute
     * 
     * @return The afterGroup value
     */
    public boolean isAfterGroup() {
        return myIsAfterGroup;
    }

    /**
     * isPrintNeeded
     * 
     * @param compareTree
     *            Vector
     * @return boolean
     */
    public boolean isPrintNeeded(Vector<PduiRGArea> compareTree) {
        // An area to be printed is needed when its address is in none of the trees in compareTree;
        // for example an address found in the second tree makes this area not needed.
        if (isToBePrinted()) {
            boolean notFound = true;

            // The search stops at the first tree that holds the address.
            for (int i = 0; i < compareTree.size(); i++) {
                PduiRGArea page = compareTree.elementAt(i);

                if (page.isAddressInTree(myAddress)) {
                    notFound = false;

                    break;
                }
            }

            if (notFound) {
                return true;
            }
        }

        // Otherwise the first child subtree that needs printing makes the whole area needed.
        for (int i = 0; i < myAreaList.size(); i++) {
            PduiRGArea a = myAreaList.get(i);

            if (a.isPrintNeeded(compareTree)) {
                return true;
            }
        }

        return false;
    }

    /**
     * draws the bounds of the parent area
     * 
     * @param g
     *            the graphics to draw on
     */
    public void drawDesignBounds(Graphics2D g) {
        // Draws the parent's outline, green when this area is selected; a root area draws nothing.
        if (myParent != null) {
            Rectangle2D.Double r = myParent.getBorderRect();
            g.setColor(myIsSelected ? Color.green : Color.black);
            // Stroke width 0 asks Java 2D for the thinnest line the device can draw.
            g.setStroke(new BasicStroke(0.0f));
            g.draw(r);
        }
    }

    /**
     * the area has to display a properties dialog and has to change all values according to the returncode of the
     * dialog.
     * 
     * @param g
     *            graphics object on whichthe dialog appears
     */
    public void editProperties(Graphics2D g) throws IllegalArgumentException, WriterException, IOException {
        editProperties(g, true);
    }

    /**
     * the area has to display a properties dialog and has to change all values according to the returncode of the
     * dialog.
     * 
     * @param g
     *            graphics object on whichthe dialog appears
     */
    public void editProperties(Graphics2D g, boolean enableSizeFields) throws IllegalArgumentException, WriterException,
            IOException {
        // Fixed dialog size; the tab pane and button panel positions below are derived from it.
        final int w = 430;
        final int h = 345;
        JDialog d = new JDialog(getBuilder().getFrame(), "Container Eigenschaften");
        Container contentPane = d.getContentPane();

        contentPane.setLayout(new XYLayout(w, h));

        // The dialog starts from the normalised shape, so a negative-size area shows positive
        // values.
        PduiRGAreaProperties ap = new PduiRGAreaProperties(getShape(), getAddress(), getXDistance(), getYDistance(), myIsTranslateable);
        ap.showID(myID);
        ap.setEnabledSizeFields(enableSizeFields);
        PduiRGRectangleProperties rp = createRectangleProperties();
        // The button panel records which button closed the dialog.
        PduiRGButtonPanel bp = new PduiRGButtonPanel(null, d);
        JTabbedPane tabp = new JTabbedPane();

        tabp.addTab("Container", ap.getPanel());
        tabp.setSelectedIndex(0);
        tabp.addTab("Rahmen", rp.getPanel());
        tabp.setBounds(10, 10, w - 26, h - 80);

        contentPane.add(tabp);
        contentPane.add("20," + (h - 70), bp.getPanel());
        d.setBounds(0, 0, w, h);
        d.setResizable(false);
        d.setLocationRelativeTo(getBuilder().getFrame());
        // Modal, so setVisible below blocks until the dialog is closed.
        d.setModal(true);
        d.setVisible(true);

        // Values are applied only when the dialog was closed with OK; cancel leaves everything
        // unchanged.
        if (bp.isButtonOK()) {
            setShape(ap.getShape());
            setAddress(ap.getAddress());
            // Sets the common and per-side border values together with the fill.
            setValuesFromRectangleProperties(rp);
            setFillColor(rp.getBackground());
            setXDistance(ap.getXDistance());
            setYDistance(ap.getYDistance());
            myIsTranslateable = ap.getIsTranslateable();
        }
    }

    public double getAbsoluteX() {
        PduiRGArea parent = getParent();
        if (parent != null) {
            // Sums the normalised relative x of this area and all its ancestors, giving the same
            // value as getBorderRect().x.
            return parent.getAbsoluteX() + getShape().getX();
        } else {
            return getShape().getX();
        }
    }

    public boolean isTranslateable() {
        PduiRGArea area;
        // Walks upward and stops at the first area whose flag is false or at the root.
        PduiRGArea toplevelParent = getToplevelParent();
        // Empty loop body: all the work is in the loop header.
        for (area = this; area.myIsTranslateable && area != toplevelParent; area = area.getParent())
            ;
        // The result is false if this area or any ancestor below the root is not translateable;
        // otherwise it is the root's own flag.
        return area.myIsTranslateable;
    }

    public PduiRGRectangleProperties createRectangleProperties() {
    	// Packs the common and per-side border settings and the fill for the properties dialog.
    	PduiRGRectangleProperties rp = new PduiRGRectangleProperties(
			getBorderWidth(), getBorderColor(),
			getIsFilled(), getFillColor(),
			getIsBorderTop(), getIsBorderBottom(), getIsBorderLeft(), getIsBorderRight(),
			myBorderTopWidth, myBorderBottomWidth, myBorderLeftWidth, myBorderRightWidth,
			myBorderTopColor, myBorderBottomColor, myBorderLeftColor, myBorderRightColor
    	);
    	return rp;
    }

    public void setValuesFromRectangleProperties(PduiRGRectangleProperties rp) {
        // setBorderWidth and setBorderColor change only the common values, so the per-side values
        // are copied one by one below.
        setBorderWidth(rp.getLineWidth());
        setBorderColor(rp.getLineColor());
        setIsFilled(rp.getIsFilled());
        setIsBorderTop(rp.getIsBorderTop());
        setIsBorderBottom(rp.getIsBorderBottom());
        setIsBorderLeft(rp.getIsBorderLeft());
        setIsBorderRight(rp.getIsBorderRight());
        setFillColor(rp.getBackground());
        myBorderTopWidth = rp.getBorderTopWidth();
        myBorderBottomWidth = rp.getBorderBottomWidth();
        myBorderLeftWidth = rp.getBorderLeftWidth();
        myBorderRightWidth = rp.getBorderRightWidth();
        myBorderTopColor = rp.getBorderTopColor();
        myBorderBottomColor = rp.getBorderBottomColor();
        myBorderLeftColor = rp.getBorderLeftColor();
        myBorderRightColor = rp.getBorderRightColor();
    }

    public int print(Graphics g, PageFormat pageFormat, int pageIndex) {
        // pageIndex is only checked against the document's page count, and the whole area is drawn
        // in printing mode for every valid index.
        if (pageIndex >= 0 && pageIndex < ((PduiRGDocument)getToplevelParent()).getNumberOfPages()) {
            draw(new PduiRGGraphics((Graphics2D)g), true);
            return Printable.PAGE_EXISTS;
        }

        return Printable.NO_SUCH_PAGE;
    }

    public void addCharToAddress(KeyEvent e, KeyEvent keyPressedEvent) {
        // Backspace removes the last character of the address, and does nothing on an empty
        // address.
        if (keyPressedEvent.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            if (myAddress.length() > 0) {
                myAddress = myAddress.substring(0, myAddress.length() - 1);
            }
        } else if (keyPressedEvent.getKeyCode() != KeyEvent.VK_SHIFT && keyPressedEvent.getKeyCode() != KeyEvent.VK_ENTER) {
            // The typed character is appended only when the pressed key was neither Shift nor
            // Enter.
            myAddress += e.getKeyChar();
        }
    }

    public String toString() {
        // Joins the children's text in reading order, sorted by x and then y on a copy of the
        // list.
        String firstAddress = null;
        String result = "";
        ArrayList<PduiRGArea> children = new ArrayList<PduiRGArea>(myAreaList);
        // The sort works on a copy, so drawing order in myAreaList is not changed.
        Collections.sort(children, new Comparator<PduiRGArea>() {
            public int compare(PduiRGArea a, PduiRGArea b) {
            	int c = Double.compare(a.getShape().getX(), b.getShape().getX());
            	if (c != 0) {
            		return c;
            	}
                return Double.compare(a.getShape().getY(), b.getShape().getY());
            }
        });
        for (PduiRGArea child : children) {
            // A child with the same address as the first child in sorted order starts a new line;
            // any other child is joined with ';'. Children addressed a, b, a, b give "A;B" then a
            // newline then "A;B".
            if (result.length() > 0) {
                if (child.getAddress().equals(firstAddress)) {
                    result += "\n";
                } else {
                    result += ";";
                }
            }
            result += child.toString();
            // Only the first child's address is kept as the row marker.
            if (firstAddress == null) {
                firstAddress = child.getAddress();
            }
        }
        return result;
    }

    /**
     * Same layout as toString, with "<br>" as the line break and each child's HTML text.
     */
    public String toHtmlString() {
        String firstAddress = null;
        String result = "";
        ArrayList<PduiRGArea> children = new ArrayList<PduiRGArea>(myAreaList);
        Collections.sort(children, new Comparator<PduiRGArea>() {
            public int compare(PduiRGArea a, PduiRGArea b) {
            	int c = Double.compare(a.getShape().getX(), b.getShape().getX());
            	if (c != 0) {
            		return c;
            	}
                return Double.compare(a.getShape().getY(), b.getShape().getY());
            }
        });
        for (PduiRGArea child : children) {
            if (result.length() > 0) {
                // A repeat of the first child's address starts a new HTML line.
                if (child.getAddress().equals(firstAddress)) {
                    result += "<br>";
                } else {
                    result += ";";
                }
            }
            result += child.toHtmlString();
            if (firstAddress == null) {
                firstAddress = child.getAddress();
            }
        }
        return result;
    }
}
