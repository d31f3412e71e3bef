/*
 * Wraps a text pane holding a LatexDocument, with bold, italic and underline buttons shown only
 * when editable. Content goes in and out as LaTeX through setContent and getContent. Each button's
 * action command reaches switchStyle, which toggles that style on the selection.
 */
package garvinia;

import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import zenderen.misc.PduiIcon;

/**
 * Zeigt ein Fenster mit allen benötigten Knöpfen, um
 * Texte zu bearbeiten. Dies beinhaltet auch Stichpunkte, etc.
 */
public class LatexEditor extends JPanel implements ActionListener {

    private JPanel myInnerPanel = new JPanel();

    private JTextPane myTextPane = new JTextPane();
    private JButton myBoldButton;
    private JButton myItalicButton;
    private JButton myUnderlinedButton;

    public LatexEditor() {
        this(true);
    }

    public LatexEditor(boolean editable) {
        myTextPane.setEditable(editable);

        myBoldButton = new JButton();
        myBoldButton.setIcon(PduiIcon.getIcon("stylebold.gif"));
        myBoldButton.setSize(new java.awt.Dimension(20, 20));
        myBoldButton.setLocation(0, 0);
        myBoldButton.setActionCommand("bold");
        myBoldButton.addActionListener(this);

        myItalicButton = new JButton();
        myItalicButton.setIcon(PduiIcon.getIcon("styleitalic.gif"));
        myItalicButton.setSize(new java.awt.Dimension(20, 20));
        myItalicButton.setLocation(20, 0);
        myItalicButton.setActionCommand("italic");
        myItalicButton.addActionListener(this);

        myUnderlinedButton = new JButton();
        myUnderlinedButton.setIcon(PduiIcon.getIcon("styleunderlined.gif"));
        myUnderlinedButton.setSize(new java.awt.Dimension(20, 20));
        myUnderlinedButton.setLocation(40, 0);
        myUnderlinedButton.setActionCommand("underlined");
        myUnderlinedButton.addActionListener(this);

        JPanel buttonPanel = new JPanel();
        // With a null layout, the buttons rely on the fixed 20 by 20 sizes and the locations set
        // above.
        buttonPanel.setLayout(null);
        buttonPanel.add(myBoldButton);
        buttonPanel.add(myItalicButton);
        buttonPanel.add(myUnderlinedButton);
        buttonPanel.setPreferredSize(new java.awt.Dimension(370, 20));

        JScrollPane scrollPane = new JScrollPane(myTextPane);

        myInnerPanel.setLayout(new java.awt.BorderLayout(0, 0));
        if(editable) myInnerPanel.add("North", buttonPanel);
        myInnerPanel.add("Center", scrollPane);

        this.setLayout(new java.awt.BorderLayout(0, 0));
        this.add(myInnerPanel);

        // Installs the first LatexDocument, which the cast in getDocument depends on.
        setContent("");
        this.setVisible(true);
    }

    /**
     * Ersetzt den Text anhand des Latex-Markup
     * @param content   Der Latex - Markup der anzuzeigen ist
     */
    public void setContent(String content) {
        // A fresh document ensures no earlier text or attributes survive the import.
        myTextPane.setDocument(new LatexDocument());
        getDocument().importLaTeX(content);
        myTextPane.setCaretPosition(0);
    }

    private LatexDocument getDocument() {
        return (LatexDocument)myTextPane.getDocument();
    }

    public String getContent() {
        return getDocument().getLaTeX();
    }

    private void switchStyle(String styleString) {
        int selectionStart = myTextPane.getSelectionStart();
        // The selection end is exclusive, while the set methods take an inclusive end, hence the -
        // 1. An empty selection gives end < start, so nothing changes.
        int selectionEnd = myTextPane.getSelectionEnd() - 1;
        if(selectionEnd < selectionStart) return;

        if(styleString.equals("bold")) {
            // The new state is the opposite of the first selected character's, so a selection that
            // starts bold becomes plain throughout.
            getDocument().setBold(!getDocument().isBold(selectionStart), selectionStart, selectionEnd);
        } else if(styleString.equals("italic")) {
            getDocument().setItalic(!getDocument().isItalic(selectionStart), selectionStart, selectionEnd);
        } else if(styleString.equals("underlined")) {
            getDocument().setUnderlined(!getDocument().isUnderlined(selectionStart), selectionStart, selectionEnd);
        }
        // Returns focus from the clicked button to the text pane.
        myTextPane.requestFocus();
    }

    public String getHTMLContent() {
        return getDocument().getHTML();
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        switchStyle(e.getActionCommand());
    }

}
