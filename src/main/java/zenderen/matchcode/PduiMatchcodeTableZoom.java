/*
 * Action that moves a matchcode table's font one point up or down, within the configured minimum
 * and maximum, and refits column widths and row heights to it. The constructor first applies a
 * start font and row height read from user preferences, falling back to the configured input font
 * when none are stored.
 */
package zenderen.matchcode;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.table.TableColumn;

import zenderen.Gui;

public class PduiMatchcodeTableZoom extends AbstractAction {

	/**
	 * Serves as the preference node path and as the prefix of both keys, scoped by database and
	 * user name.
	 */
	private static final String preferencePath = "." + Gui.getTheGui().getDatabase() + "." + 
		Gui.getTheGui().getUsername() + ".MatchcodeTable." +
		PduiMatchcodeTableZoom.class.getSimpleName() + ".";
	private static final Preferences PREFS = Preferences.userRoot().node(preferencePath);

	boolean zIn;
	PduiMatchcodeTable zMe;
	float fontSize;
	int rowHeight;

	protected int minFontSize = Gui.getOptions().minFontSize;
	protected int maxFontSize = Gui.getOptions().maxFontSize;
	protected Font inputFont = Gui.getOptions().inputFont;

	PduiMatchcodeTableZoom(boolean zoomIn, PduiMatchcodeTable table) {
		fontSize = PREFS.getFloat(preferencePath + "fontsize", -1f);
		rowHeight = PREFS.getInt(preferencePath + "rowheight", -1);
		zIn = zoomIn;
		zMe = table;

		if (Gui.getOptions().getDeveloperMode())
			savePrefs(inputFont.getSize(), table.getFontMetrics(Gui.getOptions().inputFont).getHeight());
		// A value of -1 means nothing is stored.
		if (fontSize == -1f)
			fontSize = inputFont.getSize();
		if (rowHeight == -1)
			rowHeight = table.getFontMetrics(Gui.getOptions().inputFont).getHeight();
		// A stored size outside the allowed range falls back to the input font itself.
		if (fontSize < minFontSize || fontSize > maxFontSize) {
			zMe.setFont(inputFont);
			zMe.setRowHeight(rowHeight);
		} else {
			zMe.setFont(zMe.getFont().deriveFont(fontSize));
			zMe.setRowHeight(rowHeight);
		}
	}

	public void actionPerformed(ActionEvent a) {
		Font oldFont = zMe.getFont();
		float newSize = oldFont.getSize() + (zIn ? 1 : -1);
		// Example: with a maximum of 14 and a 14-point font, zooming in yields 15 and nothing
		// changes.
		if (newSize >= minFontSize && newSize <= maxFontSize) {
			zMe.setFont(oldFont.deriveFont(newSize));
			fontSize = newSize;

			int hi = 0, wi = 0;
			for (int h = 0; h < zMe.getRowCount(); h++) {
				hi = zMe.getRowHeight(h);
	
				for (int i = 0; i < zMe.getColumnCount(); i++) {
					Component com = zMe.prepareRenderer(zMe.getCellRenderer(h, i), h, i);
					TableColumn column = zMe.getColumnModel().getColumn(i);
					wi = column.getWidth();
					hi = com.getPreferredSize().height;
					wi = com.getPreferredSize().width; // update the column width
					// Row 0 resets each column to its cell width; later rows only widen it, so
					// each column ends at its widest cell's width.
					if (h > 0)
						wi = Math.max(wi, column.getPreferredWidth());
					column.setPreferredWidth(wi); // with this new width
				}
				// Each row takes the height of its last column's renderer.
				zMe.setRowHeight(h, hi);
				rowHeight = hi;
			}
		}
	}

	private void savePrefs(float fontSize, int rowHeight) {
		PREFS.putFloat(preferencePath + "fontsize", fontSize);
		PREFS.putInt(preferencePath + "rowheight", rowHeight);
	}

}
