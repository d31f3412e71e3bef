package zenderen.misc;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import garvinia.JGInputStream;
import garvinia.JGOutputStream;

import zenderen.PduiBuilder;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiGroup;

import cyvafen.PduiWorkPacket;

/************************************************************************
 * Base class for undo packets:
 ************************************************************************/
public abstract class PduiUndoPacket extends PduiWorkPacket {

	private String myDescription;

	public PduiUndoPacket(String description) {
		myDescription = description;
	}

	public String getDescription() {
		return myDescription;
	}


/**
 **************************************************************************************
 * Save control to byte array:
 **************************************************************************************
 */
	private static byte[] saveControlToByteArray(PduiControl c) {

		// If write fails, the trace is printed and only the bytes written so far are returned.
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		try {
			JGOutputStream jos = new JGOutputStream(os);
			c.write(jos);
			jos.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return os.toByteArray();
	}


/**
 **************************************************************************************
 * Read a saved state back into the control:
 **************************************************************************************
 */
	private static void readControlFromByteArray(PduiControl c, byte[] save) {

		try {
			JGInputStream in = new JGInputStream(new ByteArrayInputStream(save));
			// The stream starts with the control type int written by write, which read does not
			// consume, so it is skipped first.
			in.setProtocol(68);
			in.readInt(); // remove control type
			c.read(in);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}


/**
 **************************************************************************************
 * Restore a control from its saved state at its old position in the parent;
 * group members are kept:
 **************************************************************************************
 */
	private static void restoreControl(PduiControl c, byte[] savedState, PduiGroup oldParent, PduiBuilder builder) {
		// save members if the control is a group:
		ArrayList<PduiControl> groupMembers = null;
	
		// save current members if it's a group:
		if (c instanceof PduiGroup) {
			// Members are captured before reading, because read resets the group's contents.
			groupMembers = ((PduiGroup) c).getMembers();
		}
	
		// and write control away -> we have to reference the old instance of this control for replacing later:
		if (oldParent == null) {
			// A control without a parent is the main group, so it is reinstalled as such.
			readControlFromByteArray(c, savedState);
			builder.setMainGroup((PduiGroup) c);
		} else {
			// The index is taken before removal so the control goes back at the same position in
			// its parent.
			int pos = oldParent.getPositionOf(c); // save Z-Order
			oldParent.remove(c);
			readControlFromByteArray(c, savedState); // is read after we've removed it for it should be read before the members are reset!
			oldParent.add(pos, c); // restore Z-Order
		}
	
		// if it's a group, we have to remove all current members:
		if (c instanceof PduiGroup) {
			PduiGroup group = (PduiGroup) c;
			// Restores the members captured above in their previous order, whatever the saved
			// state contained.
			group.removeAll();
	
			// and reset all saved members:
			for (int i = 0; i < groupMembers.size(); i++) {
				group.add(groupMembers.get(i));
			}
		}
		
		// restore default border:
		c.setDefaultBorder();
	}


/**
 **************************************************************************************
 * Create an undo packet that restores the current state of the control:
 **************************************************************************************
 */
	public static PduiUndoPacket undoControl(final PduiBuilder builder, String description, final PduiControl c) {
		// create save package:
		final byte[] save = saveControlToByteArray(c);
		final PduiGroup parent = c.getParentGroup();
	
		// build packet to return:
		return new PduiUndoPacket(description) {
	
			public void run() {
				restoreControl(c, save, parent, builder);
				builder.rehashMembers(); // sort everything after we read back the state which possibly made the order change...
			}
		};
	}

/**
 **************************************************************************************
 * Create an undo packet that restores the current state of several controls:
 **************************************************************************************
 */
	public static PduiUndoPacket undoControlEx(final PduiBuilder builder, String description, final PduiControl c, ArrayList<PduiControl> moreCs) {
		// create save packages:
		final ArrayList<byte[]> saves = new ArrayList<byte[]>();
		// Parallel lists sharing one index. Entry 0 is c and the rest follow moreCs in order,
		// which is also the restore order.
		final ArrayList<PduiGroup> parents = new ArrayList<PduiGroup>();
		final ArrayList<PduiControl> cs = new ArrayList<PduiControl>();
		cs.add(c);
		saves.add(saveControlToByteArray(c));
		parents.add(c.getParentGroup());
		for (int i = 0; i < moreCs.size(); i++) {
			cs.add(moreCs.get(i));
			saves.add(saveControlToByteArray(moreCs.get(i)));
			parents.add(moreCs.get(i).getParentGroup());
		}
	
		// build packet to return:
		return new PduiUndoPacket(description) {
	
			public void run() {
				for (int j = 0; j < saves.size(); j++) { 
					byte[] save = saves.get(j);
					PduiGroup parent = parents.get(j);
					PduiControl c = cs.get(j);
					restoreControl(c, save, parent, builder);
				}
				builder.rehashMembers(); // sort everything after we read back the state which possibly made the order change...
			}
		};
	}

}
