package zenderen.synth.laf4.states;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.SynthConstants;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthPainter;

import zenderen.synth.LaF4Painter;
import zenderen.synth.LookAndFeel4;

/**
 * Painter whose only drawing is the static border helper below. Each constructor only prints a
 * line to standard output.
 */
public final class DefaultState extends SynthPainter {

	public DefaultState(SynthLookAndFeel synthLaF) {
		System.out.println("[Synth] Default-State initiated");
	}

	/**
	 * Constructs a new {@code DefaultState} object.
	 *
	 * @param paintUtil The {@code zenderen.synth.LaF4Painter} instance
	 */
	public DefaultState(LaF4Painter paintUtil) {
		System.out.println("[Synth] Default-Painter initiated");
	}

	/**
	 * Constructs a new {@code DefaultState} object.
	 *
	 * @param component The {@code JComponent} instance
	 */
	public DefaultState(JComponent component) {
		System.out.println("[Synth] Default-Component found!");
	}

	/**
	 * Shared by all callers and not final, so reassigning it changes the border of every component
	 * drawn afterwards.
	 */
	private static Color DEFAULT_BORDER = LookAndFeel4.PD_NEUTRAL_DARK;

	/**
	 * Static method to draw border of a component with a default border style
	 * as used in LaF4.
	 *
	 * @param context The {@code javax.swing.plaf.synth.SynthContext} instance
	 * @param g The {@code java.awt.Graphics} instance
	 * @param x Horizontal X-position of the component to draw the border
	 * @param y Vertical Y-position of the component to draw the border
	 * @param w Width of the component to draw the border
	 * @param h Height of the component to draw the border
	 */
	public static void drawBorderLine(SynthContext context,
		Graphics g, int x, int y, int w, int h) {

		Graphics2D g2 = (Graphics2D)g;
		// The one value is used as both arc width and arc height, so the corners are circular.
		int arc = LaF4Painter.getArc(context);

		// Check for focused state
		boolean isFocused = context.getComponentState() == SynthConstants.FOCUSED;

		// The antialiasing hint, stroke and colour stay set on the passed Graphics after this
		// method returns.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(isFocused ?
			context.getStyle().getColor(context, ColorType.FOCUS) :
			context.getStyle().getColor(context, ColorType.BACKGROUND));
		g2.setStroke(new BasicStroke(1f));
		g2.setColor(DEFAULT_BORDER);
		// The outline stays inside the w-by-h box. For w = 20 the line covers columns x to x+19.
		g2.drawRoundRect(x, y, w - 1, h - 1, arc, arc);
	}
}
