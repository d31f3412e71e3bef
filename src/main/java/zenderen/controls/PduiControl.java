/*
 * Base behaviour shared by the form controls: each control keeps its geometry in form coordinates,
 * a validator, a border style, alignment, visibility flags, help text and an i18n key. Geometry
 * and look changes are stored in fields first and then pushed to the Swing component, if there is
 * one, through JGSwingCmd commands. write and read serialise these fields in a fixed order, and
 * restoreFromStream picks the subclass from the leading type identifier before read fills it in.
 * In the designer, a non-null builder receives the mouse events, translated to form coordinates,
 * for selection, moving and resizing. getProperties and changedProperty exchange the editable
 * settings through German labels that must match exactly.
 */
package zenderen.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;

import zenderen.Gui;
import zenderen.PduiBuilder;
import zenderen.PduiFrame;
import zenderen.PduiInputManager;
import zenderen.PduiOptions;
import zenderen.controls.components.JGScrollableArea;
import zenderen.controls.components.JGSwingCmd;
import zenderen.controls.components.JGTextAreaCell;
import zenderen.controls.swingextensions.JGMouseListener;
import zenderen.decorations.PduiProgressBar;
import zenderen.events.PduiEventListener;
import zenderen.help.PduiHelpText;
import zenderen.help.PduiHelpTextEditor;
import zenderen.help.PduiLatexWriter;
import zenderen.misc.DisplayAttributes;
import zenderen.misc.Messages;
import zenderen.misc.PduiChangeLogger;
import zenderen.misc.PduiProperty;
import zenderen.misc.PduiValidator;
import zenderen.screenrecords.PduiScreenRecord;
import zenderen.screenrecords.PduiScreenRecordManager;

/**
 * Base class of all PDUI controls.
 */
public class PduiControl implements Cloneable, Comparable<PduiControl>, Transferable, JGMouseListener, MouseMotionListener, KeyListener
{
    /**
     * Foreground applied while the pointer is over a control whose text is a valid hyperlink;
     * mouse exit sets the foreground to black.
     */
    protected static final Color HYPERLINK_COLOR = Color.BLUE;

    /**
     * A press opens the hyperlink only when every bit of this mask is down, so Ctrl and the left
     * button must both be held; either one alone is not enough.
     */
    protected static final int HYPERLINK_MODIFIERS = InputEvent.CTRL_DOWN_MASK | InputEvent.BUTTON1_DOWN_MASK;

    /**
     * An empty string means the control has no id; write stores it as "0", and read turns "0" back
     * into the empty string.
     */
    private String myControlId;

    /**
     * Attributes the control belongs to, such as "_print". By default, the control is assigned
     * to "_all".
     */
    private ArrayList<String> myAttributes;

    /**
     * Controls if this Control is in design-time (builder) mode only.
     */
    private boolean myIsDesignTime;

    /**
     * Shape of the control relative to the form while in design mode.
     * Note that this does NOT correspond to setBounds() within the swing component.
     */
    private Rectangle myDesignShape;

    /**
     * Defines where of the main-frame the control is displayed initially while in design mode.
     * Important for updating internal state on zoom-operations. Because scaling relative to initially defined position is correct.
     */
    private Rectangle myScaleBase = null;

    /**
     * Multiplies the component bounds in setShape; it starts at 1.0, and setZoomFactor changes it
     * only when a builder is set.
     */
    private double myZoomFactor;

    /**
     * Non-null only in the designer: setBuilder, or setMainFrame with a PduiBuilder frame, sets
     * it. The mouse handlers and setZoomFactor do nothing with the builder while it is null.
     */
    private PduiBuilder myBuilder;

    /**
     * Frame used for the GUI, the input manager, the screen records and focus checks; several of
     * these methods return null or false while it is unset.
     */
    private PduiFrame myMainFrame;

    /**
     * setShape subtracts this group's location, so the component bounds are relative to the group
     * while the stored design shape stays relative to the form.
     */
    private PduiGroup myParentGroup;

    /**
     * clone deep-copies it, and write and read stream it, so a copy never shares validation rules
     * with its source.
     */
    private PduiValidator myValidator;

    /**
     * Visibility used by runtime programs. @see myIsHidden for design-time purposes.
     */
    private boolean myIsVisible;

    /**
     * Used by compareTo (exact match) and by matchesName (last dot-separated part, ignoring case).
     */
    private String myName;

    /**
     * Saves how often a control was disabled externally. PduiControl
     * is only not enabled as long as "every disable" was accompanied
     * by an "enable" call.
     */
    private int myDisabledCounter;

    /**
     * addEventListener keeps entries unique; fireEvent calls them in the order they were added.
     */
    private ArrayList<PduiEventListener> myEventListeners;

    /**
     * Description that gives the user information about the
     * control. This is shown as tooltip.
     */
    private String myHint;

    /**
     * Descriptive help text of the control.
     */
    private String myHelpText;

    /**
     * Holds one of the BORDER_ constants; setDefaultBorder shows no border for any other value.
     */
    private int myBorderStyle;

    /**
     * Controls whether the content should be remembered.
     */
    private boolean myRememberContent;

    /**
     * This is the current record that is active when the control is active.
     * Important to know for table identifications.
     */
    private PduiScreenRecord myActiveScreenRecord;

    /**
     * Type of the text like Char, Int, Date, Float.
     */
    private int myDbType;

    /**
     * True if this control is activated. False if another control is focused.
     */
    private boolean myHasFocus;

    /**
     * Starts at 0, which getProperties shows as "Links".
     */
    private float myAlignmentX;

    /**
     * Starts at 0.5, which getProperties shows as "Mitte".
     */
    private float myAlignmentY;

    /**
     * Its first text decides the background colour that visualizeHelpText shows in builder mode.
     */
    private PduiHelpText myAssistantText = new PduiHelpText();

    /**
     * Kept as entered; write replaces spaces, colons and equals signs with underscores on the way
     * out.
     */
    private String myI18nKey = "";

    /**
     * Set to true only by the two-argument restoreFromStream and by setI18nAllowed.
     */
    private boolean myIsI18nAllowed = false;

    /**
     * Helper flag for canReceiveFocus to determine recursively if a control can receive focus.
     */
    private static boolean myCanRecieveFocusStateCheck = false;

    /**
     * A design-time flag kept apart from myIsVisible; while it is true the component stays
     * invisible, whatever myIsVisible holds.
     */
    private boolean myIsHidden;

    /**
     * Edited as "Gruppenkollision erlaubt:" and streamed as the string "1" or "0".
     */
    private boolean myIsCollisionAllowed;

    /**
     * Signals that the background of this control was changed by the script.
     */
    private boolean myIsBackgroundChanged;

    /**
     * Signals that the foreground of this control was changed by the script.
     */
    private boolean myIsForegroundChanged;

    /**
     * Signals that the font of this control was changed by the script
     */
    private boolean myIsFontChanged;

    /**
     * Font captured on the first scale call; each later size is derived from it, so repeated
     * scaling does not compound.
     */
    private Font myDesignFont;

    /**
     * The values 0 to 5 follow the order of the labels in the "Rahmen:" choice table in
     * getProperties.
     */
    protected final static int BORDER_NONE = 0;
    protected final static int BORDER_BLACK = 1;
    protected final static int BORDER_LOWERED = 2;
    protected final static int BORDER_RAISED = 3;
    protected final static int BORDER_ETCHED_OUT = 4;
    protected final static int BORDER_ETCHED_IN = 5;

    /**
     * write emits getTypeIdentifier first, and restoreCoreFromStream maps the number back to a
     * class; 0 has no case there, so a stream entry of type 0 throws.
     */
    public static final int TYPE_PDUICONTROL = 0;
    public static final int TYPE_PDUIGROUP = 1;
    public static final int TYPE_PDUISTATICTEXT = 2;
    public static final int TYPE_PDUIEDITTEXT = 3;
    public static final int TYPE_PDUIBUTTON = 4;
    public static final int TYPE_PDUIMATCHEDEDIT = 5;
    public static final int TYPE_PDUIARRAY = 6;
    public static final int TYPE_PDUIIMAGE = 7;
    public static final int TYPE_PDUITABBED = 8;
    public static final int TYPE_PDUICHECKBOX = 9;
    public static final int TYPE_PDUITEXTBLOCK = 10;
    public static final int TYPE_CHART = 11;
    public static final int TYPE_PDUIPROGRESSBAR = 12;
    public static final int TYPE_PDUIHTMLEDITOR = 13;

    /**
     * getDBType maps the tokens "tc", "td", "tf" and "ti" to these values.
     */
    public static final int DBTYPE_CHAR = 0;
    public static final int DBTYPE_DATE = 1;
    public static final int DBTYPE_FLOAT = 2;
    public static final int DBTYPE_INT = 3;

    public static final int MIN_SIZE_X = 20;
    public static final int MIN_SIZE_Y = 20;
    public static final Dimension MIN_SIZE = new Dimension(MIN_SIZE_X, MIN_SIZE_Y);

