package zenderen.synth.laf4.states;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthPainter;

import zenderen.synth.LaF4Painter;
import zenderen.synth.LookAndFeel4;

/**
 * Colour holder for the pressed state. The getters are static, and the constructors only log.
 */
public final class PressedState extends SynthPainter {

	public PressedState(SynthLookAndFeel synthLaF) {
		System.out.println("[Synth] Pressed-State initiated");
	}

	/**
	 * Constructs a new {@code PressedState} object.
	 *
	 * @param paintUtil The {@code zenderen.synth.LaF4Painter} instance
	 */
	public PressedState(LaF4Painter paintUtil) {
		System.out.println("[Synth] Pressed-Painter initiated");
	}

	/**
	 * Constructs a new {@code PressedState} object.
	 *
	 * @param component The {@code JComponent} instance
	 */
	public PressedState(JComponent component) {
		System.out.println("[Synth] Pressed-Component found!");
	}

	/**
	 * Same constants as the focused, mouseover and selected states; only the enabled state uses
	 * another foreground.
	 */
	private static Color PRESSED_BORDERLINE = LookAndFeel4.PD_NEUTRAL_DARK;
	private static Color PRESSED_BACKGROUND = LookAndFeel4.PD_NEUTRAL_WHITE;
	/**
	 * Not final, and getForeground returns this shared object to every caller.
	 */
	private static Color PRESSED_FOREGROUND = LookAndFeel4.PD_NEUTRAL_BLACK;

	/**
	 * Static method to get pressed state border color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBorder() {
		return PRESSED_BORDERLINE;
	}

	/**
	 * Static method to get pressed state background color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBackground() {
		return PRESSED_BACKGROUND;
	}

	/**
	 * Static method to get pressed state foreground color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getForeground() {
		return PRESSED_FOREGROUND;
	}
}
