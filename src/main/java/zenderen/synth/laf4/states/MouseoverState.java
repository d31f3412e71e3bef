package zenderen.synth.laf4.states;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthPainter;

import zenderen.synth.LaF4Painter;
import zenderen.synth.LookAndFeel4;

/**
 * Colour holder for the mouseover state. Constructing one only prints a line to standard output.
 */
public final class MouseoverState extends SynthPainter {

	public MouseoverState(SynthLookAndFeel synthLaF) {
		System.out.println("[Synth] Mouseover-State initiated");
	}

	/**
	 * Constructs a new {@code MouseoverState} object.
	 *
	 * @param paintUtil The {@code zenderen.synth.LaF4Painter} instance
	 */
	public MouseoverState(LaF4Painter paintUtil) {
		System.out.println("[Synth] Mouseover-Painter initiated");
	}

	/**
	 * Constructs a new {@code MouseoverState} object.
	 *
	 * @param component The {@code JComponent} instance
	 */
	public MouseoverState(JComponent component) {
		System.out.println("[Synth] Mouseover-Component found!");
	}

	/**
	 * Same three constants as the focused, pressed and selected states, so their looks differ only
	 * if these assignments change.
	 */
	private static Color MOUSEOVER_BORDERLINE = LookAndFeel4.PD_NEUTRAL_DARK;
	private static Color MOUSEOVER_BACKGROUND = LookAndFeel4.PD_NEUTRAL_WHITE;
	/**
	 * Not final and shared, so reassigning it affects every later caller of getForeground.
	 */
	private static Color MOUSEOVER_FOREGROUND = LookAndFeel4.PD_NEUTRAL_BLACK;

	/**
	 * Static method to get mouseover state border color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBorder() {
		return MOUSEOVER_BORDERLINE;
	}

	/**
	 * Static method to get mouseover state background color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBackground() {
		return MOUSEOVER_BACKGROUND;
	}

	/**
	 * Static method to get mouseover state foreground color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getForeground() {
		return MOUSEOVER_FOREGROUND;
	}
}
