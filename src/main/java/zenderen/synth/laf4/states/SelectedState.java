package zenderen.synth.laf4.states;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.plaf.synth.SynthLookAndFeel;
import javax.swing.plaf.synth.SynthPainter;

import zenderen.synth.LaF4Painter;
import zenderen.synth.LookAndFeel4;

/**
 * Colour holder for the selected state. The getters are static, and the constructors only log.
 */
public final class SelectedState extends SynthPainter {

	public SelectedState(SynthLookAndFeel synthLaF) {
		System.out.println("[Synth] Selected-State initiated");
	}

	/**
	 * Constructs a new {@code SelectedState} object.
	 *
	 * @param paintUtil The {@code zenderen.synth.LaF4Painter} instance
	 */
	public SelectedState(LaF4Painter paintUtil) {
		System.out.println("[Synth] Selected-Painter initiated");
	}

	/**
	 * Constructs a new {@code SelectedState} object.
	 *
	 * @param component The {@code JComponent} instance
	 */
	public SelectedState(JComponent component) {
		System.out.println("[Synth] Selected-Component found!");
	}

	/**
	 * Same constants as the focused, mouseover and pressed states, so changing one state here
	 * leaves the others untouched.
	 */
	private static Color SELECTED_BORDERLINE = LookAndFeel4.PD_NEUTRAL_DARK;
	private static Color SELECTED_BACKGROUND = LookAndFeel4.PD_NEUTRAL_WHITE;
	/**
	 * Not final, and getForeground returns this shared object to every caller.
	 */
	private static Color SELECTED_FOREGROUND = LookAndFeel4.PD_NEUTRAL_BLACK;

	/**
	 * Static method to get selected state border color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBorder() {
		return SELECTED_BORDERLINE;
	}

	/**
	 * Static method to get selected state background color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getBackground() {
		return SELECTED_BACKGROUND;
	}

	/**
	 * Static method to get selected state foreground color.
	 *
	 * @return The static {@code java.awt.Color} instance
	 */
	public static Color getForeground() {
		return SELECTED_FOREGROUND;
	}
}
