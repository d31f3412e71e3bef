/*
 * Binds a named record of fields to the controls of a frame and drives how its rows are shown. A
 * dimension of 1 is a single record; a larger dimension is an array whose rows are shown either by
 * one control per field and row or by multi-line controls that hold every row. After read or add
 * define the fields, associateControls must run before any lookup, selection, scrolling or row
 * edit, because those all index the control grid it allocates. For arrays with one control per
 * row, rows outside the visible window live in a per-field scroll buffer and are swapped into the
 * controls on scroll; multi-line controls scroll themselves. Swing work is queued through
 * JGSwingCmd, and the scroll bar's adjustment listener is removed around programmatic changes so
 * they do not loop back into scrollTo.
 */
package zenderen.screenrecords;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import garvinia.Assertion;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;

import midevia.PduiRGBuilder;
import midevia.area.PduiRGMatchcodeTable;

import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.PduiInputManager;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiMultiLineControl;
import zenderen.controls.components.JGScrollableArea;
import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.PduiFocusPos;

import cyvafen.PduiWorkPacket;

public class PduiScreenRecord
   implements Cloneable, AdjustmentListener, MouseWheelListener 
{   
   private String myName; // name of screenarray or -record
   private int myDim; // 1 = screenrecord, >1 screenarray
   private ArrayList<String> myFields; // format of the record: string('field')
   private PduiControl[][] myAssociatedControls; // pointer to controls
   /**
    * Per field name, the text of every row by absolute row number, used only when the record has
    * distinct lines; lists grow on demand and are padded with empty strings.
    */
   private Hashtable<String, ArrayList<String>> myScrollBuffer;
   /**
    * Absolute row number of the current row; for distinct lines it stays on the same visible slot
    * when the window scrolls, because scrollToDistinct shifts it by the scroll delta.
    */
   private int mySelectedIndex;
   /**
    * Either a scroll bar created here or one shared with an enclosing group; myScrollBarGroup is
    * the group that carries it.
    */
   private JScrollBar myScrollBar;
   private PduiGroup myScrollBarGroup;
   /**
    * Absolute row number shown in the first visible slot.
    */
   private int myScrollOffset;
   private int myRowCount;
   private boolean myIsDesignedWithScrollbar;
   private boolean myIsDesignedWithFullLineHighlight;
   /**
    * Control and line of the last selection; setSelectedIndex uses it to skip re-highlighting
    * every field when the same line is selected again.
    */
   private PduiFocusPos myLastFocusedControl;
   /**
    * Zero means no record-specific height, so getCellHeight falls back to the global option.
    */
   private int myCellHeight=0;
   private String myDescription;
   private String myRgdFile;
   private String myMergeString;
   
   /**
    * Object.clone copies every field shallowly; the copy then gets its own field list and starts
    * at row 0 with no scroll bar and no remembered focus. The control grid, scroll buffer and
    * hasControl cache still refer to the original's objects until associateControls is run on the
    * copy, which replaces the first two.
    */
   public PduiScreenRecord clone()
   {
      PduiScreenRecord result = null;
      try
      {
         result = (PduiScreenRecord) super.clone();
         result.myFields = new ArrayList<String>(myFields);       
         result.mySelectedIndex = 0;
         result.myScrollBar = null;
         result.myScrollOffset = 0;
         result.myIsDesignedWithScrollbar = myIsDesignedWithScrollbar;
         result.myIsDesignedWithFullLineHighlight = myIsDesignedWithFullLineHighlight;
         result.myLastFocusedControl = null;
         result.myCellHeight = myCellHeight;
      }
      catch (CloneNotSupportedException e)
      {
         // A failed clone shows the exception in a dialog and the method returns null.
         JOptionPane.showMessageDialog(null, e);
      }
      return result;
   }

   /**
    * New records start as a single record with no rows, a scroll bar enabled by design and no
    * full-line highlight; these are also the values read keeps for streams too old to carry the
    * flags.
    */
   public PduiScreenRecord(String name)
   {
      myFields = new ArrayList<String>();
      myName = name;
      myDim = 1;
      myScrollOffset = 0;
      myRowCount = 0;
      myIsDesignedWithScrollbar = true;
      myIsDesignedWithFullLineHighlight = false;
      myLastFocusedControl = null;
   }

   public PduiScreenRecord()
   {
      this(null);
   } 

   /**
    * Writes, in the order read expects, the name, the dimension, the two design flags, the field
    * count and each field name. Cell height and description are written only to a JGOutputStream,
    * each under its own useExtension tag, and the extension is set back to 0 afterwards so later
    * data is written untagged; a plain stream gets neither value.
    */
   public void write(OutputStream out, Charset charset)
   {
      GarviNia.writeString(out, myName, charset);
      GarviNia.println(out, myDim);
      GarviNia.writeBool(out, myIsDesignedWithScrollbar);
      GarviNia.writeBool(out, myIsDesignedWithFullLineHighlight);
      GarviNia.println(out,myFields.size());
      for (int i = 0; i < myFields.size(); i++)
         GarviNia.writeString(out, myFields.get(i), charset);
      if (out instanceof JGOutputStream)
      {
        ((JGOutputStream) out).useExtension(49);
        GarviNia.println(out, myCellHeight);
        ((JGOutputStream) out).useExtension(51);
        GarviNia.writeString(out, myDescription, charset);
        ((JGOutputStream) out).useExtension(0);
      }
   }

   public void add(String f)
   {
      myFields.add(f);
   }

   /**
    * Mirrors write: each optional value is read only when the stream's protocol number is high
    * enough, otherwise the constructor default stays. Fields go through add, so reading into a
    * record that already has fields appends to them instead of replacing them.
    */
   public void read(JGInputStream in) throws IOException
   {
      myName = in.readString();
      myDim = in.readInt();
      if (in.getProtocol() >= 25)
         myIsDesignedWithScrollbar = in.readBool();
      if (in.getProtocol() >= 38)
         myIsDesignedWithFullLineHighlight = in.readBool();
      int size = in.readInt();
      for (int i = 0; i < size; i++)
         add(in.readString());
      if (in.getProtocol() >= 49)
      {
        // The extension is selected before the value is read and reset to 0 after, matching the
        // tagging done in write.
        in.useExtension(49);
        myCellHeight = in.readInt();
        in.useExtension(0);
      }
      if (in.getProtocol() >= 51)
      {
        in.useExtension(51);
        myDescription = in.readString();
        in.useExtension(0);
      }
   }

   /**
    * Looks only at the row-0 control of each field through getControls, so associateControls must
    * have run; unmatched fields give null entries, which are skipped.
    */
   public boolean hasPersistentFields()
   {
   	for (PduiControl c : getControls())
   	{
   		if (c != null && c.hasRememberContent())
   			return true;
   	}
   	return false;
   }
   
   /**
    * Builds a source skeleton for the record with "***" where a developer must fill in code. The
    * header and footer say screenarray when the dimension exceeds 1, otherwise screenrecord.
    * Example: fields a and b give "  a is ***," and "  b is ***" in the fields section. Arrays
    * also get an "action before delete", an "action before row" block and a fill function; single
    * records get a delete action bound to a key instead.
    */
   public String gete4glTemplate()
   {
      String fillMe = "***";
   	String result = "##############################################################\n"
         + (getDim() > 1 ? "screenarray" : "screenrecord") + " "+getName()+"\n"
   	             + "##############################################################\n";
      result = result + "fields\n";
      for (int i=0; i<getFieldCount(); i++)
      {
         result = result + "  "+myFields.get(i)+" is "+fillMe;
         if (i+1<getFieldCount())
            result = result + ",";
         result = result + "\n";
      }
      result = result + "\nneed lock "+fillMe+"\n";
      result = result + "\n#----------------------------------------------------\ninitialize ##### Initialisierung\n"+fillMe+"\nend initialize\n";
      result = result + "\n#----------------------------------------------------\nsave ##### Speichern\n     - if canBeSaved()\n  call do_save()\nend save\n";
      result = result + "\n#----------------------------------------------------\nterminate ##### Programm beenden\n  call ende()\nend terminate\n";
      result = result + "\n#----------------------------------------------------\n"+(getDim() > 1?"action before delete ":"action on key (f11)")+" ##### Satz l\u00f6schen\n  if pdui_winquestion(\"\",getString(\"prolib.satz_loeschen\"),getString(\"prolib.ja\"),getString(\"prolib.janein\"),\"\",0)=getString(\"prolib.ja\") then\n    "+fillMe+"\n  end if\nend action\n";
   	if (getDim() > 1)
         result = result + "\n#----------------------------------------------------\naction before row\n\nend action\n";
      result = result + "\n#----------------------------------------------------\nfunction canBeSaved()\n  return "+fillMe+"\nend function\n\n#----------------------------------------------------\nfunction do_save()\n  "+fillMe+"\n  call setModified(false)\nend function\n\n#----------------------------------------------------\nfunction ende()\n  define l_answer char\n\n  if canBeSaved() then\n    let l_answer = pdui_winquestion(\"\",getString(\"prolib.eingabe_speichern\"),getString(\"prolib.ja\"),getString(\"prolib.janeinabbrechen\"),\"\",0)\n    if l_answer = getString(\"prolib.ja\") then\n      call do_save()\n    elif l_answer = getString(\"prolib.abbrechen\") then\n      return\n    end if\n  end if\n  call defaultTerminate()\nend function\n";
   	if (getDim() > 1)
   	{
   		// One field per line with a trailing comma on all but the last; the same list is inserted
   		// three times into the fill function, after into, display and delayed to fields.
   		String fieldlist = "";
   		for (int i=0; i<myFields.size(); i++)
            fieldlist = fieldlist + "      "+myFields.get(i)+(i+1<myFields.size()?",\n":"\n");
            result = result + "\n#----------------------------------------------------\nfunction fill()\n  delete rows\n  declare crs_"+getName()+" cursor for "+fillMe+"\n  foreach crs_"+getName()+" into\n"+fieldlist+"    display\n"+fieldlist+"    delayed to fields\n"+fieldlist+"    insert row delayed\n  end foreach\n  execute display\n  call setModified(false)\nend function\n";
   	}
   	result = result + "\nend "+(getDim() > 1 ? "screenarray" : "screenrecord")+" # "+getName()+"\n";
   	return result;
   }
      
   public boolean isDesignedWithFullLineHighlight()
   {
      return myIsDesignedWithFullLineHighlight;
   }
   
   public void setDesignedWithFullLineHighlight(boolean flag)
   {
      myIsDesignedWithFullLineHighlight = flag;
   }
   
   public boolean isDesignedWithScrollbar()
   {
      return myIsDesignedWithScrollbar;
   }
   
   public void setDesignedWithScrollbar(boolean flag)
   {
      myIsDesignedWithScrollbar = flag;
   }
   
   public String getName()
   {
      return myName;
   }

   public void setName(String newName)
   {
      myName = newName;
   }

   public int getRowCount()
   {
      return myRowCount;
   }
   
   /**
    * Setting the same count does nothing; otherwise the input manager's content cache and the
    * scroll bar range are refreshed, both of which read the control grid.
    */
   public void setRowCount(int n)
   {
      if (n == myRowCount)
         return;
      myRowCount = n;
      updateContentCache();
      computeScrollRange();
   }

   public int getDim()
   {
      return myDim;
   }
   
   public void setDim(int value)
   {
      myDim = value;
   }
   
   /**
    * Returns the live list, so changes made by the caller alter this record's fields directly.
    */
   public ArrayList<String> getFields()
   {
      return myFields;
   }

   public int getFieldCount()
   {
      return myFields.size();
   }
   
   /**
    * Counts parent groups above the control, starting at -1 so that a control with no parent has
    * depth 0 and one nested inside two groups has depth 2.
    */
   private static int getDepth(PduiControl c)
   {
      int result = -1;
      while (c != null)
      {
         c = c.getParentGroup();
         result++;
      }
      return result;
   }
   
   /**
    * A null argument means no common parent has been found yet: the other control itself is
    * returned when it is a group, otherwise its parent. Otherwise the deeper control is lifted
    * until both are at the same depth, then both climb together until they meet. Example: depth 3
    * and depth 1 lift the first twice before comparing. Because the depths are equal, controls
    * with no shared ancestor reach null together and null is returned.
    */
   private static PduiGroup firstCommonParent(PduiControl a, PduiControl b)
   {
      if (a == null)
         return b instanceof PduiGroup ? (PduiGroup) b : b.getParentGroup();
      if (b == null)
         return a instanceof PduiGroup ? (PduiGroup) a : a.getParentGroup();
      int depthA = getDepth(a);
      int depthB = getDepth(b);
      for (int i = 0; i < depthA - depthB; i++)
         a = a.getParentGroup();
      for (int i = 0; i < depthB - depthA; i++)
         b = b.getParentGroup();
      while (a != b)
      {
         a = a.getParentGroup();
         b = b.getParentGroup();   
      }
      return (PduiGroup) a;
   }
   
   /**
    * Folds firstCommonParent over every visible associated control of every row; null when none is
    * visible.
    */
   private PduiGroup getParentForAllControls()
   {
      PduiGroup result = null;
      for (int i = 0; i < myFields.size(); i++)
         for (int j = 0; j < myDim; j++)
         {
            PduiControl c = myAssociatedControls[i][j];
            if (c != null && c.isVisible())
               result = firstCommonParent(result, c);
         }
      return result;
   }
  
   /**
    * Packs the window of the first field's row-0 control so a newly shown scroll bar gets room;
    * nothing happens when that control is missing.
    */
   private void packFrame()
   {      
      if (myAssociatedControls[0][0] != null) {
    	  
    	  System.out.println("pack (pduiscreenrecord.1)");
          myAssociatedControls[0][0].getMainFrame().getFrame().pack();
      }
   }
   
   /**
    * Does nothing without a scroll bar, and also when a different active record uses the same
    * scroll bar, so one record does not overwrite the range of another that shares an enclosing
    * group's bar.
    */
   public void computeScrollRange()
   {
     if (myScrollBar == null)
        return;
     if (getInputManager() != null && getInputManager().getActiveScreenRecord() != null
        && getInputManager().getActiveScreenRecord().getScrollBar() == myScrollBar 
           && getInputManager().getActiveScreenRecord() != this)
        return;
      // The listener is removed while the range changes so the bar's value adjustments do not call
      // scrollTo. Example: 25 rows with dimension 10 give maximum 25 and visible amount 10, so
      // values run from 0 to 15. With no rows the maximum is still 1.
      new JGSwingCmd()
      {
         @Override public void run()
         {
            boolean oldVisible = myScrollBar.isVisible();
            myScrollBar.removeAdjustmentListener(PduiScreenRecord.this);
            myScrollBar.setMaximum(Math.max(1, myRowCount));
            myScrollBar.setMinimum(0);
            myScrollBar.setVisibleAmount(myDim);
            myScrollBar.setVisible(true);
            myScrollBar.addAdjustmentListener(PduiScreenRecord.this);      
            // The frame is packed only when the bar was hidden before, since only then does the
            // layout need new space.
            if (!oldVisible)
               packFrame();
         }
      }   
      .goLater();
   }

   /**
    * Undoes the wrapping done in createScrollBar: the wrapped group, member 0 of the scroll bar
    * group, goes back to the wrapper's position in its parent group, or into the plain AWT
    * container when there is no parent group. The frame's member lookup is rebuilt afterwards.
    */
   private void removeScrollBar(PduiFrame mainFrame)
   {
      if (myScrollBar == null)
         return;      
      PduiControl record = myScrollBarGroup.getMember(0);
      PduiGroup parent = myScrollBarGroup.getParentGroup();
      if (parent != null)
      {
         int index = parent.getComponentIndex(myScrollBarGroup);
         parent.remove(myScrollBarGroup);
         parent.add(index, record); 
      }
      else
      {
         Container parentContainer = myScrollBarGroup.getComponent().getParent();
         parentContainer.remove(myScrollBarGroup.getComponent());
         parentContainer.add(record.getComponent());
      }
      mainFrame.rehashMembers();
      myScrollBar = null;
      myScrollBarGroup = null;
   }   
   
   /**
    * Only records designed with a scroll bar get one, and any earlier bar is removed first. At
    * design time no bar is built. The Swing step finds the group that holds all visible controls
    * and either reuses a scroll bar already owned by that group's parent or wraps the group in a
    * new one-member group with the same shape, a vertical bar and a mouse wheel listener.
    */
   private void createScrollBar(final PduiFrame mainFrame)
   {
      if (!myIsDesignedWithScrollbar)
         return;
      try 
      {
         if (myScrollBar != null)
         {
            removeScrollBar(mainFrame);
            myScrollBar = null;
         }
      }
      catch (IndexOutOfBoundsException ex)
      {
         // the surrounding group is no longer available; it cannot be
         // determined whether a scrollbar had been created, so do nothing.
         return;
      }
      if (mainFrame.isDesignTime())
         return;
         
      new JGSwingCmd()
      {      
         @Override public void run()
         {
            PduiGroup group = getParentForAllControls();
            if (group == null)
               return; 
            PduiGroup grandParent = group.getParentGroup();
            // Position of the group inside its parent, or 0 when there is no parent group; a
            // negative position means the parent does not list the group as a component, which the
            // warning below attributes to tabbed groups.
            int pos = grandParent == null ? 0 : grandParent.getComponentIndex(group);
            Container parentContainer = grandParent == null ? group.getComponent().getParent() : null;
            if (pos < 0)
            {
               System.out.println("Warning: cannot create scroll bar in tabbed group");
               return;
            }
            if (grandParent != null && (myScrollBar = grandParent.getScrollBar()) != null)
            {
               myScrollBarGroup = grandParent;
               myScrollBar.addAdjustmentListener(PduiScreenRecord.this);
            }
            else
            {
               PduiGroup frame = new PduiGroup(1);          
               frame.setShape(group.getShape());
               frame.add(group);
               frame.setDesignTime(group.isDesignTime());
               frame.getComponent().addMouseWheelListener(PduiScreenRecord.this);
               // The initial range covers only the dimension; computeScrollRange sets the real
               // range from the row count once rows are known.
               myScrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, myDim-1, 0, myDim-1);
               myScrollBar.setVisible(true);
               myScrollBar.addAdjustmentListener(PduiScreenRecord.this);
               frame.getComponent().add(myScrollBar);
               frame.setScrollBar(myScrollBar);
               myScrollBarGroup = frame;
               // The wrapper takes the group's old place, either at the same index in the parent
               // group or as a new component of the AWT container.
               if (grandParent != null)
                  grandParent.add(pos, frame);
               else if (parentContainer != null)
                  parentContainer.add(frame.getComponent());
               mainFrame.rehashMembers();
            }
         }
      }
      .goLater();
   }
   
   /**
    * Allocates the control grid, indexed by field and then by visible row, and an empty scroll
    * buffer per field, then binds each field's controls. A scroll bar is built only for arrays and
    * only when the GUI is connected.
    */
   public void associateControls(PduiFrame frame)
   {
      myAssociatedControls = new PduiControl[myFields.size()][myDim];
      myScrollBuffer = new Hashtable<String, ArrayList<String>>(myFields.size());
      for (int i=0; i<myFields.size(); i++)
      {
         String name = myFields.get(i);
         myScrollBuffer.put(name, new ArrayList<String>());
         associateControls(name, frame, i);
      }
      if (myDim > 1 && frame.getGui().isConnected())
         createScrollBar(frame);
   }
   
   public void fillScrollBuffer(String control, int line, String data)
   {
      ArrayList<String> lines = myScrollBuffer.get(control);
      Assertion.enforce(lines != null, "Scrollbuffer not found");
      lines.ensureCapacity(line+1);
      while (lines.size() < line + 1)
         lines.add(new String());
      lines.set(line,data);
   }
   
   /**
    * Rows never stored read as an empty string.
    */
   private String getScrollBuffer(int column, int line)
   {
      String fieldName = myFields.get(column);
      ArrayList<String> lines = myScrollBuffer.get(fieldName);
      Assertion.enforce(lines != null, "Scrollbuffer not found");
      if (lines.size() > line)
         return lines.get(line);
      else
         return "";
   }
   
   /**
    * Collects every named control of the frame whose name equals the field name, ignoring case. A
    * multi-line control is added once per line, so one control with as many lines as the dimension
    * fills every row slot of the field. Example: dimension 3 and one 3-line control give the list
    * c, c, c.
    */
   public void associateControls(String fieldname, PduiFrame frame, int f)
   {
      ArrayList<PduiControl> allControls = frame.getAllNamedControls();
      ArrayList<PduiControl> fieldControls = new ArrayList<PduiControl>();
      for (int i=0; i<allControls.size(); i++)
      {
         PduiControl c = allControls.get(i);
         if (c.getName().equalsIgnoreCase(fieldname))
         { 
            fieldControls.add(c);
            if (c instanceof PduiMultiLineControl)
            {
            	for (int j = 0; j < ((PduiMultiLineControl) c).getLineCount()-1; j++)
            		fieldControls.add(c);
            }
            if (c.getComponent() instanceof JGScrollableArea)
            	((JGScrollableArea) c.getComponent()).cellHeightChanged(); 
         }
      }
      // The field is bound only when exactly one entry per row was found; on a shortfall or
      // surplus a message is printed and the field's slots stay null, which later lookups return
      // as null.
      if (fieldControls.size() < myDim)
      {
         System.out.println("Could not find control \""+fieldname+"\" of screenrecord \""+myName+"\"");
         return;
      }
      else if (fieldControls.size() > myDim)
      {
         System.out.println("Duplicate control \""+fieldname+"\" for screenrecord \""+myName+"\"");
         return;
      }      
      // Sorting by screen position makes row slot 0 the topmost, or leftmost on the same line,
      // control.
      Collections.sort(fieldControls, new LocationComp());
      for (int idx=0; idx<myDim; idx++)
      {
         myAssociatedControls[f][idx] = fieldControls.get(idx);
         if (myDim > 2 && myAssociatedControls[f][idx] instanceof PduiMultiLineControl)
             ((PduiMultiLineControl)myAssociatedControls[f][idx]).setSecondLineHighlight(true);
      }      
   }

   private HashMap<PduiControl,Boolean> myHasControlCache = new HashMap<PduiControl, Boolean>();
   /**
    * The answer for each control instance is stored in myHasControlCache on first query, and
    * nothing in this class clears that map, so later calls return the stored answer even if fields
    * change.
    */
   public boolean hasControl(PduiControl c)
   {
   	Boolean hash = myHasControlCache.get(c);
   	if (hash != null)
   		return hash;
   	for (int i=0; i<myFields.size(); i++)
   		if (c.matchesName(myFields.get(i)))
   		{
   			myHasControlCache.put(c, Boolean.TRUE);
   			return true;
   		}
   	myHasControlCache.put(c, Boolean.FALSE);
   	return false;
   }
   
   /**
    * A name made only of digits is taken as a field index. The empty string also matches the
    * pattern, and so do numbers too large for an int, but parseInt throws for them and the search
    * falls through to name matching. Returns null when no field matches.
    */
   public PduiControl getControl(String fieldname, int idx)
   {
      if (Pattern.matches("[0-9]*", fieldname))
         try
      {
         return getControl(Integer.parseInt(fieldname), idx);
      }
      catch (NumberFormatException e)
      {
         /* nop */
      }
      for (int i=0; i<myFields.size(); i++)
         if (PduiControl.matchesName(myFields.get(i),fieldname))
         {
            return getControl(i,idx);
         }
      return null;
   }
   
   /**
    * An index past the field list gives null. A row past the dimension is only served by a
    * multi-line control, because it holds all rows. Example: dimension 5, a multi-line field and
    * row 12 return that control; a single-line field returns null.
    */
   public PduiControl getControl(int n, int idx)
   {
      if (n>= myFields.size())
         return null;
      if (idx<myDim)
         return myAssociatedControls[n][idx];
      else
         if (myAssociatedControls[n][0] instanceof PduiMultiLineControl)
            return myAssociatedControls[n][0];
         else
            return null;
   }
   
   /**
    * One entry per field holding its row-0 control, null for fields that were not bound.
    */
   public PduiControl[] getControls()
   {
      PduiControl[] result = new PduiControl[myFields.size()];
      for (int i=0; i<result.length; i++)
         result[i] = myAssociatedControls[i][0];
      return result;
   }
   
   public void setSelectedIndex(int idx)
   {
      setSelectedIndex(idx, null);
   }
   
   /**
    * Changes only the stored index, with no highlighting or scrolling.
    */
   public void setSelectedIndexQuick(int idx)
   {
      mySelectedIndex = idx;
   }
   
   /**
    * Clears the highlight of multi-line controls only. Forgetting the last focus makes the next
    * setSelectedIndex run its full path.
    */
   public void clearHighlight()
   {
      for (int i = 0 ; i < myFields.size(); i++)
      {
         PduiControl c = myAssociatedControls[i][0];
         if (c instanceof PduiMultiLineControl)
            ((PduiMultiLineControl) c).clearHighlight();
      }
      myLastFocusedControl = null;
   }
   
   /**
    * Finds the field whose name equals the control's name exactly, then the row slot holding that
    * very control instance, and adds the scroll offset to get an absolute row. Example: offset 10
    * and slot 2 give row 12. A control that is not found throws NoSuchElementException.
    */
   public int getLineIdxFromControl(PduiControl control)
   {
   	Assertion.enforce(hasDistinctLines(), "Only valid for records with distinct lines");
   	int column = -1;
   	for (int i=0; column <0 && i<myFields.size(); i++)
   		if (myFields.get(i).equals(control.getName()))
   			column = i;
   	if (column >= 0)
   		for (int i=0; i< getDim(); i++)
   			if (control == myAssociatedControls[column][i])
   				return i+myScrollOffset;
   	throw new NoSuchElementException(control.getName()+" of record " +getName() + " not found");
   }
   /**
    * Assumes an input manager with a focused control; there is no upper bound here, the distinct
    * path ignores rows past the row count and the non-distinct path passes the row to the
    * controls.
    */
   public void focusNextRow()
   {
   	setSelectedIndex(mySelectedIndex+1, getInputManager().getFocusedControl().getControl());	
   }
   
   public void focusPreviousRow()
   {
   	if (mySelectedIndex > 0)
   		setSelectedIndex(mySelectedIndex-1, getInputManager().getFocusedControl().getControl());	
   }

   /**
    * Rows below 0, or at or past the row count when rows are known, are ignored; a row count of 0
    * sets no upper bound. The window is scrolled first so that both the old and new rows can be
    * turned into visible slots against the new offset. Example: dimension 5, offset 0, selecting
    * row 7 scrolls to offset 3 and highlights slot 4.
    */
   private void setSelectedIndexDistinct(int idx, PduiControl control)
   {
   	Assertion.enforce(hasDistinctLines(), "Only valid for records with distinct lines");
   	if (idx < 0 || getRowCount() > 0 && idx >= getRowCount())
   		return;
   	int oldIndex = mySelectedIndex;
   	makeLineVisible(idx);
   	mySelectedIndex = idx;
      oldIndex -= myScrollOffset;
   	idx -= myScrollOffset;
   	// With no control or in display-array mode the whole row is marked by selecting each field's
   	// control in the new slot, and the old slot is cleared when it is still in the window;
   	// otherwise only the given control is selected.
   	if (control == null || control.getMainFrame().getActiveControlMode() == PduiFrame.MODE_DISPLAY_ARRAY)
   	{
   		for (int i=0; i<myFields.size(); i++)
   		{
   			PduiControl c = myAssociatedControls[i][idx];
	         c.setSelectedLine(0);
   			if (oldIndex >= 0 && oldIndex != idx)
   			{
   				c = myAssociatedControls[i][oldIndex];
		         c.clearHighlight();
   			}
   		}
   	}
   	else if (control != null)
   		control.setSelectedLine(0);
      adjustScrollbarPosition();
   }

   /**
    * Scrolls the least needed: a row above the window becomes the top slot and a row below it
    * becomes the bottom slot. Example: dimension 5, offset 0 and row 7 give offset 7 - 5 + 1 = 3.
    */
   private void makeLineVisible(int n)
   {
   	Assertion.enforce(hasDistinctLines(), "Only valid for records with distinct lines");
   	int scrollOffset = myScrollOffset;
   	if (n < myScrollOffset)
   		scrollOffset = n;
   	else if (n >= myScrollOffset + getDim())
   		scrollOffset = n - getDim() + 1;
   	if (scrollOffset != myScrollOffset)
   	{
   		scrollTo(scrollOffset);
   	}
   }
     
   public void setSelectedIndex(int idx, PduiControl control)
   {
      setSelectedIndex(idx, control, true);
   }

   /**
    * Distinct-line records are handled by setSelectedIndexDistinct; the rest of this method serves
    * records whose fields are multi-line controls or single records.
    */
   public void setSelectedIndex(int idx, PduiControl control, boolean allowOptimization)
   {
      Assertion.enforce(idx >= 0, "False: ix>=0");
      if (hasDistinctLines())
      {
      	setSelectedIndexDistinct(idx, control);
      	return;
      }
      mySelectedIndex = idx;
      int scrollBarPos = myScrollOffset;
      boolean isDisplayArray = false;
      
      // A missing control at field 0, row 0, or one without a frame, ends the method after
      // printing the trace; the index has already been stored.
      try {
    	  isDisplayArray = getControl(0,0).getMainFrame().getActiveControlMode() == PduiFrame.MODE_DISPLAY_ARRAY;
      }
      catch (NullPointerException ex) {
    	  ex.printStackTrace();
    	  return;
      }
      
      if (getControl(0,0).getMainFrame().getInputManager() == null &&
    		  !isDesignedWithFullLineHighlight() &&
    		  !isDisplayArray) {
    	  System.out.println("PduiScreenRecord::setSelectedIndex()::NullPointerException >> " + "A control associated with id \"" + idx + "\" is null. Probably the associated window of the control was closed unexpectedly");
    	  return;
      }  
      
      // When the input manager is null the check above has already returned unless display-array
      // mode or the design flag is true, and either of those short-circuits this expression before
      // the manager is used.
      boolean markFullLine = isDisplayArray || isDesignedWithFullLineHighlight()
         || getControl(0,0).getMainFrame().getInputManager().hasFullLineHighlight();
      // Selecting the same line as last time only re-marks the previous control and the new one
      // instead of walking all fields.
      if (allowOptimization && myLastFocusedControl != null && myLastFocusedControl.getLine() == idx)
      {
         if (myLastFocusedControl.getControl() != null && markFullLine)    	 	
            myLastFocusedControl.getControl().setSelectedLine(idx, true, false);
         if (control != null && !isDisplayArray)
            control.setSelectedLine(idx, markFullLine, true);
      }
      else
      {
         // Fields are walked from last to first. The row slot is capped at the last one because a
         // multi-line control fills every slot; example: row 12 with dimension 5 uses slot 4,
         // which is that same control. The scroll offset ends as the value the first field's
         // multi-line control reports.
         for (int i=myFields.size()-1; i>=0; i--)
         {
            PduiControl c = myAssociatedControls[i][Math.min(idx, myDim-1)];
            if (markFullLine && c != null && (c != control || isDisplayArray))
               c.setSelectedLine(idx, true, false);
            else if (control != null && !isDisplayArray)
               control.setSelectedLine(idx, markFullLine, true);

            if (c instanceof PduiMultiLineControl)
               scrollBarPos = ((PduiMultiLineControl)c).makeLineVisible(idx);
         }
         myScrollOffset = scrollBarPos;
         adjustScrollbarPosition();
      }
      myLastFocusedControl = new PduiFocusPos(control,idx);
   }
   
   /**
    * Queued so it runs after earlier Swing commands; the listener is detached while the value is
    * set so this sync does not trigger another scroll.
    */
   private void adjustScrollbarPosition()
   {
      new JGSwingCmd()
      {
         @Override
         public void run()
         {
            if (myScrollBar != null && myScrollBar.getValue() != myScrollOffset)
            {
               myScrollBar.removeAdjustmentListener(PduiScreenRecord.this);
               myScrollBar.setValue(myScrollOffset);
               myScrollBar.addAdjustmentListener(PduiScreenRecord.this);
            }
         }
      }
      .goLater();
   }
  
   public int getSelectedIndex()
   {
      return mySelectedIndex;
   }
   
   public int getScrollOffset()
   {
      return myScrollOffset;
   }
  
   public JScrollBar getScrollBar()
   {
      return myScrollBar;
   }
   
   /**
    * Moves the window by the wheel rotation, clamped to 0 and to row count minus dimension.
    * Example: 25 rows, dimension 10, offset 14 and rotation 3 give 17, clamped to 15. With fewer
    * rows than the dimension the upper bound is negative, and scrollTo ignores negative lines, so
    * the wheel has no effect.
    */
   public void mouseWheelMoved(MouseWheelEvent e)
   {
      int newScrollOffset = myScrollOffset + e.getWheelRotation();
      if (newScrollOffset < 0)
         newScrollOffset = 0;
      else if (newScrollOffset >= getRowCount()- myDim)
         newScrollOffset = getRowCount() - myDim;
      if (newScrollOffset != myScrollOffset)
         scrollTo(newScrollOffset);
   }
   
   /**
    * Values reported while the user is still dragging are ignored, so only the final position
    * scrolls the record.
    */
   public void adjustmentValueChanged(AdjustmentEvent e)
   {
      if (((JScrollBar) e.getSource()).getValueIsAdjusting())
         return;
      int oldScrollOffset = myScrollOffset;
      scrollTo(e.getValue());
      PduiFocusPos focusedControl = getInputManager().getFocusedControl();
      // When the window really moved, focus is set again on the focused control at its line so the
      // caret follows the scrolled content. The listener is detached first and the work packet
      // re-attaches it on the Swing thread when it is run.
      if (myScrollOffset != oldScrollOffset && focusedControl != null 
         && focusedControl.getControl() != null)
      {
      	PduiControl c = focusedControl.getControl();
      	int l = 0;
      	if (hasDistinctLines())
      		l = getLineIdxFromControl(c);
      	else
      		l = c.getSelectedLine();
         PduiWorkPacket p = new PduiWorkPacket(){
         	@Override public void run()
         	{
         		new JGSwingCmd()
         		{
            		@Override public void run()
            		{
            			myScrollBar.addAdjustmentListener(PduiScreenRecord.this);
            		}
         		}.go();
         	}
         };
         myScrollBar.removeAdjustmentListener(this);
         getInputManager().setFocusTo(c, l, true, true, 4001, false, p);
      }
   }
   
   /**
    * Negative lines are ignored. For distinct lines the buffer swap does the scrolling; otherwise
    * each multi-line control's scrollable area is moved to the line and the bar is synced.
    */
   public void scrollTo(int line)
   {
   	if (line < 0)
   		return;
   	if (hasDistinctLines())
   	{
    		scrollToDistinct(line);
   		return;
   	}
   	myScrollOffset = line;
   	new JGSwingCmd(){
   		@Override public void run()
   		{
   			for (int i=0; i<myFields.size(); i++)
   	      {
   	         if (myAssociatedControls[i][0] instanceof PduiMultiLineControl)
   	            ((JGScrollableArea)((PduiMultiLineControl)myAssociatedControls[i][0]).getComponent()).scrollTo(line);
   	      }
   			adjustScrollbarPosition();
   		}   		
   	}.go();  	
   }
   
   /**
    * Order matters: the visible rows are saved under the old offset before it changes, then the
    * rows of the new offset are loaded. The selected row shifts by the same amount so it stays on
    * its slot. Example: offset 0 to 3 with row 2 selected gives row 5, still slot 2.
    */
   private void scrollToDistinct(int line)
   {
   	Assertion.enforce(hasDistinctLines(), "Only valid for records with distinct lines");
   	int delta = line - myScrollOffset;
   	saveToScrollBuffer();
   	myScrollOffset = line;
   	restoreFromScrollBuffer();
   	mySelectedIndex += delta;
   }

   /**
    * Visible slot i is stored as absolute row myScrollOffset + i under the control's own name.
    */
   private void saveToScrollBuffer()
   {
      for (int i=0; i<getDim(); i++)
   		for (int j=0; j<getFieldCount(); j++)
   		{
   			PduiControl c = getControl(j, i);
   			fillScrollBuffer(c.getName(), myScrollOffset+i, c.getText());
   		}   		
   }
   
   /**
    * Rows that were never buffered are shown as empty text.
    */
   private void restoreFromScrollBuffer()
   {
      for (int i=0; i<getDim(); i++)
	      for (int j=0; j<getFieldCount(); j++)
	      {
	         PduiControl c = getControl(j, i);
	         c.setText(getScrollBuffer(j, i + myScrollOffset), 0);
	      }
   }
   
   public void removeRow(final int line)
   {
      new JGSwingCmd(){
            @Override
            public void run()
            {   
               if (getRowCount() > 0)
               {
                  for (int i=0; i<myFields.size(); i++)
                  {
                     if (myAssociatedControls[i][0] instanceof PduiMultiLineControl
                        && ((PduiMultiLineControl)myAssociatedControls[i][0]).getLineCount() > 1)
                     {
                        ((PduiMultiLineControl)myAssociatedControls[i][0]).removeLine(line);
                     }
                     else
                     {
                        for (int j=line+1; j<myDim; j++)
                           myAssociatedControls[i][j-1].setText(myAssociatedControls[i][j].getText());
                        myAssociatedControls[i][myDim-1].setText("");
                     }
                  }
                  setRowCount(myRowCount-1);
               }
            }
      }.goLater();
   }
   
   public void insertRow(int line,  ArrayList<Object> activeControlSet)
   {
      insertRows(line, 1, activeControlSet);
   }
   /**
    * @param line The line after which the new line or lines shall be inserted
    */
   public void insertRows(final int line, final int n, final ArrayList<Object> activeControlSet)
   {
      new JGSwingCmd(){
         @Override
         public void run()
         {
            for (int i=0; i<myFields.size(); i++)
            {
               if (myAssociatedControls[i][0] instanceof PduiMultiLineControl
                     && ((PduiMultiLineControl)myAssociatedControls[i][0]).getLineCount() > 1)
               {
                  ((PduiMultiLineControl)myAssociatedControls[i][0]).insertLines(line,n);
               }
               else if (myAssociatedControls[i][0] != null)
               {
                  for (int j=myDim-1; j>line+n; j--) // shift
                     myAssociatedControls[i][j].setText(myAssociatedControls[i][j-n].getText());
                  // When the new rows would reach past the last slot, a message is printed and no
                  // slot is cleared.
                  if (line+n >= myDim)
                     System.out.println("Scrolling for horizontal records not supported");
                  else
                  {
                     for (int j=line+1; j<=line+n; j++) // clear
                        try {
                           myAssociatedControls[i][j].setText("");
                        } catch (ArrayIndexOutOfBoundsException e) {
                           System.out.println("Possible problem in array handling (PduiScreenRecord.insertRows)\nScreenrecord: "+getName()+" control "+myAssociatedControls[i][0].getName()+" line "+line);
                        }
                  }
               }
            }
            // The controls of each new row are inserted into the active control list at the
            // position GarviNia.find reports for the first field's row-0 control, or at the end
            // when that is negative. A multi-line field contributes its single control once per
            // new row.
            if (activeControlSet != null)
            {
               int insertPos = GarviNia.find(activeControlSet,myAssociatedControls[0][0], line+2);
               if (insertPos < 0)
                  insertPos = activeControlSet.size();
               ArrayList<PduiControl> newLines = new ArrayList<PduiControl>();
               for (int k=1; k<=n; k++)
                  for (int i=0; i<myFields.size(); i++)
                  {
                     if (myAssociatedControls[i][0] instanceof PduiMultiLineControl
                           && ((PduiMultiLineControl)myAssociatedControls[i][0]).getLineCount() > 1)
                        newLines.add(myAssociatedControls[i][0]);
                     else
                           newLines.add(myAssociatedControls[i][line+k]);
                  }
               activeControlSet.addAll(insertPos, newLines);
            }
            setRowCount(myRowCount+n);
         }
      }.goLater();
   }

   /**
    * Null when the first field has no control bound.
    */
   private PduiInputManager getInputManager()
   {
      if (myAssociatedControls[0][0] == null)
         return null;
      return myAssociatedControls[0][0].getInputManager();
   }
   
   /**
    * Sends the current text of every bound slot to the input manager's content cache, keyed by
    * control and slot. A multi-line control in a non-distinct record supplies its line for that
    * slot instead of its whole text.
    */
   private void updateContentCache()
   {
      boolean distinctLines = hasDistinctLines();
      for (int i=0; i<myFields.size(); i++)
         for (int j=0; j<myDim; j++)         
         {
            PduiControl c = myAssociatedControls[i][j];
            if (c != null)
            {
               String text = null;
               if (c instanceof PduiMultiLineControl && !distinctLines)
                  text = ((PduiMultiLineControl) c).getLine(j);
               else
                  text = c.getText();
               if (getInputManager() != null)
                  getInputManager().updateContentCache(new PduiFocusPos(c, j), text);
            }
         }
   }
   
   public void clearExcessiveRows(final int start)
   {
      new JGSwingCmd()
      {
         @Override
         public void run()
         {
            for (int i=0; i<myFields.size(); i++)
               for (int j=start; j<myDim; j++)
               {
                  PduiControl c = myAssociatedControls[i][j];
                  if (c != null)
                  {
                     if (j == 0)
                        c.setControlColor(null, null);
                     c.setText("", j);
                     if (j == myDim-1 && c instanceof PduiMultiLineControl
                        && ((PduiMultiLineControl) c).getScrollLineCount() > myDim)
                     {
                        PduiMultiLineControl mc = ((PduiMultiLineControl) c);
                        for (int k=j+1; k<mc.getScrollLineCount(); k++)
                           c.setText("", k);
                     }
                  }                  
               }
         }
      }
      .goLater();      
   }

   /**
    * True only for arrays whose first field's row-0 control has at most one line, meaning each row
    * has its own controls and scrolling goes through the buffer. Only the first field decides.
    */
   public boolean hasDistinctLines()
   {
   	return getDim() > 1 && getControl(0,0) != null
   		&& getControl(0, 0).getLineCount() <= 1;
	}
   
   /**
    * Zero or negative means the global default applies.
    */
   public int getCellHeight()
   {
     if (myCellHeight > 0)
      return myCellHeight;
     return Gui.getOptions().cellHeight;
   }

   public void setCellHeight(int cellHeight)
   {
     myCellHeight = cellHeight;
   }
   
   /*
    * Setze Kurzbeschreibung
    */
   public void setDescription(String description) {
	   this.myDescription = description;
   }
   
   /*
    * Finde Kurzbeschreibung 
    */
   public String getDescription() {
	   // A missing description reads as the empty string.
	   return this.myDescription == null ? "" : this.myDescription;
   }
   
   /**
    * Stored for printScreenRecord, which hands both to the report builder.
    */
   public void setPrintingInformation(String rgdFile, String mergeData)
   {
	   myRgdFile = rgdFile;
	   myMergeString = mergeData;
   }
   
   /**
    * Single records are not printed. Each field's row-0 control is cast to PduiMultiLineControl.
    * The column model lists only fields marked visible for printing, with the field index as model
    * index and the control's width as column width, while the table model holds every field.
    */
   public void printScreenRecord()
   {      
      if (myDim <=1)
         return;
	   
      // create table columnModel
      // this table module defines the columns, the visibility and the width of the columns 
      TableColumnModel columnModel = new DefaultTableColumnModel();	   
	   for (int columnIndex = 0; columnIndex < myAssociatedControls.length;columnIndex++) {
		   PduiMultiLineControl control = (PduiMultiLineControl)myAssociatedControls[columnIndex][0];
		   if (control != null && control.isVisibleForPrinting())
		   {			   
			   TableColumn tc = new TableColumn(columnIndex, control.getShape().width);				
			   tc.setHeaderValue(control.getColumnName());			
			   columnModel.addColumn(tc);		   
		   }
	   }
	   
	   // create table table model
	   // this table model contains the content of each table cell  
	   TableModel tableModel = createTableModel();
	   	   
	   // create table with preinitialized models
	   PduiRGMatchcodeTable table = new PduiRGMatchcodeTable(tableModel, columnModel);
	   
	   // Failures while building or showing the report are printed and the method returns
	   // normally.
	   try {
		   // create report generator
		   PduiRGBuilder repgen = new PduiRGBuilder(myRgdFile, myMergeString, myDescription, table);
		   repgen.getFrame().setVisible(true);
	   }
	   catch (Exception ex) {
		   ex.printStackTrace();
	   }
   }
   
   /**
    * Returns null for single records, which toString uses to fall back to the default text. The
    * model has one row per data row and one column per field; columns of hidden controls, or
    * controls neither visible nor visible for printing, stay null.
    */
   private TableModel createTableModel() {
	   if (myDim <= 1)
		   return null;
	   
	   TableModel result = new DefaultTableModel(myRowCount, myAssociatedControls.length);
	   
	   for (int columnIndex = 0; columnIndex < myAssociatedControls.length; columnIndex++) {
		  PduiMultiLineControl control = (PduiMultiLineControl)myAssociatedControls[columnIndex][0];
		  if (control != null && !control.isHidden() && (control.isVisible() || control.isVisibleForPrinting()) )
		  { 
			  for (int rowIndex = 0; rowIndex < myRowCount; rowIndex++)
			  {
				  String text = control.getPrintingLine(rowIndex);
				  // A leading backspace character is dropped from the printed text.
				  text = text.substring(text.startsWith("\b")?1:0);
				  
				  // zero values are shown as empty cells
				  if (control.getScrollableArea().isHidingZeroes()) {
					  // Commas become dots before parsing, so "0,00" reads as 0.0 and the cell is
					  // left empty; text that does not parse is kept as it is.
					  String t = text.replaceAll(",", ".");
					  
					  try {
					    double d = Double.parseDouble(t);
					    if (d == 0.0)
					      text = "";
					  } 
					  catch (NumberFormatException e) {  }
				  }
				  // Non-empty float cells are reformatted with the default locale's number format,
				  // e.g. "1234,5" is parsed as 1234.5 first; text that still fails to parse throws
				  // NumberFormatException out of this method.
				  if (control.getDbType() == PduiControl.DBTYPE_FLOAT && text.length() > 0)
				  {
					  double value = Double.parseDouble(text.replaceAll(",", "."));
				      text = NumberFormat.getInstance().format(value);
				  }
				  result.setValueAt(text, rowIndex, columnIndex);
			  }		  
		  }
	   }
	   return result;
   }
 
   /**
    * Returns the field indices sorted by the horizontal position of each field's row-0 control on
    * the window. Example: x values 50, 10 and 30 give 1, 2, 0. The one-element array counts
    * comparisons, and each comparison is printed with that count.
    */
   private Integer[] getIndicesByXPosition() {
	   Integer[] result = new Integer[getControls().length];
	   
	   for (int i=0; i<result.length; i++)
		   result[i] = i;
	   
	   final int[] t = {0};   
	   Arrays.sort(result, new Comparator<Integer>(){
		   @Override
		   public int compare(Integer i1, Integer i2)
		   {
			   t[0] = t[0] + 1;
			   Integer test = getControl(i1, 0).getBoundsOnWindow().x;
			   Integer test2 = getControl(i2, 0).getBoundsOnWindow().x;
			   int test3 = test.compareTo(test2);
			   System.out.println(t[0] + " " + i1 + " " + i2);
			   return test3;
		   }
	   });
	   
	   return result;
   }
   
   /**
    * Produces one line per table row with the cells separated by tabs. Only cells from controls
    * that are not hidden, visible and visible for printing are written, and null cells are
    * skipped.
    */
   public String toString()
   {
      TableModel tm = createTableModel();
      
      if (tm == null)
	      return super.toString();
      
      StringBuffer result = new StringBuffer();
      
      Object value = null;	   
      
      Integer[] sortArray = getIndicesByXPosition();
      
      for (int rowIndex = 0; rowIndex < tm.getRowCount(); rowIndex++) { 
		   for (int columnIndex = 0; columnIndex < tm.getColumnCount(); columnIndex++) {
               int col = sortArray[columnIndex];
		       String test = (String)tm.getValueAt(rowIndex, columnIndex);
               value = test;
               if (value != null)
               {
         	    PduiMultiLineControl control = (PduiMultiLineControl)myAssociatedControls[columnIndex][0];
                  if (control != null && !control.isHidden() && control.isVisible() && control.isVisibleForPrinting())
                  {
                     value = tm.getValueAt(rowIndex, columnIndex);
                     if (value != null)
                        result.append(value + "\t");
                  }
               }
		   }      
		   result.append(System.getProperty("line.separator"));
      } 
      
      return result.toString(); 
   }
   
   /**
    * Widens edit fields that can grow so the fields fill the group holding all controls, with 20
    * pixels kept for the scroll bar. Example: width 520 leaves 500; fields using 380 leave 120,
    * which at cell width 8 is 15 cells; with 30 growable cells the factor is 0.5, so a field with
    * 10 spare columns gains 5.
    */
   public void adjustFieldWidthsToParentGroup()
   {
      PduiGroup container = getParentForAllControls();
      if (container == null)
         return; 
      int scrollbarWidth = 20; 
      int space = container.getSize().width - scrollbarWidth;
      int freeSpace = space;
      int freeCells = 0;
      int cellWidth = 0;
      Point upperLeft = null;
      ArrayList<PduiEditText> controls = new ArrayList<PduiEditText>();
      for (PduiControl c: getControls())
      {
         freeSpace -= c.getSize().width;
         if (c instanceof PduiEditText)
         {
            PduiEditText ce = (PduiEditText) c;
            int d = ce.getMaxColumns() - ce.getMinColumns();
            if (d > 0)
            {
               controls.add(ce);
               freeCells += d;
            }
            if (cellWidth == 0)
               cellWidth = ce.getCellWidth();
         }
         if (upperLeft == null)
            upperLeft = c.getLocation();
         else
            upperLeft.setLocation(Math.min(upperLeft.getX(), c.getLocation().getX()),
               Math.min(upperLeft.getY(), c.getLocation().getY()));
      }      
      // freeSpace and cellWidth are ints, so the division truncates before floor; growth is capped
      // at the total spare columns. The cell width comes from the first edit field.
      double maxCells = cellWidth == 0 ? 0 : Math.min(freeCells,Math.floor(freeSpace / cellWidth));
      double factor = maxCells / freeCells;
      for (PduiEditText ce: controls)
      {
         int d = ce.getMaxColumns() - ce.getMinColumns();
         ce.setMinColumns(ce.getMinColumns() + (int)Math.round(factor * d));
      }
      int spacing = 1;
      // The top-left corner found above is moved along as the cursor, and each field's row-0
      // control is placed left to right with one pixel between them.
      Point p = upperLeft;      
      for (String field: getFields())
      {
         PduiControl c = getControl(field, 0);
         c.setLocation(p);
         p.setLocation(p.x + c.getSize().width + spacing, p.y);
      }
   }
   
   /**
    * Orders controls in reading order: when two shapes overlap vertically they count as one line
    * and are ordered by x, otherwise by y. Example: two controls at y 10, height 20, with x 80 and
    * x 5 sort as x 5 then x 80, and one at y 40 comes after both.
    */
   class LocationComp implements Comparator<PduiControl>
   {
      public int compare(PduiControl c1, PduiControl c2)
      {
         Rectangle r1 = c1.getShape();
         Rectangle r2 = c2.getShape();
         
         if (r1.y < r2.y + r2.height && r1.y + r1.height > r2.y)
            return Integer.valueOf(r1.x).compareTo(r2.x);
         
         return Integer.valueOf(r1.y).compareTo(r2.y);
      }
   }
}
