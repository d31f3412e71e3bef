/*
 * Shows matchcode result rows from a PduiMatchcodeTableModel as a read-only, single-selection
 * JTable with cycling row backgrounds, header-click sorting, a header popup for hiding and showing
 * columns, and a body popup for report, clipboard and file export. Column order, widths and
 * visibility are stored as XML in user Preferences under a key derived from the column addresses.
 * They are written when the parent window is closed and read back inside setFieldSizes, so callers
 * must call setFieldSizes after construction for any layout to appear. Data arrives through
 * setData and setDbType, which forward to the model, and every export walks the visible view
 * columns through generateStringRepresentation.
 */
package zenderen.matchcode;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.PrintWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.prefs.Preferences;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.xml.parsers.DocumentBuilderFactory;

import garvinia.GarviNia;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import midevia.PduiRGBuilder;
import midevia.area.PduiRGMatchcodeTable;

import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.Messages;

public class PduiMatchcodeTable extends JTable implements MouseListener {

	// bg colors for output table rows
	private Color[] lineBackgrounds = new Color[] { new Color(16777215) };
	/** field lengths. */
	private int[] fieldSizes;

	/** Title passed to the report generator. */
	private String description;

	/** Key of the stored column layout, built from the column addresses. */
	private String prefKey = "";
	/**
	 * One Preferences node shared by all instances; each address set gets its own entry under
	 * prefKey.
	 */
	private static final Preferences PREFS;
	
	/** prefs. */
	static {
		PREFS = Preferences.userRoot().node("/valdato/PduiMatchcodeTable");
	}

	

