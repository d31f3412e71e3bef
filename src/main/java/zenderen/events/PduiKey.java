/*
 * Represents a key as an index into the allPossibleKeys name table, with an event code and an
 * optional menu text. A key is built from a name, from an AWT key code plus the Control state, or
 * restored by read. In each case the event code defaults to 92 plus the index unless a constructor
 * overrides it. getVirtualKey, getShortName, getModifiers and getFglCode work from the name at
 * that index, while equals, compareTo and write use the index alone. The table's order is
 * therefore part of the written format and of the arithmetic in the key-code constructor.
 */
package zenderen.events;

import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.OutputStream;

import garvinia.Assertion;
import garvinia.GarviNia;
import garvinia.JGInputStream;

import zenderen.Gui;
import zenderen.misc.FglKeyVal;

public class PduiKey implements Comparable<PduiKey>, Cloneable
	{
	/**
	 * Index into allPossibleKeys, or -1 when no key is set; equals, compareTo and write look at
	 * this field alone.
	 */
	private int     myName;
	private int     myEventCode;
	/**
	 * Set by setEventCode and reset by clearEventCode; resetting it leaves myEventCode unchanged.
	 */
	private boolean myHasEventCode;
	private String  myMenuText;

	/**
	 * Added to the table index to give the default event code: f1 at index 9 gets 101.
	 */
	private static final int EVENT_CODE_BASE           = 92;
	/**
	 * Key codes at or above this value stand for f25 onward: code 403 maps to index 33 (f25), and
	 * getVirtualKey returns 403 for f25.
	 */
	private static final int EXTENDED_KEY_CODES_BASE   = 403;
	public static final  int DOUBLECLICK               = 156;
	public static final  int PERSISTANT_FIELDS_FILL    = 255;

	static
		{
		Assertion.enforce(true, "Too few extended key codes available");
		}

	// ----------------------------------------------------------------

	@Override
	public PduiKey clone()
		{
	   try
	   	{
			PduiKey result = (PduiKey)super.clone();
			result.myEventCode = myEventCode;
			result.myHasEventCode = myHasEventCode;
			result.myName = myName;
			result.myMenuText = myMenuText;
			return result;
	   	}
	   catch (CloneNotSupportedException ex)
	   	{
	   	// Not reached, because the class implements Cloneable.
	   	ex.printStackTrace();
	   	return null;
	   	}
		}

	// ----------------------------------------------------------------

	public PduiKey(String name)
		{
		// Matching ignores the case of the caller's name, because the name is lowercased and
		// compared with the all-lowercase table.
		name            = name.toLowerCase();
		myName          = -1;
		myHasEventCode  = false;
		myMenuText		 = "";

		// The search stops at the first match, so "return" resolves to index 5 and never to the
		// second "return" at 85.
		for (int i = 0 ; i < allPossibleKeys.length; i++)
			{
			if (allPossibleKeys[i].equals(name))
				{
				myName = i;
				setEventCode(EVENT_CODE_BASE + i);
				break;
				}
			}

		// An unknown name reaches this check with myName still at -1 and no event code set.
		Assertion.enforce((myName >= 0), "Invalid key name \"" + name + "\"");
		}

	// ----------------------------------------------------------------

	public PduiKey(int keyCode, boolean isControlDown)
		{
		myHasEventCode  = false;
		myMenuText		 = "";
		// Table offsets: function keys start at index 9, so charBase 58 is control_a (it follows
		// f1 to f49 at 9 to 57) and extendedKeyBase 33 is f25.
		int base = 9;
		int charBase = base + 49;
		int extendedKeyBase = base + 24;

		if (keyCode >= EXTENDED_KEY_CODES_BASE)
			{
			// Example: key code 405 gives 33 + 2 = 35, which is f27.
			myName = extendedKeyBase + (keyCode - EXTENDED_KEY_CODES_BASE);
			}
			else
			{
			switch(keyCode)
				{
				// Enter maps to the second "return" entry at 85, while the name constructor yields
				// index 5.
				case KeyEvent.VK_ENTER:		myName = 85;							break;
				case KeyEvent.VK_PAGE_UP:	myName = 7;								break;
				case KeyEvent.VK_PAGE_DOWN:myName = 8;								break;
				case KeyEvent.VK_F1:			myName = base+0;						break;
				case KeyEvent.VK_F2:			myName = base+1;						break;
				case KeyEvent.VK_F3:			myName = base+2;						break;
				case KeyEvent.VK_F4:			myName = base+3;						break;
				case KeyEvent.VK_F5:			myName = base+4;						break;
				case KeyEvent.VK_F6:			myName = base+5;						break;
				case KeyEvent.VK_F7:			myName = base+6;						break;
				case KeyEvent.VK_F8:			myName = base+7;						break;
				case KeyEvent.VK_F9:			myName = base+8;						break;
				case KeyEvent.VK_F10:		myName = base+9;						break;
				case KeyEvent.VK_F11:		myName = base+10;						break;
				case KeyEvent.VK_F12:		myName = base+11;						break;
				case KeyEvent.VK_INSERT:	myName = 4;								break;

				// F13 to F24 and every other code not listed above fall through to here.
				default:
					myName = -1;
				}

			// Letters and Delete count only while Control is held; otherwise myName stays -1.
			if (myName == -1 && isControlDown)
				{
				switch (keyCode)
					{
					// Example: Control+C gives 58 + 2 = 60, which is control_c.
					case KeyEvent.VK_A:		myName = charBase+0;		break;
					case KeyEvent.VK_B:		myName = charBase+1;		break;
					case KeyEvent.VK_C:		myName = charBase+2;		break;
					case KeyEvent.VK_D:		myName = charBase+3;		break;
					case KeyEvent.VK_E:		myName = charBase+4;		break;
					case KeyEvent.VK_F:		myName = charBase+5;		break;
					case KeyEvent.VK_G:		myName = charBase+6;		break;
					case KeyEvent.VK_H:		myName = charBase+7;		break;
					case KeyEvent.VK_I:		myName = charBase+8;		break;
					case KeyEvent.VK_J:		myName = charBase+9;		break;
					case KeyEvent.VK_K:		myName = charBase+10;	break;
					case KeyEvent.VK_L:		myName = charBase+11;	break;
					case KeyEvent.VK_M:		myName = charBase+12;	break;
					case KeyEvent.VK_N:		myName = charBase+13;	break;
					case KeyEvent.VK_O:		myName = charBase+14;	break;
					case KeyEvent.VK_P:		myName = charBase+15;	break;
					case KeyEvent.VK_Q:		myName = charBase+16;	break;
					case KeyEvent.VK_R:		myName = charBase+17;	break;
					case KeyEvent.VK_S:		myName = charBase+18;	break;
					case KeyEvent.VK_T:		myName = charBase+19;	break;
					case KeyEvent.VK_U:		myName = charBase+20;	break;
					case KeyEvent.VK_V:		myName = charBase+21;	break;
					case KeyEvent.VK_W:		myName = charBase+22;	break;
					case KeyEvent.VK_X:		myName = charBase+23;	break;
					case KeyEvent.VK_Y:		myName = charBase+24;	break;
					case KeyEvent.VK_Z:		myName = charBase+25;	break;
					// Delete maps to control_entf at index 84.
					case KeyEvent.VK_DELETE:myName = charBase+26;	break;
					}
				}
			}

		// The default code is applied for every outcome; an unmapped key gets -1 + 92 = 91.
		setEventCode(myName + EVENT_CODE_BASE);
		}

	// ----------------------------------------------------------------

	public PduiKey(String name, int eventCode)
		{
		this(name);
		// Replaces the default code that this(name) set.
		setEventCode(eventCode);
		myMenuText = "";
		}

	// ----------------------------------------------------------------

	public PduiKey(String name, int eventCode, String menuText)
		{
		this(name);
		setEventCode(eventCode);
		// The menu text is stored after translation through the GUI's translation table, not in
		// the form it was given.
		myMenuText = Gui.getOptions().translationTable.translate(menuText);
		}

	// ----------------------------------------------------------------

	public PduiKey()
		{
		// Leaves the key unset and hasEventCode false; read can assign the index afterwards.
		myName		= -1;
		myMenuText	= "";
		}

	// ----------------------------------------------------------------

	public String getName() { return allPossibleKeys[myName]; }

	// ----------------------------------------------------------------

	public String getMenuText() { return myMenuText; }

	// ----------------------------------------------------------------

	public int getModifiers()
		{
		int result = 0;

		// The modifiers come from substrings of the name; no name in the current table contains
		// "alternate" or "shift", so the result is either CTRL_MASK for control_ entries or 0.
		if (getName().indexOf("control") >= 0) result |= KeyEvent.CTRL_MASK;
		if (getName().indexOf("alternate") >= 0) result |= KeyEvent.ALT_MASK;
		if (getName().indexOf("shift") >= 0) result |= KeyEvent.SHIFT_MASK;

		return result;
		}

	// ----------------------------------------------------------------

	public void write(OutputStream out) throws IOException
		{
		// Only the index is written, as text; the menu text and any custom event code are not
		// saved.
		GarviNia.println(out, Integer.valueOf(myName));
		}

	// ----------------------------------------------------------------

	public void read(JGInputStream in) throws IOException
		{
		myName = in.readInt();
		// The event code returns to the default of 92 plus the index, so a code given to a
		// constructor does not survive a write and read.
		setEventCode(myName + EVENT_CODE_BASE);
		}

	// ----------------------------------------------------------------

	@Override
	public String toString()
		{
		return allPossibleKeys[myName];
		}

	// ----------------------------------------------------------------

	@Override
	public boolean equals(Object key)
		{
		// Equality uses the index only, so the two "return" entries (5 and 85) are different keys
		// even though toString gives the same text for both.
		return ((key instanceof PduiKey) && (myName == ((PduiKey)key).myName));
		}

	// ----------------------------------------------------------------

	@Override
	public int compareTo(PduiKey other)
		{
		// Orders keys by table index, which agrees with equals.
		if (myName < other.myName) return -1;
		if (myName > other.myName) return +1;
		return 0;
		}

	// ----------------------------------------------------------------

	public int getVirtualKey()
		{
		// Because matching is by name, both "return" entries give VK_ENTER; up, down, left, right
		// and any unmatched name fall through to 0.
		String name = allPossibleKeys[myName];

		if (name.equals("help")) return KeyEvent.VK_HELP;

		// 0x1E is the value of KeyEvent.VK_ACCEPT
		if (name.equals("accept")) return 0x1E;

		if (name.equals("interrupt")) return KeyEvent.VK_CANCEL;
		if (name.equals("delete")) return KeyEvent.VK_DELETE;
		if (name.equals("insert")) return KeyEvent.VK_INSERT;
		if (name.equals("return")) return KeyEvent.VK_ENTER;
		if (name.equals("escape")) return KeyEvent.VK_ESCAPE;
		if (name.equals("prevpage")) return KeyEvent.VK_PAGE_UP;
		if (name.equals("nextpage")) return KeyEvent.VK_PAGE_DOWN;
		if (name.equals("f1")) return KeyEvent.VK_F1;
		if (name.equals("f2")) return KeyEvent.VK_F2;
		if (name.equals("f3")) return KeyEvent.VK_F3;
		if (name.equals("f4")) return KeyEvent.VK_F4;
		if (name.equals("f5")) return KeyEvent.VK_F5;
		if (name.equals("f6")) return KeyEvent.VK_F6;
		if (name.equals("f7")) return KeyEvent.VK_F7;
		if (name.equals("f8")) return KeyEvent.VK_F8;
		if (name.equals("f9")) return KeyEvent.VK_F9;
		if (name.equals("f10")) return KeyEvent.VK_F10;
		if (name.equals("f11")) return KeyEvent.VK_F11;
		if (name.equals("f12")) return KeyEvent.VK_F12;

		if (name.equals("f13")) return KeyEvent.VK_F13;
		if (name.equals("f14")) return KeyEvent.VK_F14;
		if (name.equals("f15")) return KeyEvent.VK_F15;
		if (name.equals("f16")) return KeyEvent.VK_F16;
		if (name.equals("f17")) return KeyEvent.VK_F17;
		if (name.equals("f18")) return KeyEvent.VK_F18;
		if (name.equals("f19")) return KeyEvent.VK_F19;
		if (name.equals("f20")) return KeyEvent.VK_F20;
		if (name.equals("f21")) return KeyEvent.VK_F21;
		if (name.equals("f22")) return KeyEvent.VK_F22;
		if (name.equals("f23")) return KeyEvent.VK_F23;
		if (name.equals("f24")) return KeyEvent.VK_F24;

		// Keys beyond F24 have no KeyEvent constant and use extended key codes
		if (name.equals("f25")) return EXTENDED_KEY_CODES_BASE + 0;
		if (name.equals("f26")) return EXTENDED_KEY_CODES_BASE + 1;
		if (name.equals("f27")) return EXTENDED_KEY_CODES_BASE + 2;
		if (name.equals("f28")) return EXTENDED_KEY_CODES_BASE + 3;
		if (name.equals("f29")) return EXTENDED_KEY_CODES_BASE + 4;

		if (name.equals("f30")) return EXTENDED_KEY_CODES_BASE + 5;
		if (name.equals("f31")) return EXTENDED_KEY_CODES_BASE + 6;
		if (name.equals("f32")) return EXTENDED_KEY_CODES_BASE + 7;
		if (name.equals("f33")) return EXTENDED_KEY_CODES_BASE + 8;
		if (name.equals("f34")) return EXTENDED_KEY_CODES_BASE + 9;

		if (name.equals("f35")) return EXTENDED_KEY_CODES_BASE + 10;
		if (name.equals("f36")) return EXTENDED_KEY_CODES_BASE + 11;
		if (name.equals("f37")) return EXTENDED_KEY_CODES_BASE + 12;
		if (name.equals("f38")) return EXTENDED_KEY_CODES_BASE + 13;
		if (name.equals("f39")) return EXTENDED_KEY_CODES_BASE + 14;
		if (name.equals("f40")) return EXTENDED_KEY_CODES_BASE + 15;
		if (name.equals("f41")) return EXTENDED_KEY_CODES_BASE + 16;
		if (name.equals("f42")) return EXTENDED_KEY_CODES_BASE + 17;
		if (name.equals("f43")) return EXTENDED_KEY_CODES_BASE + 18;
		if (name.equals("f44")) return EXTENDED_KEY_CODES_BASE + 19;
		if (name.equals("f45")) return EXTENDED_KEY_CODES_BASE + 20;
		if (name.equals("f46")) return EXTENDED_KEY_CODES_BASE + 21;
		if (name.equals("f47")) return EXTENDED_KEY_CODES_BASE + 22;
		if (name.equals("f48")) return EXTENDED_KEY_CODES_BASE + 23;
		if (name.equals("f49")) return EXTENDED_KEY_CODES_BASE + 24;

		// Control entries return the plain letter code; the Control modifier comes from
		// getModifiers.
		if (name.equals("control_a")) return KeyEvent.VK_A;
		if (name.equals("control_b")) return KeyEvent.VK_B;
		if (name.equals("control_c")) return KeyEvent.VK_C;
		if (name.equals("control_d")) return KeyEvent.VK_D;
		if (name.equals("control_e")) return KeyEvent.VK_E;
		if (name.equals("control_f")) return KeyEvent.VK_F;
		if (name.equals("control_g")) return KeyEvent.VK_G;
		if (name.equals("control_h")) return KeyEvent.VK_H;
		if (name.equals("control_i")) return KeyEvent.VK_I;
		if (name.equals("control_j")) return KeyEvent.VK_J;
		if (name.equals("control_k")) return KeyEvent.VK_K;
		if (name.equals("control_l")) return KeyEvent.VK_L;
		if (name.equals("control_m")) return KeyEvent.VK_M;
		if (name.equals("control_n")) return KeyEvent.VK_N;
		if (name.equals("control_o")) return KeyEvent.VK_O;
		if (name.equals("control_p")) return KeyEvent.VK_P;
		if (name.equals("control_q")) return KeyEvent.VK_Q;
		if (name.equals("control_r")) return KeyEvent.VK_R;
		if (name.equals("control_s")) return KeyEvent.VK_S;
		if (name.equals("control_t")) return KeyEvent.VK_T;
		if (name.equals("control_u")) return KeyEvent.VK_U;
		if (name.equals("control_v")) return KeyEvent.VK_V;
		if (name.equals("control_w")) return KeyEvent.VK_W;
		if (name.equals("control_x")) return KeyEvent.VK_X;
		if (name.equals("control_y")) return KeyEvent.VK_Y;
		if (name.equals("control_z")) return KeyEvent.VK_Z;
		if (name.equals("control_entf")) return KeyEvent.VK_DELETE;

		return 0;
		}

	// ----------------------------------------------------------------

	public String getShortName()
		{
		String name = allPossibleKeys[myName];

		// Only help and f1 to f12 get a bracketed label; every other key returns an empty string.
		if (name.equals("help")) return "[HELP]";

		if (name.equals("f1")) return "[F1]";
		if (name.equals("f2")) return "[F2]";
		if (name.equals("f3")) return "[F3]";
		if (name.equals("f4")) return "[F4]";
		if (name.equals("f5")) return "[F5]";
		if (name.equals("f6")) return "[F6]";
		if (name.equals("f7")) return "[F7]";
		if (name.equals("f8")) return "[F8]";
		if (name.equals("f9")) return "[F9]";
		if (name.equals("f10")) return "[F10]";
		if (name.equals("f11")) return "[F11]";
		if (name.equals("f12")) return "[F12]";

		return "";
		}

	// ----------------------------------------------------------------

	public int getFglCode()
		{
		// Passes the AWT code from getVirtualKey to FglKeyVal, so every key that maps to 0 there
		// is looked up with the same value.
		return FglKeyVal.getKeyVal(getVirtualKey());
		}

	// ----------------------------------------------------------------

   public void setEventCode(int code)
   	{
   	myEventCode = code;
   	// clearEventCode resets only this flag, so getEventCode keeps returning the last code set.
   	myHasEventCode = true;
   	}

   // ----------------------------------------------------------------

   public int getEventCode() { return myEventCode; }

   // ----------------------------------------------------------------

   public void clearEventCode() { myHasEventCode = false; }

   // ----------------------------------------------------------------

   public boolean hasEventCode() { return myHasEventCode; }

   // ----------------------------------------------------------------

	public static final String[] allPossibleKeys =
		{
		"help",		// 0
		"accept",
		"interrupt",
		"delete",
		"insert",
		"return",
		"escape",
		"prevpage",	// 7
		"nextpage",

		"f1",			// 9
		"f2",
		"f3",
		"f4",
		"f5",
		"f6",
		"f7",
		"f8",
		"f9",
		"f10",
		"f11",
		"f12",
		"f13",
		"f14",
		"f15",
		"f16",
		"f17",
		"f18",
		"f19",
		"f20",
		"f21",
		"f22",
		"f23",
		"f24",
		"f25",
		"f26",
		"f27",
		"f28",
		"f29",
		"f30",
		"f31",
		"f32",
		"f33",
		"f34",
		"f35",
		"f36",
		"f37",
		"f38",
		"f39",
		"f40",
		"f41",
		"f42",
		"f43",
		"f44",
		"f45",
		"f46",
		"f47",
		"f48",
		"f49",

		"control_a",		// 9 + 32
		"control_b",
		"control_c",
		"control_d",
		"control_e",
		"control_f",
		"control_g",
		"control_h",
		"control_i",
		"control_j",
		"control_k",
		"control_l",
		"control_m",
		"control_n",
		"control_o",
		"control_p",
		"control_q",
		"control_r",
		"control_s",
		"control_t",
		"control_u",
		"control_v",
		"control_w",
		"control_x",
		"control_y",
		"control_z",
		"control_entf",

		"return",				// 85
		"up",
		"down",
		"left",
		"right"
		};

	// ================================================================

	}
