/*
 * Caches one list of line contents for each control. A list is created on first access with one
 * null slot per row of the input manager's row counter, or a single slot when the counter is below
 * one. Lines are indexed from zero, and every method except insertLine ignores lines past the end
 * or answers null for them.
 */
package zenderen;

import java.util.ArrayList;
import java.util.HashMap;

import zenderen.controls.PduiControl;

/**
 * Zwischenspeicher fuer die Zeileninhalte je Control.
 */
class SyncCache {
	private HashMap<PduiControl, ArrayList<String> >myMap = new HashMap<>();
	private PduiInputManager myInputManager;

	public SyncCache(PduiInputManager inputManager) {
		myInputManager = inputManager;
	}

	private ArrayList<String> getContentList(PduiControl aControl) {
		ArrayList<String> result = myMap.get(aControl);
		if (result == null) {
			result = new ArrayList<String>();
			// ist myInputManager.getRowCounter gefuellt? falls nein dann 1 nehmen!
			for (int i=0; i < Math.max(1, myInputManager.getRowCounter()); i++) {
				result.add(null);
			}
			myMap.put(aControl, result);
		}
		return result;
	}

	public void update(PduiControl aControl, int line, String content) {
		ArrayList<String> contentList = getContentList(aControl);
		// Removing and then inserting at the same index replaces the entry and keeps the list
		// length unchanged.
		if (line >= contentList.size()) return; // invalid line
		contentList.remove(line);
		contentList.add(line, content);
	}

	public String getContent(PduiControl aControl, int line) {
		ArrayList<String> contentList = getContentList(aControl);
		if (contentList.size() <= line) {
			return null;
		} else {
			return contentList.get(line);
		}
	}

	public void insertLine(PduiControl aControl, int line, int count) {
		ArrayList<String> contentList = getContentList(aControl);
		// Inserts count null entries starting at line and shifts later lines down; line must not
		// exceed the current size, or ArrayList throws IndexOutOfBoundsException.
		for (int i=line; i < line + count; i++) {
			contentList.add(i, null);
		}
	}

	public void removeLine(PduiControl aControl, int line) {
		ArrayList<String> contentList = getContentList(aControl);
		if (contentList.size() <= line) return; // invalid line
		contentList.remove(line);
		if (contentList.size() == 0) {
			contentList.add(null); // keep at least one entry
		}
	}

	public void clear() {
		myMap.clear();
	}
	public void clear(PduiControl aControl) {
		myMap.remove(aControl);
	}
}