    /**
     * Clones the corresponding PduiControl
     */
    public PduiControl clone() {
        // Starts as null, and stays null if the copy fails.
        PduiControl result = null;

        try {
            // Object.clone makes a field-by-field shallow copy first, including subclass fields;
            // the lines below replace the fields that must not be shared or that must start over.
            result = (PduiControl) super.clone();
            result.myIsCollisionAllowed = this.myIsCollisionAllowed;
            // The copy starts unhidden, outside any group and without focus, whatever the source's
            // state.
            result.myIsHidden = false;
            result.myParentGroup = null;
            // Deep copy, so that changing the copy's validation rules leaves the source unchanged.
            result.myValidator = (PduiValidator) this.myValidator.clone();
            result.myMainFrame = this.myMainFrame;
            result.myBuilder = this.myBuilder;
            result.myDbType = this.myDbType;
            result.myHasFocus = false;
            result.myAlignmentX = this.myAlignmentX;
            result.myAlignmentY = this.myAlignmentY;
            result.myAssistantText = (PduiHelpText) this.myAssistantText.clone();
            // The copy gets no id, so it is written as "0" until an id is assigned.
            result.myControlId = "";

            if (this.myHint != null) {
                result.myHint = new String(this.myHint);
            }

            if (this.myHelpText != null) {
                result.myHelpText = new String(this.myHelpText);
            }

            // New lists, so adding to or removing from one control's attributes or listeners
            // leaves the other untouched; the listener objects themselves are shared.
            result.myAttributes = new ArrayList<String>(this.myAttributes);
            result.myEventListeners = new ArrayList<PduiEventListener>(this.myEventListeners);

            // Cloned so that moving the copy does not move the source.
            if (this.myDesignShape != null) {
                result.myDesignShape = (Rectangle) this.myDesignShape.clone();
            } else {
                result.myDesignShape = null;
            }

            result.myName = new String(this.myName);
        } catch (CloneNotSupportedException e) {
            // On failure the error is shown in a dialog and null is returned.
            JOptionPane.showMessageDialog(null, e);
        }

        return result;
    }

    /**
     * Writes the content of the control to an outputstream.
     */
    public void write(OutputStream out)
            throws IOException {
        // The type id comes first because restoreCoreFromStream reads it to choose the class; read
        // itself starts with the name, so the field order here must match read exactly.
        GarviNia.println(out, "" + this.getTypeIdentifier());
        GarviNia.writeString(out, this.myName, this.getBuilder().getCharset());
        // A count followed by that many strings; read rebuilds the list from this count.
        GarviNia.println(out, "" + this.myAttributes.size());

        for (int i = 0; i < this.myAttributes.size(); i++) {
            GarviNia.writeString(out, this.myAttributes.get(i), this.getBuilder().getCharset());
        }

        // A flag of 1 followed by x, y, width and height, or a single 0 when there is no design
        // shape.
        if (this.myDesignShape != null) {
            GarviNia.println(out, 1);
            GarviNia.println(out, this.myDesignShape.x);
            GarviNia.println(out, this.myDesignShape.y);
            GarviNia.println(out, this.myDesignShape.width);
            GarviNia.println(out, this.myDesignShape.height);
        } else {
            GarviNia.println(out, 0);
        }

        // A null or empty id is written as "0" so that the field always has content.
        if (this.myControlId == null || this.myControlId.equals("")) {
            GarviNia.writeString(out, "0", this.getBuilder().getCharset());
        } else {
            GarviNia.writeString(out, this.myControlId, this.getBuilder().getCharset());
        }

        GarviNia.writeBool(out, this.myIsVisible);
        this.myValidator.write(out, this.getBuilder().getCharset());
        GarviNia.println(out, this.myBorderStyle);
        GarviNia.println(out, this.getAlignmentX());
        GarviNia.println(out, this.getAlignmentY());
        // Written as a string, not a bool, because read compares it with "1".
        GarviNia.writeString(out, this.myIsCollisionAllowed ? "1" : "0", this.getBuilder().getCharset());

        // Each newer field is wrapped in useExtension(tag) and then useExtension(0x0); read opens
        // the same tags (0x2f, 0x30 and 0x42) around the same fields.
        if (out instanceof JGOutputStream) {
            ((JGOutputStream) out).useExtension(0x2f);
        }

        GarviNia.writeBool(out, this.myRememberContent);

        if (out instanceof JGOutputStream) {
            ((JGOutputStream) out).useExtension(0x0);
        }

        if (out instanceof JGOutputStream) {
            ((JGOutputStream) out).useExtension(0x30);
        }

        // Always an empty string under tag 0x30; read only reads this slot for protocols 0x30 to
        // 56 and adds it to the assistant text.
        GarviNia.writeString(out, "", this.getBuilder().getCharset());

        if (out instanceof JGOutputStream) {
            ((JGOutputStream) out).useExtension(0x0);
        }

        if (out instanceof JGOutputStream) {
            ((JGOutputStream) out).useExtension(0x42);
        }

        // Example: the key "Kunde Name:" is written as "Kunde_Name_".
        GarviNia.writeString(out, this.myI18nKey.replaceAll("[ :=]", "_"), this.getBuilder().getCharset());

        if (out instanceof JGOutputStream) {
            ((JGOutputStream) out).useExtension(0x0);
        }
    }

    /**
     * Reads the content of the control from an inputstream.
     */
    public void read(JGInputStream in)
            throws IOException {
        // The type id is already consumed by restoreCoreFromStream, so reading starts with the
        // name.
        this.myName = in.readString();

        // The list is replaced by the stored one, so the "_all" added by the constructor survives
        // only if it was written.
        int n = in.readInt();
        this.myAttributes = new ArrayList<String>();

        for (int i = 0; i < n; i++) {
            this.myAttributes.add(in.readString());
        }

        int hasDesignShape = in.readInt();

        if (hasDesignShape == 0) {
            this.myDesignShape = null;
        } else {
            // The four ints are taken in the order they were written: x, y, width, height.
            this.myDesignShape = new Rectangle(in.readInt(), in.readInt(), in.readInt(), in.readInt());
        }

        // The id is present only from protocol 35 on; older streams keep the empty id set by the
        // constructor.
        if (in.getProtocol() >= 35) {
            String temp = in.readString();

            if (temp.equals("0")) {
                this.myControlId = "";
            } else {
                this.myControlId = temp;
            }
        }

        this.myIsVisible = in.readBool();

        // Each later field is read only if the stream's protocol is new enough to contain it;
        // otherwise the constructor default stays.
        if (in.getProtocol() >= 0x7) {
            this.myValidator.read(in);
        }

        if (in.getProtocol() >= 0x8) {
            this.setBorderStyle(in.readInt());
        }

        if (in.getProtocol() >= 0x10) {
            this.setAlignmentX(in.readFloat());
            this.setAlignmentY(in.readFloat());
        }

        if (in.getProtocol() >= 0x1f) {
            // Older streams have no such field, so collisions are turned off.
            this.myIsCollisionAllowed = in.readString().equals("1");
        } else {
            this.myIsCollisionAllowed = false;
        }

        if (in.getProtocol() >= 0x2f) {
            in.useExtension(0x2f);
            this.myRememberContent = in.readBool();
            in.useExtension(0x0);
        }

        // 0x30 is 48, so only protocols 48 to 56 carry this string; it is added to the assistant
        // text.
        if (in.getProtocol() >= 0x30 && in.getProtocol() < 57) {
            in.useExtension(0x30);
            this.myAssistantText.add("", in.readString(), false);
            in.useExtension(0x0);
        }

        // Unlike the blocks above, this key is chosen by whether useExtension reports the tag, not
        // by the protocol number.
        if (in.useExtension(0x42)) {
            this.myI18nKey = in.readString();
            in.useExtension(0x0);
        }
    }

    /**
     * Restores a control from an input stream.
     * Restoration may not result any errors like swing component creation.
     */
    public static PduiControl restoreFromStream(JGInputStream in, PduiFrame mainFrame, boolean isWorkspace)
            throws IOException {
        // Builds the subclass from the type id; the main frame is set before read so the control
        // has its frame while reading.
        PduiControl control = PduiControl.restoreCoreFromStream(in);
        control.setMainFrame(mainFrame);

        // The cast needs a group type id in the stream; any other class throws ClassCastException.
        if (isWorkspace) {
            ((PduiGroup) control).read(in, true);
        } else {
            control.read(in);
        }

        return control;
    }

    /**
     * Same as the variant above without a workspace read, and it also marks the control as allowed
     * to use i18n.
     */
    public static PduiControl restoreFromStream(JGInputStream in, PduiFrame mainFrame)
            throws IOException {
        PduiControl control = PduiControl.restoreCoreFromStream(in);
        control.setMainFrame(mainFrame);
        control.read(in);
        control.myIsI18nAllowed = true;
        return control;
    }

    /**
     * Reads the type id and creates an empty instance of the matching class with its no-argument
     * constructor; read must be called afterwards to fill it.
     */
    private static PduiControl restoreCoreFromStream(JGInputStream in) throws IOException {
        int typeIdentifier = in.readInt();
        PduiControl control = null;

        switch (typeIdentifier) {
            case TYPE_PDUIGROUP:
                control = new PduiGroup();
                break;
            case TYPE_PDUISTATICTEXT:
                control = new PduiStaticText();
                break;
            case TYPE_PDUIEDITTEXT:
                control = new PduiEditText();
                break;
            case TYPE_PDUIBUTTON:
                control = new PduiButton();
                break;
            case TYPE_PDUIMATCHEDEDIT:
                control = new PduiMatchedEdit();
                break;
            case TYPE_PDUIARRAY:
                control = new PduiEditTable();
                break;
            case TYPE_PDUIIMAGE:
                control = new PduiImage();
                break;
            case TYPE_PDUITABBED:
                control = new PduiTabbedGroup();
                break;
            case TYPE_PDUICHECKBOX:
                control = new PduiCheckBox();
                break;
            case TYPE_PDUITEXTBLOCK:
                control = new PduiTextBlock();
                break;
            case TYPE_CHART:
                control = new PduiChart();
                break;
            case TYPE_PDUIPROGRESSBAR:
                control = new PduiProgressBar();
                break;
            case TYPE_PDUIHTMLEDITOR:
                control = new PduiHtmlEditor();
                break;
            default:
                // Unknown ids, and the base id 0, end here.
                throw new UnsupportedOperationException("Unsupported control type " + String.valueOf(typeIdentifier));
        }

        control.myIsDesignTime = false;
        return control;
    }

