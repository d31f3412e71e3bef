/*
 * Keeps an ordered list of hotkey entries and exposes it to Swing as a ListModel. Each entry pairs
 * a key with an alias key, a sync flag, help text, an icon name and a position. Entries are
 * matched by key alone, so update, find and findIdx locate or replace an entry by key whatever its
 * other fields hold. The add, update, change, remove and moveUp methods each end with
 * notifyListeners, which sends one contentsChanged event covering the whole list. write emits the
 * count and then each entry, and read appends entries in that same order.
 */
package zenderen.misc;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import garvinia.GarviNia;
import garvinia.JGInputStream;

import zenderen.controls.lookandfeel.PduiLookAndFeel;
import zenderen.events.PduiKey;
import zenderen.synth.LookAndFeel4;

/**
 * Store key settings and key icons for the hotkey bar.
 */
public class PduiHotkeyOptions implements ListModel<PduiHotkeyOptions.KeyInfo>, Cloneable {
  /**
   * Entries compare equal by key only, and sort by position with the key breaking ties.
   */
  public static class KeyInfo implements Comparable<KeyInfo> {
    public PduiKey key;
    public PduiKey alias;
    public boolean sync;
    public String helpText;
    public String icon;
    public int position;
    public boolean isEnabled;
    
    public
    KeyInfo(PduiKey pKey, PduiKey pAlias, boolean pSync, String pHelpText, String pIcon, int pPosition) {
      key = pKey;
      alias = pAlias;
      sync = pSync;
      helpText = pHelpText;
      icon = pIcon;
      position = pPosition;
      // isEnabled starts true here, and neither write nor read stores it.
      isEnabled = true;
    }
    
    public KeyInfo() {
      // read starts from this default entry and then overwrites its fields from the stream; the
      // sync flag starts true and the position starts at -1.
      this(null, null, true, "", "", -1);
    }
    
    public void write(OutputStream out, Charset charset) throws IOException {
      // Both key and alias are written unconditionally, so neither may be null here.
      key.write(out);
      alias.write(out);
      GarviNia.writeBool(out, sync);
      GarviNia.writeString(out, helpText, charset);
      GarviNia.writeString(out, icon, charset);
      GarviNia.println(out, position);
    }

    public void read(JGInputStream in) throws IOException {
      key = new PduiKey();
      key.read(in);
      alias = new PduiKey();
      alias.read(in);
      // Streams below protocol 20 carry no sync flag, so sync keeps its prior value, which is true
      // for an entry made by the default constructor.
      if (in.getProtocol() >= 20)
        sync = in.readBool();
      helpText = in.readString();
      icon = in.readString();
      position = in.readInt();
    }
    
    public boolean equals(Object o) {
      if (! (o instanceof KeyInfo))
        return false;
      KeyInfo other = (KeyInfo) o;
      // Comparing only the key lets indexOf find an entry from a pattern that holds nothing but
      // the key.
      return key.equals(other.key);
    }

    /**
     * Example: positions 2 and 5 give -1, while two entries at the same position are ordered by
     * their keys.
     */
    public int compareTo(KeyInfo other) {
      if (position < other.position) return -1;
      else if (position > other.position) return 1;
      else return key.compareTo(other.key);
    }
    
    public String toString() {
      return key.getShortName() + " " + helpText;
    }

    public int getPosition() {
      return position;
    }
  }
  
  public
  Object clone() {
    PduiHotkeyOptions result = null;
    try {
      result = (PduiHotkeyOptions) super.clone();
    } catch (CloneNotSupportedException ex) {
      ex.printStackTrace();
    }
    // super.clone copies only the list references, so both lists are copied to keep the clone's
    // adds and removes away from the original; the KeyInfo objects themselves stay shared.
    result.myKeys = new ArrayList<KeyInfo>(myKeys);
    // Because the listeners are copied, the clone notifies the same listeners as the original.
    result.myListListeners = new ArrayList<ListDataListener>(myListListeners);
    return result;
  }
  
  private ArrayList<KeyInfo> myKeys = new ArrayList<KeyInfo>();
  private ArrayList<ListDataListener> myListListeners = new ArrayList<ListDataListener>();
  
  public void
  addListDataListener(ListDataListener l) { myListListeners.add(l); }
  
  public void
  removeListDataListener(ListDataListener l) { myListListeners.remove(l); }
  
  public int
  getSize() { return myKeys.size(); }
  
  public KeyInfo
  getElementAt(int idx) { return myKeys.get(idx); }
  
