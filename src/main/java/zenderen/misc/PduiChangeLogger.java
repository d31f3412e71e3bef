/*
 * Logs design changes to controls, keyed by control ID and change type, so only the latest value
 * per pair is kept, and replays them onto a form. A log can be loaded from XML or from a
 * backspace-separated list of triples, and written back as XML. applyTo sets each logged value on
 * the matching control, packs the frame, then runs verifyChanges twice. The first pass silently
 * re-applies position, shape and parent changes that did not take; the second re-applies them
 * again and also prints each mismatch.
 */
package zenderen.misc;

import java.awt.Color;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import garvinia.GarviNia;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import zenderen.PduiBuilder;
import zenderen.PduiFrame;
import zenderen.controls.PduiCheckBox;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiMatchedEdit;
import zenderen.controls.PduiStaticText;
import zenderen.controls.PduiTabbedGroup;
import zenderen.controls.PduiTextBlock;
import zenderen.controls.components.JGSwingCmd;

public class PduiChangeLogger {

	/**
	 * asString and initFromXMLString share these names, so changing one changes the XML format in
	 * both directions.
	 */
	private final String XMLATTR_CHANGETYPE = "changetype";
	private final String XMLATTR_CONTROLID = "controlId";
	private final String XMLATTR_CONTROLTYPE = "controlType";
	private final String XMLATTR_CONTROLNAME = "controlName";
	private final String XMLATTR_VALUE = "value";
	private final String XMLTYPE_CHANGE = "Change";
	private final String XMLTYPE_ARGUMENT = "Argument";
	/**
	 * Largest pixel difference per coordinate still accepted as a match.
	 */
	private final int VERIFICATION_TOLERANCE = 10;
	
	/**
	 * The triple format stores ordinals, so reordering or inserting constants changes how stored
	 * strings are read; XML stores the names.
	 */
	public enum ChangeType {NOCHANGE, VISIBILITY, POSITION, SHAPE, 
							MAXCOLUMNS, MINCOLUMNS, MAXSIZE, 
							TEXT, PARENT, EDITABLE, CBFREEEDITABLE, 
							BACKGROUND, FOREGROUND, DEFAULTCOLORS}	
	
	private class ChangeEntry
	{
		String controlID;		
		ChangeType attribute;
		String value;
		/**
		 * Equal control ID and change type give one key, e.g. "c12@POSITION", so a newer entry
		 * replaces an older one.
		 */
		String getKey() {return controlID + "@" + attribute;}
	}

	/**
	 * Insertion-ordered, so changes replay in first-recorded order; replacing a value keeps the
	 * entry's original position.
	 */
	private LinkedHashMap<String, ChangeEntry> myLog = new LinkedHashMap<String, PduiChangeLogger.ChangeEntry>();

	public PduiChangeLogger() {
	}
	
	public boolean isEmpty() {return myLog.isEmpty();}
	
	/**
	 * Merges this log with a given PduiChangeLogger.
	 * The values of the given logger will override the values of the existing one.
	 * @param logger
	 */
	public void add(PduiChangeLogger logger) {
		// On equal keys the given logger's entries win; new keys are appended after the existing
		// ones.
		myLog.putAll(logger.myLog);
	}
	
	/**
	 * Initialises the logger by the given string
	 * @param s an xml string or a backspace separated value string
	 */
	public PduiChangeLogger(String s) { 
		// Splits on the backspace character. A non-empty string giving fewer than three tokens is
		// read as XML. An empty string gives one empty token and goes to initFromCSVString, which
		// adds nothing.
		String [] tokens =  s.split("\b");
		if (s.length() > 0 && tokens.length < 3) initFromXMLString(s);
		else initFromCSVString(tokens);
	}
	
	private void initFromCSVString(String [] tokens) {
		// Tokens are read as id, ordinal, value, and a trailing incomplete group is ignored, e.g.
		// five tokens give one entry. Ordinal "2" selects POSITION.
		for (int i = 0; i < tokens.length; i +=3) {
			ChangeEntry e = new ChangeEntry();
			if (tokens.length >= i+3) {
				e.controlID = tokens[i];
				e.attribute = ChangeType.values()[Integer.parseInt(tokens[i+1])];
				e.value = tokens[i+2];
				myLog.put(e.getKey(), e);
			}
		}
	}

