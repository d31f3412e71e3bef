package zenderen.decorations;

import java.awt.Point;

import javax.swing.JComponent;

/**
 * Pluggable list chooser that run() shows for a component, position and choice count.
 */
public interface PduiListChoice {
	/**
	 * Displays the list choice to the user and allows her to choose one option.
	 */
	int run(JComponent sender, Point p, int numChoices);

}
