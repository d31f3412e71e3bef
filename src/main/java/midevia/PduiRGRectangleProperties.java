package midevia;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class provides UI elements for a rectangle object. It may be used to
 * modify rectangle properties. The panel containing the UI elements is
 * available via the getPanel call.
 */
public class PduiRGRectangleProperties {

	private double myLineWidth;

	private Color myLineColor;

	private boolean myIsFilled;

	private Color myBackground;
	
	
	private boolean myIsBorderTop;
	private boolean myIsBorderBottom;
	private boolean myIsBorderLeft;
	private boolean myIsBorderRight;
	private double myBorderTopWidth;
	private double myBorderBottomWidth;
	private double myBorderLeftWidth;
	private double myBorderRightWidth;
	private Color myBorderTopColor;
	private Color myBorderBottomColor;
	private Color myBorderLeftColor;
	private Color myBorderRightColor;

	private JPanel myPanel;
	
	private JTextField myLineWidthField;
	private JTextField myLineTopWidthField;
	private JTextField myLineBottomWidthField;
	private JTextField myLineLeftWidthField;
	private JTextField myLineRightWidthField;
	
	private PduiRGColorBox myAllBorderColorBox;
	private PduiRGColorBox myLeftBorderColorBox;
	private PduiRGColorBox myRightBorderColorBox;
	private PduiRGColorBox myTopBorderColorBox;
	private PduiRGColorBox myBottomBorderColorBox;
	
	private JCheckBox myIsFilledField;
	private PduiRGColorBox myBackgroundColorBox;
	
	private DocumentListener myWidthChangeListener;
	private ActionListener myAttributesChangedListener;
	private ActionListener myLineColorChangedListener;
	
	private PduiRGBorderProps myBorderProps;
	

