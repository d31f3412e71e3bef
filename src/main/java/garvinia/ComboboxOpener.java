/*
 * Callback taking a component, a point, a value and a key code.
 */
package garvinia;

import java.awt.Point;

import javax.swing.JComponent;

public interface ComboboxOpener {
  void openCombobox(JComponent jc, Point p, int value, int keyCurrentStroke);
}
