package midevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import midevia.area.PduiRGPage;

/**
 * This class represents the label properties of a page.
 */
public class PduiRGLabelProperties extends JPanel implements AncestorListener {

    /**
     * The number of labels side by side.
     */
    private int myHorizontalCount;

    /**
     * The number of labels on top of each other.
     */
    private int myVerticalCount;

    /**
     * The margin top.
     */
    private double myTopMargin;

    /**
     * The margin bottom.
     */
    private double myBottomMargin;

    /**
     * The margin left.
     */
    private double myLeftMargin;

    /**
     * The margin right.
     */
    private double myRightMargin;

    /**
     * The distance between the labels in horizontal direction.
     */
    private double myHorizontalDistance;

    /**
     * The distance between the labels in vertical direction.
     */
    private double myVerticalDistance;

    /**
     * The page that contains the labels.
     */
    private PduiRGPage myLabelPage;

    /**
     * The panel that shows the preview of the page.
     */
    private JPanel myPreviewPanel;

    /**
     * Counts are read from integer fields. Margins and distances are entered as text in cm, while
     * the page and the my* values hold points.
     */
    private PduiIntegerTextField myHorizontalCountField;
    private PduiIntegerTextField myVerticalCountField;
    private JTextField myTopMarginField;
    private JTextField myBottomMarginField;
    private JTextField myLeftMarginField;
    private JTextField myRightMarginField;
    private JTextField myHorizontalDistanceField;
    private JTextField myVerticalDistanceField;

    /**
     * While false, caret events from filling the fields in code are ignored. Without it, every
     * setText would read half-filled fields and write mixed old and new values back to the page.
     */
    private boolean myIsReactOnCaretUpdate;