	private void initFromXMLString(String s) {
		try {
			Document doc = GarviNia.xmlString2Document(s);
			NodeList changeList = doc.getElementsByTagName(XMLTYPE_CHANGE);
			for (int i = 0; i< changeList.getLength(); i++) {
				Node n = changeList.item(i);
				ChangeEntry e = new ChangeEntry();
				// Each Change element must carry controlId and changetype, the latter a ChangeType
				// name; the controlType and controlName attributes from asString are not read
				// back.
				e.controlID = n.getAttributes().getNamedItem(XMLATTR_CONTROLID).getNodeValue();
				String changeName = n.getAttributes().getNamedItem(XMLATTR_CHANGETYPE).getNodeValue();
				e.attribute = ChangeType.valueOf(changeName);
				// With several Argument children the last value wins; with none the value stays
				// null.
				for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
					if (child.getNodeName().equals(XMLTYPE_ARGUMENT))
						e.value = child.getAttributes().getNamedItem(XMLATTR_VALUE).getNodeValue();
				}
				myLog.put(e.getKey(), e);
			}
		} 
		catch (SAXException e) {
			// Only building the document can raise SAXException, before any entry is added, so the
			// log stays empty.
			e.printStackTrace();
		}
	}

	/**
	 * Returns the PduiChangeLogger as xml string.
	 * @param form
	 * @return the xml string, or an empty string on failure
	 */
	public String asString(PduiBuilder form) {
		try {
			DocumentBuilderFactory  dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db;
			db = dbf.newDocumentBuilder();
			Document doc = db.newDocument();
			
			Element root = doc.createElement("ChangeLogger");
			doc.appendChild(root);
			
			for (ChangeEntry e : myLog.values()) {
				Element change = doc.createElement(XMLTYPE_CHANGE);
				root.appendChild(change);
				change.setAttribute(XMLATTR_CHANGETYPE, e.attribute.name());
				change.setAttribute(XMLATTR_CONTROLID, e.controlID);
				// Type and name attributes are added for readers of the XML; when no control is
				// found they are simply omitted.
				PduiControl c = form.findControlById(e.controlID);
				if (c != null) {
					change.setAttribute(XMLATTR_CONTROLTYPE, c.getClass().getName());
					if (c.getName().length() > 0)
						change.setAttribute(XMLATTR_CONTROLNAME, c.getName());
				}
				Element arg = doc.createElement(XMLTYPE_ARGUMENT);
				change.appendChild(arg);
				arg.setAttribute(XMLATTR_VALUE, e.value);
				// The value is also tried as a control ID, which annotates PARENT values that name
				// a group.
				c = form.findControlById(e.value);
				if (c != null ) {
					arg.setAttribute(XMLATTR_CONTROLTYPE, c.getClass().getName());
					if (c.getName().length() > 0)
					arg.setAttribute(XMLATTR_CONTROLNAME, c.getName());
				}
			}
			
			return GarviNia.xmlDocument2String(doc);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * log a change in the log map
	 * @param controlID
	 * @param value
	 * @param attribute
	 */
	public void recordChange(String controlID, String value, PduiChangeLogger.ChangeType attribute){
		ChangeEntry entry = new ChangeEntry();
		entry.controlID = controlID;
		entry.value = value;
		entry.attribute = attribute;
		
		// default colors replace the control's recorded foreground and background changes
		if (attribute == ChangeType.DEFAULTCOLORS) {
			// Entries are removed through the iterator so the map can change while it is walked;
			// other controls' colour entries stay.
			Iterator<ChangeEntry> it = myLog.values().iterator();
			while (it.hasNext()) {
				ChangeEntry e = it.next();
				if (e.attribute == ChangeType.FOREGROUND ||
						e.attribute == ChangeType.BACKGROUND) {
					if (e.controlID.equals(controlID)) {
						it.remove();
					}
				}
			}
		}
		myLog.put(entry.getKey(), entry);
	}
	
	/**
	 * iterates the change collection and applies each change,
	 * then verifies the result.
	 * @param frame
	 */
	public void applyTo(final PduiBuilder frame) {
		if (isEmpty()) return;
		new JGSwingCmd() {
			public void run() {
				// Controls are looked up by ID once per run; entries whose control is not on the
				// form are skipped.
				Hashtable<String, PduiControl> hashtab = createHashtable(frame);
				for (ChangeEntry e : myLog.values()) {
					PduiControl c = hashtab.get(e.controlID);
					if (c != null) {
						switch(e.attribute) {
							case VISIBILITY:
								// Boolean(String) is true only for "true" in any letter case; any
								// other text gives false.
								Boolean flag = new Boolean(e.value);
								c.setVisible(flag);
								break;
							case EDITABLE:
								flag = new Boolean(e.value);
								((PduiEditText)c).setDesignedEditable(flag);
								break;
							case CBFREEEDITABLE:
								flag = new Boolean(e.value);
								((PduiMatchedEdit)c).setFreeEditable(flag);
								break;
							// POSITION values are "x/y" and SHAPE values are "x/y/w/h", in pixels.
							case POSITION:
								changePosition(frame, c, e.value);
								break;
							case SHAPE:
								changeShape(frame, c, e.value);
								break;
							case MINCOLUMNS:
								Integer mincol = new Integer(e.value);
								((PduiEditText)c).setMinColumns(mincol);
								break;
							case MAXCOLUMNS:
								Integer maxcol = new Integer(e.value);
								if(c instanceof PduiEditText)
									((PduiEditText)c).setMaxColumns(maxcol);
								else if(c instanceof PduiTextBlock)
									((PduiTextBlock)c).setMaxColumns(maxcol);
								break;
							case MAXSIZE:
								Integer maxsize = new Integer(e.value);
								((PduiTextBlock)c).setMaxSize(maxsize);
								break;
							case TEXT:
								((PduiStaticText)c).setText(e.value);
								break;
							case PARENT:
								// The value is the new parent group's control ID; an ID not on the
								// form gives null, which changeParent ignores.
								changeParent(c, (PduiGroup)hashtab.get(e.value));
								break;
							case BACKGROUND:
								// Color.decode accepts decimal, "#" or "0x" hex text, e.g.
								// "#FF0000" is red.
								Color clr = Color.decode(e.value);
								if(c instanceof PduiEditText)
									((PduiEditText)c).setBackgroundColor(clr);
								else if(c instanceof PduiCheckBox)
									((PduiCheckBox)c).setControlColor(clr, null);									
								break;
							case FOREGROUND:
								clr = Color.decode(e.value);
								((PduiEditText)c).setForegroundColor(clr);
								break;
							case DEFAULTCOLORS:
								((PduiEditText)c).restoreDefaultColor();
								break;
							default:
								break;
						}
					}
				}
				// Packing first lets verification see the layout that results from all the
				// changes.
				frame.getFrame().pack();
				verifyChanges(frame, false);
				verifyChanges(frame, true);
			}
		}.go();
	}
	
	
	/**
	 * iterates the change collection, verifies each position, shape and parent change
	 * and reapplies the ones that were not reproduced correctly.
	 * @param frame
	 * @return the number of faulty changes
	 */
	private int verifyChanges(PduiBuilder frame, boolean showErrors) {
		int errors = 0;
		Hashtable<String, PduiControl> hashtab = createHashtable(frame);
		for (ChangeEntry e : myLog.values()) {
			PduiControl c = hashtab.get(e.controlID);
			if (c != null) {
				switch(e.attribute) {
					case POSITION:
						if (!verifyPosition(c, e.value, showErrors)) {
							errors++;
							changePosition(frame, c, e.value);
						}
						break;
						
					case SHAPE:
						if (!verifyShape(c, e.value, showErrors)){
							errors++;
							changeShape(frame, c, e.value);
						}
						break;
					
					case PARENT:
						// Parent changes that name a group not on the form are not checked.
						if (hashtab.get(e.value) != null && !verifyParent(c, (PduiGroup)hashtab.get(e.value), showErrors)) {
							errors++;
							changeParent(c, (PduiGroup)hashtab.get(e.value));
						}
					default: break;
				}
			}
		}
		return errors;
	}

	private void changePosition(PduiBuilder frame, PduiControl c, String pos) {
		String [] xy = pos.split("/");
		int x = Integer.parseInt(xy[0]);
		int y = Integer.parseInt(xy[1]);
		frame.moveControl(c, x, y);
		// After the move the control's shape is set to its own current value before its scale base
		// is updated.
		c.setShape(c.getShape());
		c.updateScaleBase();
	}
	
	private boolean similar(int a, int b) {
       // With a tolerance of 10, a recorded 100 matches an actual 108 but not 111.
       return Math.abs(a - b) <= VERIFICATION_TOLERANCE;
	}
	
	private boolean verifyPosition(PduiControl c, String pos, boolean showErrors) {
		String [] xy = pos.split("/");
		int x = Integer.parseInt(xy[0]);
		int y = Integer.parseInt(xy[1]);
		Rectangle shape = c.getShape();
		if (similar(x, shape.x) &&
			similar(y, shape.y)){
			return true;
		}
		else {
			if (showErrors) reportVerificationFault(ChangeType.POSITION, c, x +"/" + y, shape.x + "/" + shape.y);
		}
		return false;
	}
	
	private boolean verifyShape(PduiControl c, String pos, boolean showErrors) {
		String [] xy = pos.split("/");
		int x = Integer.parseInt(xy[0]);
		int y = Integer.parseInt(xy[1]);
		int w = Integer.parseInt(xy[2]);
		int h = Integer.parseInt(xy[3]);
		
		Rectangle shape = c.getShape();
		if (similar(x, shape.x) &&
			similar(y, shape.y) &&
			similar(w, shape.width) &&
			similar(h, shape.height))
			return true;
		else {
			if (showErrors) reportVerificationFault(
					ChangeType.SHAPE, c, x + "/" + y + "/" + w + "/" + h, 
					shape.x + "/" + shape.y + "/" + shape.width + "/" + shape.height);
		}
		return false;
	}
	
	private boolean verifyParent(PduiControl c, PduiControl parent, boolean showErrors) {
		if (!parent.equals(c.getParentGroup())) {
			if (showErrors) reportVerificationFault(ChangeType.PARENT, c, parent.getControlID(), c.getParentGroup().getControlID());
			return false;
		}
		return true;
	}
	
	private void reportVerificationFault(ChangeType change, PduiControl c, String soll, String ist){
		// Prints the recorded value and the control's current one side by side.
		System.out.println("Changelogger verification fault for " + change.name() + " change. Control " + 
				c.getControlID()+ "," + c.getClass().getCanonicalName() + ", " + c.getName() + ":\n" +
				"\t soll: " + soll + " ist: " + ist);
	}
	
	private void changeShape(PduiBuilder frame, PduiControl c, String pos) {
		String [] xy = pos.split("/");
		int x = Integer.parseInt(xy[0]);
		int y = Integer.parseInt(xy[1]);
		int w = Integer.parseInt(xy[2]);
		int h = Integer.parseInt(xy[3]);
		c.setShape(new Rectangle(x,y,w,h));
		c.updateScaleBase();
	}
	
	private void changeParent(PduiControl c, PduiGroup parent) {
		// A control is not moved when the group is missing, or when its current group or the
		// target is tabbed; such entries then fail verifyParent on each verification.
		if (parent == null || c.getParentGroup() instanceof PduiTabbedGroup 
				|| parent instanceof PduiTabbedGroup) return;
		parent.add(c);
		// A moved control is unhidden unless it sits inside a tabbed group.
		if(!c.isInTabbedGroup())
			c.setHidden(false);
	}
	
	/**
	 * create a hash table for easier searching of controller
	 * on basis of the ControlId
	 * @param frame
	 * @return
	 */
	private Hashtable<String, PduiControl> createHashtable(PduiFrame frame) {
		Hashtable<String, PduiControl> hashtable = new Hashtable<String, PduiControl>();
		ArrayList<PduiControl> controls = frame.getAllControls();
		for (int i = 0; i < controls.size(); i++) {
			PduiControl c = controls.get(i);
			// Controls with a null or empty ID are left out; if two controls share an ID, the
			// later one from getAllControls wins.
			if (c.getControlID() != null &&
					!c.getControlID().equals(""))
			hashtable.put(c.getControlID(), c);
		}
		return hashtable;
	}

	/**
	 * resets this logger and clears all data.
	 */
	public void reset() {
		myLog = new LinkedHashMap<String, PduiChangeLogger.ChangeEntry>();
	}

}
