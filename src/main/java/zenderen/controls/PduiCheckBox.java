package zenderen.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JComponent;

import garvinia.GarviNia;
import garvinia.JGInputStream;

import zenderen.controls.components.JGCheckBoxArea;
import zenderen.controls.components.JGCheckBoxEditor;
import zenderen.controls.components.JGScrollableArea;
import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.PduiProperty;

import cyvafen.PduiWorkPacket;

/**
 * Represents a check box (one per line). The content of a line is the value
 * of the check box as JGCheckBoxEditor reads it: "1" checked, "0" unchecked,
 * also y/n, Y/N, j/J.
 */
public class PduiCheckBox extends PduiMultiLineControl implements Cloneable {
	private JGCheckBoxArea myArea;

	/**
	 * Icon of every JCheckBox of the application (UIManager "CheckBox.icon"):
	 * a box with a tick, highlighted while the check box has the focus.
	 */
	public static class CheckBoxIcon implements Icon {
		private static final int SIZE = 13;

		private Color myFocusColor;

		public CheckBoxIcon(Color focusColor) {
			myFocusColor = focusColor;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			ButtonModel model = ((AbstractButton) c).getModel();
			if (c.hasFocus()) {
				g.setColor(myFocusColor);
			} else if (model.isEnabled()) {
				g.setColor(Color.white);
			} else {
				g.setColor(SystemColor.control);
			}
			g.fillRect(x, y, SIZE - 1, SIZE - 1);
			g.setColor(model.isEnabled() ? Color.darkGray : Color.gray);
			g.drawRect(x, y, SIZE - 1, SIZE - 1);
			if (model.isSelected()) {
				g.setColor(model.isEnabled() ? Color.black : Color.gray);
				for (int i = 0; i < 2; i++) {
					g.drawLine(x + 3, y + 5 + i, x + 5, y + 7 + i);
					g.drawLine(x + 5, y + 7 + i, x + 9, y + 3 + i);
				}
			}
		}

		@Override
		public int getIconWidth() {
			return SIZE;
		}

		@Override
		public int getIconHeight() {
			return SIZE;
		}
	}

	@Override
	public PduiControl clone() {
		PduiCheckBox result = (PduiCheckBox) super.clone();
		result.myArea = new JGCheckBoxArea(result);
		result.myArea.setLabel(myArea.getLabel());
		result.myArea.setDefaultFont(getFont(), false);
		result.myArea.addMouseListener(result);
		result.myArea.addMouseMotionListener(result);
		result.setLines(getLineCount());
		result.setBorderStyle(getBorderStyle());
		result.setShape(getShape());
		return result;
	}

	@Override
	public void write(OutputStream out) throws IOException {
		super.write(out);
		GarviNia.writeString(out, myArea.getLabel(), getBuilder().getCharset());
	}

	@Override
	public void read(JGInputStream in) throws IOException {
		myArea = new JGCheckBoxArea(this);
		myArea.setDefaultFont(getFont(), false);
		super.read(in, 21);
		myArea.setLabel(in.readString());
		myArea.addMouseListener(this);
		myArea.addMouseMotionListener(this);
		setLines(getLineCount());
		setBorderStyle(getBorderStyle());
	}

	/**
	 * Creates a new check box with the given label.
	 */
	public PduiCheckBox(String label) {
		super();
		myArea = new JGCheckBoxArea(this);
		myArea.setLabel(label);
		myArea.setDefaultFont(getFont(), false);
		myArea.addMouseListener(this);
		myArea.addMouseMotionListener(this);
		setSize(myArea.getRenderer().getPreferredSize());
		addAttribute("_isCheckBox");
		setBorderStyle(PduiControl.BORDER_NONE);
	}

	/**
	 * Creates a new check box that is read from a stream.
	 */
	PduiCheckBox() {
		super();
	}

	/**
	 * Compares two contents by their checked state only, so that "", " ", "0"
	 * and "n" are equal.
	 */
	public static boolean textEquals(String text1, String text2) {
		return isChecked(text1) == isChecked(text2);
	}

	// checked values of JGCheckBoxEditor.setContent, decided by the last character
	private static boolean isChecked(String text) {
		return text.length() > 0 && "1yYjJ".indexOf(text.charAt(text.length() - 1)) >= 0;
	}

	/**
	 * Checks or unchecks the selected line.
	 */
	public void toggle() {
		new JGSwingCmd() {
			@Override
			public void run() {
				int line = myArea.getSelectedLine();
				JGCheckBoxEditor box = (JGCheckBoxEditor) (myArea.isEditingCell(line) ? myArea.getEditor() : myArea.getRenderer());
				box.setContent(myArea.getLine(line));
				box.setSelected(!box.isSelected());
				myArea.setTextLine(box.getContent(), line);
			}
		}.go();
	}

	// A click toggles the check box once it has the focus.
	@Override
	protected PduiWorkPacket getMouseClickAction(int clickedLine) {
		return new PduiWorkPacket() {
			@Override
			public void run() {
				if (isEnabled() && hasFocus()) {
					toggle();
				}
			}
		};
	}

	@Override
	public boolean canReceiveFocus(int line) {
		if (line >= getScrollLineCount()) {
			return false;
		}
		if (isEnabled()) {
			return true;
		}
		return super.canReceiveFocus(line);
	}

	@Override
	public void disable() {
		super.disable();
		if (!isEnabled()) {
			new JGSwingCmd() {
				@Override
				public void run() {
					myArea.setEnabled(false);
				}
			}.goLater();
		}
	}

	@Override
	public void enable() {
		super.enable();
		if (isEnabled()) {
			new JGSwingCmd() {
				@Override
				public void run() {
					myArea.setEnabled(true);
				}
			}.goLater();
		}
	}

	// the height follows the number of lines
	@Override
	public void setLines(int l) {
		super.setLines(l);
		Dimension size = getSize();
		Insets insets = getInsets();
		size.height = l * getCellHeightWithoutScreenRecord() + insets.top + insets.bottom;
		setSize(size);
	}

	@Override
	public int getCellHeightWithoutScreenRecord() {
		return myArea.getRenderer().getPreferredSize().height;
	}

	@Override
	public void setText(final String text, final int line) {
		new JGSwingCmd() {
			@Override
			public void run() {
				myArea.setTextLine(text, line);
			}
		}.goLater();
	}

	@Override
	public void reset() {
		super.reset();
		new JGSwingCmd() {
			@Override
			public void run() {
				myArea.setText("");
			}
		}.goLater();
	}

	@Override
	public String getContent() {
		return getContent(0);
	}

	@Override
	public String getContent(int line) {
		return getLine(line);
	}

	@Override
	public JComponent getComponent() {
		return myArea;
	}

	@Override
	public JGScrollableArea getScrollableArea() {
		return myArea;
	}

	@Override
	public ArrayList<PduiProperty> getProperties() {
		ArrayList<PduiProperty> list = super.getProperties();
		list.add(new PduiProperty("Text:", new PduiEditText(myArea.getLabel())));
		return list;
	}

	@Override
	public void changedProperty(PduiProperty p) {
		super.changedProperty(p);
		if (p.getName().equals("Text:")) {
			myArea.setLabel(p.getEditControl().getText());
			Dimension size = getSize();
			size.width = Math.max(size.width, myArea.getRenderer().getPreferredSize().width);
			setSize(size);
		}
	}

	@Override
	public int getTypeIdentifier() {
		return PduiControl.TYPE_PDUICHECKBOX;
	}

	@Override
	public String getDescription() {
		return "Kästchen";
	}
}
