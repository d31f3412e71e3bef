/*
 * Implements an image control for a form: one image area component shows a file path or drawing
 * per line and handles the control's mouse, drop, scrolling and sizing needs. Form files are
 * written and read in a fixed field order, with later fields marked by numbered extensions and
 * guarded by protocol checks on read, and the image bytes can be embedded as hex text. At design
 * time getProperties builds the editable property list and changedProperty applies edits back by
 * matching property names. At run time a dropped file or a double click feeds the area, and a drop
 * queues work that sets the line and notifies the input manager.
 */
package zenderen.controls;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JLabel;

import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGOutputStream;

import zenderen.PduiInputManager;
import zenderen.controls.components.JGImageArea;
import zenderen.controls.components.JGImageCell;
import zenderen.controls.components.JGScrollableArea;
import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.PduiActionListener;
import zenderen.misc.PduiDrawing;
import zenderen.misc.PduiProperty;

import cyvafen.PduiWorkPacket;

/**
 * Represents a Image.
 */
public class PduiImage extends PduiMultiLineControl implements Cloneable, DropTargetListener {
	/**
	 * The single Swing component behind this control; getComponent and getScrollableArea both
	 * return it, and clone, read and the public constructor each build a fresh one with this
	 * control registered as its mouse and drop listener.
	 */
	private JGImageArea myArea;
	/**
	 * When true, write embeds the image file's bytes in the stream and read restores them into a
	 * temp file; hasStaticImage reports it.
	 */
	private boolean mySaveImageInForm;
	/**
	 * Persisted under extension 46 and edited through the TWAIN support property.
	 */
	private boolean myIsTwainEnabled;
	/**
	 * Enables the double-click large view; on by default and persisted as the last optional field.
	 */
	private boolean myIsLargeViewEnabled = true;

	@Override
	public PduiControl clone() {
		// The result gets a new area bound to itself, with its own listeners and drop target. The
		// drop target's active flag, the TWAIN and zoom flags, the line count and the border are
		// copied over, and the background only when it was customized.
		PduiImage result = (PduiImage) super.clone();
		result.mySaveImageInForm = mySaveImageInForm;
		result.myArea = new JGImageArea(result);
		result.myArea.addMouseMotionListener(result);
		result.myArea.addMouseListener(result);
		result.myArea.setMinimumSize(new Dimension(20, 20));
		if (isControlBackgroundChanged()) {
			result.setControlColor(this.myArea.getBackground(), null);
		}
		result.myArea.setDropTarget(new DropTarget(result.myArea, result));
		result.myArea.getDropTarget().setActive(this.myArea.getDropTarget().isActive());
		result.myIsTwainEnabled = this.myIsTwainEnabled;
		result.myIsLargeViewEnabled = this.myIsLargeViewEnabled;
		result.setLines(this.getLineCount());
		result.setBorderStyle(getBorderStyle());
		return result;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		// Fields follow in exactly the order read consumes them: background RGB or 0 when not
		// customized, image text, scalable flag, aspect flag, embed flag with optional inline
		// bytes, then the drop, TWAIN and zoom flags. On a JGOutputStream each later flag is
		// preceded by useExtension with its number and useExtension(0) ends the optional section;
		// other stream types get the flags without markers.
		super.write(out, 63);
		if (isControlBackgroundChanged()) {
			GarviNia.writeInt(out, this.myArea.getBackground().getRGB());
		} else {
			GarviNia.writeInt(out, 0);
		}

		GarviNia.writeString(out, this.myArea.getText(), getBuilder().getCharset());
		GarviNia.writeBool(out, this.myArea.isScalable());
		GarviNia.writeBool(out, this.myArea.isSymetricalScaling());
		GarviNia.writeBool(out, mySaveImageInForm);
		if (mySaveImageInForm) {
			writeInlineImage(out);
		}
		if (out instanceof JGOutputStream) {
			((JGOutputStream) out).useExtension(44);
		}
		GarviNia.writeBool(out, this.myArea.getDropTarget().isActive()); // Version 44
		if (out instanceof JGOutputStream) {
			((JGOutputStream) out).useExtension(46);
		}
		GarviNia.writeBool(out, myIsTwainEnabled); // Version 46
		if (out instanceof JGOutputStream) {
			((JGOutputStream) out).useExtension(54); // Large view is optional.
		}
		GarviNia.writeBool(out, myIsLargeViewEnabled); // Version 54
		if (out instanceof JGOutputStream) {
			((JGOutputStream) out).useExtension(0); // End optional.
		}
	}

