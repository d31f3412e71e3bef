/*
 * Holds a set of named help texts as three parallel lists that share one index: tag, text, and a
 * flag that hides the text from the manual. Lookups by tab name go through a linear search over
 * the tags. An index outside the range falls back to entry 0, the entry the convention reserves
 * for all tabs. write and read store the lists as a count followed by tag, text, flag triples, and
 * read only expects the flag when the stream protocol is 57 or higher. edit opens a modal editor
 * dialog that replaces the contents only when the user confirms.
 */
package zenderen.help;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import garvinia.GarviNia;
import garvinia.JGInputStream;

public class PduiHelpText implements Cloneable
{
	// konvention:
	// - myTexts[0] steht immer fu"r alle Tabs zur Ansicht
	// 	und darf leer sein
	// 
	private ArrayList<String> myTexts = new ArrayList<String>();
	/**
	 * Parallel to myTexts, entry for entry; every method here that grows or replaces one list does
	 * the same to the other two.
	 */
	private ArrayList<String> myTags = new ArrayList<String>();
	private ArrayList<Boolean> myHideFlags = new ArrayList<Boolean>();
	
	/**
	 * The lists are copied so the clone and the original can change independently. Their elements
	 * are immutable Strings and Booleans, so sharing them is harmless. On exception a dialog is
	 * shown and null is returned.
	 */
	@Override
	public Object clone()
	{
		PduiHelpText result = null;
		try
		{
			result = (PduiHelpText)super.clone();
			
			result.myTexts = new ArrayList<String>(myTexts);
			result.myTags = new ArrayList<String>(myTags);
			result.myHideFlags = new ArrayList<Boolean>(myHideFlags);
		}
		catch(CloneNotSupportedException e)
		{
			JOptionPane.showMessageDialog(null, e);
		}
		return result;
	}
	/**
	 * Copies h's lists rather than sharing them, so later changes to h do not show up here.
	 */
	public void assign(PduiHelpText h)
	{
		// so tun als ob der aktuelle Hilfstext h beinhaltet
		// (dieser kann z.B: vom Editor ermittelt werden)
		myTexts = new ArrayList<String>(h.myTexts);
		myTags = new ArrayList<String>(h.myTags);
		myHideFlags = new ArrayList<Boolean>(h.myHideFlags);
	}
	public void add(String tag, String text, boolean hideFlag)
	{
		myTags.add(tag);
		myTexts.add(text);
		myHideFlags.add(Boolean.valueOf(hideFlag));
	}
	public int getTextCount()
	{
		return myTags.size();
	}
	/**
	 * Any index outside the range, such as the -1 that findTab returns for an unknown name, yields
	 * entry 0, or "" when there are no entries.
	 */
	public String getText(int i)
	{
		if(i >= 0 && i < myTexts.size())
			return myTexts.get(i);
		return myTexts.isEmpty() ? "" : myTexts.get(0);
	}
	/**
	 * Hidden entries give "" so the manual leaves them out. The fallback for an index outside the
	 * range returns entry 0 without looking at its hide flag.
	 */
	public String getManualText(int i)
	{
		if(i >= 0 && i < myTexts.size())
		{
			if(!myHideFlags.get(i))
				return myTexts.get(i);
			else
				return "";
		}
		return myTexts.isEmpty() ? "" : myTexts.get(0);
	}
	public boolean isHidden(int i)
	{
		// With no flags at all, and for any index outside the range, the text counts as not
		// hidden.
		if(myHideFlags.size() == 0)
			return false;
		if(i >= 0 && i < myHideFlags.size())
			return myHideFlags.get(i);
		return false;
	}
	public boolean isHidden(String tabname)
	{
		return isHidden(findTab(tabname));
	}
	public String getText(String tabname)
	{
		return getText(findTab(tabname));
	}
	public String getManualText(String tabname)
	{
		return getManualText(findTab(tabname));
	}
	/**
	 * For an unknown name findTab returns -1, so a new entry is appended with its hide flag false.
	 * For a known name only the text is replaced; the tag and the hide flag stay as they were.
	 */
	public void setText(String tabname, String content)
	{
		int i = findTab(tabname);
		if(i < 0 || i > getTextCount() || !getTextTag(i).equals(tabname))
		{
			// das ist ein neuer Tab
			add(tabname, content, false);
		}
		else 
			myTexts.set(i, content);
	}
	/**
	 * Returns the first matching tag, so with duplicate tags the later entries are never found by
	 * name; returns -1 when nothing matches.
	 */
	private int findTab(String tabname)
	{
		for(int i = 0; i < getTextCount(); i++) 
		{
			if(getTextTag(i).equals(tabname))
				return i;
		}
		
		return -1;
	}
	public String getTextTag(int i)
	{
		return myTags.get(i);
	}
	/**
	 * The count comes from myTexts, then each entry is written as tag, text, flag, which is the
	 * order read expects.
	 */
	public void write(OutputStream out, Charset charset)
	{
		GarviNia.writeInt(out,  myTexts.size());
		for(int i = 0; i < myTexts.size(); i++)
		{
			GarviNia.writeString(out, myTags.get(i), charset);
			GarviNia.writeString(out, myTexts.get(i), charset);
			GarviNia.writeBool(out, myHideFlags.get(i));
		}
	}
	/**
	 * Drops the current contents first. Streams with a protocol below 57 carry no flag, so every
	 * entry read from them is visible.
	 */
	public void read(JGInputStream in)throws IOException
	{
		myTexts = new ArrayList<String>();
		myTags = new ArrayList<String>();
		myHideFlags = new ArrayList<Boolean>();
		int size = in.readInt();
		for(int i = 0; i < size; i++)
		{
			myTags.add(in.readString());
			myTexts.add(in.readString());
			if(in.getProtocol() >= 57)
				myHideFlags.add(in.readBool());
			else
				myHideFlags.add(false);
		}
	}
	public boolean edit(JFrame parent)
	{
		return new PduiHelpTextEditorDlg(this, parent).run();
	}
	/**
	 * True with no entries, or with a single entry whose text is empty and which is not hidden. A
	 * single empty entry that is hidden counts as not empty; the tag is never looked at.
	 */
	public boolean isEmpty()
	{
		return myTexts.size() == 0 || myTexts.size() == 1 && myTexts.get(0).length() == 0 && !myHideFlags.get(0);
	}
	
}
