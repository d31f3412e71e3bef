/*
 * Key listener type that adds no members to KeyListener.
 */
package zenderen.controls.swingextensions;

import java.awt.event.KeyListener;

public interface JGKeyListener extends KeyListener { 
}
