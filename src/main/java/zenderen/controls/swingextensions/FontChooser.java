package zenderen.controls.swingextensions;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Dialog listing the installed fonts with style, size and a preview. The
 * designer shows it as its list of fonts, the control properties choose a
 * font with it (PduiFontChooser). The labels are in zenderen.misc.Res.
 */
public class FontChooser extends JDialog
{
	private static final ResourceBundle RES = ResourceBundle.getBundle("zenderen.misc.Res");

	private Font myFont;
	private Font myChosenFont;
	private JList<String> myFontList;
	private JList<String> myStyleList;
	private JSpinner mySizeSpinner;
	private JLabel myPreview;

	/**
	 * Builds the dialog with the given font selected; setVisible(true) shows it.
	 */
	public FontChooser(Frame owner, String title, boolean modal, Font font)
	{
		super(owner, title, modal);
		myFont = font;

		myFontList = new JList<String>(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
		myFontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		myFontList.setSelectedValue(font.getFamily(), true);

		// the index of a style is its Font constant: PLAIN, BOLD, ITALIC, BOLD|ITALIC
		myStyleList = new JList<String>(new String[] { RES.getString("fontStylePlain"), RES.getString("fontStyleBold"),
				RES.getString("fontStyleItalic"), RES.getString("fontStyleBoldItalic") });
		myStyleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		myStyleList.setSelectedIndex(font.getStyle());

		mySizeSpinner = new JSpinner(new SpinnerNumberModel(font.getSize(), 1, 200, 1));

		ListSelectionListener listListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				myPreview.setFont(getSelectedFont());
			}
		};
		myFontList.addListSelectionListener(listListener);
		myStyleList.addListSelectionListener(listListener);
		mySizeSpinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				myPreview.setFont(getSelectedFont());
			}
		});

		JPanel sizePanel = new JPanel(new BorderLayout());
		sizePanel.add(mySizeSpinner, BorderLayout.NORTH);

		JPanel lists = new JPanel(new GridLayout(1, 3, 5, 0));
		lists.add(createColumn(RES.getString("fontLabel"), new JScrollPane(myFontList)));
		lists.add(createColumn(RES.getString("fontStyleHeader"), new JScrollPane(myStyleList)));
		lists.add(createColumn(RES.getString("fontSizeHeader"), sizePanel));

		myPreview = new JLabel(RES.getString("fontPreviewText"), SwingConstants.CENTER);
		myPreview.setFont(getSelectedFont());
		myPreview.setPreferredSize(new Dimension(400, 80));
		JPanel previewPanel = new JPanel(new BorderLayout());
		previewPanel.setBorder(BorderFactory.createTitledBorder(RES.getString("fontPreviewHeader")));
		previewPanel.add(myPreview, BorderLayout.CENTER);

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				myChosenFont = getSelectedFont();
				dispose();
			}
		});
		JButton cancelButton = new JButton(RES.getString("cancelButton"));
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getRootPane().setDefaultButton(okButton);

		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(previewPanel, BorderLayout.CENTER);
		bottom.add(buttons, BorderLayout.SOUTH);

		JPanel content = new JPanel(new BorderLayout(0, 5));
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		content.add(lists, BorderLayout.CENTER);
		content.add(bottom, BorderLayout.SOUTH);
		setContentPane(content);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	/**
	 * Shows the installed fonts, starting at the default label font.
	 *
	 * @return the chosen font; null after cancel or if the dialog is not modal
	 */
	public static Font showDialog(Frame owner, String title, boolean modal)
	{
		FontChooser chooser = new FontChooser(owner, title, modal, UIManager.getFont("Label.font"));
		chooser.setVisible(true);
		return chooser.getChosenFont();
	}

	/**
	 * @return the font chosen with OK, null after cancel
	 */
	public Font getChosenFont()
	{
		return myChosenFont;
	}

	private Font getSelectedFont()
	{
		String family = myFontList.getSelectedValue();
		return new Font(family != null ? family : myFont.getName(), myStyleList.getSelectedIndex(),
				((Integer) mySizeSpinner.getValue()).intValue());
	}

	private static JPanel createColumn(String header, JComponent content)
	{
		JPanel column = new JPanel(new BorderLayout());
		column.add(new JLabel(header), BorderLayout.NORTH);
		column.add(content, BorderLayout.CENTER);
		return column;
	}
}