	@Override
	public void read(JGInputStream in) throws IOException {
		// The area is created before the inherited read and before any stored field is applied to
		// it.
		myArea = new JGImageArea(this);
		super.read(in, 62, in.getProtocol() >= 63 ? 63 : 0);
		Color bgColor = null;
		// Protocol 34 adds the background int; 0 means no custom background, otherwise, e.g., a
		// stored 0xFFFFFFFF becomes opaque white.
		if (in.getProtocol() >= 34) {
			int tempInt = in.readInt();
			if (tempInt != 0) {
				bgColor = new Color(tempInt);
			}
		}
		this.myArea.setText(in.readString());
		this.myArea.setScalable(in.readBool());
		this.myArea.setSymetricalScaling(in.readBool());
		if (in.getProtocol() >= 13) {
			// Assigns the embed flag and, when true, reads the inline bytes that follow directly
			// in the stream.
			if (mySaveImageInForm = in.readBool()) {
				readInlineImage(in);
			}
		}
		this.myArea.addMouseListener(this);
		this.myArea.addMouseMotionListener(this);
		this.myArea.setMinimumSize(new Dimension(20, 20));
		// A new DropTarget starts active, so drop support stays on when extension 44 is absent
		// from the stream.
		this.myArea.setDropTarget(new DropTarget(this.getComponent(), this));
		if (in.getProtocol() >= 34) {
			if (bgColor != null) {
				this.setControlColor(bgColor, null);
			}
		}
		if (in.useExtension(44)) {
			this.myArea.getDropTarget().setActive(in.readBool());
		}
		if (in.useExtension(46)) {
			this.myIsTwainEnabled = in.readBool();
		}
		if (in.useExtension(54)) {
			myIsLargeViewEnabled = in.readBool();
		}
		// Ends the optional section, matching useExtension(0) in write.
		in.useExtension(0);
		// Reapplies line count and border so the new area is set up with the current values.
		this.setLines(this.getLineCount());
		this.setBorderStyle(getBorderStyle());
	}

	/**
	 * Creates a new PduiImage.
	 */
	public PduiImage(String filename) {
		super();
		mySaveImageInForm = false;
		myArea = new JGImageArea(this);
		setSize(new Dimension(20, 20));
		this.myArea.addMouseListener(this);
		this.myArea.addMouseMotionListener(this);

		// getComponent returns myArea, so the drop target is attached to the area itself.
		this.myArea.setDropTarget(new DropTarget(this.getComponent(), this));

		// Drops stay disabled until the Drag&Drop support property turns them on.
		this.myArea.getDropTarget().setActive(false);

		this.myIsTwainEnabled = false;
		addAttribute("_isImage");
		setBorderStyle(PduiControl.BORDER_NONE);
	}

	/**
	 * Creates a new PduiImage.
	 */
	PduiImage() {
		super();
		// Leaves myArea unset; read creates it as its first step.
		mySaveImageInForm = false;
	}

	@Override
	protected boolean allowsCustomBorder() {
		return true;
	}

	@Override
	public void setShape(Rectangle newShape) {
		super.setShape(newShape);
		// Keeps the area's preferred size equal to the control size after every shape change.
		this.myArea.setPreferredSize(getSize());
	}

	private void writeInlineImage(OutputStream out) throws IOException {
		// send image length 1st
		File imageFile = new File(this.myArea.getText());
		// The area's text is the file path; the byte count goes out as decimal text plus a space,
		// e.g. a 3-byte file starts with "3 " followed by 6 hex characters.
		long size = imageFile.length();

		InputStream is = new FileInputStream(imageFile);
		int i;
		String hex;
		out.write((size + " ").getBytes());

		for (i = 0; i < size; i++) {
			hex = GarviNia.int2hex(is.read());
			// A one-character result gets a leading 0 so every byte takes exactly two characters,
			// which readInlineImage relies on when it reads pairs.
			if (hex.length() == 1) {
				hex = "0" + hex;
			}
			out.write(hex.getBytes());
		}
		is.close();
	}