  public void
  notifyListeners() {
    // Type 0 is ListDataEvent.CONTENTS_CHANGED, and the range spans the whole list, so listeners
    // refresh everything.
    ListDataEvent event = new ListDataEvent(this, 0, 0, myKeys.size());
    for (int i=0; i < myListListeners.size(); i++) {
      myListListeners.get(i).contentsChanged(event);
    }
  }  
  public void
  add(PduiKey key, PduiKey alias, boolean sync, String helpText, String icon, int position) {
    myKeys.add(new KeyInfo(key, alias, sync, helpText, icon, position));
    notifyListeners();
  }
  
  public void
  update(PduiKey key, PduiKey alias, boolean sync, String helpText, String icon, int position) {
    KeyInfo newKey = new KeyInfo(key, alias, sync, helpText, icon, position);
    // indexOf uses KeyInfo.equals, so an entry with the same key is replaced at its current index;
    // otherwise the new entry is appended.
    int index = myKeys.indexOf(newKey);
    if (index >= 0) {
      myKeys.remove(index);
      myKeys.add(index, newKey);
    } else {
      myKeys.add(newKey);
    }
    notifyListeners();
  }
  
  public void
  change(int idx, PduiKey key, PduiKey alias, boolean sync, String helpText, String icon, int position) {
    // Replaces by index without checking the key, so this can leave two entries with the same key.
    myKeys.set(idx, new KeyInfo(key, alias, sync, helpText, icon, position));
    notifyListeners();
  }
  
  public void
  remove(int idx)  {
    myKeys.remove(idx);
    // Positions are renumbered to match list indices; for example, removing index 1 from positions
    // 0,1,2 leaves 0,1.
    for (int i=0; i < myKeys.size(); i++) {
      myKeys.get(i).position = i;
    }
    notifyListeners();
  }
    
  /**
   * Swaps the entry with the one above it and rewrites both positions; index must be at least 1,
   * or get(-1) throws IndexOutOfBoundsException.
   */
  public void moveUp(int index) {
    KeyInfo h = myKeys.get(index);
    myKeys.set(index, myKeys.get(index - 1));
    myKeys.set(index - 1, h);
    myKeys.get(index - 1).position = index - 1;
    myKeys.get(index)     .position = index;
    notifyListeners();
  }
  
  public KeyInfo
  find(PduiKey key)  {
    int idx = findIdx(key);
    if (idx >= 0)
      return myKeys.get(idx);
    else
      return null;
  }
  
  public int
  findIdx(PduiKey key) {
    // A pattern holding only the key, which is enough because equals compares nothing else.
    KeyInfo pattern = new KeyInfo(key, null, true, null, null, -1);
    return myKeys.indexOf(pattern);
  }
    
  public KeyInfo
  findAlias(PduiKey alias) {
    int pos = -1;
    // Stops at the first entry whose alias matches, and every entry's alias must be non-null.
    for (int i=0; pos < 0 && i < myKeys.size(); i++) {
      KeyInfo k = myKeys.get(i);
      if (k.alias.equals(alias))
        pos = i;
    }
    if (pos >= 0)
      return myKeys.get(pos);
    else
      return null;
  }
  
  public void
  read(JGInputStream in) throws IOException {
    // Appends to any entries already present instead of replacing them, and notifies no listeners.
    int size = in.readInt();
    for (int i=0; i < size; i++) {
      KeyInfo info = new KeyInfo();
      info.read(in);
      myKeys.add(info);
    } 
  }
  
  public void
  write(OutputStream out, Charset charset) throws IOException {
    // The count comes first, matching the readInt at the start of read.
    GarviNia.println(out, myKeys.size());
    for (int i=0; i < myKeys.size(); i++) {
      myKeys.get(i).write(out, charset);
    }
  }
  
  public void
  printStrings() { 
    for (int i=0 ; i < myKeys.size(); i++) {
      String s = myKeys.get(i).helpText;
      // helpText must be non-null, and only non-empty texts are printed, each wrapped in double
      // quotes.
      if (s.length() > 0) 
        System.out.println("\"" + s + "\"");
    } 
  }
  
  public void
  lookAndFeelChanged(PduiLookAndFeel lf) {
    // Recomputes each icon from its key through the given look and feel, without notifying
    // listeners.
    for (KeyInfo ki : myKeys)
      ki.icon = lf.getFkeyIcon(ki.key);   
  }
  
  public void
  lookAndFeelChanged(LookAndFeel4 clf) {
    for (KeyInfo ki : myKeys)
      ki.icon = clf.getFkeyIcon(ki.key);
  }
};
