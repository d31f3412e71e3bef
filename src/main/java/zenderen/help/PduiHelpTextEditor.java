/*
 * A Swing panel that edits a PduiHelpText as a tabbed pane, with one tab per entry, the tab title
 * as its tag, and a checkbox plus a LaTeX editor inside each tab. Buttons above the tabs add an
 * empty untitled tab, remove the selected tab, or rename it through an input dialog. The given
 * help text is only read while the tabs are built, and nothing is written back during editing.
 * getHelpText builds a new PduiHelpText by reading, tab by tab, the title, the editor content and
 * the checkbox.
 */
package zenderen.help;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import garvinia.LatexEditor;

public class PduiHelpTextEditor extends JPanel
{
	private JTabbedPane myTabbedPane;
	
    public PduiHelpTextEditor(PduiHelpText HelpText)
    {
    	init(HelpText);
    }
    
    /**
     * The checkbox is added first and the editor second, because getHideFlag and getText fetch
     * them by child index 0 and 1. If this order changes, those casts fail. A negative i leaves
     * both blank and never touches HelpText, which is why doAdd can pass null.
     */
    private Component createEditComponent(int i, PduiHelpText HelpText)
    {
    	JPanel panel = new JPanel();
    	panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
    	JCheckBox checkbox = new JCheckBox("In Handbuch ausblenden");
    	LatexEditor le = new LatexEditor();
    	panel.add(checkbox);
    	panel.add(le);
    	if(i >= 0)
    	{
    		le.setContent(HelpText.getText(i));
    		checkbox.setSelected(HelpText.isHidden(i));
    	}
    	return panel;
    }
    private void initTabbedPane(PduiHelpText HelpText)
    {
    	for(int i = 0; i < HelpText.getTextCount(); i++)
    	{
    		myTabbedPane.addTab(HelpText.getTextTag(i), createEditComponent(i, HelpText));
    	}
    }
    /**
     * Tab order becomes entry order. For example, deleting the first of three tabs makes the old
     * entries 1 and 2 the new entries 0 and 1, so a different text becomes the fallback entry 0.
     */
    public PduiHelpText getHelpText()
    {
    	PduiHelpText HelpText = new PduiHelpText();
    	
    	for(int i = 0; i < getTextCount(); i++)
    	{
    		HelpText.add(getTag(i), getText(i), getHideFlag(i));
    	}
    	return HelpText;
    }
    private int getTextCount()
    {
    	return myTabbedPane.getTabCount();
    }
    private String getTag(int i)
    {
    	return myTabbedPane.getTitleAt(i);
    }
    private String getText(int i)
    {
    	// Every tab is expected to hold a panel made by createEditComponent.
    	JPanel panel = (JPanel) myTabbedPane.getComponentAt(i);
    	LatexEditor le = (LatexEditor) panel.getComponent(1);
    	return le.getContent();
    }
    private boolean getHideFlag(int i)
    {
    	JPanel panel = (JPanel) myTabbedPane.getComponentAt(i);
    	JCheckBox cb = (JCheckBox) panel.getComponent(0);
    	return cb.isSelected();
    }
    private void doAdd()
    {
    	// The new tab has an empty title and so an empty tag until it is renamed.
    	myTabbedPane.addTab("", createEditComponent(-1, null));
    }
    private void doDelete()
    {
    	int i = myTabbedPane.getSelectedIndex();
    	if(i >= 0)
    		myTabbedPane.remove(i);
    }
    /**
     * Does nothing when no tab is selected. A cancelled input dialog returns null and leaves the
     * title unchanged.
     */
    private void doRename()
    {
    	int i = myTabbedPane.getSelectedIndex();
    	if(i < 0)
    		return;
    	String s = myTabbedPane.getTitleAt(i);
    	s = JOptionPane.showInputDialog(this, "Neuer Name", s);
    	if(s != null)
    		myTabbedPane.setTitleAt(i, s);
    	repaint();
    }
    /**
     * The row of buttons is added to this panel before the tabbed pane, so it sits above the tabs.
     */
    private void init(PduiHelpText HelpText)
    {
    	JButton buttonAdd = new JButton("Karte hinzuf\u00FCgen");
    	buttonAdd.addActionListener(new ActionListener()
    	{
    		@Override
    		public void actionPerformed(ActionEvent e)
    		{
    			doAdd();
    		}
    	});
    	JButton buttonDelete = new JButton("Karte entfernen");
    	buttonDelete.addActionListener(new ActionListener()
    	{
    		@Override
    		public void actionPerformed(ActionEvent e)
    		{
    			doDelete();
    		}
    	});
    	JButton buttonRename = new JButton("Karte umbenennen");
    	buttonRename.addActionListener(new ActionListener()
    	{
    		@Override
    		public void actionPerformed(ActionEvent e)
    		{
    			doRename();
    		}
    	});
    	
    	myTabbedPane = new JTabbedPane();
    	initTabbedPane(HelpText);
    	
    	JPanel buttonPane2 = new JPanel();
    	setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    	add(buttonPane2);
    	add(myTabbedPane);
    	
    	buttonPane2.setLayout(new BoxLayout(buttonPane2, BoxLayout.LINE_AXIS));
    	buttonPane2.add(buttonAdd);
    	buttonPane2.add(buttonDelete);
    	buttonPane2.add(buttonRename);
    }
}
