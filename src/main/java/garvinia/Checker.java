/*
 * Guards code that must not run on the Swing event dispatch thread.
 */
package garvinia;

import javax.swing.SwingUtilities;

public class Checker {

  public static void assertNotSwingThread () {
    if (SwingUtilities.isEventDispatchThread())
      throw new IllegalStateException("running in swing event thread");
  }

}