    /**
     * No main frame is set; callers must set one before anything that needs it.
     */
    public static PduiControl restoreFromStream(JGInputStream in)
            throws IOException {
        PduiControl control = PduiControl.restoreCoreFromStream(in);
        control.read(in);
        return control;
    }

    /**
     * Sets every field to its default; read and the setters overwrite these values later.
     */
    public PduiControl(String name) {
        this.myIsCollisionAllowed = false;
        this.myAttributes = new ArrayList<String>();
        this.myHasFocus = false;
        this.myIsDesignTime = false;
        this.myName = name;
        // Every new control belongs to "_all" unless its attributes are replaced later.
        this.addAttribute("_all");
        // setBorder acts only if getComponent already returns a component at this point.
        this.setBorder(0);
        this.myZoomFactor = 1.0D;
        this.myIsVisible = true;
        this.myEventListeners = new ArrayList<PduiEventListener>();
        this.myDisabledCounter = 0;
        this.myValidator = new PduiValidator();
        this.myBorderStyle = 0;
        this.myDbType = 0;
        this.myAlignmentX = 0;
        this.myAlignmentY = (float) 0.5;
        this.myIsHidden = false;
        this.myIsBackgroundChanged = false;
        this.myIsForegroundChanged = false;
        this.myIsFontChanged = false;
        this.myControlId = "";
        this.myRememberContent = false;
    }

    public PduiControl() {
        this("");
    }

    /**
     * Lets subclasses check whether a scale base exists without triggering its computation, as
     * getScaleBase does.
     */
    protected boolean isScaleBaseSet() {
        return this.myScaleBase != null;
    }

    /**
     * get the Size of the control in the designed main frame
     */
    public Rectangle getScaleBase() {
        if (this.myScaleBase == null) {
            this.updateScaleBase();
        }

        return this.myScaleBase;
    }

    /**
     * Updates the base rectangle of the control.
     */
    public void updateScaleBase() {
        // The base is recorded only when both sides are positive, so a control without a size
        // keeps its previous base, or none.
        Rectangle shape = this.getShape();

        if ((shape.width > 0) && (shape.height > 0)) {
            this.myScaleBase = this.getShape();
        }
    }

    /**
     * Moves the existing base; the base must already have been set.
     */
    public void updateScaleLocation(Point anchorLocation) {
        this.myScaleBase.setLocation(anchorLocation);
    }

    /**
     * New bounds are always computed from the scale base, not from the current shape, so
     * successive calls do not stack. Example: base (10,20,100,30) with factors 1.5 and 2 gives
     * (15,40,150,60).
     */
    public void scale(double factorX, double factorY) {
        if (this.myDesignFont == null) {
            myDesignFont = this.getFont();
        }

        Rectangle base = this.getScaleBase();

        if (base == null) {
            return;
        }

        Rectangle newShape = new Rectangle(
                (int) Math.round((double) (base.x) * factorX),
                (int) Math.round((double) (base.y) * factorY),
                (int) Math.round((double) (base.width) * factorX),
                (int) Math.round((double) (base.height) * factorY));

        // Keep the base position if scaling yields negative coordinates.
        if (newShape.x < 0) {
            newShape.x = base.x;
        }

        if (newShape.y < 0) {
            newShape.y = base.y;
        }

        // Fonts are resized only in RESIZE_SHOWLARGER mode: the design size is multiplied by the
        // smaller factor and then held within the option limits. Example: design size 12 with
        // factors 1.5 and 2 gives 18, which becomes 16 if the maximum is 16.
        if (Gui.getOptions().resizeMode == PduiOptions.RESIZE_SHOWLARGER) {
            int min = Gui.getOptions().minFontSize;
            int max = Gui.getOptions().maxFontSize;

            Font fnt = this.getFont();
            fnt = this.getFont().deriveFont((float) (myDesignFont.getSize() * Math.min(factorX, factorY)));

            if (fnt.getSize() >= min && fnt.getSize() <= max) {
                this.setFont(fnt);
            } else {
                this.setFont(this.getFont().deriveFont((float) (fnt.getSize() < min ? min : max)));
            }
        }

        // setShape stores the scaled shape and applies the parent offset and the zoom to the
        // component.
        this.setShape(newShape);
    }

    /**
     * Prints all Strings of the control. Used for testing
     * purposes.
     */
    public void printStrings() {
        // getText falls back to getContent, which is empty here, so only subclasses with content
        // print anything.
        String s = this.getText();

        if (s.length() > 0) {
            System.out.println("\"" + this.getText() + "\"");
        }
    }

    /**
     * Empty here; subclasses fill the map with their own entries.
     */
    public HashMap<String, String> createProperties() {
        HashMap<String, String> list = new HashMap();
        return list;
    }

    /**
     * Nothing happens without a component, and a null font is ignored; this does not set the
     * font-changed flag.
     */
    public void setFont(final Font f) {
        if (this.getComponent() != null) {
            new JGSwingCmd() {
                public void run() {
                    if (f != null) {
                        PduiControl.this.getComponent().setFont(f);
                    }
                }
            }.goLater();
        }
    }

    /**
     * A null argument leaves that colour as it is, and both null resets both colours on the
     * component. The changed flags are set inside the queued command, so they follow the change
     * only once it has run.
     */
    public void setControlColor(final Color bgColor, final Color fgColor) {
        if (this.getComponent() != null) {
            new JGSwingCmd() {
                public void run() {
                    if (bgColor != null) {
                        PduiControl.this.getComponent().setBackground(bgColor);

                        // JGScrollableArea also keeps its own copy of the colours, so the custom
                        // setters are called as well.
                        if (PduiControl.this.getComponent() instanceof JGScrollableArea) {
                            ((JGScrollableArea) PduiControl.this.getComponent()).setCustomBackground(bgColor);
                        }

                        PduiControl.this.myIsBackgroundChanged = true;
                    }

                    if (fgColor != null) {
                        PduiControl.this.getComponent().setForeground(fgColor);

                        if (PduiControl.this.getComponent() instanceof JGScrollableArea) {
                            ((JGScrollableArea) PduiControl.this.getComponent()).setCustomForeground(fgColor);
                        }

                        PduiControl.this.myIsForegroundChanged = true;
                    }

                    if (bgColor == null && fgColor == null) {
                        PduiControl.this.getComponent().setBackground(null);
                        PduiControl.this.getComponent().setForeground(null);
                        PduiControl.this.myIsBackgroundChanged = false;
                        PduiControl.this.myIsForegroundChanged = false;
                    }
                }
            }.goLater();
        }
    }

    /**
     * Sets the attributes for this field
     * (this does not set the size of the font!)
     */
    public void setAttributes(DisplayAttributes attributes) {
        // Only the foreground comes from the attributes; the background is left unchanged.
        setControlColor(null, attributes.getColor());
    }

    /**
     * Returns true if the background color of the control was set by
     * the script.
     */
    public boolean isControlBackgroundChanged() {
        return this.myIsBackgroundChanged;
    }

    /**
     * Returns true if the foreground color of the control was set by
     * the script.
     */
    public boolean isControlForegroundChanged() {
        return this.myIsForegroundChanged;
    }

    /**
     * Returns true if the font of this control was set by
     * the script.
     */
    public boolean isControlFontChanged() {
        return this.myIsFontChanged;
    }

    /**
     * Marks whether the font of this control was set by
     * the script.
     */
    public void setControlFontChanged(boolean val) {
        this.myIsFontChanged = val;
    }

    public void setControlBackgroundChanged(boolean val) {
        this.myIsBackgroundChanged = val;
    }

    public void setControlForegroundChanged(boolean val) {
        this.myIsForegroundChanged = val;
    }

    /**
     * Counts the parent groups above the control. Example: a control in a group that sits in
     * another group has depth 2, while a top-level control has depth 0.
     */
    public int getDepth() {
        int result = 0;

        for (PduiGroup parent = this.getParentGroup(); parent != null; parent = parent.getParentGroup()) {
            result++;
        }

        return result;
    }

    /**
     * The search starts at the parent, so a group is never counted as its own descendant.
     */
    public boolean isDescendendOf(PduiGroup g) {
        for (PduiGroup parent = this.getParentGroup(); parent != null; parent = parent.getParentGroup()) {
            if (parent == g) {
                return true;
            }
        }

        return false;
    }

    /**
     * translates the result to the coordinate system of
     * the control (instead of the parent).
     */
    public Rectangle convertShapeToBounds(Rectangle shape) {
        // Example: the shape (50,40,10,10) on a control at (30,10) gives (20,30,10,10).
        Rectangle bounds = (Rectangle) shape.clone();
        bounds.x -= this.getShape().x;
        bounds.y -= this.getShape().y;
        return bounds;
    }

    public PduiValidator getValidator() {
        return this.myValidator;
    }

    public void setValidator(PduiValidator validator) {
        this.myValidator = validator;
    }

    /**
     * Base answer for subclasses that decide how a non-editable control looks.
     */
    protected boolean ineditableLooksLikeDisabled() {
        return true;
    }

    /**
     * Hides or shows the component independent of the runtime visibility.
     */
    public void setHidden(final boolean flag) {
        // Only a real change of the flag touches the component.
        if (flag != this.myIsHidden) {
            this.myIsHidden = flag;

            if (this.getComponent() != null) {
                new JGSwingCmd() {
                    public void run() {
                        // Unhiding shows the component in design time, or otherwise only if the
                        // control is visible.
                        if (flag) {
                            PduiControl.this.getComponent().setVisible(false);
                        } else {
                            PduiControl.this.getComponent().setVisible(PduiControl.this.isDesignTime() || PduiControl.this.isVisible());
                        }
                    }
                }.goLater();
            }
        }
    }