	private void readInlineImage(JGInputStream in) throws IOException {
		// Read image length 1st
		long size;
		int i;
		String hex;
		size = in.readLong();
		// The bytes always go to a new temp file with a .jpg suffix, removed when the JVM exits; a
		// size of 0 or less leaves it empty.
		File imageFile = File.createTempFile("inlineImage", ".jpg");
		imageFile.deleteOnExit();
		OutputStream os;

		os = new FileOutputStream(imageFile, false);

		// need 2 hex chars for each byte of image
		if (size > 0) {
			for (i = 0; i < size; i++) {
				hex = "";
				hex += (char) in.readByte();
				hex += (char) in.readByte();
				// Each pair of characters is decoded back into one byte.
				os.write(GarviNia.hex2int(hex));
			}
		}
		os.close();
		// The area then shows the temp copy instead of the writer's original path.
		this.myArea.setText(imageFile.getAbsolutePath());
	}

	@Override
	public boolean allowsResize(int direction) {
		return true;
	}

	@Override
	public void repaint() {
		this.myArea.repaint();
	}

	@Override
	public void setText(String text, int line) {
		this.myArea.setTextLine(text, line);
		// The tooltip mirrors the text of the most recently set line.
		this.myArea.setToolTipText(text);
	}

	/**
	 * Loads a new Drawing into the first line.
	 *
	 * @param d Drawing to load.
	 */
	public void setDrawing(PduiDrawing d) {
		// Clears the tooltip since a drawing carries no path text to show.
		this.myArea.setToolTipText("");
		this.myArea.setImageDataLine(d, 0);
	}

	@Override
	public void reset() {
		new JGSwingCmd() {
			@Override
			public void run() {
				myArea.setText("");
			}
		}.go();
	}

	private void notifyBackend() {
		// The work runs on the input manager's worker: it records key code 4001, the same code
		// drop passes to setFocusTo, then syncs this control and fires its after-field handling.
		final PduiInputManager inputManager = getInputManager();
		inputManager.getWorker().addPacket(new Runnable() {
			public void run() {
				inputManager.setLastKey(4001);
				inputManager.syncAndFireAfterField(PduiImage.this);
			}
		});

	}

	@Override
	public void setDefaultBorder() {
		if (isDesignTime()) {
			highlight(true, Color.black);
		} else {
			super.setDefaultBorder();
			if (getBuilder() != null && getBuilder().isDebugMode()) {
				highlight(true, Color.black);
			}
		}
	}

	@Override
	public JComponent getComponent() {
		return this.myArea;
	}

