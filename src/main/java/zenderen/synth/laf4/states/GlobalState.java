package zenderen.synth.laf4.states;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

import zenderen.synth.LaF4Painter;
import zenderen.synth.LookAndFeel4;

/**
 * LaF4 global style class providing specific UI design functionalities.
 *
 * @see LookAndFeel4
 * @see LaF4Painter
 */
public class GlobalState extends SynthPainter {

	/**
	 * The colour fields are static and not final, and the getters hand out these shared objects.
	 */
	private static Color GLOBAL_BORDERLINE = LookAndFeel4.PD_NEUTRAL_DARK;
	private static Color GLOBAL_BACKGROUND = LookAndFeel4.PD_NEUTRAL_WHITE;

	/**
	 * The header border uses its own field, separate from the general border, so the two can be
	 * changed independently.
	 */
	private static Color GLOBAL_TABLE_HEADER_BORDER = LookAndFeel4.PD_NEUTRAL_BLACK;

	private static Color GLOBAL_TABLE_HEADER_BACKGROUND = LookAndFeel4.PD_NEUTRAL_WHITE;

	/**
	 * The matchcode table fill uses the same constant as the general border line.
	 */
	private static Color GLOBAL_MATCHCODE_TABLE_BACKGROUND = LookAndFeel4.PD_NEUTRAL_DARK;

	/**
	 * Static method to draw border of a component with a global border style
	 * as used in LaF4.
	 *
	 * @param context The {@code javax.swing.plaf.synth.SynthContext} instance
	 * @param g The {@code java.awt.Graphics} instance
	 * @param x Horizontal X-position of the component to draw the border
	 * @param y Vertical Y-position of the component to draw the border
	 * @param w Width of the component to draw the border
	 * @param h Height of the component to draw the border
	 * @param rounded Drawing the border with rounded corners or not
	 */
	public static void drawBorder(SynthContext context,
		Graphics g, int x, int y, int w, int h, boolean rounded) {
		Graphics2D g2 = (Graphics2D)g;
		// The context only feeds this arc, which serves as both corner width and height.
		int arc = LaF4Painter.getArc(context);

		// The hint, stroke and colour remain on the Graphics after return and affect any later
		// painting with it.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(1f));
		g2.setColor(GLOBAL_BORDERLINE);

		if (rounded) {
			// Rounded and square outlines share the same bounds, x to x+w-1, so switching the flag
			// changes only the corners.
			g2.drawRoundRect(x, y, w - 1, h - 1, arc, arc);
		} else {
			g2.drawRect(x, y, w - 1, h- 1);
		}
	}

	/**
	 * Static method to fill the background of a component with a global fill
	 * style as used in LaF4.
	 *
	 * @param context The {@code javax.swing.plaf.synth.SynthContext} instance
	 * @param g The {@code java.awt.Graphics} instance
	 * @param x Horizontal X-position of the component to fill the background
	 * @param y Vertical Y-position of the component to fill the background
	 * @param w Width of the component to fill the background
	 * @param h Height of the component to fill the background
	 * @param rounded Filling the background with rounded corners or not
	 */
	public static void drawBackground(SynthContext context,
		Graphics g, int x, int y, int w, int h, boolean rounded) {
		Graphics2D g2 = (Graphics2D)g;
		int arc = LaF4Painter.getArc(context);

		// The fill helpers set no antialiasing hint. Rounded fills rely on the Graphics' current
		// setting, for example one left on by drawBorder.
		g2.setColor(GLOBAL_BACKGROUND);

		if (rounded) {
			// Inset by one pixel at the top and left so a border at x, y stays visible. For w =
			// 20, h = 10 the fill covers x+1 to x+19 and y+1 to y+9.
			g2.fillRoundRect(x + 1, y + 1, w - 1, h - 1, arc, arc);
		} else {
			// The square fill is not inset. For w = 20 it covers x to x+18, leaving the last
			// column and row unfilled.
			g2.fillRect(x, y, w - 1, h- 1);
		}
	}