    public boolean isHidden() {
        return this.myIsHidden;
    }

    /**
     * setText splits its input by lines only when this returns more than 1.
     */
    public int getLineCount() {
        return 1;
    }

    /**
     * The flag is always stored, but in design time a request to hide is not applied to the
     * component, so the control stays visible and selectable.
     */
    public void setVisible(boolean visible) {
        this.myIsVisible = visible;

        if ((!this.isDesignTime() || visible) && this.getComponent() != null) {
            new JGSwingCmd() {
                public void run() {
                    if (PduiControl.this.isHidden()) {
                        PduiControl.this.getComponent().setVisible(false);
                    } else {
                        // The flag is read when the command runs, so the latest call wins, and a
                        // hidden control stays invisible.
                        PduiControl.this.getComponent().setVisible(PduiControl.this.myIsVisible);
                    }
                }
            }.goLater();
        }
    }

    public boolean isVisible() {
        return this.myIsVisible;
    }

    /**
     * Returns the Swing component of the control; subclasses override this.
     */
    public JComponent getComponent() {
        return null;
    }

    /**
     * The builder also becomes the main frame.
     */
    public void setBuilder(PduiBuilder builder) {
        this.myBuilder = builder;
        this.setMainFrame(builder);
    }

    protected PduiBuilder getBuilder() {
        return this.myBuilder;
    }

    /**
     * The builder is set only when the frame is a builder; another frame leaves any earlier
     * builder in place.
     */
    public void setMainFrame(PduiFrame frame) {
        this.myMainFrame = frame;

        if (frame instanceof PduiBuilder) {
            this.myBuilder = (PduiBuilder) frame;
        }
    }

    public PduiFrame getMainFrame() {
        return this.myMainFrame;
    }

    /**
     * The same width on all four sides.
     */
    public void setBorder(int n) {
        this.setBorder(n, n, n, n);
    }

    /**
     * Sets an empty border with the given insets.
     */
    public void setBorder(final int top, final int left, final int bottom, final int right) {
        if (this.getComponent() != null) {
            new JGSwingCmd() {
                public void run() {
                    Border border = BorderFactory.createEmptyBorder(top, left, bottom, right);
                    PduiControl.this.getComponent().setBorder(border);
                }
            }.goLater();
        }
    }

    /**
     * Sets a line border with the given color and thickness.
     */
    protected void setBorder(final Color color, final int thickness) {
        // Unlike the other setters, this one does not check for a missing component.
        new JGSwingCmd() {
            public void run() {
                PduiControl.this.getComponent().setBorder(BorderFactory.createLineBorder(color, thickness));
            }
        }.goLater();
    }

