/*
 * Rebuilds a form in the builder from a .per file by having a native parser turn the file into a
 * serialized record stream. run picks the file, asking the user when none is given, and doImport
 * reads the stream in a fixed order: field count, main-group size in cells, one record per field,
 * screen records, then hotkeys. Each control goes into a new main group whose layout supplies the
 * cell size that turns column/row values into pixels, so that group must exist before any field is
 * read.
 */
package zenderen.misc;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.ProgressMonitor;
import javax.swing.filechooser.FileFilter;

import garvinia.Assertion;
import garvinia.JGInputStream;

import zenderen.PduiBuilder;
import zenderen.controls.PduiButton;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiMatchedEdit;
import zenderen.controls.PduiStaticText;
import zenderen.events.PduiKey;

/**
 * Diese Klasse importiert eine Maske und setzt sie im Builder zusammen.
 */
public class MaskImporter
{
	/**
	 * The native library must be loaded before externalParser is first called; the static
	 * initializer ties this to class loading.
	 */
	static
	{
		System.loadLibrary("prfimportdll");
	}
	/**
	 * On success the buffer holds the serialized form data; on failure it holds error text, which
	 * doImport shows or prints.
	 */
	private static native boolean externalParser(String filename, StringBuffer result);
	
	PduiBuilder            myBuilder;
	/**
	 * Created anew by createMainGroup on each import; getStandardCell reads its layout, so every
	 * placement helper depends on it being set.
	 */
	PduiGroup              myMainGroup;
	private JFileChooser   myFileChooser;
	/**
	 * Receives one entry per field record, including null for new-line and unrecognised records.
	 */
	private ArrayList<PduiControl> myImportedFields;
	
	
	public MaskImporter(PduiBuilder builder)
	{
		myBuilder  = builder;
		myImportedFields = new ArrayList<PduiControl>();
       	myFileChooser = new JFileChooser();
		// The chooser opens in the process's working directory and lists only what PduiFileFilter
		// accepts.
		myFileChooser.setCurrentDirectory(new File(".").getAbsoluteFile());
    	myFileChooser.setFileFilter(new PduiFileFilter());
	}
	
	public String run(File f)
	{
	    // A caller-supplied file sends parser errors to standard output instead of a dialog; read
	    // errors still use a dialog.
	    boolean silent = (f != null);
	    if(f == null)
	    {
    		// Cancelling the chooser returns null, the same result as a failed import.
    		if (myFileChooser.showOpenDialog(myBuilder.getFrame()) != JFileChooser.APPROVE_OPTION)
    		    return null;
	    	f = myFileChooser.getSelectedFile();
	    }
		if(doImport(f.getAbsolutePath(), silent))
	        return f.getName();
		return null;
	}
	
	private void insertControl(PduiControl c, Point pos)
	{
		c.setBuilder(myBuilder);
		c.setDesignTime(true);
		c.setLocation(pos);
		myMainGroup.add(c);
	}
	
	private Dimension getStandardCell()
	{
		Assertion.enforce(myMainGroup != null, "Main group is null");
		// The cast requires the main group's layout to be a PduiLayout4GL.
		return ((PduiLayout4GL)(myMainGroup.getComponent().getLayout())).getStandardCell();
	}
	
	private Point computeScreenPos(int x, int y)
	{
		// Converts cell coordinates to pixels, e.g. with an 8x20 cell, column 3 and row 2 become
		// (24, 40).
		return new Point(x * getStandardCell().width, y * getStandardCell().height);
		
	}
	
	private PduiControl importButton(int x, int y, int width, String name, String hotKey)
	{
		PduiButton button = new PduiButton("_");
		button.setName(name);
		Rectangle shape = new Rectangle(new Point(0,0), button.getComponent().getMinimumSize());
		// A button keeps its component's minimum width but is exactly one cell high.
		shape.height = getStandardCell().height;
		button.setShape(shape);
		
		if(hotKey != null && hotKey.length() > 0)
			button.setAssignedKey(new PduiKey(hotKey));
		// Buttons sit one column left of the recorded x, e.g. x = 5 lands at column 4, pixel 32
		// with an 8-pixel cell.
		insertControl(button, computeScreenPos(x - 1, y));
		return button;
	}
	