	/**
	 * Constructs the UI elements to change the rectangle properties.
	 *
	 * @param lineWidth
	 *            the line width in points.
	 * @param lineColor
	 *            the line color.
	 * @param isFilled
	 *            true if the background should be drawn.
	 * @param background
	 *            the background color.
	 */
	public PduiRGRectangleProperties(final double lineWidth,
			final Color lineColor, final boolean isFilled,
			final Color background,
			final boolean isBorderTop,	
			final boolean isBorderBottom,	
			final boolean isBorderLeft,
			final boolean isBorderRight,	
			final double  borderTopWidth,
			final double  borderBottomWidth,
			final double  borderLeftWidth,
			final double  borderRightWidth,
			final Color	borderTopColor,
			final Color	borderBottomColor,
			final Color	borderLeftColor,
			final Color	borderRightColor
			) {

		myLineWidth = lineWidth;
		myLineColor = lineColor;
		myIsFilled = isFilled;
		myBackground = background;
		
		myIsBorderTop = isBorderTop;
		myIsBorderBottom = isBorderBottom;
		myIsBorderLeft = isBorderLeft;
		myIsBorderRight = isBorderRight;
		
		myBorderTopWidth = borderTopWidth;
		myBorderBottomWidth = borderBottomWidth;
		myBorderLeftWidth = borderLeftWidth;
		myBorderRightWidth = borderRightWidth;
		
		myBorderTopColor = borderTopColor;
		myBorderBottomColor = borderBottomColor;
		myBorderLeftColor = borderLeftColor;
		myBorderRightColor = borderRightColor;
		
		myPanel = new JPanel();
		myPanel.setLayout(new XYLayout(404, 245));
				
		Double widthValue = new Double(
				PduiRGFunctions.roundToDecimals(
						PduiRGFunctions.pointToCm(myLineWidth), 3));
		
		myLineWidthField = new JTextField(widthValue.toString());
		myLineWidthField.setPreferredSize(new Dimension(50, 
				(int) myLineWidthField.getPreferredSize().getHeight()));

		widthValue = new Double(
				PduiRGFunctions.roundToDecimals(
						PduiRGFunctions.pointToCm(myBorderTopWidth), 3));
		
		myLineTopWidthField = new JTextField(widthValue.toString());
		myLineTopWidthField.setPreferredSize(new Dimension(50, 
				(int) myLineTopWidthField.getPreferredSize().getHeight()));
		
		widthValue = new Double(
				PduiRGFunctions.roundToDecimals(
						PduiRGFunctions.pointToCm(myBorderBottomWidth), 3));
		
		myLineBottomWidthField = new JTextField(widthValue.toString());
		myLineBottomWidthField.setPreferredSize(new Dimension(50, 
				(int) myLineBottomWidthField.getPreferredSize().getHeight()));
		
		widthValue = new Double(
				PduiRGFunctions.roundToDecimals(
						PduiRGFunctions.pointToCm(myBorderLeftWidth), 3));
		
		myLineLeftWidthField = new JTextField(widthValue.toString());
		myLineLeftWidthField.setPreferredSize(new Dimension(50, 
				(int) myLineLeftWidthField.getPreferredSize().getHeight()));

		widthValue = new Double(
				PduiRGFunctions.roundToDecimals(
						PduiRGFunctions.pointToCm(myBorderRightWidth), 3));
		
		myLineRightWidthField = new JTextField(widthValue.toString());
		myLineRightWidthField.setPreferredSize(new Dimension(50, 
				(int) myLineRightWidthField.getPreferredSize().getHeight()));
		
		
		
		Color[] allColors = { Color.decode("#000000"),
				Color.decode("#404040"),
				Color.decode("#808080"),
				Color.decode("#C0C0C0"),
				Color.decode("#FFFFFF"),
				Color.decode("#FF0000"),
				Color.decode("#0000FF"),
				Color.decode("#008000") };
		
		
		myAllBorderColorBox = new PduiRGColorBox(myLineColor, allColors);
		myLeftBorderColorBox = new PduiRGColorBox(myBorderLeftColor, allColors);
		myRightBorderColorBox = new PduiRGColorBox(myBorderRightColor, allColors);
		myTopBorderColorBox = new PduiRGColorBox(myBorderTopColor, allColors);
		myBottomBorderColorBox = new PduiRGColorBox(myBorderBottomColor, allColors);

		myAllBorderColorBox.setPreferredSize(new Dimension(65, 21));
		myLeftBorderColorBox.setPreferredSize(new Dimension(65, 21));
		myRightBorderColorBox.setPreferredSize(new Dimension(65, 21));
		myTopBorderColorBox.setPreferredSize(new Dimension(65, 21));
		myBottomBorderColorBox.setPreferredSize(new Dimension(65, 21));
		
		
		myIsFilledField = new JCheckBox("Hintergrund:", myIsFilled);

		Color[] backgroundColors = { Color.decode("#FFFFFF"),
				Color.decode("#F0F0F0"),
				Color.decode("#D3D3D3"),
				Color.decode("#FFFFC0"),
				Color.decode("#FFE0C0"),
				Color.decode("#FFC0C0"),
				Color.decode("#C0E0FF"),
				Color.decode("#C0FFC0") };
		

		myBackgroundColorBox = new PduiRGColorBox(myBackground, backgroundColors);
		myBackgroundColorBox.setPreferredSize(new Dimension(65, 21));

		
		PduiRGColorBoxGroup colorBoxGroup = new PduiRGColorBoxGroup();
		
		colorBoxGroup.addColorBox(myAllBorderColorBox);
		colorBoxGroup.addColorBox(myLeftBorderColorBox);
		colorBoxGroup.addColorBox(myRightBorderColorBox);
		colorBoxGroup.addColorBox(myTopBorderColorBox);
		colorBoxGroup.addColorBox(myBottomBorderColorBox);
		
		
		myBorderProps = new PduiRGBorderProps(true,null);
		
		myBackgroundColorBox.setEnabled(myIsFilled);
		
		myAttributesChangedListener = new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				attributesChanged();
			}
		};

		myIsFilledField.addActionListener(myAttributesChangedListener);
		
		myLeftBorderColorBox.addActionListener(myAttributesChangedListener);
		myRightBorderColorBox.addActionListener(myAttributesChangedListener);
		myTopBorderColorBox.addActionListener(myAttributesChangedListener);
		myBottomBorderColorBox.addActionListener(myAttributesChangedListener);
		
		myBackgroundColorBox.addActionListener(myAttributesChangedListener);

		
		
		myLineColorChangedListener = new java.awt.event.ActionListener() {
			public void actionPerformed(final java.awt.event.ActionEvent e) {
				lineColorChanged();
			}
		};

		myAllBorderColorBox.addActionListener(myLineColorChangedListener);
		
		myWidthChangeListener = new javax.swing.event.DocumentListener() {

			public void changedUpdate(javax.swing.event.DocumentEvent e) {
			}

			public void insertUpdate(javax.swing.event.DocumentEvent e) {
				widthChanged();
			}

			public void removeUpdate(javax.swing.event.DocumentEvent e) {
				widthChanged();
			}

		};

		myLineWidthField.getDocument().addDocumentListener(myWidthChangeListener);

		myBorderProps.setBorders(myIsBorderLeft, myIsBorderRight, myIsBorderTop, myIsBorderBottom);
		
		myPanel.add("30,20", myBorderProps);
		
		myPanel.add("20,170", myIsFilledField);
		
		myPanel.add("38,197", myBackgroundColorBox);
		
		myPanel.add("132,50", new JLabel("Alle Rahmen:"));
		myPanel.add("215,50", myLineWidthField);

		myPanel.add("270,50", new JLabel(""));
		myPanel.add("310,50", myAllBorderColorBox);

		
		myPanel.add("165,90", new JLabel("Oben:"));
		myPanel.add("215,90", myLineTopWidthField);
		
		myPanel.add("270,90", new JLabel(""));
		myPanel.add("310,90", myTopBorderColorBox);

		
		myPanel.add("", new JLabel("Unten:"));
		myPanel.add("", myLineBottomWidthField);
		
		myPanel.add("", new JLabel(""));
		myPanel.add("", myBottomBorderColorBox);
		
		myPanel.add("", new JLabel("Links:"));
		myPanel.add("", myLineLeftWidthField);
		
		myPanel.add("", new JLabel(""));
		myPanel.add("", myLeftBorderColorBox);
		
		myPanel.add("", new JLabel("Rechts:"));
		myPanel.add("", myLineRightWidthField);
		
		myPanel.add("", new JLabel(""));
		myPanel.add("", myRightBorderColorBox);

		updatePreviewArea();
		
	
	}

	/**
	 * called when the attributes were changed (color boxes or checkbox).
	 *
	 */
	public void attributesChanged() {
		
		myIsFilled = myIsFilledField.isSelected();
		
		myBackgroundColorBox.setEnabled(myIsFilled);
		
		myBorderTopColor = myTopBorderColorBox.getSelectedColor();
		myBorderBottomColor = myBottomBorderColorBox.getSelectedColor();
		myBorderLeftColor = myLeftBorderColorBox.getSelectedColor();
		myBorderRightColor = myRightBorderColorBox.getSelectedColor();
		
		myBackground = myBackgroundColorBox.getSelectedColor();
		
		
		updatePreviewArea();
		
	}
	
	
	
	private void updatePreviewArea(){
		
		myBorderProps.setColorLeft(myBorderLeftColor);
		myBorderProps.setColorRight(myBorderRightColor);
		myBorderProps.setColorTop(myBorderTopColor);
		myBorderProps.setColorBottom(myBorderBottomColor);
		
		myBorderProps.setDrawingBackground(myIsFilled);
		
		myBorderProps.setBackground(myBackground);
		
	}

	/**
	 * called when the line color for all borders was changed.
	 *
	 */
	public void lineColorChanged() {

		myLineColor = myAllBorderColorBox.getSelectedColor();

		myLeftBorderColorBox.setSelectedColor(myLineColor);
		myRightBorderColorBox.setSelectedColor(myLineColor);
		myTopBorderColorBox.setSelectedColor(myLineColor);
		myBottomBorderColorBox.setSelectedColor(myLineColor);
		
		myBorderTopColor = myLineColor;
		myBorderBottomColor = myLineColor;
		myBorderLeftColor = myLineColor;
		myBorderRightColor = myLineColor;
		

	}

	/**
	 * called when the width for all borders is changed; copies it into the
	 * fields of the single borders.
	 *
	 */
	public void widthChanged() {
		
		String s = myLineWidthField.getText();
		
		myLineTopWidthField.setText(s);
		myLineBottomWidthField.setText(s);
		myLineLeftWidthField.setText(s);
		myLineRightWidthField.setText(s);
		
		
	}

	/**
	 * returns the panel containing the UI-elements.
	 *
	 * @return the panel containing the UI-elements.
	 */
	public JPanel getPanel() {
		
		return myPanel;

	}

	/**
	 * returns the current line width.
	 *
	 * @return the current line width in points.
	 */
	public double getLineWidth() {

		return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(
				myLineWidthField.getText(), PduiRGFunctions.pointToCm(myLineWidth)));

	}

	/**
	 * returns the current line color.
	 *
	 * @return the current line color.
	 */
	public Color getLineColor() {

		return myLineColor;

	}

	/**
	 * returns true if the background should be drawn.
	 *
	 * @return the current background setting.
	 */
	public boolean getIsFilled() {

		return myIsFilledField.isSelected();

	}
	
	
	
	/**
	 * returns true if the top border  should be drawn.
	 *
	 * @return the current top border setting.
	 */
	public boolean getIsBorderTop() {

		

		return myBorderProps.isBorderTop();

	}
	
	/**
	 * returns true if the bottom border should be drawn.
	 *
	 * @return the current bottom border setting.
	 */
	public boolean getIsBorderBottom() {


		return myBorderProps.isBorderBottom();

	}
	
	/**
	 * returns true if the left border should be drawn.
	 *
	 * @return the current left border setting.
	 */
	public boolean getIsBorderLeft() {


		return myBorderProps.isBorderLeft();

	}
	
	/**
	 * returns true if the right border should be drawn.
	 *
	 * @return the current right border setting.
	 */
	public boolean getIsBorderRight() {


		return myBorderProps.isBorderRight();

	}
	
	
	

	/**
	 * returns the current background color.
	 *
	 * @return the current background color.
	 */
	public Color getBackground() {
		return myBackground;
	}
	
	
	
	
	
	
	
	/**
	 * returns the current top border  width.
	 *
	 * @return the current top width in points.
	 */
	public double getBorderTopWidth() {

		return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(
				myLineTopWidthField.getText(), PduiRGFunctions.pointToCm(myBorderTopWidth)));

	}
	
	/**
	 * returns the current bottom border  width.
	 *
	 * @return the current bottom width in points.
	 */
	public double getBorderBottomWidth() {

		return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(
				myLineBottomWidthField.getText(), PduiRGFunctions.pointToCm(myBorderBottomWidth)));

	}	
	
	
	/**
	 * returns the current left border  width.
	 *
	 * @return the current left width in points.
	 */
	public double getBorderLeftWidth() {

		return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(
				myLineLeftWidthField.getText(), PduiRGFunctions.pointToCm(myBorderLeftWidth)));

	}

	/**
	 * returns the current right border width.
	 *
	 * @return the current right width in points.
	 */
	public double getBorderRightWidth() {

		return PduiRGFunctions.cmToPoint(PduiRGFunctions.stringToDouble(
				myLineRightWidthField.getText(), PduiRGFunctions.pointToCm(myBorderRightWidth)));

	}
	
	
	
	
	
	
	
	
	/**
	 * returns the current top border color.
	 *
	 * @return the current top border color.
	 */
	public Color getBorderTopColor() {
		return myBorderTopColor;
	}

	
	/**
	 * returns the current bottom border color.
	 *
	 * @return the current bottom border color.
	 */
	public Color getBorderBottomColor() {
		return myBorderBottomColor;
	}	
	
	/**
	 * returns the current left border color.
	 *
	 * @return the current left border color.
	 */
	public Color getBorderLeftColor() {
		return myBorderLeftColor;
	}
	
	
	/**
	 * returns the current right border color.
	 *
	 * @return the current right border color.
	 */
	public Color getBorderRightColor() {
		return myBorderRightColor;
	}
	
	
	
	

	/**
	 * disables the edit fields for the line weight.
	 *
	 */
	public void deactivateLineWidthFields() {

		myLineWidthField.setEnabled(false);
		myLineLeftWidthField.setEnabled(false);
		myLineRightWidthField.setEnabled(false);
		myLineTopWidthField.setEnabled(false);
		myLineBottomWidthField.setEnabled(false);	
		

	}
}
