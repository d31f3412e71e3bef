/*
 * Installs a Swing look and feel chosen by an integer option, and supplies per-component overrides
 * and custom paint routines that match it. The constructor picks Metal, Motif, Nimbus, Synth or
 * the system look and feel. Only the Nimbus path (installNimbus) fills the UIDefaults fields and
 * checkbox icons, so most apply methods do nothing while those fields are null, and isValdatoUI
 * reports whether that path ran. Component code calls the apply methods to attach a
 * "Nimbus.Overrides" client property, and calls the paint methods from its own painting; most
 * backgrounds share fillPanelBackground's gradient, which spans the whole root pane. Colors come
 * from the static theConstants, which installNimbus rebuilds from a clone of the Gui options kept
 * in theOldGuiOptions; the next constructor call hands that clone back to Gui before switching.
 */
package zenderen.controls.lookandfeel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.lang.reflect.Constructor;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.Painter;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.LineBorder;
import javax.swing.plaf.synth.SynthLookAndFeel;

import garvinia.GarviNia;

import zenderen.Gui;
import zenderen.PduiOptions;
import zenderen.controls.components.JGCheckBoxEditor;
import zenderen.controls.components.JGCheckBoxRenderer;
import zenderen.controls.components.JGImageCell;
import zenderen.controls.components.JGScrollableArea;
import zenderen.controls.components.JGTextAreaCell;
import zenderen.events.PduiKey;
import zenderen.misc.PduiIcon;
import zenderen.synth.LookAndFeel4;

/**
 * data driven look and feel for valdato.<br>
 * If you want to implement your own painter, you can override fillPanelBackground(Graphics2D g, JComponent p,
 * int width, int height, boolean rotate) with any code you want.
 * If you change the size of valdato fonts, you probably will have to change some values here, too.
 */
public class PduiLookAndFeel {
    /**
     * Shared by every instance and by getConstants, and replaced each time installNimbus runs. The
     * painters read it when they paint, not when they are created, so they always use the
     * constants from the latest install.
     */
    private static PduiLookAndFeelConstants theConstants = new PduiLookAndFeelConstants(new PduiOptions());

    /**
     * These override tables are built only by installNimbus and stay null otherwise; the null
     * checks in the apply methods and in isValdatoUI depend on that. Each table is attached to a
     * component as its "Nimbus.Overrides" client property, so its keys apply to that component
     * alone rather than to the global defaults.
     */
    private UIDefaults myPduiGroupUIDefaults;
    private UIDefaults myPduiStaticTextUIDefaults;
    private UIDefaults myPduiTabbedGroupUIDefaults;
    private UIDefaults myPduiTextBlockUIDefaults;
    private UIDefaults myPduiMatchedEditUIDefaults;
    private UIDefaults myPduiButtonUIDefaults;
    private UIDefaults myJProgressBarUIDefaults;
    private UIDefaults myStatusBarUIDefaults;
    private UIDefaults myJToolBarUIDefaults;

    /**
     * Loaded by installNimbus. applyPduiCheckBox gives the four plain icons to renderers and the
     * two focused icons to editors, and checks only myCheckBoxIcon before using any of them.
     */
    private Icon myCheckBoxIcon, myCheckBoxIconSelected, myCheckBoxIconDisabled, myCheckBoxIconDisabledSelected;
    private Icon myCheckBoxIconFocused, myCheckBoxIconSelectedFocused;

    /**
     * Focus wins over editability, so a focused but non-editable field still gets the focused
     * color. The disabled color is used only when the field is neither focused nor editable.
     */
    private Color getTextBackground(boolean isEditable, boolean isFocused){
        if (isFocused) return theConstants.getTextBackgroundFocused();
        else if (isEditable) return theConstants.getTextBackgroundEnabled();
        return theConstants.getTextBackgroundDisabled();
    }