	@Override
	public ArrayList<PduiProperty> getProperties() {
		// Property names here must match the strings changedProperty tests, since edits are
		// applied by name. Choice properties use matched edits over one-column tables with free
		// editing off, holding Ja/Nein or Fest/Variabel.
		final String YES_NO[][] = {{"Ja"}, {"Nein"}};
		PduiButton bgColorChooser;
		ArrayList<PduiProperty> list = super.getProperties();

		list.add(new PduiProperty("Datei:", new PduiEditText(this.myArea.getText())));

		list.add(new PduiProperty("Breite:", new PduiEditText(Integer.toString(getSize().width))));

		list.add(new PduiProperty("Höhe:", new PduiEditText(Integer.toString(getSize().height))));

		bgColorChooser = new PduiButton("Change Background");
		bgColorChooser.setBackgroundColor(this.getBackgroundColor());
		final PduiProperty bgColorChooserProperty = new PduiProperty("Background Color:", bgColorChooser, false);
		// Picking a color only stores it on the button and marks the property changed; the control
		// itself changes in changedProperty. A cancelled dialog returns null and changes nothing.
		bgColorChooser.addActionListener(new PduiActionListener() {
			@Override
			public void actionOccured(PduiControl c, long d) {
				Color bgColor = JColorChooser.showDialog(PduiImage.this.getComponent(), "Choose Background Color", PduiImage.this.getBackgroundColor());
				if (bgColor != null) {
					bgColorChooserProperty.setPropertyChanged(true);
					bgColorChooser.setBackgroundColor(bgColor);
				}
			}
		});
		list.add(bgColorChooserProperty);

		final PduiButton systemColorRestore = new PduiButton("System Color");
		final PduiProperty systemColorRestoreProperty = new PduiProperty("Restore Default Colors:", systemColorRestore, false);
		// Only flags the property; restoreDefaultColor runs when changedProperty sees the flag.
		systemColorRestore.addActionListener(new PduiActionListener() {
			@Override
			public void actionOccured(PduiControl c, long d) {
				systemColorRestoreProperty.setPropertyChanged(true);
			}
		});
		list.add(systemColorRestoreProperty);

		PduiBasicTable table = new PduiBasicTable(1, YES_NO);
		PduiMatchedEdit control = new PduiMatchedEdit(table, 4);
		control.setFreeEditable(false);
		if (this.mySaveImageInForm) {
			control.setText("Ja");
		} else {
			control.setText("Nein");
		}
		list.add(new PduiProperty("In Maske speichern:", control));

		table = new PduiBasicTable(1, YES_NO);
		control = new PduiMatchedEdit(table, 4);
		control.setFreeEditable(false);
		control.setText(this.myArea.isScalable() ? "Ja" : "Nein");
		list.add(new PduiProperty("Skalierbar:", control));

		table = new PduiBasicTable(1, new String[][]{{"Fest"}, {"Variabel"}});
		control = new PduiMatchedEdit(table, 4);
		control.setFreeEditable(false);
		control.setText(this.myArea.isSymetricalScaling() ? "Fest" : "Variabel");
		list.add(new PduiProperty("Seitenverhältnis:", control));

		table = new PduiBasicTable(1, YES_NO);
		control = new PduiMatchedEdit(table, 4);
		control.setFreeEditable(false);
		if (this.myArea.getDropTarget().isActive()) {
			control.setText("Ja");
		} else {
			control.setText("Nein");
		}
		list.add(new PduiProperty("Drag&Drop support:", control));

		table = new PduiBasicTable(1, YES_NO);
		control = new PduiMatchedEdit(table, 4);
		control.setFreeEditable(false);
		if (myIsTwainEnabled) {
			control.setText("Ja");
		} else {
			control.setText("Nein");
		}
		list.add(new PduiProperty("TWAIN support:", control));

		table = new PduiBasicTable(1, YES_NO);
		control = new PduiMatchedEdit(table, 4);
		control.setFreeEditable(false);
		control.setText(myIsLargeViewEnabled ? "Ja" : "Nein");
		list.add(new PduiProperty("Zoom:", control));

		return list;
	}