    /**
     * Creates labelProperties for a "labels page".
     */
    public PduiRGLabelProperties() {
        // The panel has a fixed layout size. Rows below start at y 10 and are 28 px apart.
        super.setLayout(new XYLayout(404, 245));

        myHorizontalCountField = new PduiIntegerTextField();
        myVerticalCountField = new PduiIntegerTextField();
        myTopMarginField = new JTextField();
        myBottomMarginField = new JTextField();
        myLeftMarginField = new JTextField();
        myRightMarginField = new JTextField();
        myHorizontalDistanceField = new JTextField();
        myVerticalDistanceField = new JTextField();

        myPreviewPanel = new JPanel();
        myPreviewPanel.setBorder(BorderFactory.createLoweredBevelBorder());
        // The preview is drawn straight onto the panel's Graphics rather than in a paint method.
        // It is therefore drawn when an ancestor is added and again after each edit.
        myPreviewPanel.addAncestorListener(this);

        // Enter in a field only redraws. Reading the values and updating the page happen on caret
        // changes.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPreview();
            }
        };
        CaretListener cl = new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                labelValuesChanged();
            }
        };

        myHorizontalCountField.setActionListener(al);
        myVerticalCountField.setActionListener(al);
        myTopMarginField.addActionListener(al);
        myBottomMarginField.addActionListener(al);
        myLeftMarginField.addActionListener(al);
        myRightMarginField.addActionListener(al);
        myHorizontalDistanceField.addActionListener(al);
        myVerticalDistanceField.addActionListener(al);

        myHorizontalCountField.setCaretListener(cl);
        myVerticalCountField.setCaretListener(cl);
        myTopMarginField.addCaretListener(cl);
        myBottomMarginField.addCaretListener(cl);
        myLeftMarginField.addCaretListener(cl);
        myRightMarginField.addCaretListener(cl);
        myHorizontalDistanceField.addCaretListener(cl);
        myVerticalDistanceField.addCaretListener(cl);

        myIsReactOnCaretUpdate = true;

        myHorizontalCountField.setPreferredSize(new Dimension(55, (int) myHorizontalCountField.getPreferredSize().getHeight()));
        myVerticalCountField.setPreferredSize(new Dimension(55, (int) myVerticalCountField.getPreferredSize().getHeight()));
        myTopMarginField.setPreferredSize(new Dimension(50, (int) myTopMarginField.getPreferredSize().getHeight()));
        myBottomMarginField.setPreferredSize(new Dimension(50, (int) myBottomMarginField.getPreferredSize().getHeight()));
        myLeftMarginField.setPreferredSize(new Dimension(50, (int) myLeftMarginField.getPreferredSize().getHeight()));
        myRightMarginField.setPreferredSize(new Dimension(50, (int) myRightMarginField.getPreferredSize().getHeight()));
        myHorizontalDistanceField.setPreferredSize(new Dimension(50, (int) myHorizontalDistanceField.getPreferredSize().getHeight()));
        myVerticalDistanceField.setPreferredSize(new Dimension(50, (int) myVerticalDistanceField.getPreferredSize().getHeight()));
        // The height 196 + field height makes the preview, placed at y 10, end level with the
        // bottom of the last row at y 206.
        myPreviewPanel.setPreferredSize(new Dimension(150, 196 + (int) myVerticalDistanceField.getPreferredSize().getHeight()));

        JLabel[] l = {new JLabel("Anzahl nebeneinander"), new JLabel("Anzahl übereinander"), new JLabel("Rand oben"), new JLabel("cm"), new JLabel("Rand unten"), new JLabel("cm"), new JLabel("Rand links"), new JLabel("cm"), new JLabel("Rand rechts"), new JLabel("cm"), new JLabel("Zwischenraum hor."), new JLabel("cm"), new JLabel("Zwischenraum vert."), new JLabel("cm")};

        super.add("20,10", l[0]);
        super.add("155,10", myHorizontalCountField);
        super.add("20,38", l[1]);
        super.add("155,38", myVerticalCountField);

        super.add("20,66", l[2]);
        super.add("140,66", myTopMarginField);
        super.add("200,66", l[3]);

        super.add("20,94", l[4]);
        super.add("140,94", myBottomMarginField);
        super.add("200,94", l[5]);

        super.add("20,122", l[6]);
        super.add("140,122", myLeftMarginField);
        super.add("200,122", l[7]);

        super.add("20,150", l[8]);
        super.add("140,150", myRightMarginField);
        super.add("200,150", l[9]);

        super.add("20,178", l[10]);
        super.add("140,178", myHorizontalDistanceField);
        super.add("200,178", l[11]);

        super.add("20,206", l[12]);
        super.add("140,206", myVerticalDistanceField);
        super.add("200,206", l[13]);

        super.add("240,10", myPreviewPanel);
    }

    /**
     * Invoked when an ancestor is added to the JComponent.
     * This shows the preview of the page when the panel is shown.
     * @param e				The ancestor event.
     */
    public void ancestorAdded(AncestorEvent e) {
        showPreview();
    }

    /**
     * Invoked when an ancestor moves.
     * @param e				The ancestor event.
     */
    public void ancestorMoved(AncestorEvent e) {
    }

    /**
     * Invoked when an ancestor is removed from the JComponent.
     * @param e				The ancestor event.
     */
    public void ancestorRemoved(AncestorEvent e) {
    }

    /**
     * Shows the preview of the page.
     */
    public void showPreview() {
        if (myLabelPage != null) {
            Rectangle2D.Double r = myLabelPage.getBorderRect();
            Insets panelInsets = myPreviewPanel.getInsets();
            int paneW = myPreviewPanel.getWidth() - panelInsets.right - panelInsets.left;
            int paneH = myPreviewPanel.getHeight() - panelInsets.top - panelInsets.bottom;
            // The page is scaled to fit the inner area while keeping its proportions. For example,
            // a 140 × 200 area and a 595 × 842 page give min(0.235, 0.2375) = 0.235.
            double scaleFactor = Math.min((double) paneW / r.getWidth(), (double) paneH / r.getHeight());

            Graphics g = myPreviewPanel.getGraphics();
            int w = (int) (r.getWidth() * scaleFactor);
            int h = (int) (r.getHeight() * scaleFactor);
            // Centering uses the full panel size, insets included, so the page sits in the middle
            // of the bevel.
            int x = (myPreviewPanel.getWidth() - w) / 2;
            int y = (myPreviewPanel.getHeight() - h) / 2;
            g.setClip(myPreviewPanel.getVisibleRect());
            g.setColor(Color.white);
            g.fillRect(x, y, w, h);

            // 200 is the page type of a labels page
            if (myLabelPage.getPageType() == 200) {
                // Label width = (page width − left − right − gap × (count − 1)) / count. For
                // example, (595 − 20 − 20 − 10 × 1) / 2 = 272.5. With a count of 0 the loops below
                // do not run, so nothing is drawn.
                double labelWidth = (r.getWidth() - myLabelPage.getLeftMargin() - myLabelPage.getRightMargin() - myLabelPage.getHorizontalDistance() * (myLabelPage.getHorizontalCount() - 1)) / myLabelPage.getHorizontalCount();
                double labelHeight = (r.getHeight() - myLabelPage.getTopMargin() - myLabelPage.getBottomMargin() - myLabelPage.getVerticalDistance() * (myLabelPage.getVerticalCount() - 1)) / myLabelPage.getVerticalCount();

                g.setColor(Color.black);
                for (int i = 0; i < myLabelPage.getHorizontalCount(); i++) {
                    for (int j = 0; j < myLabelPage.getVerticalCount(); j++) {
                        // Each label starts at the margin plus index × (label size + gap), in page
                        // units. It is then scaled and offset by the page's top-left corner in the
                        // panel.
                        int labelX = x + (int) ((myLabelPage.getLeftMargin() + i * (labelWidth + myLabelPage.getHorizontalDistance())) * scaleFactor);
                        int labelY = y + (int) ((myLabelPage.getTopMargin() + j * (labelHeight + myLabelPage.getVerticalDistance())) * scaleFactor);

                        g.drawRect(labelX, labelY, (int) (labelWidth * scaleFactor), (int) (labelHeight * scaleFactor));
                    }
                }
            }
        }
    }

    /**
     * Sets the label values of the page to the values entered in the labelProperties
     * panel and shows the preview.
     */
    public void labelValuesChanged() {
        // The flag is false while setLabelValues fills the fields, so the page is not updated from
        // partial input.
        if (myIsReactOnCaretUpdate) {
            myHorizontalCount = getHorizontalCount();
            myVerticalCount = getVerticalCount();
            myTopMargin = getTopMargin();
            myBottomMargin = getBottomMargin();
            myLeftMargin = getLeftMargin();
            myRightMargin = getRightMargin();
            myHorizontalDistance = getHorizontalDistance();
            myVerticalDistance = getVerticalDistance();

            if (myLabelPage != null) {
                // The page receives all eight values at once, in points.
                myLabelPage.setLabelValues(myHorizontalCount, myVerticalCount, myTopMargin, myBottomMargin, myLeftMargin, myRightMargin, myHorizontalDistance, myVerticalDistance);
            }

            showPreview();
        }
    }

    /**
     * Enables all Components, if <code>isEnabled</code> is
     * <code>true</code>, else it disables all components.
     *
     * @param isEnabled    <code>true</code> or <code>false</code>
     *						to enable or disable Components.
     */
    public void setEnabled(boolean isEnabled) {
        myHorizontalCountField.setEnabled(isEnabled);
        myVerticalCountField.setEnabled(isEnabled);
        myTopMarginField.setEnabled(isEnabled);
        myBottomMarginField.setEnabled(isEnabled);
        myLeftMarginField.setEnabled(isEnabled);
        myRightMarginField.setEnabled(isEnabled);
        myHorizontalDistanceField.setEnabled(isEnabled);
        myVerticalDistanceField.setEnabled(isEnabled);
    }

    /**
     * Set the label values of the page.
     *
     * @param horizontalCount		The number of labels side by side.
     * @param verticalCount			The number of labels on top of each other.
     * @param topMargin				The margin top.
     * @param bottomMargin			The margin bottom.
     * @param leftMargin			The margin left.
     * @param rightMargin			The margin right.
     * @param horizontalDistance	The distance between the labels in horizontal direction.
     * @param verticalDistance		The distance between the labels in vertical direction.
     */
    public void setLabelValues(int horizontalCount, int verticalCount, double topMargin, double bottomMargin, double leftMargin, double rightMargin, double horizontalDistance, double verticalDistance) {
        // This must be cleared before any field is changed, or each setText would trigger
        // labelValuesChanged.
        myIsReactOnCaretUpdate = false;
        myHorizontalCount = horizontalCount;
        myVerticalCount = verticalCount;
        myTopMargin = topMargin;
        myBottomMargin = bottomMargin;
        myLeftMargin = leftMargin;
        myRightMargin = rightMargin;
        myHorizontalDistance = horizontalDistance;
        myVerticalDistance = verticalDistance;

        // set values in the fields
        myHorizontalCountField.setValue(myHorizontalCount);
        myVerticalCountField.setValue(myVerticalCount);
        Double d;
        // Points are shown as cm, rounded to 3 decimals. The getters convert them back, so a round
        // trip can differ slightly from the stored value.
        d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myTopMargin), 3));
        myTopMarginField.setText(d.toString());
        d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myBottomMargin), 3));
        myBottomMarginField.setText(d.toString());
        d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myLeftMargin), 3));
        myLeftMarginField.setText(d.toString());
        d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myRightMargin), 3));
        myRightMarginField.setText(d.toString());
        d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myHorizontalDistance), 3));
        myHorizontalDistanceField.setText(d.toString());
        d = new Double(PduiRGFunctions.roundToDecimals(PduiRGFunctions.pointToCm(myVerticalDistance), 3));
        myVerticalDistanceField.setText(d.toString());

        // Only labels pages reach this method through setLabelPage, so the fields are enabled
        // here.
        setEnabled(true);
        // This is restored last, after every field holds its new value.
        myIsReactOnCaretUpdate = true;
    }

    /**
     * Sets the labelPage.
     *
     * @param page        the labelPage.
     */
    public void setLabelPage(PduiRGPage page) {
        myLabelPage = page;
        // Without a labels page, type 200, the fields are disabled but keep the last values shown.
        if (myLabelPage == null || (myLabelPage != null && myLabelPage.getPageType() != 200)) {
            setEnabled(false);
        } else {
            setLabelValues(page.getHorizontalCount(), page.getVerticalCount(), page.getTopMargin(), page.getBottomMargin(), page.getLeftMargin(), page.getRightMargin(), page.getHorizontalDistance(), page.getVerticalDistance());
        }
    }

    /**
     * Returns the number of labels side by side.
     *
     * @return				The number of labels side by side.
     */
    public int getHorizontalCount() {
        return myHorizontalCountField.getValue();
    }

    /**
     * Returns the number of labels on top of each other.
     *
     * @return				The number of labels on top of each other.
     */
    public int getVerticalCount() {
        return myVerticalCountField.getValue();
    }

    /**
     * Returns the margin top.
     *
     * @return				The margin top.
     */
    public double getTopMargin() {
        // The stored margin, converted to cm, is passed as the second argument to stringToDouble.
        // The result is converted back to points.
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myTopMarginField.getText(), PduiRGFunctions.pointToCm(myTopMargin)));
    }

    /**
     * Returns the margin bottom.
     *
     * @return			The margin bottom.
     */
    public double getBottomMargin() {
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myBottomMarginField.getText(), PduiRGFunctions.pointToCm(myBottomMargin)));
    }

    /**
     * Returns the margin left.
     *
     * @return			The margin left.
     */
    public double getLeftMargin() {
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myLeftMarginField.getText(), PduiRGFunctions.pointToCm(myLeftMargin)));
    }

    /**
     * Returns the margin right.
     *
     * @return			The margin right.
     */
    public double getRightMargin() {
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myRightMarginField.getText(), PduiRGFunctions.pointToCm(myRightMargin)));
    }

    /**
     * Returns the distance between the labels in horizontal direction.
     *
     * @return			The distance between the labels in horizontal direction.
     */
    public double getHorizontalDistance() {
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myHorizontalDistanceField.getText(), PduiRGFunctions.pointToCm(myHorizontalDistance)));
    }

    /**
     * Returns the distance between the labels in vertical direction.
     *
     * @return				The distance between the labels in vertical direction.
     */
    public double getVerticalDistance() {
        return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(myVerticalDistanceField.getText(), PduiRGFunctions.pointToCm(myVerticalDistance)));
    }
}