    /**
     * The order matters. The options are cloned before anything else touches them, the constants
     * are rebuilt from that clone, and Nimbus is installed before any put. setLookAndFeel replaces
     * the table that getLookAndFeelDefaults returns, so entries put earlier would be lost.
     */
    private void installNimbus() throws ClassNotFoundException, InstantiationException, IllegalAccessException,
        UnsupportedLookAndFeelException {
        // Keeps a clone taken before the assignments to Gui.getOptions() further down. The
        // constructor passes it back to Gui.setOptions the next time a look and feel is installed.
        theOldGuiOptions = Gui.getOptions().clone();
        theConstants = new PduiLookAndFeelConstants(theOldGuiOptions);
        
        UIManager.setLookAndFeel("javax.swing.plaf.nimbus.NimbusLookAndFeel");

        // basic fore color for all elements
        UIManager.getLookAndFeelDefaults().put("text", theConstants.getTextForeground());
        
        // background color for OptionPane and panels
        UIManager.getLookAndFeelDefaults().put("OptionPane.background",
                theConstants.getCustomPanelBackground(PduiLookAndFeelConstants.COLORSET_ID));
        // OptionPane.messagebackground and Panel.background get the same flat color as
        // OptionPane.background. Components that use fillPanelBackground paint a gradient over it
        // instead.
        UIManager.getLookAndFeelDefaults().put("OptionPane.messagebackground",
                theConstants.getCustomPanelBackground(PduiLookAndFeelConstants.COLORSET_ID));
        UIManager.getLookAndFeelDefaults().put("Panel.background",
                theConstants.getCustomPanelBackground(PduiLookAndFeelConstants.COLORSET_ID));
        
        // this values are needed by zenderen, but they can be null when we do not use nimbus. But they should be the same
        // as set up above in this method
        Gui.getOptions().defaultForeground = theConstants.getTextForeground();
        // These four options mirror the constants used for painting. Code that reads Gui options
        // instead of the constants then gets the same colors.
        Gui.getOptions().disabledBackground = theConstants.getTextBackgroundDisabled();
        Gui.getOptions().reverseForeground = theConstants.getTextForegroundReverse();
        Gui.getOptions().reverseBackground = theConstants.getTextBackgroundReverse();
        // This runs before myPduiGroupUIDefaults is assigned further down, so any call back to
        // isValdatoUI from inside this notification sees false.
        Gui.getOptions().hotKeys.lookAndFeelChanged(this);
        // Input and toolbar fonts are fixed sizes here. The offsets in the paint methods below,
        // such as the 2-pixel content margins and the 3-pixel progress frame, are sized around
        // them.
        Gui.getOptions().inputFont = new Font("SansSerif", Font.PLAIN, 12);
        Gui.getOptions().toolBarFont = new Font("SansSerif", Font.PLAIN, 10);


        /* Scrollbars without arrow buttons:
         * hide the buttons and remove the gaps for all scrollbars, then paint track and thumb ourselves.
         */
        UIManager.getLookAndFeelDefaults().put("ScrollBar:\"ScrollBar.button\".size", 0);
        // The button size and both gaps are set to zero together. Hiding the arrow buttons alone
        // would still leave empty space at each end of the track.
        UIManager.getLookAndFeelDefaults().put("ScrollBar.decrementButtonGap", 0);
        UIManager.getLookAndFeelDefaults().put("ScrollBar.incrementButtonGap", 0);
        // The track uses the panel gradient, rotated for vertical bars so that it runs across the
        // bar. The middle line is always drawn horizontally at half the height, whatever the
        // orientation.
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarTrack[Enabled].backgroundPainter",
                new Painter<JScrollBar>() {
                    public void paint(Graphics2D g, JScrollBar object, int width, int height) {
                        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                        // gradient as background
                        fillPanelBackground(g, object, width, height, object.getOrientation() == JScrollBar.VERTICAL);
                        // line in the middle
                        g.setColor(theConstants.getControlBorder());
                        g.drawLine(0, height / 2, width, height / 2);
                    }});
        