	private PduiControl importCombo(int x, int y, int width, String name, boolean noEntry, String hotKey, 
			boolean isRequired, boolean isUpshift, boolean isDownshift, boolean isAutonext, String inputMask,
			ArrayList<String> possibleValues, ArrayList<String> enabledKeys)
	{
		PduiMatchedEdit edit = new PduiMatchedEdit(width, width);
		edit.setName(name);
		edit.setEditable(! noEntry);
		edit.setRequired(isRequired);
		edit.setUpshift(isUpshift);
		edit.setDownshift(isDownshift);
		edit.setAutonext(isAutonext);
		edit.setInputMask(inputMask);
		

		Rectangle shape = new Rectangle(new Point(0,0), edit.getComponent().getMinimumSize());
		edit.setShape(shape);

		// The list is flat: entries i and i+1 form one pair, so it must have even size, which
		// importField guarantees by adding two strings per pair.
		for(int i = 0; i < possibleValues.size(); i+=2)			
		{
			edit.getValidator().addPossibleValue(possibleValues.get(i), possibleValues.get(i+1));
		}
		for(int i = 0; i < enabledKeys.size(); ++i)
		{
			edit.addEnabledKey(enabledKeys.get(i));
		}
		if(hotKey != null && hotKey.length() > 0)
			edit.setAssignedKey(new PduiKey(hotKey));
		insertControl(edit, computeScreenPos(x, y));
		return edit;
	}

	private PduiControl importEditField(int x, int y, int width, String name, boolean noEntry,
			boolean isRequired, boolean isUpshift, boolean isDownshift, boolean isAutonext, boolean isPassword, int lines, 
			String inputMask, ArrayList<String> possibleValues, ArrayList<String> enabledKeys)
	{
		PduiEditText edit = new PduiEditText(width, width);
		edit.setName(name);
		edit.setEditable(! noEntry);
		edit.setRequired(isRequired);
		edit.setUpshift(isUpshift);
		edit.setDownshift(isDownshift);
		edit.setAutonext(isAutonext);
		edit.setLines(lines);
		edit.setInputMask(inputMask);
		edit.setIsPassword(isPassword);

		for(int i = 0; i < possibleValues.size(); i+=2)			
		{
			edit.getValidator().addPossibleValue(possibleValues.get(i), possibleValues.get(i+1));
		}
		for(int i = 0; i < enabledKeys.size(); ++i)
		{
			edit.addEnabledKey(enabledKeys.get(i));
		}
		
		insertControl(edit, computeScreenPos(x, y));
		return edit;
	}
	
	private PduiControl importLabel(int x, int y, String text)
	{
		PduiStaticText label = new PduiStaticText(text);
		insertControl(label, computeScreenPos(x, y));
		return label;
	}

	private static final int NEW_LINE    = 0;
	private static final int EDIT_FIELD  = 1;
	private static final int LABEL_FIELD = 2;
	
	/**
	 * The first int selects the record kind, and the kind fixes which values follow and in what
	 * order. New-line and unknown kinds return null; an unknown kind also shows an error dialog.
	 */
	private PduiControl importField(JGInputStream in) throws IOException
	{
		int fieldType = in.readInt();
		switch(fieldType)
		{
			
			case NEW_LINE:
			{
				return null;
			}
			case EDIT_FIELD:
			{
				String name = in.readString();
				
				int x = in.readInt();
				int y = in.readInt();
				
				int width = in.readInt();

				// Eight flags follow in this fixed order; isCombo and isButton choose the control
				// type below.
				boolean noEntry       = in.readBool();
				boolean isCombo       = in.readBool();
				boolean isButton      = in.readBool();
				
				boolean isRequired    = in.readBool();
				boolean isUpshift     = in.readBool();
				boolean isDownshift   = in.readBool();
				boolean isAutonext    = in.readBool();
				boolean isPassword    = in.readBool();
				
				int lines             = in.readInt();
				
				String hotKey         = in.readString();
				String inputMask      = in.readString();

				// A count, then that many from/to string pairs.
				int size = in.readInt();
				ArrayList<String> possibleValuesToFrom = new ArrayList<String>();
				for(int i = 0; i < size; ++i)
				{
					possibleValuesToFrom.add(in.readString());
					possibleValuesToFrom.add(in.readString());
				}
				size = in.readInt();
				ArrayList<String> enabledKeys = new ArrayList<String>();
				for(int i = 0; i < size; i++)
				{
					enabledKeys.add(in.readString());
				}
				// Combo takes precedence when both flags are set; a record with neither becomes a
				// plain edit field.
				if(isCombo)
				{
					return importCombo(x, y, width, name, noEntry, hotKey, isRequired,
							isUpshift, isDownshift, isAutonext, inputMask, possibleValuesToFrom, enabledKeys);
				} 
				else if(isButton)
				{
					return importButton(x, y, width, name, hotKey);
				}
				else
				{
					return importEditField(x, y, width, name, noEntry, isRequired,
							isUpshift, isDownshift, isAutonext, isPassword, lines, inputMask, possibleValuesToFrom, enabledKeys);
				}
				
			} 
			case LABEL_FIELD:
			{
				String text = in.readString();
				int x = in.readInt();
				int y = in.readInt();
				
				return importLabel(x, y, text);
			}
			default:
			{
				JOptionPane.showMessageDialog( myBuilder.getFrame(), "Interner Fehler oder Versionskonflikt", "Fehler", JOptionPane.ERROR_MESSAGE);
				return null;
			}
		}
	}

