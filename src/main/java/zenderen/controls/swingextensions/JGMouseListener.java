/*
 * Mouse listener type that adds no members to MouseListener.
 */
package zenderen.controls.swingextensions;

import java.awt.event.MouseListener;

public interface JGMouseListener extends MouseListener  { 
}