	/**
	 * Create table.
	 * 
	 * @param parent
	 *            window whose closing stores the column layout
	 * @param columnAddresses
	 *            field names
	 */
	public PduiMatchcodeTable(final Window parent, final String[] columnAddresses) {
		// The cast-based helpers below rely on setModel accepting only PduiMatchcodeTableModel,
		// and this constructor goes through that check too.
		super(new PduiMatchcodeTableModel(columnAddresses));
		// horizontale grid linien unsichtbar
		setShowHorizontalLines(false);
		// nur ein feld selectierbar
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// groesse automatisch fuellen lassen durch faktoren
		setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		// The table itself handles header clicks: mouseClicked sorts by the clicked column.
		getTableHeader().addMouseListener(this);

		// The header popup gets one checkbox per model column that exists at this point.
		createHeaderPopupMenu();
		createTablePopupMenu();

		// Addresses are joined with a trailing colon each, e.g. "A","B" gives "A:B:" before
		// hashing, so the same addresses in a different order get a different stored layout.
		for (final String address : columnAddresses) {
			prefKey = prefKey + address + ":";
		}
		prefKey = GarviNia.getMD5Hash(prefKey);

		// windowClosed fires only once the window is disposed, so the layout is saved then and not
		// when the close button is first pressed.
		parent.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(final WindowEvent e) {
				savePrefs();
			}
		});

	}

	
	/**
	 * Writes one column element per visible column in view order, holding its view position, its
	 * current width and its header text as content. Hidden columns are not in the column model, so
	 * they are left out, and loadPrefs treats that absence as hidden. Errors are printed and not
	 * thrown.
	 */
	private void savePrefs() {
		try {
			final Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

			final Element root = document.createElement("matchcodeTable");
			document.appendChild(root);

			for (int i = 0; i < columnModel.getColumnCount(); i++) {
				final TableColumn column = columnModel.getColumn(i);
				final Element columnElement = document.createElement("column");
				columnElement.setAttribute("index", "" + i);
				columnElement.setAttribute("width", "" + column.getWidth());
				columnElement.setTextContent("" + column.getHeaderValue());
				root.appendChild(columnElement);
			}
			PREFS.put(prefKey, GarviNia.xmlDocument2String(document));
			PREFS.sync();
		} catch (final Exception e) {
			System.err.println("Spaltenbreiten für Matchcodetabelle konnten nicht gespeichert werden.");
			e.printStackTrace();
		}
	}
	

	/**
	 * Applies a stored layout by looking each column up by its header text, setting its preferred
	 * width and moving it to its stored position. Any failure removes the stored entry so the next
	 * setFieldSizes call falls back to the font-based widths, though steps already applied stay in
	 * place for this table.
	 */
	private void loadPrefs() {
		try {
			final String xmlData = PREFS.get(prefKey, null);
			if (xmlData == null) {
				return;
			}
			Document document = null;
			try {
				document = GarviNia.xmlString2Document(xmlData);
			} catch (final Exception e) {
				e.printStackTrace();
			}
			if (document == null) {
				return;
			}

			final NodeList xmlColumns = document.getElementsByTagName("column");
			int i;
			for (i = 0; i < xmlColumns.getLength(); i++) {
				final Node xmlNode = xmlColumns.item(i);

				// getColumnIndex matches the column identifier, which defaults to the header
				// value, and throws IllegalArgumentException for an unknown name; that is caught
				// below.
				final int columnIndex = columnModel.getColumnIndex(xmlNode.getTextContent());
				columnModel.getColumn(columnIndex).setPreferredWidth(getValueFromNode(xmlNode, "width"));
				// Entries come in stored position order 0, 1, 2, so each move puts a column into
				// its final slot without disturbing the slots already filled.
				columnModel.moveColumn(columnIndex, getValueFromNode(xmlNode, "index"));
			}
			// columns not stored were hidden
			while (columnModel.getColumnCount() > i) {
				// After the loop, i equals the number of stored columns, so with 3 stored and 5
				// present, positions 3 and 4 are removed until 3 remain.
				columnModel.removeColumn(columnModel.getColumn(i));
			}
		} catch (final Exception e) {
			e.printStackTrace();
			System.err.println("Laden der alten Matchcodespaltenbreiten/reihenfolg nicht möglich, setze zurück auf Standard");
			PREFS.remove(prefKey);
		}
	}
	
	
	/**
	 * A missing attribute gives a NullPointerException and a non-number gives a
	 * NumberFormatException, and loadPrefs handles both by resetting the layout.
	 */
	private int getValueFromNode(final Node xmlNode, final String name) {
		return Integer.parseInt(xmlNode.getAttributes().getNamedItem(name).getTextContent());
	}
	

	/**
	 * Setup field lengths and widths.
	 * 
	 * @param fieldSizes
	 *            field lengths
	 */
	public final void setFieldSizes(final int[] fieldSizes) {
		// Kept for fixed-length export, which indexes it by model column.
		this.fieldSizes = fieldSizes;
		// A non-blank stored layout wins; otherwise each width is the field length times the width
		// of "Q", e.g. 10 characters at 8 pixels per Q gives 80 pixels.
		if (PREFS.get(prefKey, "").trim().length() > 0) {
			loadPrefs();
		} else {

			FontMetrics fm = getFontMetrics(getFont());

			for (int i = 0; i < fieldSizes.length; i++) {
				// Indexes view columns by position, so fieldSizes must not be longer than the
				// column count.
				columnModel.getColumn(i).setPreferredWidth(fieldSizes[i] * fm.stringWidth("Q"));
			}
		}

	}

	/**
	 * Selected rows keep the renderer's selection colours; other rows cycle through
	 * lineBackgrounds, e.g. with two colours rows 0, 2 and 4 take the first one. A null entry
	 * renders white.
	 */
	@Override
	public Component prepareRenderer(final TableCellRenderer renderer, final int row, final int column) {
		Component c = super.prepareRenderer(renderer, row, column);
		if (!super.isRowSelected(row)) {
			Color background = lineBackgrounds[row % lineBackgrounds.length];
			c.setBackground(background == null ? Color.WHITE : background);
		}
		return c;
	}

	/**
	 * Set new data.
	 * 
	 * @param dataModel
	 *            new table model
	 */
	@Override
	public void setModel(final TableModel dataModel) {
		if (dataModel instanceof PduiMatchcodeTableModel) {
			super.setModel(dataModel);
		} else {
			throw new IllegalArgumentException("PduiMatchcodeTableModel only");
		}
	}

	public void setDescription(final String description) {
		this.description = description;
	}

	public String getDescription() {
		return this.description;
	}

	@Override
	public void requestFocus() {
		super.requestFocus();

		// Deferred through JGSwingCmd; selects the first cell only if nothing is selected and at
		// least one row exists.
		new JGSwingCmd() {
			@Override
			public void run() {
				if (getSelectedRow() == -1 && getRowCount() > 0) {
					changeSelection(0, 0, false, false);
				}
			}
		}.goLater(true);
	}

	/**
	 * Set new background colors for output table.
	 * 
	 * @param colors
	 *            new color array
	 */
	public void setLineBackgrounds(final Color[] colors) {
		// Null or empty input falls back to a single white entry, which keeps the modulo in
		// prepareRenderer from dividing by zero.
		if ((colors != null) && (colors.length > 0)) {
			lineBackgrounds = colors;
		} else {
			lineBackgrounds = new Color[] { Color.WHITE };
		}
	}

	/**
	 * Insert empty table lines at the given positions.
	 * 
	 * @param lineNumbers
	 *            table lines to insert
	 */
	public void insertLines(final ArrayList<String> lineNumbers) {
		((PduiMatchcodeTableModel) getModel()).insertLines(lineNumbers);
	}

	/**
	 * Delete a table line.
	 * 
	 * @param index
	 *            line to delete
	 */
	public void removeRow(final int index) {
		((PduiMatchcodeTableModel) getModel()).removeRow(index);
	}
	
	public void setData(final String address, final String aValue) {
		((PduiMatchcodeTableModel) dataModel).setData(address, aValue);
	}

	public void setDbType(final String address, final String aValue) {
		((PduiMatchcodeTableModel) dataModel).setDbType(address, aValue);
	}
	
	

	/**
	 * Sorting reorders the model's own rows, so a view row index is also a model row index here;
	 * the result is the row's position before the first sort.
	 */
	public int getUnsortedRowIndexFor(final int rowIndex) {
		return ((PduiMatchcodeTableModel)dataModel).getUnsortedRowIndexFor(rowIndex);
	}

	/**
	 * Get unsorted index of the selected row.
	 * 
	 * @return Unsorted index in PduiMatchcodeTableModel, -1 if nothing is selected
	 */
	public int getUnsortedSelectedRow() {
		// -1 when nothing is selected, otherwise the mapped index.
		if (getSelectedRow() >= 0) {
			return getUnsortedRowIndexFor(getSelectedRow());
		} else {
			return -1;
		}
	}
	
	
	/**
	 * Same order and length as getSelectedRows, each entry mapped to its unsorted index.
	 */
	public int[] getUnsortedSelectedRows() {
		final int[] rSelectedRows = getSelectedRows();
		final int[] uSelectedRows = new int[rSelectedRows.length];
		for (int i = 0; i < rSelectedRows.length; i++) {
			uSelectedRows[i] = getUnsortedRowIndexFor(rSelectedRows[i]);
		}
		return uSelectedRows;
	}

	/**
	 * The view column under the pointer is converted to its model index before sorting, so sorting
	 * follows the clicked column even after columns are moved; clicking the same column again
	 * reverses the order.
	 */
	@Override
	public void mouseClicked(final MouseEvent e) {
		JTableHeader h = super.getTableHeader();
		if (!e.isPopupTrigger()) {
			int columnModelIndex = h.columnAtPoint(e.getPoint());
			int tableindex = convertColumnIndexToModel(columnModelIndex);
			((PduiMatchcodeTableModel) getModel()).sortByColumn(tableindex);
		}
	}

	@Override
	public void mousePressed(final MouseEvent e) {
	}

	@Override
	public void mouseReleased(final MouseEvent e) {
	}

	@Override
	public void mouseEntered(final MouseEvent e) {
	}

	@Override
	public void mouseExited(final MouseEvent e) {
	}

	/**
	 * Checking an item appends a new TableColumn for that model index at the right edge.
	 * Unchecking removes the view column with that model index, except that the last visible
	 * column cannot be removed and its box is rechecked. Each item also listens to the column
	 * model and re-reads its state from whether a column matching its text exists, so removals by
	 * loadPrefs uncheck it.
	 */
	public final void createHeaderPopupMenu() {
		final JTableHeader header = getTableHeader();
		final JPopupMenu menu = new JPopupMenu();
		final TableModel model = getModel();
		for (int i = 0; i < model.getColumnCount(); i++) {
			final int modelIndex = i;
			final JCheckBoxMenuItem item = new JCheckBoxMenuItem(model.getColumnName(modelIndex), true);
			item.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					if (item.getState()) {
						final TableColumn tc = new TableColumn(modelIndex);
						tc.setHeaderValue(model.getColumnName(modelIndex));
						columnModel.addColumn(tc);
					} else {
						// keep at least one column visible
						if (columnModel.getColumnCount() == 1) {
							item.setState(true);
						} else {
							for (int i = 0; i < columnModel.getColumnCount(); i++) {
								if (columnModel.getColumn(i).getModelIndex() == modelIndex) {
									columnModel.removeColumn(columnModel.getColumn(i));
									break;
								}
							}
						}
					}
				}
			});
			columnModel.addColumnModelListener(new TableColumnModelListener() {
				@Override
				public void columnAdded(final TableColumnModelEvent e) {
					try {
						columnModel.getColumnIndex(item.getText());
						item.setState(true);
					} catch (final IllegalArgumentException ex) {
						// noop
					}
				}

				@Override
				public void columnRemoved(final TableColumnModelEvent e) {
					try {
						columnModel.getColumnIndex(item.getText());
					} catch (final IllegalArgumentException ex) {
						item.setState(false);
					}
				}

				@Override
				public void columnMoved(final TableColumnModelEvent e) {
					// noop
				}

				@Override
				public void columnMarginChanged(final ChangeEvent e) {
					// noop
				}

				@Override
				public void columnSelectionChanged(final ListSelectionEvent e) {
				}
			});
			menu.add(item);
		}
		// Popups are checked on both press and release because the popup trigger arrives on
		// different events depending on the platform.
		header.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				maybeShowPopup(e);
			}

			public void maybeShowPopup(final MouseEvent e) {
				if (e.isPopupTrigger()) {
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}

	/**
	 * Builds the body popup with report, clipboard and save actions, shown on the platform's popup
	 * trigger.
	 */
	public final void createTablePopupMenu() {
		final JPopupMenu menu = new JPopupMenu();
		final JMenuItem printItem = new JMenuItem(Messages.getString("PduiMatchcodeTable.DruckenPdfMail"));
		menu.add(printItem);
		printItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				openReportGenerator();
			}
		});
		final JMenuItem clipboardItem = new JMenuItem(Messages.getString("PduiMatchcodeTable.Kopieren"));
		menu.add(clipboardItem);
		clipboardItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				copyToClipboard();
			}
		});
		final JMenuItem saveItem = new JMenuItem(Messages.getString("PduiMatchcodeTable.SaveToFile"));
		menu.add(saveItem);
		saveItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				openSaveDialog(PduiMatchcodeTable.this);
			}
		});

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(final MouseEvent e) {
				maybeShowPopup(e);
			}

			@Override
			public void mouseReleased(final MouseEvent e) {
				maybeShowPopup(e);
			}

			public void maybeShowPopup(final MouseEvent e) {
				if (e.isPopupTrigger()) {
					menu.show(e.getComponent(), e.getX(), e.getY());
				}
			}
		});
	}

	public void openReportGenerator() {
		try {
			// Passes the current column model, so the report follows the visible columns and their
			// order; the table description becomes the report title.
			PduiRGMatchcodeTable table = new PduiRGMatchcodeTable(getModel(), columnModel);
			PduiRGBuilder repgen = new PduiRGBuilder(getDescription(), table);
			repgen.getFrame().setVisible(true);
		} catch (final Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies a header line of visible column titles, each followed by a tab, then one blank line,
	 * then the rows as tab-separated text with a trailing tab per field.
	 */
	public void copyToClipboard() {
		final String lineSeparator = System.getProperty("line.separator");

		StringBuilder buffer = new StringBuilder();
		for (int columnIndex = 0; columnIndex < columnModel.getColumnCount(); columnIndex++) {
			buffer.append(columnModel.getColumn(columnIndex).getHeaderValue() + "\t");
		}
		buffer.append(lineSeparator + lineSeparator);
		buffer.append(generateStringRepresentation("\t", lineSeparator));

		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		clipboard.setContents(new StringSelection(buffer.toString()), null);
	}

	/**
	 * The dialog owner is the enclosing window when it is a Frame, replaced by the parent itself
	 * when that is a Frame, and otherwise null. A file is written only on APPROVE_OPTION, with the
	 * dialog's separators, and write errors are shown in a message box.
	 */
	public void openSaveDialog(final Component parent) {
		Frame parentFrame = null;
		Window parentWindow = SwingUtilities.windowForComponent(parent);
		if (parentWindow instanceof Frame) {
			parentFrame = (Frame) parentWindow;
		}
		if (parent instanceof Frame) {
			parentFrame = (Frame) parent;
		}
		PduiMatchcodeSaveDialog dialog = new PduiMatchcodeSaveDialog(parentFrame);
		int result = dialog.showDialog();
		if (result == JFileChooser.APPROVE_OPTION) {
			String content = generateStringRepresentation(dialog.getColumnSeparator(), dialog.getLineSeparator());
			try {
				PrintWriter pw = new PrintWriter(dialog.getSelectedFile());
				pw.print(content);
				pw.close();
			} catch (final Exception ex) {
				JOptionPane.showMessageDialog(parent, "Fehler: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Build a text of all table rows.
	 * 
	 * @param fieldSeparator
	 *            separator between fields, null for fixed length fields
	 * @param lineSeparator
	 *            separator between lines, null for the system default
	 * @return table content as text
	 */
	private String generateStringRepresentation(final String fieldSeparator, final String lineSeparator) {
		// Prints up to 50 fraction digits without trailing zeros or grouping, e.g. 2.50 becomes
		// "2.5" and 3.0 becomes "3", using the default locale's decimal sign.
		final DecimalFormat df = new DecimalFormat("0.##################################################");
		final String ls = lineSeparator == null ? System.getProperty("line.separator") : lineSeparator;

		StringBuilder out = new StringBuilder();
		for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
			for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
				// Empty cells become "" so that both the fixed-length and the separated form get a
				// value.
				final Object o = getValueAt(rowIndex, columnIndex) == null ? "" : getValueAt(rowIndex, columnIndex);
				final String value;
				if (o instanceof Number) {
					value = df.format(o);
				} else {
					value = o.toString();
				}

				if (fieldSeparator == null) {
					// Fixed-length mode adds no separator and pads or cuts each value to its model
					// column's field size, so setFieldSizes must have been called first.
					out.append(toFixedLength(value, fieldSizes[convertColumnIndexToModel(columnIndex)]));
				} else {
					// The separator follows every field, including the last in a row.
					out.append(value + fieldSeparator);
				}
			}
			out.append(ls);
		}
		return out.toString();
	}

	/**
	 * Generate a fixed length string by cutting or appending.
	 * 
	 * @param aString
	 *            input string
	 * @param length
	 *            result length
	 * @return modified string
	 */
	public static String toFixedLength(final String aString, final int length) {
		// Pads with spaces, then cuts: ("AB", 4) gives "AB  " and ("ABCDEF", 3) gives "ABC"; a
		// negative length throws StringIndexOutOfBoundsException.
		StringBuilder result = new StringBuilder(aString);
		while (result.length() < length) {
			result.append(" ");
		}
		return result.substring(0, length);
	}
}
