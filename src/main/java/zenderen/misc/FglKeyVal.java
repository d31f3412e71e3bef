/*
 * Turns Swing key events into integer key values: the typed character when there is one, otherwise
 * a code from a fixed table for the arrow, Enter and function keys.
 */
package zenderen.misc;

import java.awt.event.KeyEvent;

public class FglKeyVal {
	public final static int UNKNOWN = 0;
	public final static int MOUSECLICK = 4001;
	public final static int UP = 2000;
	public final static int DOWN = 2001;
	public final static int LEFT = 2002;
	public final static int RIGHT = 2003;
	public final static int TAB = 9;

	public static int getKeyVal(KeyEvent e) {
		// Keys with no character, such as arrows and F-keys, report CHAR_UNDEFINED and go through
		// the key code table.
		if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED)
			return e.getKeyChar();
		else
			return getKeyVal(e.getKeyCode());
	}

	public static int getKeyVal(int keycode) {
		switch (keycode) {
		case KeyEvent.VK_UP:
			return UP;
		case KeyEvent.VK_DOWN:
			return DOWN;
		case KeyEvent.VK_RIGHT:
			return RIGHT;
		case KeyEvent.VK_LEFT:
			return LEFT;
		case KeyEvent.VK_ENTER:
			return 13;
		// F1 to F12 map to 3000 to 3011, so F5 gives 3004.
		case KeyEvent.VK_F1:
			return 3000;
		case KeyEvent.VK_F2:
			return 3001;
		case KeyEvent.VK_F3:
			return 3002;
		case KeyEvent.VK_F4:
			return 3003;
		case KeyEvent.VK_F5:
			return 3004;
		case KeyEvent.VK_F6:
			return 3005;
		case KeyEvent.VK_F7:
			return 3006;
		case KeyEvent.VK_F8:
			return 3007;
		case KeyEvent.VK_F9:
			return 3008;
		case KeyEvent.VK_F10:
			return 3009;
		case KeyEvent.VK_F11:
			return 3010;
		case KeyEvent.VK_F12:
			return 3011;
		}
		// Any key code not in the table yields 0.
		return UNKNOWN;
	}
}