	/**
	 * Static method to fill the background of a matchcode table component with
	 * the specific fill style as used in the LaF4 application.
	 *
	 * @param context The {@code javax.swing.plaf.synth.SynthContext} instance
	 * @param g The {@code java.awt.Graphics} instance
	 * @param x Horizontal X-position of the component to draw the background
	 * @param y Vertical Y-position of the component to draw the background
	 * @param w Width of the component to draw the background
	 * @param h Height of the component to draw the background
	 * @param rounded Drawing the background with rounded corners or not
	 */
	public static void drawMatchcodeTableBackground(SynthContext context,
		Graphics g, int x, int y, int w, int h, boolean rounded) {

		Graphics2D g2 = (Graphics2D)g;
		int arc = LaF4Painter.getArc(context);

		// Same geometry as drawBackground; only the colour differs.
		g2.setColor(GLOBAL_MATCHCODE_TABLE_BACKGROUND);
		if (rounded) {
			g2.fillRoundRect(x + 1, y + 1, w - 1, h - 1, arc, arc);
		} else {
			g2.fillRect(x, y, w - 1, h- 1);
		}
	}

	/**
	 * Static method to fill the table header background.
	 *
	 * @param context The {@code javax.swing.plaf.synth.SynthContext} instance
	 * @param g The {@code java.awt.Graphics} instance
	 * @param x Horizontal X-position of the component to draw the background
	 * @param y Vertical Y-position of the component to draw the background
	 * @param w Width of the component to draw the background
	 * @param h Height of the component to draw the background
	 * @param rounded Drawing the background with rounded corners or not
	 */
	public static void drawTableHeaderBackground(SynthContext context,
		Graphics g, int x, int y, int w, int h, boolean rounded) {

		Graphics2D g2 = (Graphics2D)g;
		int arc = LaF4Painter.getArc(context);

		// Same geometry as drawBackground, so a header border drawn afterwards at x, y stays
		// visible on rounded fills.
		g2.setColor(GLOBAL_TABLE_HEADER_BACKGROUND);
		if (rounded) {
			g2.fillRoundRect(x + 1, y + 1, w - 1, h - 1, arc, arc);
		} else {
			g2.fillRect(x, y, w - 1, h - 1);
		}
	}

	/**
	 * Static method to draw the table header border.
	 *
	 * @param context The {@code javax.swing.plaf.synth.SynthContext} instance
	 * @param g The {@code java.awt.Graphics} instance
	 * @param x Horizontal X-position of the component to draw the border
	 * @param y Vertical Y-position of the component to draw the border
	 * @param w Width of the component to draw the border
	 * @param h Height of the component to draw the border
	 * @param rounded Drawing the border with rounded corners or not
	 */
	public static void drawTableHeaderBorder(SynthContext context,
		Graphics g, int x, int y, int w, int h, boolean rounded) {

		Graphics2D g2 = (Graphics2D)g;
		int arc = LaF4Painter.getArc(context);

		// Same drawing as drawBorder, using the header border colour, and it leaves the same state
		// on the Graphics.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setStroke(new BasicStroke(1f));
		g2.setColor(GLOBAL_TABLE_HEADER_BORDER);

		if (rounded) {
			g2.drawRoundRect(x, y, w - 1, h - 1, arc, arc);
		} else {
			g2.drawRect(x, y, w - 1, h - 1);
		}
	}

	/**
	 * Static method to get global background color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBackground() {
		return GLOBAL_BACKGROUND;
	}

	/**
	 * Static method to get global border color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBorder() {
		return GLOBAL_BORDERLINE;
	}

	/**
	 * Static method to get matchcode table background color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getMatchcodeTableBackground() {
		return GLOBAL_MATCHCODE_TABLE_BACKGROUND;
	}

	/**
	 * Static method to get global table header background color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static  Color getTableHeaderBackground() {
		return GLOBAL_TABLE_HEADER_BACKGROUND;
	}
}
