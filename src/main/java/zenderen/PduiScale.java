/*
 * Resizes the fonts of a panel's or toolbar's child components from their current pixel size,
 * within size limits copied from the options when the instance is built. Each method walks the
 * children in order, computes a size from a height or width, rounds it and derives a font. It sets
 * that font only when the options' resize mode is RESIZE_SHOWLARGER and the size falls inside that
 * method's own range. The scale factor and resize mode are read again on every call.
 */
package zenderen;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JPanel;
import javax.swing.JToolBar;

public class PduiScale {
	// font size limits taken from the options
	protected int minFontSize;
	protected int maxFontSize;
	protected int minTbFontSize; // min toolbar font size
	protected int inputFontSize; 
	/**
	 * The limits are copied once here, so an existing instance does not see later changes to the
	 * options; developer mode prints the copied values.
	 */
	public PduiScale()	{
		minFontSize = Gui.getOptions().minFontSize;
		maxFontSize = Gui.getOptions().maxFontSize;
		minTbFontSize = Gui.getOptions().minTbFontSize;
		inputFontSize = Gui.getOptions().inputFont.getSize();
		if (Gui.getOptions().getDeveloperMode()) {
			System.out.println("PduiScale::Const::inputFontSize=" + inputFontSize);
			System.out.println("PduiScale::Const::minFontSize=" + minFontSize);
			System.out.println("PduiScale::Const::maxFontSize=" + maxFontSize);
			System.out.println("PduiScale::Const::minTbFontSize=" + minTbFontSize);
		}
	}

	// scales the fonts of the panel's components by their height; returns the last computed size
	public int loginDlg(JPanel panel, double factor)	{

		// Stays -1 when the panel has no children, which is then what the method returns.
		int newFontSize = -1;
		for (int i=0; i < panel.getComponentCount(); i++) {		
			Component component = panel.getComponent(i);

			double scaleFont = Gui.getOptions().scaleFont;
			// Example: a component 30 pixels high with factor 0.5 and scaleFont 1.0 gives 15.0,
			// which rounds to size 15.
			double ratio = component.getHeight() * factor * scaleFont;

			ratio = Math.rint(ratio); // rounding
			newFontSize = (int)ratio;

			Font fnt = component.getFont().deriveFont((float)newFontSize);
			newFontSize = fnt.getSize();

			if (Gui.getOptions().resizeMode == PduiOptions.RESIZE_SHOWLARGER ) { // scale larger only
				// Sizes below the input font size or above the maximum leave the component's font
				// unchanged.
				if (newFontSize >= inputFontSize && newFontSize <= maxFontSize) {
					component.setFont(fnt);
				}
			}
		}
	
		panel.revalidate();
		return newFontSize;
	}
	

	public void treeMenue(JPanel panel)	{

		for (int i=0; i < panel.getComponentCount(); i++) {				
			Component component = panel.getComponent(i);
			// Example: a row 21 pixels high gives 10.0, so size 10; only sizes from minFontSize to
			// maxFontSize are applied below.
			double ratio = component.getHeight() / 2.1;
			ratio = Math.rint(ratio); // rounding
			int newFontSize = (int)ratio;
			Font fnt = component.getFont().deriveFont((float)newFontSize);
			newFontSize = fnt.getSize();
			if (Gui.getOptions().resizeMode == PduiOptions.RESIZE_SHOWLARGER ) { // scale larger only
				fnt = component.getFont().deriveFont((float)newFontSize);
				if (newFontSize >= minFontSize && newFontSize <= maxFontSize) {
					component.setFont(new Font(component.getName(), component.getFont().getStyle(), newFontSize));
				} 
			}
		}
	}
	
	// scales the fonts of the toolbar's components by the toolbar size and the given factors
	private JToolBar frameToolbar(JToolBar toolbar, double scaleFactorX, double scaleFactorY)	{

		for (int i=0; i < toolbar.getComponentCount(); i++) {				
			Component component = toolbar.getComponent(i);
			// calculation of optimal font size
			double ratio = (toolbar.getWidth() * scaleFactorX - (toolbar.getHeight() * scaleFactorY)) / 100.0;
			
			// Example: width 800 and height 40 with both factors 1.0 give (800 - 40) / 100 = 7.6,
			// which rounds to 8.
			ratio = Math.rint(ratio); // rounding
			int newFontSize = (int)ratio;
			Font fnt = component.getFont().deriveFont((float)newFontSize);
			newFontSize = fnt.getSize();
			if (Gui.getOptions().resizeMode == PduiOptions.RESIZE_SHOWLARGER ) { // scale larger only
				if ((newFontSize >= minTbFontSize) && (newFontSize <= maxFontSize)) {
					component.setFont(fnt); 
				} else {
					component.getFont().deriveFont(maxFontSize);
				}
			}
		}
		return toolbar;
	}

	
	public void frameToolbarOld(JToolBar toolbar)	{

		for (int i=0; i < toolbar.getComponentCount(); i++) {				
			Component component = toolbar.getComponent(i);
			// The pixel width of a fixed three-character sample in the current font serves as the
			// unit for the toolbar width.
			int btnFontWidth = component.getFontMetrics(component.getFont()).stringWidth("|-#");
			// The integer division happens before the cast, so a width of 1205 gives 200.
			double widthRatio = ( (double)(toolbar.getWidth() / 6 )) / btnFontWidth;
			widthRatio = Math.rint(widthRatio); // rounding
			// Example: 200 / 20 rounds to 10, and a 12-point font becomes (int)(12 * 10/12 * 0.75)
			// = 7.
			int newFontSize = (int)( (component.getFont().getSize() * (widthRatio / 12)) * 0.75);
			
			double fontSizeToUse = Math.min( (double) newFontSize, maxFontSize-2);

			Font fnt = component.getFont().deriveFont((float)newFontSize);
			newFontSize = fnt.getSize();
			if (Gui.getOptions().resizeMode == PduiOptions.RESIZE_SHOWLARGER ) { // scale larger only
				fnt = component.getFont().deriveFont((float)newFontSize);
				// The derived size is applied when fontSizeToUse is at least minTbFontSize and the
				// size is at most maxFontSize - 2; otherwise, when fontSizeToUse lies between
				// minFontSize and maxFontSize - 2, the font is set to maxFontSize - 2.
				if (fontSizeToUse >= minTbFontSize && newFontSize <= (maxFontSize-2)) {
					component.setFont(fnt);
				} else if (fontSizeToUse <= (maxFontSize-2) && fontSizeToUse >= minFontSize) {
					component.setFont(new Font(component.getName(), component.getFont().getStyle(), (maxFontSize-2)));
				}
			}
		}

	}


}
