package zenderen.synth.laf4.states;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthPainter;

import zenderen.synth.LaF4Painter;
import zenderen.synth.LookAndFeel4;

/**
 * Holds the enabled-state colours as static fields. The constructors only print a log line.
 */
public final class EnabledState extends SynthPainter {

	public EnabledState(SynthLookAndFeel synthLaF) {
		System.out.println("[Synth] Enabled-State initiated");
	}

	/**
	 * Constructs a new {@code EnabledState} object.
	 *
	 * @param paintUtil The {@code zenderen.synth.LaF4Painter} instance
	 */
	public EnabledState(LaF4Painter paintUtil) {
		System.out.println("[Synth] Enabled-Painter initiated");
	}

	/**
	 * Constructs a new {@code EnabledState} object.
	 *
	 * @param component The {@code JComponent} instance
	 */
	public EnabledState(JComponent component) {
		System.out.println("[Synth] Enabled-Component found!");
	}

	/**
	 * Border and foreground share one constant here. The focused, mouseover, pressed and selected
	 * states use a different foreground constant.
	 */
	private static Color ENABLED_BORDERLINE = LookAndFeel4.PD_NEUTRAL_DARK;
	/**
	 * These fields are not final, and the getters return the shared objects, so a change here
	 * reaches every caller.
	 */
	private static Color ENABLED_BACKGROUND = LookAndFeel4.PD_NEUTRAL_WHITE;
	private static Color ENABLED_FOREGROUND = LookAndFeel4.PD_NEUTRAL_DARK;

	/**
	 * Static method to get enabled border color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBorder() {
		return ENABLED_BORDERLINE;
	}

	/**
	 * Static method to get enabled background color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBackground() {
		return ENABLED_BACKGROUND;
	}

	/**
	 * Static method to get enabled foreground color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getForeground() {
		return ENABLED_FOREGROUND;
	}
}