	/**
	 * Reads a count, then key/text pairs, registering each with its index i. An F1 key in any
	 * letter case is skipped, but its pair is still read so the stream stays aligned.
	 */
	private void importKeys(JGInputStream in) throws IOException
	{
		int size = in.readInt();
		for(int i = 0; i < size; ++i)
		{
			String key = in.readString();
			String text = in.readString();
			if(!key.toLowerCase().equals("f1"))
			{
				myBuilder.getHotkeyOptions().add(new PduiKey(key), new PduiKey(key), false, text, "" ,i);
			}
		}
	}
	
	private void createMainGroup(JGInputStream in) throws IOException
	{
		int width      = in.readInt();
		int height     = in.readInt();
		
		myMainGroup  = new PduiGroup(4);
		myMainGroup.setBuilder(myBuilder);
		// Size in cells plus 4 pixels each way, e.g. 80x24 cells of 8x20 pixels give 644x484.
		Rectangle shape = new Rectangle(0,0,width*getStandardCell().width + 4, height*getStandardCell().height + 4);
		myMainGroup.setShape(shape);
		myMainGroup.setDesignTime(true);
		myBuilder.getMainGroup().add(myMainGroup);
	}
	
	private boolean doImport(String filename, boolean silent)
	{
		// The parser fills this buffer with either the serialized data or an error message.
		StringBuffer stream = new StringBuffer();
		
		if(!externalParser(filename, stream))
		{
		    if(silent)
                System.out.println("Fehler: "+stream);
		    else
    			JOptionPane.showMessageDialog( myBuilder.getFrame(), stream, "Fehler", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		try
		{
			// The data arrives as a string, so ISO-8859-1 turns each char in the range 0 to 255
			// back into one byte.
			JGInputStream in = new JGInputStream(new ByteArrayInputStream(stream.toString().getBytes("ISO-8859-1")));

			// The workspace is requested before anything is read; if the builder declines, the
			// import stops with false.
			if(!myBuilder.newWorkspace(new PduiGroup(2, 10, true)))
				return false;
			
			// The builder's main group stays hidden while controls are added.
			myBuilder.getMainGroup().getComponent().setVisible(false);
			
			int numberOfFields = in.readInt();
			ProgressMonitor progress = new ProgressMonitor(myBuilder.getFrame(), "Maske wird importiert", null, 0, numberOfFields);
			progress.setProgress(0);
			
			// Must follow the field count and come before the field records, matching the stream
			// order.
			createMainGroup(in);
			for(int i = 0; i < numberOfFields; ++i)
			{
				
				myImportedFields.add(importField(in));
				progress.setProgress(i + 1);
			}
			
			PduiLayout4GL layout4gl = (PduiLayout4GL)(myMainGroup.getComponent().getLayout());
		    myMainGroup.setSize(layout4gl.preferredLayoutSize(myMainGroup.getComponent()));
		    
			progress.close();
			
			// Screen records, then hotkeys, follow the field records; these reads must stay in
			// this order.
			myBuilder.getScreenRecordManager().read(in);
			importKeys(in);
			
			
			myBuilder.rehashMembers();
			myBuilder.getSpaceManager().ensureVisibility();
			myBuilder.repaint();
		}
		catch (IOException e)
		{
			JOptionPane.showMessageDialog( myBuilder.getFrame(), "Beim Lesen der Daten ist ein Fehler aufgetreten", "Fehler", JOptionPane.ERROR_MESSAGE);
			return false;
		}
		
		
		myBuilder.getMainGroup().getComponent().setVisible(true);
		
		return true;
	}
	
	private class PduiFileFilter extends FileFilter
	{
		public String getDescription()
		{
			return "4GL Forms (*.per)";
		}

		public boolean accept(File f)
		{
			// Extensions match only in all lower or all upper case; directories are accepted so
			// the user can navigate.
			return f.isDirectory() || f.getName().endsWith(".per") || f.getName().endsWith(".PER");
		}
	}
}
