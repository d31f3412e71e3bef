package zenderen.synth.laf4.states;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthPainter;

import zenderen.synth.LaF4Painter;
import zenderen.synth.LookAndFeel4;

/**
 * Colour holder for the focused state. All three getters are static, and the constructors only
 * log.
 */
public final class FocusedState extends SynthPainter {

	public FocusedState(SynthLookAndFeel synthLaF) {
		System.out.println("[Synth] Focused-State initiated");
	}

	/**
	 * Constructs a new {@code FocusedState} object.
	 *
	 * @param paintUtil The {@code zenderen.synth.LaF4Painter} instance
	 */
	public FocusedState(LaF4Painter paintUtil) {
		System.out.println("[Synth] Focused-Painter initiated");
	}

	/**
	 * Constructs a new {@code FocusedState} object.
	 *
	 * @param component The {@code JComponent} instance
	 */
	public FocusedState(JComponent component) {
		System.out.println("[Synth] Focused-Component found!");
	}

	/**
	 * Border and background use the same constants as the enabled state; only the foreground
	 * constant differs.
	 */
	private static Color FOCUSED_BORDERLINE = LookAndFeel4.PD_NEUTRAL_DARK;
	private static Color FOCUSED_BACKGROUND = LookAndFeel4.PD_NEUTRAL_WHITE;
	/**
	 * Not final and shared, so reassigning it affects every later call to getForeground.
	 */
	private static Color FOCUSED_FOREGROUND = LookAndFeel4.PD_NEUTRAL_BLACK;

	/**
	 * Static method to get focused state border color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBorder() {
		return FOCUSED_BORDERLINE;
	}

	/**
	 * Static method to get focused state background color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBackground() {
		return FOCUSED_BACKGROUND;
	}

	/**
	 * Static method to get focused state foreground color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getForeground() {
		return FOCUSED_FOREGROUND;
	}
}
