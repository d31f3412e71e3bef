/*
 * Implements a tabbed container control that keeps a list of PduiGroup members, each shown as one
 * tab of a Swing JTabbedPane, and sends most layout and membership calls to the group of the
 * selected tab. A selection change passes through stateChanged. That method can first queue a
 * field check on the input manager's worker, then hides the old group, shows the new one and, when
 * connected, sends the tab's name and i18n key to the server. The member list and the pane's tab
 * indices are changed together so that position i means the same group in both. myActiveGroup
 * holds the last switch that was applied, and myVerifyPaneChanges is cleared around programmatic
 * selection changes. The designer edits the selected tab through getProperties and
 * changedProperty, and write and read persist the member count, each member and the tab placement.
 */
package zenderen.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import garvinia.GarviNia;
import garvinia.JGInputStream;

import zenderen.Gui;
import zenderen.PduiBuilder;
import zenderen.controls.components.JGSwingCmd;
import zenderen.help.PduiHelpTextEditor;
import zenderen.misc.DisplayAttributes;
import zenderen.misc.PduiActionListener;
import zenderen.misc.PduiChangeLogger;
import zenderen.misc.PduiLayout4GL;
import zenderen.misc.PduiProperty;

import cyvafen.PduiWorkPacket;

public class PduiTabbedGroup
    extends PduiGroup
    implements Cloneable, ChangeListener {
  /**
   * Direction codes for selectNextPane; any other value re-selects the current index and so leaves
   * the selection unchanged.
   */
  public static final int BACKWARD = 1;
  public static final int FORWARD = 2;
  /**
   * Swing pane that shows each member's component as one tab; its tab index i corresponds to
   * myMembers.get(i).
   */
  private JTabbedPane myTabbedPane;
  /**
   * Member groups in tab order; addTab and removeTab change this list and the pane at the same
   * index to keep the two aligned.
   */
  private ArrayList<PduiGroup> myMembers;
  /**
   * Last requested placement, one of the JTabbedPane TOP/BOTTOM/LEFT/RIGHT constants; it is stored
   * at once while the pane update is queued, and write persists it.
   */
  private int myTabPlacement;
  /**
   * Index of the group that stateChanged last made visible; -1 means none yet, so the next
   * stateChanged sees any valid selection as a change.
   */
  private int myActiveGroup;
  /**
   * When true and connected, stateChanged asks the input manager to validate the current field
   * before switching tabs; removeTab and bringToFront clear it around their own selection changes
   * so those switch without the check.
   */
  private boolean myVerifyPaneChanges = true;


  /**
   * <p>
   * clone
   * </p>
   * 
   * @return PduiControl
   */
  public PduiControl clone() {
    // The copy gets a fresh member list and pane below, so it does not keep the ones referenced by
    // this instance.
    PduiTabbedGroup result = (PduiTabbedGroup) super.clone();

    result.myMembers = new ArrayList<PduiGroup> ();
    result.myTabbedPane = createTabbedPane();
    Gui.getLookAndFeel().applyPduiTabbedGroup(result.myTabbedPane);
    if (Gui.getOptions().inputFont != null) {
      result.myTabbedPane.setFont(Gui.getOptions().inputFont);
    }
    // Listeners are registered on the copy, so events from its pane reach the copy rather than the
    // original.
    result.myTabbedPane.addMouseMotionListener(result);
    result.myTabbedPane.addMouseListener(result);
    result.myTabbedPane.addChangeListener(result);

    // Each member is cloned and added through addTab, so the copy's list and pane stay aligned.
    for (int i = 0; i < myMembers.size(); i++) {
      result.addTab( (PduiGroup) myMembers.get(i).clone());
    }
    result.setTabPlacement(myTabPlacement);
    // Resetting to -1, hiding all members and calling stateChanged is the same start-up sequence
    // used by read and the public constructor, so that the selected tab is treated as a new
    // selection.
    result.myActiveGroup = -1;
    result.hideAll();
    result.stateChanged(null);

    return result;
  }


  /**
   * <p>
   * write
   * </p>
   * 
   * @param out
   *          OutputStream
   * @throws IOException
   */
  public void write(OutputStream out) throws IOException {
    // Output order is superclass data, member count, each member's own data, then the placement;
    // read consumes data in this order.
    super.write(out);
    GarviNia.println(out, Integer.valueOf(myMembers.size()));
    for (int i = 0; i < myMembers.size(); i++) {
      myMembers.get(i).write(out);
    }
    GarviNia.println(out, Integer.valueOf(myTabPlacement));
  }


  /**
   * <p>
   * read
   * </p>
   * 
   * @param in
   *          JGInputStream
   * @throws IOException
   */
  public void read(JGInputStream in) throws IOException {
    super.read(in);
    // Rebuilds the pane and member list from scratch and wires listeners the same way the
    // constructor does, so a read replaces whatever members existed before.
    myMembers = new ArrayList<PduiGroup> ();
    myTabbedPane = createTabbedPane();
    Gui.getLookAndFeel().applyPduiTabbedGroup(myTabbedPane);
    if (Gui.getOptions().inputFont != null) {
      myTabbedPane.setFont(Gui.getOptions().inputFont);
    }
    myTabbedPane.addMouseMotionListener(this);
    myTabbedPane.addMouseListener(this);
    myTabbedPane.addChangeListener(this);
    int size = in.readInt();
    for (int i = 0; i < size; i++) {
      // An int precedes each member's data; it is read only to skip it.
      in.readInt(); // Placement of Group. Not needed for TabbedGroup.

      PduiGroup g = new PduiGroup();
      // The group gets this control's main frame before its own read runs.
      g.setMainFrame(getMainFrame());
      g.read(in);
      addTab(g);
      // For a visible group, setTabVisible reads getMainFrame().getI18nResourceBundle(), so this
      // control must already have a main frame when read is called.
      setTabVisible(i, g.isVisible());
    }
    // Placement is applied after all tabs exist, because setTabPlacement recomputes member shapes
    // through setShape.
    setTabPlacement(in.readInt());
    myActiveGroup = -1;
    hideAll();
    stateChanged(null);
  }


  /**
   * <p>
   * PduiTabbedGroup
   * </p>
   * 
   * @param firstMember
   *          PduiGroup
   */
  public PduiTabbedGroup(PduiGroup firstMember) {
    // Starts with exactly one tab, placed on top.
    myMembers = new ArrayList<PduiGroup> ();
    myTabbedPane = createTabbedPane();
    Gui.getLookAndFeel().applyPduiTabbedGroup(myTabbedPane);
    if (Gui.getOptions().inputFont != null) {
      myTabbedPane.setFont(Gui.getOptions().inputFont);
    }
    myTabbedPane.addMouseMotionListener(this);
    myTabbedPane.addMouseListener(this);
    myTabbedPane.addChangeListener(this);
    addTab(firstMember);
    setTabPlacement(JTabbedPane.TOP);
    myActiveGroup = -1;
    hideAll();
    stateChanged(null);
  }


  /**
   * <p>
   * PduiTabbedGroup
   * </p>
   */
  PduiTabbedGroup() {
  }

  /**
   * When a look and feel is installed, it returns a pane whose background painting is handed to
   * that look and feel under the Valdato UI; otherwise it returns a plain JTabbedPane.
   */
  private JTabbedPane createTabbedPane() {
    if (Gui.getLookAndFeel() != null) {
      JTabbedPane pane = new JTabbedPane() {
        @Override
        public void paintComponent(Graphics g) {
          // Only a Graphics2D can be passed to the look-and-feel painter; any other Graphics falls
          // back to default Swing painting.
          if (g instanceof Graphics2D &&
              Gui.getLookAndFeel().isValdatoUI()) {
            Gui.getLookAndFeel().paintBackgroundForTabbedPane( (Graphics2D) g,
                this);
          }
          else
            super.paintComponent(g);
        }
      };
      Gui.getLookAndFeel().applyPduiTabbedGroup(pane);
      return pane;
    }
    else {
      return new JTabbedPane();
    }
  }

  /**
   * Scales this control and then every tab group, not only the selected one.
   */
  public void scale(double factorX, double factorY) {
    super.scale(factorX, factorY);
    for (PduiControl c : myMembers) {
      c.scale(factorX, factorY);
    }
  }

  /**
   * <p>
   * stateChanged
   * </p>
   * 
   * @param e
   *          ChangeEvent
   */
  public void stateChanged(ChangeEvent e) {
    // getSelectedIndex returns -1 when the pane has no tabs; the -1 guards below skip hiding and
    // showing in that case.
    final int newActiveGroup = myTabbedPane.getSelectedIndex();

    // Proceeds when the selection really changed, and always when there is no main frame or at
    // design time, so the designer refreshes even if the same index is selected again.
    if (myActiveGroup != newActiveGroup ||
        (getMainFrame() == null || getMainFrame().isDesignTime())) {
      doI18n(null);
      // The packet holds the full switch: hide the old group, record and re-select the new index,
      // show the new group and optionally notify the server. It runs only from the verification
      // branch below.
      final PduiWorkPacket p = new PduiWorkPacket() {
        public void run() {
          new JGSwingCmd() {
            public void run() {
              if (myActiveGroup >= 0) {
                getGroup(myActiveGroup).setHidden(true);
              }

              myActiveGroup = newActiveGroup;
              myTabbedPane.setSelectedIndex(myActiveGroup);
              if (myActiveGroup >= 0) {
                getGroup(myActiveGroup).setHidden(false);
              }
              // The server is notified only when the index is valid, the Gui is connected, it is
              // not design time, the front server protocol is at least 17, the active control mode
              // is not -1 and the pane is on screen.
              if (myActiveGroup >= 0 && getGui() != null && getGui().isConnected() &&
                  !getMainFrame().isDesignTime() &&
                  getGui().getFrontServer().getProtocol() >= 17 &&
                  getMainFrame().getActiveControlMode() != -1 &&
                  getComponent().isShowing()) {
                // Two events share this name: the first carries the tab name, the second its i18n
                // key.
                final String event = getMainFrame().getFormName() + "." + "zq";
                PduiGroup group = getGroup(myActiveGroup);
                if (group != null) {
                  final String name = group.getName();
                  final String nameI18n = group.getI18nKey();

                  new JGSwingCmd() {
                    public void run() {

                      getGui().sendEventDirect(getInputManager(),
                                               event,
                                               name);
                      getGui().sendEventDirect(getInputManager(),
                                               event,
                                               nameI18n);
                    }
                  }.goOutside();
                }
              }
            }

          }.go();
        }
      };
      p.setGui(getGui());
      // The verified path needs the flag set, a connected Gui and an input manager; otherwise the
      // else branch switches at once on the calling thread.
      if (myVerifyPaneChanges && getGui() != null &&
          getGui().isConnected() &&
          getInputManager() != null) {
        // The check runs on the input manager's worker. If syncAndFireAfterField reports an abort,
        // the pane is set back to myActiveGroup. Example: on tab 0 the user clicks tab 2 and the
        // check aborts, so index 0 is selected again; the change event that follows finds
        // myActiveGroup == 0 == new index and does nothing outside design time.
        getInputManager().getWorker().addPacket(
            new Runnable() {
          public void run() {
            boolean aborted = getInputManager().syncAndFireAfterField();
            if (aborted) {

              new JGSwingCmd() {
                public void run() {
                  myTabbedPane.setSelectedIndex(myActiveGroup);
                }
              }.go();
            }
            else {
              p.run();
            }
          }
        });
      }
      else {
        // Direct switch without the worker: records and re-selects the new index and shows its
        // group.
        myActiveGroup = newActiveGroup;
        myTabbedPane.setSelectedIndex(myActiveGroup);
        if (myActiveGroup >= 0) {
          getGroup(myActiveGroup).setHidden(false);
        }
      }
    }
  }


  /**
   * <p>
   * getSelectedTab
   * </p>
   * 
   * @return int
   */
  public int getSelectedTab() {
    // Returns -1 when no tab is selected.
    return myTabbedPane.getSelectedIndex();
  }


  /**
   * <p>
   * getTabCount
   * </p>
   * 
   * @return int
   */
  public int getTabCount() {
    return myMembers.size();
  }

  @Override
  public HashMap<String, String> createProperties() {
    // For each tab with a non-empty name whose current key passes isValidi18nKey, the key is
    // regenerated from the name. A non-empty key then maps to the tab name, and the group's own
    // properties are merged in; a later tab overwrites an earlier one on a duplicate key.
    HashMap<String, String> result = new HashMap<String, String> ();
    for (PduiGroup g: myMembers) {
      if (g.getName().length() > 0 && isValidi18nKey(g.getI18nKey())) {
        g.setI18nKey(createI18nKeyFrom(g.getName()));
      }
      if (g.getI18nKey().length() > 0) {
        result.put(g.getI18nKey(), g.getName());
      }
      result.putAll(g.createProperties());
    }
    return result;
  }

  /**
   * Translates the name, then stores it both as the member's name and as the pane title.
   */
  private void setTabName(int index, String name) {
    name = Gui.getOptions().translationTable.translate(name);
    ((PduiControl) myMembers.get(index)).setName(name);
    myTabbedPane.setTitleAt(index, name);
  }


  /**
   * <p>
   * setTabName
   * </p>
   * 
   * @param group
   *          PduiGroup
   * @param name
   *          String
   */
  public void setTabName(PduiGroup group, String name) {
    // Sets only the pane title, untranslated, and leaves the member's name unchanged; the group
    // must be a member, since indexOf returns -1 otherwise and setTitleAt rejects that index.
    int index = myMembers.indexOf(group);
    myTabbedPane.setTitleAt(index, name);

  }


  /**
   * <p>
   * removeTab
   * </p>
   * 
   * @param idx
   *          int
   */
  public void removeTab(int idx) {
    // The pane and the list are shortened at the same index; with verification off, the resulting
    // stateChanged applies the new selection without a field check, and the flag is then restored.
    myTabbedPane.remove(idx);
    myMembers.remove(idx);
    myVerifyPaneChanges = false;
    stateChanged(new ChangeEvent(this));
    myVerifyPaneChanges = true;
  }


  /**
   * <p>
   * forwardTab
   * </p>
   * 
   * @param idx
   *          int
   */
  public void forwardTab(int idx) {
    // Moves the tab one place toward the start, for example from 3 to 2; idx must be at least 1,
    // because addTab at -1 fails.
    PduiGroup group = getGroup(idx);
    removeTab(idx);
    addTab(group, idx - 1);
  }


  /**
   * <p>
   * backwardTab
   * </p>
   * 
   * @param idx
   *          int
   */
  public void backwardTab(int idx) {
    // Moves the tab one place toward the end, for example from 1 to 2 among four tabs; idx must be
    // at most count-2, because the reinsert position must not exceed the shortened list's size.
    PduiGroup group = getGroup(idx);
    removeTab(idx);
    addTab(group, idx + 1);
  }


  /**
   * <p>
   * addTab
   * </p>
   * 
   * @param group
   *          PduiGroup
   * @param pos
   *          int
   */
  public void addTab(PduiGroup group, int pos) {
    // pos may range from 0 to the current size; the list is updated first and the pane at the same
    // position.
    myMembers.add(pos, group);
    // Only the displayed title is translated; the group keeps its untranslated name.
    String name = Gui.getOptions().translationTable.translate(group.
        getName());
    myTabbedPane.insertTab(name, null, group.getComponent(), null, pos);
    group.setParentGroup(this);
    // Removes the group itself as a mouse and mouse-motion listener on its component, so that
    // component no longer reports mouse events to the group.
    group.getComponent().removeMouseListener(group);
    group.getComponent().removeMouseMotionListener(group);
    group.setBuilder(getBuilder());
    group.setDesignTime(isDesignTime());
    // getMemberCount is overridden below to count the controls of the selected group, not tabs.
    // When it is 1 the new group keeps its own shape; otherwise it takes the shape of tab 0.
    if (getMemberCount() == 1) {
      group.setShape(group.getShape());
    }
    else {
      group.setShape(getGroup(0).getShape());
    }
  }


  /**
   * <p>
   * addTab
   * </p>
   * 
   * @param group
   *          PduiGroup
   */
  public void addTab(PduiGroup group) {
    // Appends the group as the last tab.
    addTab(group, getTabCount());
  }


  /**
   * <p>
   * hideAll
   * </p>
   */
  private void hideAll() {
    // Queued with goLater: each member is marked hidden and its component made invisible;
    // stateChanged later unhides the selected group.
    new JGSwingCmd() {
      public void run() {
        for (int i = 0; i < myMembers.size(); i++) {
          ( (PduiGroup) myMembers.get(i)).setHidden(true);
          ( (PduiGroup) myMembers.get(i)).getComponent().setVisible(false);
        }
      }

    }.goLater();
  }


  /**
   * <p>
   * getComponent
   * </p>
   * 
   * @return JComponent
   */
  public JComponent getComponent() {
    return myTabbedPane;
  }



  public String getDescription() {
    return "Karteikasten";
  }


  /**
   * <p>
   * getGroupCount
   * </p>
   * 
   * @return int
   */
  public int getGroupCount() {
    return myMembers.size();
  }


  /**
   * <p>
   * getGroup
   * </p>
   * 
   * @param n
   *          int
   * @return PduiGroup
   */
  public PduiGroup getGroup(int n) {
    return myMembers.get(n);
  }


  /**
   * <p>
   * getGroups
   * </p>
   * 
   * @return ArrayList
   */
  public ArrayList<PduiGroup> getGroups() {
    // Returns the internal list itself; adding or removing through it bypasses the pane and breaks
    // the index alignment.
    return myMembers;
  }


  /**
   * <p>
   * getCurrentGroup
   * </p>
   * 
   * @return PduiGroup
   */
  public PduiGroup getCurrentGroup() {
    // Throws when no tab is selected, because ArrayList.get(-1) is out of range; every delegating
    // method below inherits that precondition.
    return myMembers.get(myTabbedPane.getSelectedIndex());
  }


  /**
   * <p>
   * getOutermostGrid
   * </p>
   * 
   * @return PduiGroup
   */
  public PduiGroup getOutermostGrid() {
    // From here on, most layout and membership calls act only on the group of the selected tab.
    return getCurrentGroup().getOutermostGrid();
  }


  /**
   * <p>
   * getOrientation
   * </p>
   * 
   * @return int
   */
  public int getOrientation() {
    return getCurrentGroup().getOrientation();
  }


  /**
   * <p>
   * setOrientation
   * </p>
   * 
   * @param orientation
   *          int
   */
  public void setOrientation(int orientation) {
    getCurrentGroup().setOrientation(orientation);
  }


  /**
   * <p>
   * add
   * </p>
   * 
   * @param member
   *          PduiControl
   * @param placement
   *          VirtualRect
   */
  public void add(PduiControl member, PduiLayout4GL.VirtualRect placement) {
    getCurrentGroup().add(member, placement);
  }


  /**
   * <p>
   * add
   * </p>
   * 
   * @param position
   *          int
   * @param member
   *          PduiControl
   * @return PduiGroup
   */
  public PduiGroup add(int position, PduiControl member) {
    return getCurrentGroup().add(position, member);
  }


  /**
   * <p>
   * add
   * </p>
   * 
   * @param c
   *          PduiControl
   * @param newshape
   *          Rectangle
   * @return PduiGroup
   */
  public PduiGroup add(PduiControl c, Rectangle newshape) {
    return getCurrentGroup().add(c, newshape);
  }


  /**
   * <p>
   * add
   * </p>
   * 
   * @param c
   *          PduiControl
   * @return PduiGroup
   */
  public PduiGroup add(PduiControl c) {
    return getCurrentGroup().add(c);
  }


  /**
   * <p>
   * remove
   * </p>
   * 
   * @param c
   *          PduiControl
   */
  public void remove(PduiControl c) {
    getCurrentGroup().remove(c);
  }


  /**
   * <p>
   * removeAll
   * </p>
   */
  public void removeAll() {
    getCurrentGroup().removeAll();
  }


  /**
   * <p>
   * makeSameSize
   * </p>
   * 
   * @param attribute
   *          String
   * @return PduiGroup
   */
  public PduiGroup makeSameSize(String attribute) {
    return getCurrentGroup().makeSameSize(attribute);
  }


  /**
   * <p>
   * getAllWithAttribute
   * </p>
   * 
   * @param attribute
   *          String
   * @param includingInvisible
   *          boolean
   * @return ArrayList
   */
  public ArrayList<PduiControl> getAllWithAttribute(String attribute,
                                                          boolean includingInvisible) {
    // With includingInvisible, results are gathered across all tabs: each group itself if it has
    // the attribute, then its own matches; otherwise only the selected group is asked.
    if (includingInvisible) {
      ArrayList<PduiControl> result = new ArrayList<PduiControl> ();
      for (int i = 0; i < myMembers.size(); i++) {
        PduiGroup group = myMembers.get(i);
        if (group.hasAttribute(attribute)) {
          result.add(group);
        }
        result.addAll(group.getAllWithAttribute(attribute, includingInvisible));
      }
      return result;
    }
    else {
      return getCurrentGroup().getAllWithAttribute(attribute, includingInvisible);
    }
  }

  /**
   * Prints each non-empty tab name in quotes, then the strings of that tab's contents.
   */
  public void printStrings() {
    for (int i = 0; i < myMembers.size(); i++) {
      PduiGroup g = myMembers.get(i);
      if (g.getName().length() > 0) {
        System.out.println("\"" + g.getName() + "\"");
      }
      g.printStrings();
    }
  }

  /**
   * <p>
   * getAll
   * </p>
   * 
   * @param includingThis
   *          boolean
   * @param includingInvisible
   *          boolean
   * @return ArrayList
   */
  public ArrayList<PduiControl> getAll(boolean includingThis,
                                                 boolean includingInvisible) {
    // With includingInvisible, each tab's group is asked with includingThis=true, so the groups
    // appear in the result whatever includingThis is.
    if (includingInvisible) {
      ArrayList<PduiControl> result = new ArrayList<PduiControl> ();
      for (PduiGroup group: myMembers) {
        result.addAll(group.getAll(true, includingInvisible));
      }
      return result;
    }
    else {
      return getCurrentGroup().getAll(includingThis,
                                     includingInvisible);
    }

  }


  /**
   * <p>
   * getBoundingBoxForAttribute
   * </p>
   * 
   * @param attribute
   *          String
   * @return Dimension
   */
  public Dimension getBoundingBoxForAttribute(String attribute) {
    return getCurrentGroup().getBoundingBoxForAttribute(attribute);
  }


  /**
   * <p>
   * makeSameSize
   * </p>
   * 
   * @param attribute
   *          String
   * @param size
   *          Dimension
   * @return PduiGroup
   */
  public PduiGroup makeSameSize(String attribute, Dimension size) {
    return getCurrentGroup().makeSameSize(attribute, size);
  }


  /**
   * <p>
   * getComponentIndex
   * </p>
   * 
   * @param c
   *          PduiControl
   * @return int
   */
  public int getComponentIndex(PduiControl c) {
    return getCurrentGroup().getComponentIndex(c);
  }


  /**
   * <p>
   * setHidden
   * </p>
   * 
   * @param flag
   *          boolean
   */
  public void setHidden(boolean flag) {
    // Hides or shows the selected group first, then this control.
    getCurrentGroup().setHidden(flag);
    super.setHidden(flag);
  }


  /**
   * <p>
   * getMember
   * </p>
   * 
   * @param n
   *          int
   * @return PduiControl
   */
  public PduiControl getMember(int n) {
    return getCurrentGroup().getMember(n);
  }


  /**
   * <p>
   * getMembers
   * </p>
   * 
   * @return ArrayList
   */
  public ArrayList<PduiControl> getMembers() {
    return getCurrentGroup().getMembers();
  }


  /**
   * <p>
   * getMemberCount
   * </p>
   * 
   * @return int
   */
  public int getMemberCount() {
    return getCurrentGroup().getMemberCount();
  }


  /**
   * <p>
   * repaint
   * </p>
   */
  public void repaint() {
    super.repaint();
    for (int i = 0; i < myMembers.size(); i++) {
      ( (PduiControl) myMembers.get(i)).repaint();
    }
  }


  /**
   * <p>
   * reorganize
   * </p>
   */
  public void reorganize() {
    for (int i = 0; i < myMembers.size(); i++) {
      myMembers.get(i).reorganize();
    }
  }


  /**
   * <p>
   * setDesignTime
   * </p>
   * 
   * @param state
   *          boolean
   */
  public void setDesignTime(boolean state) {
    // Returns early when the mode is unchanged, so the hide-and-reselect sequence below does not
    // repeat.
    if (isDesignTime() == state) {
      return;
    }
    super.setDesignTime(state);
    for (int i = 0; i < myMembers.size(); i++) {
      ( (PduiControl) myMembers.get(i)).setDesignTime(state);
    }
    // After a mode switch all groups are hidden; design time shows and enables every tab title,
    // while run time follows each group's visibility, and stateChanged then shows the selected
    // group again.
    hideAll();
    if (state) {
      forceAllTabsVisible(true);
    }
    else {
      checkTabVisibility();
    }
    stateChanged(null);
  }


  /**
   * <p>
   * setBuilder
   * </p>
   * 
   * @param builder
   *          PduiBuilder
   */
  public void setBuilder(PduiBuilder builder) {
    super.setBuilder(builder);
    for (int i = 0; i < myMembers.size(); i++) {
      ( (PduiControl) myMembers.get(i)).setBuilder(builder);
    }
  }


  /**
   * <p>
   * allowsResize
   * </p>
   * 
   * @param direction
   *          int
   * @return boolean
   */
  public boolean allowsResize(int direction) {
    // Resizing is allowed in any direction.
    return true;
  }


  /**
   * <p>
   * hasMember
   * </p>
   * 
   * @param c
   *          PduiControl
   * @return boolean
   */
  public boolean hasMember(PduiControl c) {
    return getCurrentGroup().hasMember(c);
  }


  /**
   * <p>
   * setActiveRadioButton
   * </p>
   * 
   * @param b
   *          PduiButton
   */
  public void setActiveRadioButton(PduiButton b) {
    getCurrentGroup().setActiveRadioButton(b);
  }


  public void setTabPlacement(final int placement) {

    // The pane update is queued, while the field and the member shapes are updated at once.
    new JGSwingCmd() {
      public void run() {
        myTabbedPane.setTabPlacement(placement);
      }
    }.goLater();

    myTabPlacement = placement;
    setShape(getShape());
  }


  public ArrayList<PduiProperty> getProperties() {
    // Drops the inherited i18n key entry, since this control offers per-tab label and key
    // properties instead.
    ArrayList<PduiProperty> list = getBasicProperties();
    list.remove(new PduiProperty("i18n Schl\u00fcssel:", null));
    // The four choice labels correspond to TOP, BOTTOM, LEFT and RIGHT in changedProperty; they
    // are not free-editable, so only these values can be chosen.
    PduiBasicTable table = new PduiBasicTable(1,
                                              new String[][] {
                                              {
                                              "Oben"}
                                              ,
                                              {
                                              "Unten"}
                                              ,
                                              {
                                              "Links"}
                                              ,
                                              {
                                              "Rechts"}
    }

                                              );

    PduiMatchedEdit control = new PduiMatchedEdit(table,
        10);
    control.setFreeEditable(false);

    // A placement outside the four constants leaves the chooser text unset.
    if (myTabPlacement == JTabbedPane.TOP) {

      control.setText("Oben");

    }
    else if (myTabPlacement == JTabbedPane.BOTTOM) {

      control.setText("Unten");
    }
    else if (myTabPlacement == JTabbedPane.LEFT) {

      control.setText("Links");
    }
    else if (myTabPlacement == JTabbedPane.RIGHT) {

      control.setText("Rechts");
    }

    list.add(new PduiProperty("Karteireiter:", control));

    table = new PduiBasicTable(1,
                               new String[][] {
                               {
                               "Ja"}
                               ,
                               {
                               "Nein"}
    }

                               );

    control = new PduiMatchedEdit(table,
                                  4);
    control.setFreeEditable(false);

    // Shows whether the selected tab's group is visible; changedProperty maps "Ja" to visible.
    control.setText(getCurrentGroup().isVisible() ? "Ja" :
                    "Nein");

    list.add(new PduiProperty("Karteireiter sichtbar:",
                              control,
                              true,
                              true));

    list.add(new PduiProperty("Etikett:",
                              new PduiEditText(getCurrentGroup().getName())));
    list.add(new PduiProperty("Etikett(i18n-Schl\u00fcssel):",
                              new PduiEditText(getCurrentGroup().getI18nKey())));

    PduiButton bgColorChooser = new PduiButton("Change Background");

    bgColorChooser.setBackgroundColor(getGroup(getSelectedTab()).
                                      getBackgroundColor());
    final PduiProperty bgColorChooserProperty = new PduiProperty(
        "Background Color:",
        bgColorChooser, false);

    // The dialog starts from the tab's current control background; when cancelled it returns null
    // and nothing changes. Otherwise the button takes the colour and the property is flagged, so
    // changedProperty applies it.
    bgColorChooser.addActionListener(new PduiActionListener() {
      public void actionOccured(PduiControl control, long duration) {
        Color bgColor = JColorChooser.showDialog(getComponent(),
            "Choose Background Color",
            getGroup(getSelectedTab()).getControlBackground());
        if (bgColor != null) {
          bgColorChooser.setBackgroundColor(bgColor);
          bgColorChooserProperty.setPropertyChanged(true);
        }

      }
    });

    list.add(bgColorChooserProperty);
    PduiButton systemColorRestore = new PduiButton("System Color");

    final PduiProperty systemColorRestoreProperty = new PduiProperty(
        "Restore Default Colors:",
        systemColorRestore, false);
    // The button only flags the property; changedProperty performs the restore.
    systemColorRestore.addActionListener(new PduiActionListener() {
      public void actionOccured(PduiControl control, long duration) {
        systemColorRestoreProperty.setPropertyChanged(true);
      }
    });

    list.add(systemColorRestoreProperty);

    // Edits the help text of the selected tab; changedProperty writes the result back.
    PduiHelpTextEditor latex = new PduiHelpTextEditor(getGroup(getSelectedTab()).getAssistantText());
    PduiControlSwing latexControl = new PduiControlSwing(latex);
    latex.setPreferredSize(new Dimension(400, 300));

    list.add(new PduiProperty("Hilfe Text des Reiters:",
                              latexControl));

    return list;
  }


  public void changedProperty(PduiProperty p) {
    super.changedProperty(p);
    // Dispatch works by exact property name, so these strings must match the ones used in
    // getProperties; each branch acts on the selected tab.
    if (p.getName().equals("Background Color:")) {
      Color tempColor = ( (PduiButton) p.getEditControl()).
          getBackgroundColor();
      setBackgroundColor(tempColor);
      p.setPropertyChanged(false);
    }
    else if (p.getName().equals("Restore Default Colors:")) {
      restoreDefaultColor();
      p.setPropertyChanged(false);
    }

    else if (p.getName().equals("Karteireiter:")) {
      // Text outside the four labels leaves the placement unchanged.
      if ( ( (PduiMatchedEdit) p.getEditControl()).getText().equals("Oben")) {
        setTabPlacement(JTabbedPane.TOP);
      }

      else if ( ( (PduiMatchedEdit) p.getEditControl()).getText().equals("Unten")) {
        setTabPlacement(JTabbedPane.BOTTOM);
      }

      else if ( ( (PduiMatchedEdit) p.getEditControl()).getText().equals("Links")) {
        setTabPlacement(JTabbedPane.LEFT);
      }

      else if ( ( (PduiMatchedEdit) p.getEditControl()).getText().equals("Rechts")) {
        setTabPlacement(JTabbedPane.RIGHT);
      }
    }

    else if (p.getName().equals("Etikett:")) {
      // Uses the private overload, so the new label is translated and stored on the group as well
      // as on the tab.
      setTabName(getSelectedTab(),
                 ( (PduiEditText) p.getEditControl()).getText());
    }

    else if (p.getName().equals("Etikett(i18n-Schl\u00fcssel):")) {
      myMembers.get(getSelectedTab()).setI18nKey(p.getEditControl().
                                                 getText());
    }

    else if (p.getName().equals("Karteireiter sichtbar:")) {
      // Any text other than "Ja" hides the tab; the change is recorded in the change logger under
      // the group's control ID.
      boolean isVisible = ( (PduiMatchedEdit) p.getEditControl()).
          getText().equals("Ja");
      getGroup(getSelectedTab()).setVisible(isVisible);
      setTabVisible(getSelectedTab(), isVisible);

      getMainFrame().getChangeLogger().recordChange(getGroup(getSelectedTab()).getControlID(),
                                                    Boolean.toString(isVisible),
                                                    PduiChangeLogger.ChangeType.VISIBILITY);
    }
    else if(p.getName().equals("Hilfe Text des Reiters:")) {
      PduiHelpTextEditor le = (PduiHelpTextEditor) ((PduiControlSwing) p.getEditControl()).getComponent();
      getGroup(getSelectedTab()).setAssistantText(le.getHelpText());      
    }
    // Runs after every property change, whatever branch was taken.
    getGroup(getSelectedTab()).visualizeHelpText();
  }

  /**
   * A hidden tab keeps its slot but gets an empty title and is disabled. A visible tab takes its
   * title from the main frame's resource bundle by the group's i18n key and falls back to the
   * group name when there is no bundle or the key is missing.
   */
  private void setTabVisible(int index, boolean flag) {
    if (flag) {
      String tabTitle = null;
      ResourceBundle rb = getMainFrame().getI18nResourceBundle();
      if (rb != null) {
        try {
          tabTitle = rb.getString(myMembers.get(index).getI18nKey());
        }
        catch (MissingResourceException e) {
        }
      }
      if (tabTitle == null)
        tabTitle = myMembers.get(index).getName();
      myTabbedPane.setTitleAt(index,
                              tabTitle);
      myTabbedPane.setEnabledAt(index, true);

    }
    else {

      myTabbedPane.setTitleAt(index, "");
      myTabbedPane.setEnabledAt(index, false);
    }
  }


  /**
   * Makes each tab's title and enabled state match its group's visibility.
   */
  private void checkTabVisibility() {
    for (int i = 0; i < getTabCount(); i++) {
      setTabVisible(i, getGroup(i).isVisible());

    }
  }


  /**
   * Used at design time so every tab can be reached regardless of its group's visibility.
   */
  private void forceAllTabsVisible(boolean flag) {
    for (int i = 0; i < getTabCount(); i++) {
      setTabVisible(i, flag);
    }
  }


  /**
   * <p>
   * setBackgroundColor
   * </p>
   * 
   * @param color
   *          Color
   */
  public void setBackgroundColor(Color color) {
    // Colour changes apply only to the selected tab's group.
    getGroup(getSelectedTab()).setControlColor(color, null);
  }


  /**
   * <p>
   * getBackgroundColor
   * </p>
   * 
   * @return Color
   */
  public Color getBackgroundColor() {
    return getGroup(getSelectedTab()).getBackgroundColor();
  }


  /**
   * <p>
   * restoreDefaultColor
   * </p>
   */
  public void restoreDefaultColor() {
    // A new JPanel supplies the look-and-feel default background; the changed flag is cleared so
    // the colour counts as default again.
    Color bgColor = new JPanel().getBackground();
    if (bgColor != null) {
      getGroup(getSelectedTab()).setControlColor(bgColor, null);
      getGroup(getSelectedTab()).setControlBackgroundChanged(false);
    }

  }


  /**
   * <p>
   * allMembersVisible
   * </p>
   * 
   * @return boolean
   */
  public boolean allMembersVisible() {
    return getCurrentGroup().allMembersVisible();
  }


  /**
   * <p>
   * getPositionOf
   * </p>
   * 
   * @param member
   *          PduiControl
   * @return int
   */
  public int getPositionOf(PduiControl member) {
    return getCurrentGroup().getPositionOf(member);
  }


  /**
   * <p>
   * displayAt
   * </p>
   * 
   * @param text
   *          String
   * @param x
   *          int
   * @param y
   *          int
   * @param attributes
   *          DisplayAttributes
   */
  public void displayAt(String text, int x, int y,
                        DisplayAttributes attributes) {
    getCurrentGroup().displayAt(text, x, y, attributes);
  }


  /**
   * <p>
   * getTypeIdentifier
   * </p>
   * 
   * @return int
   */
  public int getTypeIdentifier() {
    return PduiControl.TYPE_PDUITABBED;
  }


  /**
   * <p>
   * setShape
   * </p>
   * 
   * @param newShape
   *          Rectangle
   */
  public void setShape(Rectangle newShape) {
    // A null shape is passed to the superclass without updating the members.
    if (newShape == null) {
      super.setShape(newShape);
      return;
    }
    super.setShape(newShape);
    // Tab 0's content bounds, moved by this control's origin, become the shape of every member, so
    // all tabs share one rectangle. Example: control at (100,50) and content bounds (2,25,196,120)
    // give members (102,75,196,120). At least one tab must exist, or getComponentAt(0) fails.
    myTabbedPane.setPreferredSize(getSize());
    Rectangle newMemberShape = myTabbedPane.getComponentAt(0).getBounds();
    newMemberShape.translate(getShape().x, getShape().y);
    for (int i = 0; i < myMembers.size(); i++) {
      myMembers.get(i).setShape(newMemberShape);
    }
  }

  public void updateScaleBase() {
    // Updates the scale base of this control and then of each tab group.
    super.updateScaleBase();
    for (PduiGroup g: myMembers) {
      g.updateScaleBase();
    }
  }

  /**
   * bringToFront
   *
   * @param tab int
   */
  public void bringToFront(final int tab) {
    // setSelectedIndex fires the pane's change event synchronously, so stateChanged runs while
    // verification is off and switches without a field check.
    new JGSwingCmd() {
      public void run() {
        myVerifyPaneChanges = false;
        myTabbedPane.setSelectedIndex(tab);
        myVerifyPaneChanges = true;
      }
    }.go();
  }


  /**
   * bringToFront
   *
   * @param paneName String
   */
  public void bringToFront(String paneName) {
    // Only the first tab whose name equals paneName is chosen, and i18n keys are not compared;
    // with no match nothing happens.
    int n = -1;
    for (int i = 0; i < getGroupCount() && n < 0; i++) {
      PduiGroup g = getGroup(i);
      if ( (g.getName().equals(paneName))) {
        n = i;
      }
    }

    if (n >= 0) {
      final int pane = n;
      new JGSwingCmd() {
        public void run() {
          myVerifyPaneChanges = false;
          myTabbedPane.setSelectedIndex(pane);
          myVerifyPaneChanges = true;
        }
      }.goLater();
    }
  }


  /**
   * moveTab
   *
   * @param paneName String
   * @param pos int
   */
  public void moveTab(String paneName, final int pos) {
    // pos counts positions after the removal. Example: with four tabs, moving the tab at 1 to pos
    // 3 inserts it at the end of the three remaining tabs. hideAll and stateChanged then reapply
    // visibility.
    int n = -1;
    for (int i = 0; i < getGroupCount() && n < 0; i++) {
      PduiGroup g = getGroup(i);
      if ( (g.getName().equals(paneName))) {
        n = i;
      }
    }

    if (n >= 0) {
      final int pane = n;
      new JGSwingCmd() {
        public void run() {
          PduiGroup group = getGroup(pane);
          removeTab(pane);
          addTab(group, pos);
          hideAll();
          stateChanged(null);
        }
      }.goLater();
    }
  }


  /**
   * setEnabled
   *
   * @param paneName String
   * @param enable boolean
   */
  public void setEnabled(String paneName, final boolean enable) {
    // Matches names only, and the first match wins; with no match nothing happens.
    int n = -1;
    for (int i = 0; i < getGroupCount() && n < 0; i++) {
      PduiGroup g = getGroup(i);
      if ( (g.getName().equals(paneName))) {
        n = i;
      }
    }

    if (n >= 0) {
      final int pane = n;
      new JGSwingCmd() {
        public void run() {
          myTabbedPane.setEnabledAt(pane, enable);
        }
      }.go();
    }
  }


  /**
   * findTabIndex
   *
   * @param paneName String
   * @return int - index. Bei -1 Tab nicht gefunden.
   */
  public int findTabIndex(String paneName) {
    // Matches either the name or the i18n key and returns the first hit, or -1 when no tab
    // matches.
    int n = -1;
    for (int i = 0; i < getGroupCount() && n < 0; i++) {
      PduiGroup g = getGroup(i);
      if ( (g.getName().equals(paneName) || g.getI18nKey().equals(paneName))) {
        n = i;
      }
    }
    return n;
  }


  /**
   * setPaneColor
   *
   * @param paneName String
   * @param color Color
   */
  public void setPaneColor(String paneName, final Color color) {
    // Colours the title text of the matched tab; an unknown name is ignored.
    int n = findTabIndex(paneName);

    if (n >= 0) {
      new JGSwingCmd() {
        public void run() {
          myTabbedPane.setForegroundAt(n, color);
        }
      }.goLater();
    }
  }


  /**
   * removeTab
   *
   * @param paneName String
   */
  public void removeTab(String paneName) {
    // An unknown name is ignored; otherwise it removes the tab like removeTab(int), without field
    // verification.
    int n = findTabIndex(paneName);
    if (n >= 0) {
      removeTab(n);
    }
  }


  /**
   * selectNextPane
   *
   * @param direction int
   */
  public void selectNextPane(final int direction) {
    // Wraps around the ends: with n=4, forward from 3 gives (3+1)%4=0 and backward from 0 gives
    // (0+4-1)%4=3. The pane needs at least one tab, since modulo by zero throws
    // ArithmeticException.
    new JGSwingCmd() {
      public void run() {
        int index = myTabbedPane.getSelectedIndex();
        int n = myTabbedPane.getTabCount();
        if (direction == FORWARD) {
          index = (index + 1) % n;
        }
        else if (direction == BACKWARD) {
          index = (index + n - 1) % n;
        }
        myTabbedPane.setSelectedIndex(index);
      }
    }.go();
  }


  /**
   * adjustControlIDS
   */
  public void adjustControlIDS() {
    // A member with an empty ID gets the part of this control's ID before the first "_", then "/",
    // its 1-based position, getStamp() and "_" plus the position again. Example: ID "tabs_7" and
    // the second member give "tabs/2" + stamp + "_2". An ID with no text apart from "_" makes
    // nextToken throw NoSuchElementException.
    for (int i = 0; i < myMembers.size(); i++) {
      if (myMembers.get(i).getControlID().equals("")) {
        StringTokenizer token = new StringTokenizer(getControlID());
        String nextToken = token.nextToken("_");
        myMembers.get(i).setControlID(nextToken + "/" + (i + 1) +
                                     getStamp() + "_" + (i + 1));
      }

      // IDs are then adjusted inside every member, including members that already had an ID.
      myMembers.get(i).adjustControlIDS();
    }

  }
}
