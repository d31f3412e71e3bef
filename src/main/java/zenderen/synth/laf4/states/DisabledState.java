package zenderen.synth.laf4.states;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthPainter;

import zenderen.synth.LaF4Painter;
import zenderen.synth.LookAndFeel4;

/**
 * Painter for disabled components. The constructors only log a line; the drawing and the colour
 * are static.
 */
public final class DisabledState extends SynthPainter {

	public DisabledState(SynthLookAndFeel synthLaF) {
		System.out.println("[Synth] Disabled-State initiated");
	}


	/**
	 * Constructs a new {@code DisabledState} object.
	 *
	 * @param paintUtil The {@code zenderen.synth.LaF4Painter} instance
	 */
	public DisabledState(LaF4Painter paintUtil) {
		System.out.println("[Synth] Disabled-Painter initiated");
	}

	/**
	 * Constructs a new {@code DisabledState} object.
	 *
	 * @param component The {@code JComponent} instance
	 */
	public DisabledState(JComponent component) {
		System.out.println("[Synth] Disabled-Component found!");
	}

	/**
	 * Not final and shared. getBackground returns this same Color object.
	 */
	private static Color DISABLED_BACKGROUND = LookAndFeel4.PD_ACCENT_04;

	/**
	 * Static method to draw background of a disabled state component.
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

		// No antialiasing hint is set here, so rounded corners use whatever setting the Graphics
		// already carries.
		g2.setColor(DISABLED_BACKGROUND);
		if (rounded) {
			// Starts one pixel in so a border drawn at x, y is not covered. For w = 20 the fill
			// spans x+1 to x+19.
			g2.fillRoundRect(x + 1, y + 1, w - 1, h - 1, arc, arc);
		} else {
			// The square fill starts at x and ends one pixel short instead, spanning x to x+18 for
			// w = 20.
			g2.fillRect(x, y, w - 1, h- 1);
		}
	}

	/**
	 * Static method to get disabled background color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBackground() {
		return DISABLED_BACKGROUND;
	}
}