        // One painter is shared by the Enabled and MouseOver states, so hovering does not change
        // the thumb.
        Painter<JScrollBar> scrollBarThumbPainter = new Painter<JScrollBar>() {
            public void paint(Graphics2D g, JScrollBar object, int width, int height) {
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON); 
                // Shrinking width and height by one keeps the outline stroke inside the area,
                // because drawing a shape's edge reaches its right and bottom coordinate. The arc
                // equals the height, which makes the ends full half-circles: a 16-pixel-high thumb
                // becomes a 15x15-arc rounded bar. The gradient always runs top to bottom.
                width--;
                height--;
                g.setPaint(new GradientPaint(0, 0, theConstants.getScrollbarSliderLight(), 0, height,
                        theConstants.getScrollbarSliderDark()));

                Shape s = new RoundRectangle2D.Float(0, 0, width, height, height, height);
                g.fill(s);
                g.setColor(theConstants.getScrollbarSliderBorder());
                g.draw(s);
            }
        };
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[Enabled].backgroundPainter", scrollBarThumbPainter);
        UIManager.getLookAndFeelDefaults().put("ScrollBar:ScrollBarThumb[MouseOver].backgroundPainter", scrollBarThumbPainter);
        
        // JToolBar        
        myJToolBarUIDefaults = new UIDefaults();
        // Fills the whole toolbar with a top-to-bottom gradient from the light color to the dark
        // one.
        myJToolBarUIDefaults.put("ToolBar.backgroundPainter", new Painter<JToolBar>() {
            public void paint(Graphics2D g, JToolBar object, int width, int height) {
                g.setPaint(new GradientPaint(0, 0, theConstants.getToolbarBackgroundLight(), 0, height,
                        theConstants.getToolbarBackgroundDark()));
                g.fillRect(0, 0, width, height);
            }
        });

        // statusbar
        myStatusBarUIDefaults = new UIDefaults();
        // Only Panel.background is overridden. applyStatusBar also calls setBackground with the
        // same color.
        myStatusBarUIDefaults.put("Panel.background", theConstants.getStatusbarBackground());

        // progressbar
        myJProgressBarUIDefaults = new UIDefaults();
        myJProgressBarUIDefaults.put("ProgressBar.textForeground", theConstants.getProgressbarText());
        // increase cycle time if it looks too bad:
        myJProgressBarUIDefaults.put("ProgressBar.cycleTime", new Integer(1000));
        // Frame
        myJProgressBarUIDefaults.put("ProgressBar[Enabled].backgroundPainter", new Painter<JProgressBar>() {
            // First fills everything with the statusbar color, then insets the progress background
            // by 3 pixels on each side. This leaves a 3-pixel frame: at 100x20 the inner area is
            // 94x14 starting at (3,3).
            public void paint(Graphics2D g, JProgressBar object, int width, int height) {
                g.setColor(theConstants.getStatusbarBackground());
                g.fillRect(0, 0, width, height);
                g.setColor(theConstants.getProgressbarBackground());
                g.fillRect(3, 3, width - 6, height - 6);
            }
        });

        // indeterminate progress: stripes
        myJProgressBarUIDefaults.put("ProgressBar[Enabled+Indeterminate].foregroundPainter",
                new Painter<JProgressBar>() {
                    // Draws three diagonal strokes, each rising from bottom-left to top-right
                    // across one third of the width. At width 90 they run (0,h)-(30,0),
                    // (30,h)-(60,0) and (60,h)-(90,0); because of integer division, width 100
                    // gives thirds of 33 and the last stroke ends at x 99.
                    public void paint(Graphics2D g, JProgressBar object, int width, int height) {
                        g.setColor(theConstants.getProgressbarStripes());
                        g.setStroke(new BasicStroke(2));
                        for (int i = 0; i < 3; i++) {
                            g.drawLine(width / 3 * i, height, width / 3 * (i + 1), 0);
                        }
                    }
                });
        
        // determinate progress color
        myJProgressBarUIDefaults.put("ProgressBar[Enabled].foregroundPainter",
                new Painter<JProgressBar>() {
                    // Uses the same 3-pixel inset as the background painter, so the bar sits
                    // inside the frame.
                    public void paint(Graphics2D g, JProgressBar object, int width, int height) {
                        g.setColor(theConstants.getProgressbarColor());
                        g.fillRect(3, 3, width - 6, height - 6);
                    }
                });

        // finished color
        myJProgressBarUIDefaults.put("ProgressBar[Enabled+Finished].foregroundPainter", new Painter<JProgressBar>() {
            // Once finished, the bar fills the whole area including the frame, so a complete bar
            // looks different from one that is still running.
            public void paint(Graphics2D g, JProgressBar object, int width, int height) {
                g.setColor(theConstants.getProgressbarColor());
                g.fillRect(0, 0, width, height);
            }
        });

        // pduibutton
        myPduiButtonUIDefaults = new UIDefaults();
        // Adds 6 pixels above and below and 4 on each side around the button content.
        myPduiButtonUIDefaults.put("Button.contentMargins", new Insets(6, 4, 6, 4));
        
        // checkbox, radiobutton
        myCheckBoxIcon = PduiIcon.getIcon("checkbox.png");
        myCheckBoxIconSelected = PduiIcon.getIcon("checkboxselected.png");
        myCheckBoxIconDisabled = PduiIcon.getIcon("checkboxdisabled.png");
        myCheckBoxIconDisabledSelected = PduiIcon.getIcon("checkboxdisabledselected.png");
        myCheckBoxIconFocused = PduiIcon.getIcon("checkboxfocused.png");
        myCheckBoxIconSelectedFocused = PduiIcon.getIcon("checkboxselectedfocused.png");
        
        // group background
        myPduiGroupUIDefaults = new UIDefaults();
        // The same flat color is also set directly with setBackground in applyPduiGroup.
        myPduiGroupUIDefaults.put("Panel.background",
                theConstants.getCustomPanelBackground(PduiLookAndFeelConstants.COLORSET_ID));
        
        // Tabbed pane background
        myPduiTabbedGroupUIDefaults = new UIDefaults();
        // Also sets the tab text color so tabs match label text.
        myPduiTabbedGroupUIDefaults.put("TabbedPane.background",
                theConstants.getCustomPanelBackground(PduiLookAndFeelConstants.COLORSET_ID));
        myPduiTabbedGroupUIDefaults.put("TabbedPane:TabbedPaneTab[Enabled].textForeground",
                theConstants.getTextForeground());
        
        // Static labels get the panel color and the common text foreground.
        // paintComponentForStaticText then paints a gradient over the background itself.
        myPduiStaticTextUIDefaults = new UIDefaults();
        myPduiStaticTextUIDefaults.put("Label.background",
                theConstants.getCustomPanelBackground(PduiLookAndFeelConstants.COLORSET_ID));
        myPduiStaticTextUIDefaults.put("Label.textForeground", theConstants.getTextForeground());
        
        // TextBlock
        myPduiTextBlockUIDefaults = new UIDefaults();
        // The 2-pixel margins leave room for the two 1-pixel rings that
        // paintBorderForPduiTextBlock draws.
        myPduiTextBlockUIDefaults.put("ScrollPane.contentMargins", new Insets(2, 2, 2, 2));
        // The three scroll pane border painters differ only in the inner ring color, which matches
        // the text area background for the same state. The ring then blends into the text area.
        myPduiTextBlockUIDefaults.put("ScrollPane[Disabled].borderPainter", new Painter<JScrollPane>() {
            public void paint(Graphics2D g, JScrollPane object, int width, int height) {
                paintBorderForPduiTextBlock(g, width, height, theConstants.getTextBackgroundDisabled());
            }
        });
        myPduiTextBlockUIDefaults.put("ScrollPane[Enabled].borderPainter", new Painter<JScrollPane>() {
            public void paint(Graphics2D g, JScrollPane object, int width, int height) {
                paintBorderForPduiTextBlock(g, width, height, theConstants.getTextBackgroundEnabled());
            }
        });
        myPduiTextBlockUIDefaults.put("ScrollPane[Enabled+Focused].borderPainter", new Painter<JScrollPane>() {
            public void paint(Graphics2D g, JScrollPane object, int width, int height) {
                paintBorderForPduiTextBlock(g, width, height, theConstants.getTextBackgroundFocused());
            }
        });

        // Disabled, enabled and focused text areas get the same three colors that
        // getTextBackground chooses. Note that the text area state key is [Focused], while the
        // scroll pane uses [Enabled+Focused].
        myPduiTextBlockUIDefaults.put("TextArea[Disabled].backgroundPainter", new Painter<JTextArea>() {
            public void paint(Graphics2D g, JTextArea c, int width, int height) {
                g.setColor(theConstants.getTextBackgroundDisabled());
                g.fillRect(0, 0, width, height);
            }
        });

        myPduiTextBlockUIDefaults.put("TextArea[Enabled].backgroundPainter", new Painter<JTextArea>() {
            public void paint(Graphics2D g, JTextArea c, int width, int height) {
                g.setColor(theConstants.getTextBackgroundEnabled());
                g.fillRect(0, 0, width, height);
            }
        });

        myPduiTextBlockUIDefaults.put("TextArea[Focused].backgroundPainter", new Painter<JTextArea>() {
            public void paint(Graphics2D g, JTextArea c, int width, int height) {
                g.setColor(theConstants.getTextBackgroundFocused());
                g.fillRect(0, 0, width, height);
            }
        });
        myPduiTextBlockUIDefaults.put("TextArea.contentMargins", new Insets(2, 2, 2, 2));

        // Text Foreground selected
        myPduiTextBlockUIDefaults.put("TextArea[Selected].textForeground", Color.white);
        
        // matched edit
        final Painter<JGTextAreaCell> emptyPainter = new Painter<JGTextAreaCell>() {
            public void paint(Graphics2D g, JGTextAreaCell object, int width, int height) {
            }
        };
        myPduiMatchedEditUIDefaults = new UIDefaults();
        // Zero margins let the cell's content reach its edges.
        myPduiMatchedEditUIDefaults.put("PasswordField.contentMargins", new Insets(0, 0, 0, 0));
        myPduiMatchedEditUIDefaults.put("PasswordField[Selected].textForeground", Color.white);
        // Only the focused state gets a background painter here.
        myPduiMatchedEditUIDefaults.put("PasswordField[Focused].backgroundPainter", new Painter<JGTextAreaCell>() {
            public void paint(Graphics2D g, JGTextAreaCell object, int width, int height) {
                g.setColor(theConstants.getTextBackgroundFocused());
                g.fillRect(0, 0, width, height);
            }
        });
        // The empty painter stops Nimbus from drawing its own border in the Enabled state. Borders
        // for these cells come from paintBorderForPduiMatchedEdit.
        myPduiMatchedEditUIDefaults.put("PasswordField[Enabled].borderPainter", emptyPainter);
    }

    /**
     * Loads the style file synth/laf4.xml through LookAndFeel4's class loader; its resource paths
     * resolve relative to that class. Any exception from loading or installing is printed and the
     * previously installed look and feel stays. The override fields are never filled here, so
     * isValdatoUI returns false.
     */
    private void installSynth() throws ClassNotFoundException, InstantiationException, IllegalAccessException,
        UnsupportedLookAndFeelException {

        SynthLookAndFeel synthLaF = new LookAndFeel4();
        try {
            synthLaF.load(LookAndFeel4.class.getClassLoader().getResourceAsStream("synth/laf4.xml"),
                          LookAndFeel4.class);
            UIManager.setLookAndFeel(synthLaF);
        } catch (Exception e) {
            System.err.println("Couldn't get specified look and feel (" + synthLaF + ")");
            System.err.println("Using the default look and feel.");
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless installNimbus ran.
     */
    public void applyJToolBar(JToolBar t) {
        if (myJToolBarUIDefaults != null) {
            t.putClientProperty("Nimbus.Overrides", myJToolBarUIDefaults);
        }
    }

    /**
     * Set statusbar colors on a panel. Of course this is a hack:
     * a statusbar is no panel. But we currently want to make the distinction between statusbar and other components.
     * @param c
     */
    public void applyStatusBar(JPanel c) {
        // The background is also set directly, so code that paints with getBackground gets the
        // statusbar color too.
        if (myStatusBarUIDefaults != null) {
            c.putClientProperty("Nimbus.Overrides", myStatusBarUIDefaults);
            c.setBackground(theConstants.getStatusbarBackground());
        }
    }

    /**
     * Remove the border and set colors. Of course this is a hack:
     * a statusbar is no label. But we currently want to make the distinction between statusbar and other components.
     * @param c
     */
    public void applyStatusBar(JLabel c) {
        // Unlike the panel variant, this applies whatever look and feel is installed, because it
        // does not depend on an override table.
        c.setBorder(null);
        c.setForeground(theConstants.getStatusbarForeground());
    }

    public void applyJProgressBar(JProgressBar c) {
        if (myJProgressBarUIDefaults != null) {
            c.putClientProperty("Nimbus.Overrides", myJProgressBarUIDefaults);
        }
    }

    
    /**
     * Only the content margins change. Buttons that need the custom look are painted through
     * paintComponentForButton.
     */
    public void applyPduiButton(AbstractButton c) {
        if (myPduiButtonUIDefaults != null) {
            c.putClientProperty("Nimbus.Overrides", myPduiButtonUIDefaults);
        }
    }

    /**
     * This and the two methods after it pass the component's own size with no rotation, so each
     * shows its slice of the shared root-pane gradient.
     */
    public void paintBackgroundForTabbedPane(Graphics2D g, JTabbedPane p){
        fillPanelBackground(g, p, p.getWidth(), p.getHeight(), false);
    }
    
    public void paintBackgroundForPane(Graphics2D g, JPanel p){
        fillPanelBackground(g, p, p.getWidth(), p.getHeight(), false);
    }
    
    public void paintBackgroundForCheckBox(Graphics2D g, JCheckBox p){
        fillPanelBackground(g, p, p.getWidth(), p.getHeight(), false);
    }

    /**
     * paint a background with "middle lighter" effect.
     * @param g
     * @param p
     * @param width
     * @param height
     * @param rotate rotate by 90 degree (set this if you want to use this for a vertical group e.g.)
     */
    void fillPanelBackground(Graphics2D g, JComponent p, int width, int height, boolean rotate) {
        // The gradient should be based on the size of the root pane not on the
        // size of the component. So get the position of the component relative to the root pane:
        
        JRootPane root = p.getRootPane();

        // The gradient runs from top-centre to bottom-centre of the root pane, converted into p's
        // coordinates. Neighbouring components therefore show one continuous gradient. For
        // example, with an 800x600 root and p at (100,200), start becomes (300,-200) and end
        // (300,400). p must sit inside a JRootPane, because root is used without a check.
        Point start = new Point(root.getWidth() / 2, 0);
        Point end = new Point(root.getWidth() / 2, root.getHeight());
        start = SwingUtilities.convertPoint(root, start, p);
        end = SwingUtilities.convertPoint(root, end, p);
        // Swapping x and y in each point turns the vertical gradient into a horizontal one. In the
        // example above, (300,-200)-(300,400) becomes (-200,300)-(400,300).
        if (rotate){
            start = new Point(start.y, start.x); 
            end = new Point(end.y, end.x); 
        }
        Shape s = new Rectangle(0, 0, width, height);
        // The colors go dark at the top, lightest at 70 percent of the root height, and dark again
        // at the bottom. This gives the lighter band that sits below the middle.
        float[] fractions = {0.0f, 0.7f, 1.0f};
        Color[] colors = {
                          theConstants.getCustomPanelBackgroundDark(PduiLookAndFeelConstants.COLORSET_ID),
                          theConstants.getCustomPanelBackgroundLight(PduiLookAndFeelConstants.COLORSET_ID),
                          theConstants.getCustomPanelBackgroundDark(PduiLookAndFeelConstants.COLORSET_ID) };
        g.setPaint(new LinearGradientPaint(start, end, fractions, colors));
        g.fill(s);
    }

    /**
     * Only the outer frame is filled; the rest depends on the button's state and where it sits.
     */
    public void paintComponentForButton(Graphics2D g, JButton c, boolean isMouseOver) {
        boolean isInToolBar = c.getParent() instanceof JToolBar;
        // In a toolbar, disabled buttons and buttons with empty text are skipped entirely, so
        // neither the background, the border nor the icon is painted.
        if (isInToolBar && (!c.isEnabled() || c.getText().length() == 0))
            return;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Mouse-over wins over the toolbar style, and the toolbar style wins over the normal
        // enabled gradient.
        if (isMouseOver) {
            g.setPaint(new GradientPaint(0, 0, theConstants.getButtonMouseoverLight(), 0, c.getHeight(),
                    theConstants.getButtonMouseoverDark()));
        } else if (isInToolBar) { 
            g.setPaint(new GradientPaint(0, 0, theConstants.getButtonToolbarLight(), 0, c.getHeight(),
                    theConstants.getButtonToolbarDark()));
        }
        else {
            g.setPaint(new GradientPaint(0, 0, theConstants.getButtonEnabledLight(), 0, c.getHeight(),
                    theConstants.getCustomButtonEnabledDark(PduiLookAndFeelConstants.COLORSET_ID)));
        }
        // Width and height are one less so the outline stays inside the button, and the corner arc
        // is half the height. A disabled button gets only the outline, because the fill is
        // skipped.
        Shape s = new RoundRectangle2D.Float(0, 0, c.getWidth() - 1, c.getHeight() - 1, c.getHeight()/2,
                c.getHeight()/2);
        if (c.isEnabled()) g.fill(s);
        g.setColor(theConstants.getControlBorder());
        g.draw(s);

        int textX = 0;
        if (c.getText() != null && c.getText().length() > 0) {
            g.setColor(theConstants.getTextForeground());
            g.setFont(c.getFont());
            // The baseline is placed at (ascent + height) / 2; for a height of 30 and an ascent of
            // 12 that gives 21. The text is centered and clamped at 0, then moved right by half of
            // the icon width plus the gap, so that icon and text are centered together.
            int textY = (g.getFontMetrics().getAscent() + c.getHeight()) / 2;
            textX = (c.getWidth() - g.getFontMetrics().stringWidth(c.getText())) / 2;
            if (textX < 0) textX = 0;
            if (c.getIcon() != null) textX += (c.getIcon().getIconWidth() + c.getIconTextGap()) / 2;
            g.drawString(c.getText(), textX, textY);
        }
        if (c.getIcon() != null) {
            g.setColor(theConstants.getButtonForeground());
            int y = (c.getHeight() - c.getIcon().getIconHeight()) / 2;
            // With text, the icon goes one gap left of the text. Worked example: width 100, text
            // width 40, icon 16, gap 4 gives textX 30+10=40 and icon x 40-4-16=20, so the group
            // spans 20 to 80 and is centered. Without text, the icon alone is centered.
            int x;
            if (c.getText() != null && c.getText().length() != 0) x = textX - c.getIconTextGap() -
                c.getIcon().getIconWidth();
            else x = (c.getWidth() - c.getIcon().getIconWidth()) / 2;
            c.getIcon().paintIcon(c, g, x, y);
        }
    }

    /**
     * Runs only after installNimbus has loaded the icons. A JGCheckBoxRenderer gets all four state
     * icons. Any other editor gets the focused icons for the unselected and selected states, and
     * its disabled icons are left unchanged.
     */
    public void applyPduiCheckBox(JGCheckBoxEditor c) {
        if (myCheckBoxIcon != null) {
            if (c instanceof JGCheckBoxRenderer) {
                c.setIcon(myCheckBoxIcon);
                c.setSelectedIcon(myCheckBoxIconSelected);
                c.setDisabledIcon(myCheckBoxIconDisabled);
                c.setDisabledSelectedIcon(myCheckBoxIconDisabledSelected);
            } else { // editor
                c.setIcon(myCheckBoxIconFocused);
                c.setSelectedIcon(myCheckBoxIconSelectedFocused);
            }
        }
    }

    /**
     * Applies whatever look and feel is installed, with no null check, and always uses the focused
     * background.
     */
    public void applyPduiEditText(JGTextAreaCell c) {
        c.setBackground(theConstants.getTextBackgroundFocused());
    }

    /**
     * paint border without antialias to look like other non-nimbus text/password fields.
     * @param c the area, may be null
     * @param g the graphic object
     * @param width total size
     * @param height total size
     * @param isEditable check enability
     * @param isFocused check focus
     */
    public void paintBorderForPduiEditText(JGScrollableArea c, Graphics g, int width, int height, boolean isEditable, boolean isFocused) {
        // two borders: an inner one in the text background color and an outer one in the border color
        // inner border color depends on focus and disabled
        g.setColor(getTextBackground(isEditable, isFocused));
        // width and height are one less than the component size, as the callers in this class pass
        // them. drawRect covers width+1 pixels, so the outer ring at (0,0) reaches the last column
        // and the inner ring spans 1 to width-1. For a 100-pixel field, width is 99, the outer
        // ring spans 0 to 99 and the inner ring 1 to 98.
        g.drawRect(1, 1, width - 2, height - 2);
        
        // border from valdato
        if (c != null && c.getControl().getMainFrame().isInProBuilderMode() && c.getBorder() instanceof LineBorder) {
            // Only in pro builder mode, with a LineBorder set on the area, does the outer ring
            // take that border's color; a null c always uses the control border color.
            g.setColor(((LineBorder)(c.getBorder())).getLineColor());
        } else {
            g.setColor(theConstants.getControlBorder());
        }
        g.drawRect(0, 0, width, height);
        // Colors the four inner corner pixels in the border color, which joins the rounded outline
        // diagonally.
        g.drawLine(1, 1, 1, 1);
        g.drawLine(width - 1, height - 1, width - 1, height - 1);
        g.drawLine(1, height - 1, 1, height - 1);
        g.drawLine(width - 1, 1, width - 1, 1);

        // round off the outer corners with the panel background color
        g.setColor(theConstants.getCustomPanelBackground(PduiLookAndFeelConstants.COLORSET_ID));
        // Repaints the four outer corner pixels in the panel color so the rectangle looks rounded.
        g.drawLine(0, 0, 0, 0);
        g.drawLine(0, height, 0, height);
        g.drawLine(width, 0, width, 0);
        g.drawLine(width, height, width, height);
    }

    public void applyPduiMatchedEdit(JGTextAreaCell c) {
        c.putClientProperty("Nimbus.Overrides", myPduiMatchedEditUIDefaults);

    }

    /**
     * buttonSize is not used; the border is the same as for an edit text.
     */
    public void paintBorderForPduiMatchedEdit(JGScrollableArea c, Graphics g, int width, int height, boolean isEditable, boolean isFocused, int buttonSize) {
        paintBorderForPduiEditText(c, g, width, height, isEditable, isFocused);
    }

    /**
     * Sets both the override table and the background directly, but only after installNimbus has
     * run.
     */
    public void applyPduiGroup(JPanel p) {
        if (myPduiGroupUIDefaults != null){
            p.putClientProperty("Nimbus.Overrides", myPduiGroupUIDefaults);
            p.setBackground(theConstants.getCustomPanelBackground(PduiLookAndFeelConstants.COLORSET_ID));
        }
    }

    public void applyPduiTabbedGroup(JTabbedPane p) {      
        // The scroll tab layout is set whatever look and feel is installed.
        p.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        if (myPduiTabbedGroupUIDefaults != null){
            p.putClientProperty("Nimbus.Overrides", myPduiTabbedGroupUIDefaults);
            p.setBackground(theConstants.getCustomPanelBackground(PduiLookAndFeelConstants.COLORSET_ID));
            try {
                @SuppressWarnings("rawtypes")
                Constructor ct;
                // The constructor of PdTabbedPaneUI that takes (JTabbedPane, PduiLookAndFeel) is
                // looked up by name and invoked, and the new object is not kept. Its effect
                // therefore comes only from what that constructor does with p and this. Any
                // failure, such as a missing class, is printed and the tabbed pane keeps its plain
                // Nimbus look.
                ct = Class.forName("zenderen.controls.lookandfeel.PdTabbedPaneUI").getConstructor(JTabbedPane.class,
                        PduiLookAndFeel.class);
                ct.newInstance(p, this);
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
    }

    /**
     * The table holds both ScrollPane and TextArea keys, so the same call works for a text area
     * and for the scroll pane around it.
     */
    public void applyPduiTextBlock(JComponent p) {
        if (myPduiTextBlockUIDefaults != null){
            p.putClientProperty("Nimbus.Overrides", myPduiTextBlockUIDefaults);
        }
    }

    /**
     * paint border without antialias to look like other non-nimbus text/password fields.
     * @param g the graphic object
     * @param width total size
     * @param height total size
     * @param background color of the inner border
     */
    public void paintBorderForPduiTextBlock(Graphics g, int width, int height, Color background) {
        // two borders: an inner one in the given background color and an outer one in the border color
        g.setColor(background);
        // Here width and height are the full size a Nimbus painter receives, so the last pixel is
        // width-1. That differs from paintBorderForPduiEditText, which expects sizes already
        // reduced by one. At width 100 the outer ring spans 0 to 99 and the inner ring 1 to 98.
        g.drawRect(1, 1, width - 3, height - 3);
        
        // border from valdato
        g.setColor(theConstants.getControlBorder());
        g.drawRect(0, 0, width - 1, height - 1);
        // The inner corner pixels are set to the border color, then the outer corners are
        // repainted in the panel color, which rounds off the frame.
        g.drawLine(1, 1, 1, 1);
        g.drawLine(width - 2, height - 2, width - 2, height - 2);
        g.drawLine(1, height - 2, 1, height - 2);
        g.drawLine(width - 2, 1, width - 2, 1);

        // round off the outer corners with the panel background color
        g.setColor(theConstants.getCustomPanelBackground(PduiLookAndFeelConstants.COLORSET_ID));
        g.drawLine(0, 0, 0, 0);
        g.drawLine(width - 1, height - 1, width - 1, height - 1);
        g.drawLine(0, height - 1, 0, height - 1);
        g.drawLine(width - 1, 0, width - 1, 0);
    }

    /**
     * Does nothing unless installNimbus ran.
     */
    public void applyPduiStaticText(JLabel l) {
        if (myPduiStaticTextUIDefaults != null){
            l.putClientProperty("Nimbus.Overrides", myPduiStaticTextUIDefaults);
            l.setBackground(theConstants.getCustomPanelBackground(PduiLookAndFeelConstants.COLORSET_ID));
        }
    }

    public void paintComponentForStaticText(Graphics2D g, JLabel c){
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // Paints the root-pane gradient behind the label, then draws its text by hand as one line.
        fillPanelBackground(g, c, c.getWidth(), c.getHeight(), false);
 
        // paint the text
        g.setColor(c.getForeground());
        g.setFont(c.getFont());
        int textWidth = g.getFontMetrics().stringWidth(c.getText());
        int textX;
        // CENTER clamps at 0. RIGHT right-aligns against the right inset and can go negative for
        // text wider than the label. LEFT and every other alignment, including LEADING and
        // TRAILING, start at the left inset. For a 120-pixel label with 50-pixel text, CENTER
        // gives x 35.
        switch (c.getHorizontalAlignment()){
        case JLabel.CENTER:
            textX = (c.getWidth() - textWidth) / 2;
            if (textX < 0) textX = 0;
            break;
        case JLabel.RIGHT:
            textX = c.getWidth() - c.getInsets().right - textWidth;
            break;
        case JLabel.LEFT:
        default:
            textX = c.getInsets().left;
            break;
        }
        // The baseline sits one ascent below the top inset.
        g.drawString(c.getText(), textX, c.getInsets().top + g.getFontMetrics().getAscent());
    }

    /**
     * Images get the edit-text border as neither editable nor focused, so the inner ring uses the
     * disabled background.
     */
    public void paintBorderForPduiImage(JGScrollableArea c, Graphics g, int width, int height) {
        paintBorderForPduiEditText(c, g, width, height, false, false);
    }

    public void paintBackgoundForPduiImage(Graphics2D g, JGImageCell c){
        fillPanelBackground(g, c, c.getWidth(), c.getHeight(), false);
    }

    /**
     * Compares the key name case-sensitively against the listed F-key names. Any other key, such
     * as f7, f9 or f10, gets an empty string.
     */
    public String getFkeyIcon(PduiKey key) {
        if (key.getName().equals("f1")) return "icon-hilfe2.png";
        else if (key.getName().equals("f2")) return "icon-ende.png";
        else if (key.getName().equals("f3")) return "icon-neu.png";
        else if (key.getName().equals("f4")) return "icon-ok.png";
        else if (key.getName().equals("f5")) return "icon-speichern.png";
        else if (key.getName().equals("f6")) return "icon-suche.png";
        else if (key.getName().equals("f8")) return "icon-zurueck.png";
        else if (key.getName().equals("f11")) return "icon-loeschen.png";
        else if (key.getName().equals("f12")) return "icon-einfuegen.png";
        return "";
    }

    public static JTextField createJTextField(String text) {
        // The choice is made at creation time from the look and feel installed in Gui. A field
        // created before switching keeps its border style.
        if (Gui.getLookAndFeel().isValdatoUI()) {
            JTextField result = new JTextField(text) {
                @Override
                protected void paintBorder(Graphics g) {
                    // Passes the size minus one, as paintBorderForPduiEditText expects, and null
                    // for the area, so the control border color is used. The 2-pixel margins below
                    // leave room for the two rings.
                    Gui.getLookAndFeel().paintBorderForPduiEditText(null, g, getWidth() - 1, getHeight() - 1, true, false);
                }
            };
            UIDefaults uid = new UIDefaults();
            uid.put("TextField.contentMargins", new Insets(2, 2, 2, 2));
            result.putClientProperty("Nimbus.Overrides", uid);
            return result;
        } else return new JTextField(text);
    }

    public static JPasswordField createJPasswordField(String s) {
        // Same border as createJTextField, but the Nimbus content margins are left unchanged.
        if (Gui.getLookAndFeel().isValdatoUI()) {
            return new JPasswordField(s) {
                @Override
                protected void paintBorder(Graphics g) {
                    Gui.getLookAndFeel().paintBorderForPduiEditText(null, g, getWidth() - 1, getHeight() - 1, true, false);
                }
            };
        } else return new JPasswordField(s);
    }

    /**
     * @return true if looks like valdato/nimbus
     */
    public boolean isValdatoUI(){
        // Tests myPduiGroupUIDefaults because installNimbus is the only code that sets it.
        return myPduiGroupUIDefaults != null;
    }

    /**
     * default: look and feel of operating system. Don't use cross looking. We have nimbus anyway
     */
    public PduiLookAndFeel(int lookAndFeelOption) {
        // With no display, nothing is installed: all override fields stay null, and the saved Gui
        // options are not handed back.
        if (GraphicsEnvironment.isHeadless()) {
            return;
        }

        // The Apple application class is reached through reflection, so there is no compile-time
        // dependency on it. A failure is printed and the dock icon stays unchanged.
        if (GarviNia.isMac()) {
            try {
                Class<?> appClass = Class.forName("com.apple.eawt.Application");
                Object application = appClass.getMethod("getApplication").invoke(null);
                appClass.getMethod("setDockIconImage", Image.class).invoke
                (application, PduiIcon.getIcon("prodressgross.png").getImage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Hands back the options cloned by the last installNimbus, which undoes the changes it
        // made to Gui.getOptions(). The field is static, so this holds across instances; it is
        // null before the first Nimbus install.
        if (theOldGuiOptions != null) Gui.setOptions(theOldGuiOptions);

        try {
            // 1 selects Metal and 2 Motif. 3 selects Nimbus on Java 1.7 or later and the system
            // look and feel otherwise. 4 selects Synth only during development on Java 1.8 or
            // later, and Nimbus otherwise. Any other value selects the system look and feel. An
            // exception is printed, and whatever was installed by then stays, including a partly
            // completed Nimbus setup.
            switch (lookAndFeelOption) {
            case 1: // Metal
                UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                break;
            case 2: // Motif
                UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");
                break;
            case 3: // Nimbus
                if (GarviNia.isJavaAtLeast("1.7"))
                    installNimbus();
                else
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                break;
            case 4: // Synth
                if (GarviNia.isJavaAtLeast("1.8") && Gui.getOptions().isInDevelopment)
                    installSynth();
                else {
                    System.out.println("LookAndFeel=4 is only available when developing!");
                    installNimbus();
                }
                break;
            default:
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                break;
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
        }
        // In development, except with Synth, the default button follows the focus. UIManager.put
        // stores this in the developer defaults, which take priority over look-and-feel defaults.
        if (lookAndFeelOption != 4 && Gui.getOptions().isInDevelopment)
            UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

        // Prints the name of the look and feel actually in use, which can differ from the one
        // requested after a fallback or failure.
        System.out.println("Using look and feel: " + UIManager.getLookAndFeel().getName());
    }
    /**
     * Written only by installNimbus and read by the constructor.
     */
    private static PduiOptions theOldGuiOptions;

    /**
     * Returns the current constants. installNimbus replaces the object, so a reference held from
     * an earlier call can differ from the one in use.
     */
    public static PduiLookAndFeelConstants getConstants(){
        return theConstants;
    }
}