	@Override
	public void changedProperty(PduiProperty p) {
		// Choice properties compare against the exact Ja or Fest text, so any other value yields
		// false. Width and height go through Integer.parseInt, so non-numeric text throws
		// NumberFormatException; e.g. Breite "120" on a 20x20 control gives 120x20.
		super.changedProperty(p);
		if (p.getName().equals("Background Color:")) {
			Color tempColor = ((PduiButton) p.getEditControl()).getBackgroundColor();
			this.setBackgroundColor(tempColor);
			p.setPropertyChanged(false);
		} else if (p.getName().equals("Restore Default Colors:")) {
			this.restoreDefaultColor();
			p.setPropertyChanged(false);
		} else if (p.getName().equals("Datei:")) {
			this.myArea.setText(((PduiEditText) p.getEditControl()).getText());
		} else if (p.getName().equals("Skalierbar:")) {
			this.myArea.setScalable(((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja"));
		} else if (p.getName().equals("Seitenverhältnis:")) {
			this.myArea.setSymetricalScaling(((PduiMatchedEdit) p.getEditControl()).getText().equals("Fest"));
		} else if (p.getName().equals("In Maske speichern:")) {
			mySaveImageInForm = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
		} else if (p.getName().equals("Drag&Drop support:")) {
			this.myArea.getDropTarget().setActive(((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja"));
		} else if (p.getName().equals("TWAIN support:")) {
			myIsTwainEnabled = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
		} else if (p.getName().equals("Zoom:")) {
			myIsLargeViewEnabled = ((PduiMatchedEdit) p.getEditControl()).getText().equals("Ja");
		} else if (p.getName().equals("Breite:")) {
			Dimension newSize = getSize();
			newSize.width = Integer.parseInt(((PduiEditText) p.getEditControl()).getText());
			this.setSize(newSize);
		} else if (p.getName().equals("Höhe:")) {
			Dimension newSize = getSize();
			newSize.height = Integer.parseInt(((PduiEditText) p.getEditControl()).getText());
			this.setSize(newSize);
		}
	}

	/**
	 * Sets the background color of the image area.
	 *
	 * @param color
	 */
	public void setBackgroundColor(Color color) {
		this.setControlColor(color, null);
	}

	/**
	 * @return The Backgroundcolor
	 */
	public Color getBackgroundColor() {
		return this.myArea.getBackground();
	}

	/**
	 * Restores the system default background color.
	 */
	public void restoreDefaultColor() {
		// A fresh JLabel's background serves as the look-and-feel default; clearing the changed
		// flag afterwards makes write store 0 instead of this color.
		this.setControlColor((new JLabel()).getBackground(), null);
		setControlBackgroundChanged(false);
	}

	@Override
	public int getTypeIdentifier() {
		return PduiControl.TYPE_PDUIIMAGE;
	}

	@Override
	public String getDescription() {
		return "Bild";
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a non-popup double click with zoom enabled opens the large view, through the area's
		// renderer, which must be a JGImageCell; every other click, popup triggers included, goes
		// to the inherited handler.
		if (!e.isPopupTrigger()) {
			if (e.getClickCount() == 2 && myIsLargeViewEnabled) {
				((JGImageCell) this.myArea.getRenderer()).showLargeView(myArea);
			} else {
				super.mouseClicked(e);
			}
		} else {
			super.mouseClicked(e);
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		// Only file-list transfers are accepted; others are rejected. The target line comes from
		// the drop location, and moving the focus there hands over the packet that sets that
		// line's text and notifies the backend. Exceptions are printed and not rethrown.
		try {
			Transferable tr = dtde.getTransferable();
			if (tr.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				dtde.acceptDrop(DnDConstants.ACTION_LINK);
				// The list's string form is used as the path, e.g. [/tmp/a.png] becomes /tmp/a.png
				// after stripping; two dropped files yield "/tmp/a.png, /tmp/b.png" on one line.
				final String path = tr.getTransferData(DataFlavor.javaFileListFlavor).toString();
				final int clickedLine = this.getScrollableArea().getLineFromLocation(dtde.getLocation(), dtde.getDropTargetContext().getComponent());
				final PduiImage obj = this;

				PduiWorkPacket p = new PduiWorkPacket() {
					@Override
					public void run() {
						new JGSwingCmd() {
							@Override
							public void run() {
								// strip the brackets of the list's string form
								obj.myArea.setTextLine(path.substring(1, path.length() - 1), clickedLine);
								notifyBackend();
							}
						}.go();
					}
				};
				this.getMainFrame().getInputManager().setFocusTo(this, clickedLine, true, true, 4001, false, p);
				dtde.dropComplete(true);
			} else {
				dtde.rejectDrop();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public JGScrollableArea getScrollableArea() {
		return this.myArea;
	}

	@Override
	public String getContent() {
		// Content without a line index is the first line's.
		return getContent(0);
	}

	@Override
	public String getContent(int line) {
		return getLine(line);
	}

	@Override
	public int getDesignCellHeight() {
		// Design cell height follows the scale base's height, not the current size.
		return getScaleBase().height;
	}

	public boolean hasStaticImage() {
		// True when write embeds the image bytes in the form stream along with the path.
		return mySaveImageInForm;
	}
}