    /**
     * Internal working method to reset the border type.
     */
    public void setDefaultBorder() {
        // Turns myBorderStyle into a Swing border inside a queued command; any unknown style
        // removes the border.
        if (this.getComponent() != null) {
            new JGSwingCmd() {
                public void run() {
                    // The shared options object gets SystemColor.control once, if it has no
                    // disabled background yet; the bevel borders use it as their highlight colour.
                    if (Gui.getOptions().disabledBackground == null) {
                        Gui.getOptions().disabledBackground = SystemColor.control;
                    }

                    switch (PduiControl.this.myBorderStyle) {
                        case BORDER_BLACK:
                            // This queues a second command of its own.
                            PduiControl.this.setBorder(Color.black, 1);
                            break;
                        case BORDER_LOWERED:
                            PduiControl.this.getComponent().setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Gui.getOptions().disabledBackground, Color.darkGray));
                            break;
                        case BORDER_RAISED:
                            PduiControl.this.getComponent().setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, Gui.getOptions().disabledBackground, Color.darkGray));
                            break;
                        case BORDER_ETCHED_OUT:
                            PduiControl.this.getComponent().setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
                            break;
                        case BORDER_ETCHED_IN:
                            PduiControl.this.getComponent().setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
                            break;
                        default:
                            PduiControl.this.getComponent().setBorder(null);
                            break;
                    }
                }
            }.goLater();
        }
    }

    /**
     * Adds an attribute to the control.
     *
     * @param attribute Feature of the field. Use the predefined ones befor you make up your own ones!
     */
    public PduiControl addAttribute(String attribute) {
        // Returns this so that calls can be chained; duplicates are not filtered out.
        this.myAttributes.add(attribute);
        return this;
    }

    /**
     * Returns true if at least one of the attributes matches the given one,
     * or if the given attribute is null.
     */
    public boolean hasAttribute(String attribute) {
        // A null filter matches every control.
        if (attribute == null) {
            return true;
        }

        for (int i = 0; i < this.myAttributes.size(); i++) {
            if (this.myAttributes.get(i).equals(attribute)) {
                return true;
            }
        }

        return false;
    }

    public boolean isDesignTime() {
        return this.myIsDesignTime;
    }

    /**
     * Distinguishes if the control is at run-time or design-time mode.
     */
    public void setDesignTime(boolean designTime) {
        // The flag changes at once; the component settings, the visibility and the design shape
        // are applied in a queued command, and the border is queued after it.
        this.myIsDesignTime = designTime;

        new JGSwingCmd() {
            public void run() {
                if (PduiControl.this.getComponent() != null) {
                    PduiControl.this.getComponent().setDoubleBuffered(true);
                    PduiControl.this.getComponent().setOpaque(true);
                    PduiControl.this.getComponent().setAlignmentX(PduiControl.this.myAlignmentX);
                    PduiControl.this.getComponent().setAlignmentY(PduiControl.this.myAlignmentY);
                    PduiControl.this.visualizeHelpText();
                }

                if (PduiControl.this.myIsDesignTime) {
                    //keep visibility in design-time -> else not selectable
                    boolean wasVisible = PduiControl.this.myIsVisible;
                    if (PduiControl.this.getComponent() != null) {
                        PduiControl.this.getComponent().setVisible(!PduiControl.this.isHidden());
                    }
                    PduiControl.this.myIsVisible = wasVisible;
                    // Reapplies the stored design shape, including the parent offset and the zoom.
                    PduiControl.this.setShape(PduiControl.this.myDesignShape);
                } else {
                    // Runtime mode goes through setVisible so that the hidden and visible rules
                    // are applied together.
                    PduiControl.this.setVisible(PduiControl.this.myIsVisible);
                }
            }
        }.goLater();

        this.setDefaultBorder();
    }

    /**
     * Background captured the first time visualizeHelpText colours the control; it is restored
     * when the help text is empty.
     */
    private Color myDefaultBackground = null;

    /**
     * Visualizes help-text as background color.
     */
    public void visualizeHelpText() {
        // A colour set by the script is never overwritten by the help-text colours.
        if (this.myIsBackgroundChanged) {
            return;
        }

        if (this.getMainFrame() == null) {
            return;
        }

        // Colouring applies only in the designer while no connection is active and the LaTeX
        // writer is not active.
        boolean isBuilderMode = this.getMainFrame().isInProBuilderMode() && (this.getGui() != null) && this.getGui().isConnected() == false && PduiLatexWriter.isActive() == false;

        if (isBuilderMode && this.getComponent() != null) {
            if (myDefaultBackground == null) {
                myDefaultBackground = this.getComponent().getBackground();
            }

            if (this.myAssistantText.getTextCount() > 0 && this.myAssistantText.getText(0).contains("@todo")) {
                this.getComponent().setBackground(new Color(255, 200, 200));
            } else if (this.myAssistantText.getTextCount() > 0 && this.myAssistantText.getText(0).length() > 0) {
                this.getComponent().setBackground(new Color(200, 255, 200));
            } else {
                this.getComponent().setBackground(myDefaultBackground);
            }
        }
    }

    /**
     * Turning on draws a line border as thick as the current border's top inset, at least 1;
     * turning off restores the border style. Example: an old border with top inset 2 gives a
     * 2-pixel line in the colour.
     */
    public void highlight(final boolean flag, final Color color) {
        if (this.getComponent() == null) {
            return;
        }

        if (flag) {
            new JGSwingCmd() {
                public void run() {
                    Border oldBorder = PduiControl.this.getComponent().getBorder();

                    if (oldBorder != null) {
                        Insets insets = oldBorder.getBorderInsets(PduiControl.this.getComponent());
                        PduiControl.this.setBorder(color, Math.max(insets.top, 1));
                    } else {
                        PduiControl.this.setBorder(color, 1);
                    }
                }
            }.goLater();
        } else {
            this.setDefaultBorder();
        }
    }

    public void highlight(boolean flag) {
        highlight(flag, Color.black);
    }

    /**
     * The stored design shape is used first; only without one are the component bounds read
     * through go, which returns jgresult. Both paths return a copy that callers may change.
     */
    public Rectangle getShape() {
        if (this.myDesignShape != null) {
            return (Rectangle) this.myDesignShape.clone();
        } else {
            return (Rectangle) new JGSwingCmd() {
                public void run() {
                    jgresult = PduiControl.this.getComponent().getBounds().clone();
                }
            }.go();
        }
    }

    public Point getLocation() {
        Rectangle shape = this.getShape();
        return new Point(shape.x, shape.y);
    }

    public Dimension getSize() {
        Rectangle shape = this.getShape();
        return new Dimension(shape.width, shape.height);
    }

    /**
     * Zero insets are returned when there is no component.
     */
    public Insets getInsets() {
        return (Insets) new JGSwingCmd() {
            public void run() {
                if (PduiControl.this.getComponent() != null) {
                    jgresult = PduiControl.this.getComponent().getInsets();
                } else {
                    jgresult = new Insets(0, 0, 0, 0);
                }
            }
        }.go();
    }

    /**
     * Only the position changes; the size is kept.
     */
    public void setLocation(Point pos) {
        Rectangle shape = this.getShape();
        shape.x = pos.x;
        shape.y = pos.y;
        this.setShape(shape);
    }

    public PduiGroup getParentGroup() {
        return this.myParentGroup;
    }

    /**
     * Reapplies the shape so that the component bounds become relative to the new parent.
     */
    public void setParentGroup(PduiGroup parent) {
        this.myParentGroup = parent;
        this.setShape(this.myDesignShape);
    }

    /**
     * Returns the standard-font of this control type. This may be just
     * the normal font of the default PDU Application. But different controls might
     * (for esthetical purposes) need other fonts, like big buttons or so.
     */
    public Font getFont() {
        // Every control uses the option's input font here; scale derives its sizes from this font.
        return Gui.getOptions().inputFont;
    }

    /**
     * Indicates how much the design is resized due to user request.
     */
    public void setZoomFactor(double factor) {
        // Zoom is ignored outside the designer; reapplying the shape rescales the component.
        if (this.myBuilder == null) {
            return;
        }

        this.myZoomFactor = factor;
        this.setShape(this.getShape());
    }

    /**
     * Sets the shape of the control relative to the overall form,
     * not relative to the embedded group.
     */
    public void setShape(Rectangle newShape) {
        // The stored shape is in unzoomed form coordinates, while the component bounds are made
        // relative to the parent group and then multiplied by the zoom. Example: shape
        // (120,80,60,20), a parent at (100,50) and zoom 2 give (40,60,120,40); the int compound
        // assignments truncate fractions.
        this.myDesignShape = newShape;

        if (this.getComponent() != null && newShape != null) {
            final Rectangle componentShape = (Rectangle) newShape.clone();

            if (myParentGroup != null) {
                componentShape.translate(-myParentGroup.getLocation().x, -myParentGroup.getLocation().y);
            }

            componentShape.x *= this.myZoomFactor;
            componentShape.y *= this.myZoomFactor;
            componentShape.width *= this.myZoomFactor;
            componentShape.height *= this.myZoomFactor;

            // Uses go rather than goLater, the same call that returns the bounds in getShape.
            new JGSwingCmd() {
                public void run() {
                    PduiControl.this.getComponent().setBounds(componentShape);
                }
            }.go();
        }
    }

    /**
     * Only the size changes; the position is kept.
     */
    public void setSize(Dimension dim) {
        Rectangle newShape = this.getShape();
        newShape.width = dim.width;
        newShape.height = dim.height;
        this.setShape(newShape);
    }

    /**
     * Equal minimum, preferred and maximum sizes stop a layout manager from resizing the
     * component; the design shape is left alone.
     */
    public void setRuntimeSize(Dimension dim) {
        this.getComponent().setMaximumSize(dim);
        this.getComponent().setMinimumSize(dim);
        this.getComponent().setPreferredSize(dim);
    }

    /**
     * Per default, no control can be resized.
     */
    public boolean allowsResize(int direction) {
        // Subclasses that may be resized override this.
        return false;
    }

    protected void hyperlinkMouseAction(MouseEvent e) {
        // Nothing happens on an old Java, on a platform without Desktop support, or when the text
        // is not a valid hyperlink.
        if (!GarviNia.isJavaNewer("1.6") || Desktop.isDesktopSupported() == false || !GarviNia.isValidHyperlink(this.getText()))
        //Only show hyperlinks if at least java 1.6 is available
        //and only on fields containing a valid hyperlink
        {
            return;
        }

        switch (e.getID()) {
            case MouseEvent.MOUSE_PRESSED: {
                if ((e.getModifiersEx() & HYPERLINK_MODIFIERS) != HYPERLINK_MODIFIERS) {
                    return;
                }

                GarviNia.openHyperlink(this.getText());
                return;
            }
            case MouseEvent.MOUSE_ENTERED: {
                this.setControlColor(null, HYPERLINK_COLOR);
                // The tooltip explains the Ctrl-click and is removed again on exit.
                this.getComponent().setToolTipText(Messages.getString("PduiControl.ctrl_klick"));
                return;
            }
            case MouseEvent.MOUSE_EXITED: {
                this.setControlColor(null, Color.BLACK);
                this.getComponent().setToolTipText(null);
                return;
            }
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        //Not used
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        this.hyperlinkMouseAction(e);
    }

    /**
     * The builder is told the pointer has left the resize area only when the left button is up, so
     * a drag that leaves the control keeps its resize state.
     */
    @Override
    public void mouseExited(MouseEvent e) {
        this.hyperlinkMouseAction(e);

        if (this.myBuilder != null) {
            if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0) {
                this.myBuilder.mouseLeftResizeArea(this, Cursor.DEFAULT_CURSOR, 1);
            }
        }
    }

    /**
     * Event points are relative to the component and are shifted by the shape origin into form
     * coordinates; the builder receives both press and click from this one event.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (this.myBuilder != null) {
            Point p = e.getPoint();
            p.translate(this.getShape().x, this.getShape().y);
            this.myBuilder.controlPressed(this, p,e);
            this.myBuilder.controlClicked(this, e);
        }
        this.hyperlinkMouseAction(e);
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (this.myBuilder != null) {
            Point p = e.getPoint();
            p.translate(this.getShape().x, this.getShape().y);
            this.myBuilder.controlReleased(this, p, e);
        }
    }

    /**
     * Picks the cursor for the resize zone under the pointer, but only in the designer when the
     * left button is up and a control is active. The zone width w depends on the active control's
     * class name: 8 for the larger controls, 0 (no zones) for edit fields, matched edits and check
     * boxes, and 6 for the rest.
     */
    @Override
    public void mouseMoved(MouseEvent e) {
        if (this.myBuilder != null && this.myDesignShape != null) 
        {
         if ((e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0 && this.myBuilder.getMyActiveControl() != null) 
         {
            //only change the resize cursor inside the designer
            int w;

            if (this.myBuilder.getMyActiveControl().getClass().getSimpleName().equals("PduiGroup") || this.myBuilder.getMyActiveControl().getClass().getSimpleName().equals("PduiTabbedGroup") || this.myBuilder.getMyActiveControl().getClass().getSimpleName().equals("PduiTextBlock") || this.myBuilder.getMyActiveControl().getClass().getSimpleName().equals("PduiHtmlEditor") || this.myBuilder.getMyActiveControl().getClass().getSimpleName().equals("PduiButton") || this.myBuilder.getMyActiveControl().getClass().getSimpleName().equals("PduiImage") || this.myBuilder.getMyActiveControl().getClass().getSimpleName().equals("PduiEditTable") || this.myBuilder.getMyActiveControl().getClass().getSimpleName().equals("PduiChart")) {
                w = 8;
            } else if (this.myBuilder.getMyActiveControl().getClass().getSimpleName().equals("PduiEditText") || this.myBuilder.getMyActiveControl().getClass().getSimpleName().equals("PduiMatchedEdit") || this.myBuilder.getMyActiveControl().getClass().getSimpleName().equals("PduiCheckBox")) {
               w = 0;
            } else {
               w = 6;
            }

            Point p = e.getPoint();

            // Corners are tested before the edges, so the corner cursor wins in the overlap.
            // Example: a 100x40 shape with w=8 and a point at (95,3) gives NE.
            if (p.x < w && p.y < w) {
                this.myBuilder.mouseEnteredResizeArea(this, Cursor.NW_RESIZE_CURSOR, w);
            } else if (this.myDesignShape.
                    width - p.x < w && p.y < w) {
                this.myBuilder.mouseEnteredResizeArea(this, Cursor.NE_RESIZE_CURSOR, w);
            } else if (p.y < w) {
                this.myBuilder.mouseEnteredResizeArea(this, Cursor.N_RESIZE_CURSOR, w);
            } else if (p.x < w && this.myDesignShape.
                    height - p.y < w) {
                this.myBuilder.mouseEnteredResizeArea(this, Cursor.SW_RESIZE_CURSOR, w);
            }  else if (this.myDesignShape.width - p.x < w && this.myDesignShape.height - p.y < w) {
                this.myBuilder.mouseEnteredResizeArea(this, Cursor.SE_RESIZE_CURSOR, w);
            } else if (this.myDesignShape.
                    height - p.y < w) {
                this.myBuilder.mouseEnteredResizeArea(this, Cursor.S_RESIZE_CURSOR, w);
            } else if (p.x < w) {
                this.myBuilder.mouseEnteredResizeArea(this, Cursor.W_RESIZE_CURSOR, w);
            } else if (this.myDesignShape.width - p.x < w) {
                this.myBuilder.mouseEnteredResizeArea(this, Cursor.E_RESIZE_CURSOR, w);
            } else {
                // Inside all zones the move cursor is shown.
                this.myBuilder.mouseLeftResizeArea(this, Cursor.MOVE_CURSOR, 1);
            }
          }
        }
        this.hyperlinkMouseAction(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // The cursor is updated first, and then the drag point is forwarded in form coordinates.
        this.mouseMoved(e);

        try {
            if (this.myBuilder != null) {
                Point p = e.getPoint();
                p.translate(this.getShape().x, this.getShape().y);
                this.myBuilder.mouseDragged(this, p, e);
            }
        } catch (Exception ex) {
            // Failures during a drag are passed to GarviNia.handleException instead of leaving the
            // listener.
            GarviNia.handleException(ex);
        }
    }

    /**
     * Adds the PDUI group context of the properties to allow the user
     * to find it.
     */
    public static void prefixProperties(ArrayList<PduiProperty> props, String prefix) {
        // Changes the properties in place. Example: "Name:" with the prefix "Gruppe." becomes
        // "Gruppe.Name:".
        for (int i = 0; i < props.size(); i++) {
            PduiProperty p = props.get(i);
            p.setName(prefix + p.getName());
        }
    }

    /**
     * Removes a prefix from a property-name
     */
    public static PduiProperty deprefixProperty(PduiProperty p, String prefix) {
        // Changes p in place and returns it, or returns null and leaves p untouched when the
        // prefix is absent.
        if (p.getName().startsWith(prefix)) {
            p.setName(p.getName().substring(prefix.length()));
            return p;
        } else {
            return null;
        }
    }

    public boolean isCollisionAllowed() {
        return this.myIsCollisionAllowed;
    }

    /**
     * When a subclass returns false, getProperties leaves out the "Rahmen:" entry.
     */
    protected boolean allowsCustomBorder() {
        return true;
    }

    /**
     * Builds the designer's property editors from the current fields. changedProperty matches
     * these labels and the "Ja"/"Nein" choices by exact string, so both methods must be changed
     * together.
     */
    public ArrayList<PduiProperty> getProperties() {
        ArrayList<PduiProperty> list = new ArrayList<PduiProperty>();
        PduiEditText edit;
        PduiBasicTable table;
        PduiMatchedEdit control;

        list.add(new PduiProperty("ID:", new PduiStaticText(this.myControlId == null ? "" : this.myControlId)));
        list.add(new PduiProperty("Name:", new PduiEditText(this.myName)));
        // Attributes are edited as one CSV string and split again in changedProperty.
        edit = new PduiEditText(GarviNia.list2csv(this.myAttributes));
        list.add(new PduiProperty("Attribute:", edit));

        table = new PduiBasicTable(1, new String[][]{{"Ja"}, {"Nein"}});
        control = new PduiMatchedEdit(table, 4);
        // A non-free matched edit only accepts the values listed in its table.
        control.setFreeEditable(false);
        control.setText(this.myIsVisible ? "Ja" : "Nein");
        list.add(new PduiProperty("Sichtbar:", control, true, true));

        table = new PduiBasicTable(1, new String[][]{{"Ja"}, {"Nein"}});
        control = new PduiMatchedEdit(table, 4);
        control.setFreeEditable(false);
        control.setText(this.myRememberContent ? "Ja" : "Nein");
        list.add(new PduiProperty("Inhalt merken:", control));

        if (this.allowsCustomBorder()) {
            table = new PduiBasicTable(1, new String[][]{{"Kein"}, {"Schwarz"}, {"Abgesenkt"}, {"Erhöht"}, {"Rahmen Erhöht"}, {"Rahmen Abgesenkt"}});
            control = new PduiMatchedEdit(table, 9);
            control.setFreeEditable(false);

            switch (this.myBorderStyle) {
                case BORDER_BLACK:
                    control.setText("Schwarz");
                    break;
                case BORDER_LOWERED:
                    control.setText("Abgesenkt");
                    break;
                case BORDER_RAISED:
                    control.setText("Erhöht");
                    break;
                case BORDER_ETCHED_OUT:
                    control.setText("Rahmen Erhöht");
                    break;
                case BORDER_ETCHED_IN:
                    control.setText("Rahmen Abgesenkt");
                    break;
                default:
                    control.setText("Kein");
                    break;
            }

            list.add(new PduiProperty("Rahmen:", control));
        }

        table = new PduiBasicTable(1, new String[][]{{"Links"}, {"Mitte"}, {"Rechts"}});
        control = new PduiMatchedEdit(table, 6);
        control.setFreeEditable(false);

        // Only the exact values 1.0 and 0.5 have their own labels, so an alignment such as 0.25 is
        // shown as "Links" and becomes 0.0 if the property is applied.
        if (this.getAlignmentX() == 1.0F) {
            control.setText("Rechts");
        } else if (this.getAlignmentX() == 0.5F) {
            control.setText("Mitte");
        } else {
            control.setText("Links");
        }

        list.add(new PduiProperty("Horizontale Ausrichtung:", control));

        table = new PduiBasicTable(1, new String[][]{{"Oben"}, {"Mitte"}, {"Unten"}});
        control = new PduiMatchedEdit(table, 6);
        control.setFreeEditable(false);

        if (this.getAlignmentY() == 1.0F) {
            control.setText("Unten");
        } else if (this.getAlignmentY() == (float) 0.5) {
            control.setText("Mitte");
        } else {
            control.setText("Oben");
        }

        list.add(new PduiProperty("Vertikale Ausrichtung:", control));

        // The editor is given the live help-text object; changedProperty then takes the editor's
        // result.
        PduiHelpTextEditor latex = new PduiHelpTextEditor(myAssistantText);
        PduiControlSwing latexControl = new PduiControlSwing(latex);
        latex.setPreferredSize(new Dimension(400, 300));
        list.add(new PduiProperty("Hilfe Text:", latexControl));

        table = new PduiBasicTable(1, new String[][]{{"Ja"}, {"Nein"}});
        control = new PduiMatchedEdit(table, 4);
        control.setFreeEditable(false);
        control.setText(this.myIsCollisionAllowed ? "Ja" : "Nein");
        list.add(new PduiProperty("Gruppenkollision erlaubt:", control));

        list.add(new PduiProperty("i18n Schlüssel:", new PduiEditText(this.myI18nKey)));

        return list;
    }

    /**
     * This method is called when the control is off focus at the designer. It tells
     * the control to update the new property.
     */
    public void changedProperty(PduiProperty p) {
        // Applies one edited property, chosen by its label; unknown labels only trigger the
        // help-text recolouring at the end.
        if (p.getName().equals("Name:")) {
            this.myName = ((PduiEditText) p.getEditControl()).getText();
            // The frame rebuilds its member lookup because the name has changed.
            this.getMainFrame().rehashMembers();
        } else if (p.getName().equals("Gruppenkollision erlaubt:")) {
            this.myIsCollisionAllowed = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
        } else if (p.getName().equals("Attribute:")) {
            // The whole list is replaced, so "_all" is lost if the user removes it from the text.
            this.myAttributes = GarviNia.csv2list(((PduiEditText) p.getEditControl()).getText());
        } else if (p.getName().equals("Sichtbar:")) {
            boolean newValue = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");

            // Only a real change is applied, and it is sent to the change logger while connected.
            if (this.isVisible() != newValue) {
                this.setVisible(newValue);

                //When connected, the visibility change is recorded by the change logger
                if (this.getMainFrame().isConnected() == true) {
                    this.getMainFrame().getChangeLogger().recordChange(this.myControlId, Boolean.toString(newValue), PduiChangeLogger.ChangeType.VISIBILITY);
                }
            }
        } else if (p.getName().equals("Inhalt merken:")) {
            this.myRememberContent = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
        } else if (p.getName().equals("Rahmen:")) {
            // Any text other than the five known labels sets no border.
            if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Schwarz")) {
                this.setBorderStyle(PduiControl.BORDER_BLACK);
            } else if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Abgesenkt")) {
                this.setBorderStyle(PduiControl.BORDER_LOWERED);
            } else if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Erhöht")) {
                this.setBorderStyle(PduiControl.BORDER_RAISED);
            } else if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Rahmen Erhöht")) {
                this.setBorderStyle(PduiControl.BORDER_ETCHED_OUT);
            } else if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Rahmen Abgesenkt")) {
                this.setBorderStyle(PduiControl.BORDER_ETCHED_IN);
            } else {
                this.setBorderStyle(PduiControl.BORDER_NONE);
            }
        } else if (p.getName().equals("Horizontale Ausrichtung:")) {
            if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Rechts")) {
                this.setAlignmentX(1.0F);
            } else if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Mitte")) {
                this.setAlignmentX(0.5F);
            } else {
                this.setAlignmentX(0.0F);
            }
        } else if (p.getName().equals("Vertikale Ausrichtung:")) {
            if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Unten")) {
                this.setAlignmentY(1.0F);
            } else if (((PduiMatchedEdit) p.getEditControl()).getText().equals("Mitte")) {
                this.setAlignmentY(0.5F);
            } else {
                this.setAlignmentY(0.0F);
            }
        } else if (p.getName().equals("Hilfe Text:")) {
            PduiHelpTextEditor le = (PduiHelpTextEditor) ((PduiControlSwing) p.getEditControl()).getComponent();
            this.myAssistantText = le.getHelpText();
        } else if (p.getName().equals("i18n Schlüssel:")) {
            this.myI18nKey = p.getEditControl().getText();
        }

        // Runs after every property, so that help-text edits show their colour at once.
        this.visualizeHelpText();
    }

    /**
     * The border is rebuilt from the new style.
     */
    public void setBorderStyle(int newStyle) {
        this.myBorderStyle = newStyle;
        this.setDefaultBorder();
    }

    public int getBorderStyle() {
        return this.myBorderStyle;
    }

    /**
     * Internal method to check that the design-locations of the elements are not updated.
     */
    protected boolean isDesignShapeSet() {
        return this.myDesignShape != null;
    }

    /**
     * Returns the live rectangle, unlike getShape, which returns a copy.
     */
    protected Rectangle getDesignShape() {
        return this.myDesignShape;
    }

    /**
     * Sets the field only; unlike setShape, it does not move the component.
     */
    protected void setDesignShape(Rectangle r) {
        this.myDesignShape = r;
    }

    /**
     * Executes a repaint-event for this control in the next SWING update-call.
     */
    public void repaint() {
        // Reapplies the shape and then revalidates and repaints, all within one queued command.
        new JGSwingCmd() {
            public void run() {
                PduiControl.this.setShape(PduiControl.this.getShape());
                PduiControl.this.getComponent().revalidate();
                PduiControl.this.getComponent().repaint();
            }
        }.goLater();
    }

    /**
     * Informs the control that all property changes are done.
     */
    public void allPropertyChangesDone() {
		//Intentionally does nothing
    }

    /**
     * Returns the type identifier used when writing the control to a stream.
     */
    public int getTypeIdentifier() {
        // Subclasses return their own TYPE_ constant so that restoreCoreFromStream can rebuild
        // them; the base value 0 cannot be restored.
        return PduiControl.TYPE_PDUICONTROL;
    }

    public String getDescription() {
        return "";
    }

    public void addEventListener(PduiEventListener l) {
        // Duplicates are detected with equals, so the same listener is called only once per event.
        if (!this.myEventListeners.contains(l)) {
            this.myEventListeners.add(l);
        }
    }

    public String getName() {
        return this.myName;
    }

    /**
     * Allows to change the control's name dynamically. Only call this method,
     * if you know, why you do it. Otherwise, it may make your program
     * unstable.
     */
    public void setName(String name) {
        // A null name throws NullPointerException.
        this.myName = new String(name);
    }

    /**
     * Forwards the named method event to all classes that
     * have registered the event to the control ID.
     */
    public void fireEvent(String event, String param, boolean sync) {
        // Listeners are called in the order they were registered, with the sync flag passed
        // through.
        for (int i = 0; i < this.myEventListeners.size(); i++) {
            PduiEventListener l = (PduiEventListener) this.myEventListeners.get(i);
            l.controlTriggersEvent(this, event, param, sync);
        }
    }

    public void setHint(String hint) {
        // A null hint throws; the tooltip reads the field when the command runs.
        this.myHint = new String(hint);

        if (this.getComponent() != null) {
            new JGSwingCmd() {
                public void run() {
                    PduiControl.this.getComponent().setToolTipText(PduiControl.this.myHint);
                }
            }.goLater();
        }
    }

    public String getHint() {
        return this.myHint;
    }

    public void setHelpText(String helpText) {
        this.myHelpText = new String(helpText);
    }

    public PduiHelpText getAssistantText() {
        return this.myAssistantText;
    }

    /**
     * The hidden state per help module comes from the assistant text.
     */
    public boolean isInvisibleInManual(String helpModule) {
        return this.myAssistantText.isHidden(helpModule);
    }

    public void setAssistantText(PduiHelpText s) {
        this.myAssistantText = s;
    }

    public String getHelpText() {
        return this.myHelpText;
    }

    /**
     * Increments the disable counter and clears the focus if the control becomes disabled.
     */
    public void disable() {
        // Each disable must be balanced by one enable. Example: disable twice and enable once
        // leaves the counter at 1, so the control is still disabled. Focus is cleared only when
        // the control is now disabled and focused.
        this.myDisabledCounter++;

        if (this.isEnabled() == false && this.hasFocus() && this.getInputManager() != null) {
            this.getInputManager().clearFocus();
        }
    }

    public void enable() {
        // The counter may go below zero. Example: two enables from 0 give -2, and one later
        // disable gives -1, so the control stays enabled.
        this.myDisabledCounter--;
    }

    /**
     * Sets the counter to 1 and enables this control.
     */
    public void forceEnable() {
        // 1 minus 1 gives 0, so the control is enabled whatever the earlier count was.
        this.myDisabledCounter = 1;
        this.enable();
    }

    /**
     * Sets the counter back to 0 and disables this control.
     */
    public void forceDisable() {
        // 0 plus 1 gives 1, so the control is disabled and loses focus if it had it.
        this.myDisabledCounter = 0;
        this.disable();
    }

    /**
     * Checks, if this control has been enabled as often as it has been disabled.
     */
    public boolean isEnabled() {
        return this.myDisabledCounter <= 0;
    }

    /**
     * Every control is, by default, not editable by user input. But during the
     * design period, some controls still can be edited.
     */
    public boolean isDesignedEditable() {
        return false;
    }

    /**
     * Emulates clicking an item
     */
    public void click() {
        // Builds an event with id 0, time 0, no modifiers, position (0,0) and one click. The id is
        // not MOUSE_PRESSED, so only the builder calls act. A component is needed because an event
        // source cannot be null.
        this.mousePressed(new MouseEvent(this.getComponent(), 0, 0, 0, 0, 0, 1, false));
    }

    /**
     * Checks if this or any subcontrol is focusable.
     */
    public final boolean canReceiveFocus() {
        // Line -1 makes the base check return false, so only overriding subclasses can answer true
        // here.
        return canReceiveFocus(-1);
    }

    public boolean canReceiveFocus(int line) {
        if ((line < 0) || this instanceof PduiMatchedEdit) {
            return false;    //overriding in variuos subclasses
        }

        //Stop recursion immediately:

        if (myCanRecieveFocusStateCheck) {
            return false;
        }

        myCanRecieveFocusStateCheck = true;

        PduiFrame pduiFrame = this.getMainFrame();

        // Every early return after the flag is set clears it again, so later checks are not
        // blocked.
        if (pduiFrame == null) {
            System.err.println("Kein Frame: " + this.toString());
            myCanRecieveFocusStateCheck = false;
            return false;
        }

        //Is the control itself a composite control?
        PduiScreenRecordManager recordManager = pduiFrame.getScreenRecordManager();

        // Without a screen record the control is treated as unable to take focus.
        PduiScreenRecord record = recordManager.getRecord(this);

        if (record == null) {
            myCanRecieveFocusStateCheck = false;
            return false;
        }

        boolean allDisabled = true;

        // True as soon as one field control in the given line accepts focus.
        for (int i = 0; i < record.getFieldCount(); i++) {
            PduiControl c = record.getControl(i, line);

            if (c != null) {
                if (c.canReceiveFocus(line)) {
                    //Component is enabled, allow focus.
                    allDisabled = false;
                    break;
                }
            }
        }

        myCanRecieveFocusStateCheck = false;

        return !allDisabled;
    }

    /**
     * Get focus for this form.
     */
    public void getFocus() {
        // At runtime focus is requested only when the frame's window is the active window; in
        // design time it is always requested.
        if (!this.getMainFrame().isDesignTime() && this.getMainFrame().getFrame() != FocusManager.getCurrentManager().getActiveWindow()) {
			//Do not change the focus of the current system
            return;
        }

        new JGSwingCmd() {
            public void run() {
                if (PduiControl.this.getComponent() != null) {
                    PduiControl.this.getComponent().requestFocus();
                }
            }
        }.go();
    }

    /**
     * Resets the control; the base implementation resets its colors.
     */
    public void reset() {
        // Passing both colours as null resets them and clears the changed flags.
        this.setControlColor(null, null);
    }

    /**
     * Called when the control gained the focus.
     */
    public void focusGained(boolean again) {
        // The again argument is not used here.
        this.myHasFocus = true;
    }

    public void focusLost() {
        this.myHasFocus = false;
    }

    @Override
    public String toString() {
        return super.toString() + "::" + this.getName();
    }

    public boolean hasFocus() {
        return this.myHasFocus;
    }

    public boolean matchesName(String name) {
        return matchesName(this.myName, name);
    }

    /**
     * Compares only the text after the last dot, ignoring case. Example: "form.Kunde" matches
     * "KUNDE".
     */
    public static boolean matchesName(String name1, String name2) {
        int dot = name1.lastIndexOf('.');

        if (dot >= 0) {
            name1 = name1.substring(dot + 1);
        }

        dot = name2.lastIndexOf('.');

        if (dot >= 0) {
            name2 = name2.substring(dot + 1);
        }

        return name1.equalsIgnoreCase(name2);
    }

    /**
     * Returns TRUE, if the contents of this control are
     * to be locked.
     */
    public boolean isLocked() {
        // The decision comes from JGTextAreaCell applied to the current content.
        return JGTextAreaCell.isLocked(this.getContent());
    }

    /**
     * Both variants return the plain content unless a subclass overrides them.
     */
    public String getContentForDB() {
        return getContent();
    }

    public String getContentForDB(int line) {
        return getContent(line);
    }

    public String getContent() {
        return "";
    }

    public String getContent(int nline) {
        return this.getContent();
    }

    /**
     * Compares the names only
     */
    public int compareTo(PduiControl o) {
        // Compares names with case, unlike matchesName.
        return this.myName.compareTo(o.getName());
    }

    public Point getCenter() {
        Rectangle shape = this.getShape();
        // Integer division rounds down; example (10,10,5,5) gives (12,12).
        return new Point(shape.x + shape.width / 2, shape.y + shape.height / 2);
    }

    /**
     * Highlights the line which selected by the user.
     */
    public void setSelectedLine(int n) {
    }

    /**
     * Sets the selected line with more details.
     *
     * @param fullLineHighlight True means that the line will be completely highlighted.
     * @param allowEdit Tells, if the user can edit this field.
     */
    public void setSelectedLine(int n, boolean fullLineHighlight, boolean allowEdit) {
        // The extra flags are ignored here.
        setSelectedLine(n);
    }

    public void clearHighlight() {
    }

    public int getSelectedLine() {
        return 0;
    }

    public void setEditable(boolean flag) {
    }

    /**
     * Sets the text of the control. The nline parameter matters
     * only for lists, tables, etc.
     */
    public void setText(String text, int nline) {
    }

    public void setText(String text) {
        if (this.getLineCount() == 1) {
            setText(text, 0);
            return;
        }

        int currentLine = 0;
        int start = 0;
        int newLine = 0;

        do {
            newLine = text.indexOf('\n', start);
            String line = (newLine >= 0 ? text.substring(start, newLine) : text.substring(start));
            start = newLine + 1;
            this.setText(line, currentLine++);
        } while (newLine >= 0);
    }

    public String getText() {
        return getContent();
    }

    /**
     * Sets the record that is active when the user has entered this control.
     * Important for table controls, who need to know, which table is used.
     */
    public void setActiveScreenRecord(PduiScreenRecord r) {
        this.myActiveScreenRecord = r;
    }

    /**
     * False when no record is active.
     */
    public boolean isRecordWithDistinctLines() {
        return this.myActiveScreenRecord != null && this.myActiveScreenRecord.hasDistinctLines();
    }

    public PduiScreenRecord getActiveScreenRecord() {
        if (myActiveScreenRecord != null) {
            return this.myActiveScreenRecord;
        } else {
            return null;
        }
    }

    /**
     * Both key-listener methods need a component.
     */
    public void removeKeyListener(KeyListener l) {
        this.getComponent().removeKeyListener(l);
    }

    public void addKeyListener(KeyListener l) {
        this.getComponent().addKeyListener(l);
    }

    /**
     * Both this method and getInputManager return null while no main frame is set.
     */
    public Gui getGui() {
        if (this.getMainFrame() == null) {
            return null;
        }

        return this.getMainFrame().getGui();
    }

    public PduiInputManager getInputManager() {
        if (this.getMainFrame() == null) {
            return null;
        }

        return this.getMainFrame().getInputManager();
    }

    public void setDbType(final String typeToken) {
        this.myDbType = getDBType(typeToken);

        // For date fields, the option's range is split at "-" and the first two pieces become the
        // validator's limits, so the range must contain a dash.
        if (this.myDbType == PduiControl.DBTYPE_DATE) {
            String validDateRange = Gui.getOptions().getValidDateRange();

            if (validDateRange != null) {
                String[] dates = validDateRange.split("-");
                this.myValidator.addPossibleValue(dates[0], dates[1]);
            }
        }
    }

    /**
     * Sets the database type; the line is ignored by default.
     */
    public void setDbType(final String typeToken, int line) {
        // The line is ignored; the type applies to the whole control.
        this.setDbType(typeToken);
    }

    public int getDbType() {
        return this.myDbType;
    }

    /**
     * An empty token counts as char; any other unknown token throws IllegalArgumentException with
     * the token as its message.
     */
    public static int getDBType(final String typeToken) {
        int result;

        if (typeToken.equals("tc")) {
            result = PduiControl.DBTYPE_CHAR;
        } else if (typeToken.equals("td")) {
            result = PduiControl.DBTYPE_DATE;
        } else if (typeToken.equals("tf")) {
            result = PduiControl.DBTYPE_FLOAT;
        } else if (typeToken.equals("ti")) {
            result = PduiControl.DBTYPE_INT;
        } else if (typeToken.equals("")) {
            result = PduiControl.DBTYPE_CHAR;
        } else {
            throw new IllegalArgumentException(typeToken);
        }

        return result;
    }

    /**
     * Base controls accept any content.
     */
    public boolean isDataValid(boolean isConstruct) {
        //To be overloaded where appropriate
        return true;
    }

    /**
     * Returns the datas flavor all controls use.
     */
    public static DataFlavor getDataFlavor() {
        // A new instance on each call; DataFlavor equality compares the MIME type, so these
        // instances still match one another.
        return new DataFlavor(PduiControl.class, "PduiControl");
    }

    /**
     * Returns the transfer data flavour for all PduiControls.
     */
    public DataFlavor[] getTransferDataFlavors() {
        DataFlavor[] result = new DataFlavor[1];
        result[0] = PduiControl.getDataFlavor();
        return result;
    }

    /**
     * All controls use the same data flavor!
     */
    public boolean isDataFlavorSupported(DataFlavor df) {
        // Only the single flavour from getTransferDataFlavors is accepted.
        return df.equals(this.getTransferDataFlavors()[0]);
    }

    /**
     * If this flavor is supported, the control will be returned.
     */
    public Object getTransferData(DataFlavor flavor) {
        // Returns the control itself, not a copy, or null for any other flavour.
        if (!this.isDataFlavorSupported(flavor)) {
            return null;
        }

        return this;
    }

    /**
     * Returns the bounds of this swing component relative to the screen
     * origin. Works even if the associated swing component is nested into
     * another controls.
     */
    public Rectangle getBoundsOnScreen() {
        // Uses the component's size with its screen position; returns null when
        // getLocationOnScreen throws because the component is not showing.
        Component c = this.getComponent();

        Rectangle result = c.getBounds();

        try {
            result.setLocation(c.getLocationOnScreen());
        } catch (IllegalComponentStateException i) {
            return null;
        }

        return result;
    }

    /**
     * Returns the bounds of this swing component relative to the enclosing
     * window. Works even if the associated swing component is nested into
     * another controls.
     *
     * Works through calculating control hirachies internally, and stops at the
     * window.
     *
     * see getBoundsOnScreen.
     */
    public Rectangle getBoundsOnWindow() {
        // Adds the x and y of the component and of each parent up to, but not including, the
        // Window; the component must sit inside a Window. Example: (5,10) inside a panel at
        // (20,30) gives (25,40).
        Component c = this.getComponent();

        Rectangle result = c.getBounds();

        int x = 0;
        int y = 0;

        while (!((c instanceof Window))) {
            x += c.getX();
            y += c.getY();

            c = c.getParent();
        }

        result.setLocation(x, y);

        return result;
    }

    /**
     * Sets horizontal alignment (0..1)
     */
    public void setAlignmentX(final float alignment) {
        // Both alignment setters store the value at once and update the component, if there is
        // one, in a queued command.
        this.myAlignmentX = alignment;
        new JGSwingCmd() {
            public void run() {
                if (PduiControl.this.getComponent() != null) {
                    PduiControl.this.getComponent().setAlignmentX(alignment);
                }
            }
        }.goLater();
    }

    /**
     * Sets vertical alignment (0..1)
     */
    public void setAlignmentY(final float alignment) {
        this.myAlignmentY = alignment;
        new JGSwingCmd() {
            public void run() {
                if (PduiControl.this.getComponent() != null) {
                    PduiControl.this.getComponent().setAlignmentY(alignment);
                }
            }
        }.goLater();
    }

    /**
     * Returns horizontal alignment (0..1)
     */
    public float getAlignmentX() {
        return this.myAlignmentX;
    }

    /**
     * Returns vertical alignment (0..1)
     */
    public float getAlignmentY() {
        return this.myAlignmentY;
    }

    /**
     * Returns all options
     */
    public PduiOptions getOptions() {
        // Without a frame or GUI a new PduiOptions is returned, so changes to it do not reach the
        // shared options.
        if (getMainFrame() == null || getMainFrame().getGui() == null) {
            //No frame or gui available: return default options.
            return new PduiOptions();
        } else {
            return Gui.getOptions();
        }
    }

    public String getControlID() {
        return this.myControlId;
    }

    public void setControlID(String id) {
        this.myControlId = id;
    }

    public boolean hasRememberContent() {
        return this.myRememberContent;
    }

    @Override
    public void keyPressed(KeyEvent e) {

		//Override if needed
    }

    @Override
    public void keyReleased(KeyEvent e) {
		//Override if needed
    }

    @Override
    public void keyTyped(KeyEvent e) {
		//Override if needed
    }

    /**
     * Finds the inner most nested control at the specified location
     */
    public PduiControl findControl(Point point) {
        // The point is in window coordinates, matching getBoundsOnWindow; the base class returns
        // itself or null.
        if (getBoundsOnWindow().contains(point)) {
            return this;
        } else {
            return null;
        }
    }

    /**
     * Returns true if the control is a member of any tabbed group.
     */
    public boolean isInTabbedGroup() {
        // Walks up the parents until it finds a tabbed group or runs out of parents.
        if (this.getParentGroup() == null) {
            return false;
        }

        if (this.getParentGroup() instanceof PduiTabbedGroup) {
            return true;
        }

        return this.getParentGroup().isInTabbedGroup();
    }

    /**
     * Example: "Größe: Ä" becomes "Groesse__Ae", since the space and the colon each become an
     * underscore and each umlaut or ß is spelled out.
     */
    public static String createI18nKeyFrom(String s) {
        return s.replace("=", "_").replace(" ", "_").replace(":", "_").replace("#", "_").replace("ä", "ae").replace("ö", "oe").replace("ü", "ue").replace("ß", "ss").replace("Ä", "Ae").replace("Ö", "Oe").replace("Ü", "Ue");
    }

    /**
     * Spaces, colons and equals signs are still allowed, because write replaces them; only empty
     * keys and umlauts or ß are rejected.
     */
    public static boolean isValidi18nKey(String s) {
        return !s.isEmpty() && !s.contains("ä") && !s.contains("ö") && !s.contains("ü") && !s.contains("ß") && !s.contains("Ä") && !s.contains("Ö") && !s.contains("Ü");
    }

    public String getI18nKey() {
        return this.myI18nKey;
    }

    public void setI18nKey(String key) {
        // Stored unchanged; it is cleaned only when written.
        this.myI18nKey = key;
    }

    public boolean isI18nAllowed() {
        return this.myIsI18nAllowed;
    }

    public void setI18nAllowed(boolean flag) {
        this.myIsI18nAllowed = flag;
    }

    /**
     * Can be overloaded to handle right mouse clicks.
     */
    public JMenuItem getContextMenu() {
        // Base controls have no context menu entry.
        return null;
    }
}
