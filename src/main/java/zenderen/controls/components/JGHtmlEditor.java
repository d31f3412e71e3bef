/*
 * A JTextPane that edits HTML. The constructor switches the pane to text/html and loads the given
 * markup, and getContextMenu builds an HTML menu from Swing styled-text and HTML editor actions.
 * Menu labels come from Messages lookups by key, while font sizes and list markup are literals.
 * The StyledEditorKit actions find their target text component at run time from the event or from
 * focus, so the menu holds no reference to this pane.
 */
package zenderen.controls.components;

import java.awt.Color;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextPane;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.html.HTML;

import zenderen.misc.Messages;

public class JGHtmlEditor extends JTextPane
{
    private static final long serialVersionUID = 1L;

    public JGHtmlEditor(String sDocText)
    {
        // The content type has to be set before setText so the text is parsed as HTML instead of
        // being shown as plain text.
        this.setContentType("text/html");
        this.setText(sDocText);
    }

    /**
     * Builds a new menu on each call and returns it as a JMenu, which can be nested in another
     * menu or popup.
     */
    public JMenuItem getContextMenu()
    {
        Action oAction = null;
        JMenu pmHtml = new JMenu("HTML");
        
        // ********************* Font *****************************
        JMenu pmFont = new JMenu(Messages.getString("JGHtmlEditor.font")); //$NON-NLS-1$
        pmHtml.add(pmFont);
        
        JMenu pmFontSize = new JMenu(Messages.getString("JGHtmlEditor.fontsize")); //$NON-NLS-1$
        // Point sizes offered, each item labelled with its size.
        int arrSizes[] =
        { 6, 8, 10, 12, 14, 16, 20, 24, 32, 36, 48, 72 };
        for (int i = 0; i < arrSizes.length; i++)
        {
            JMenuItem pmItem = new JMenuItem(String.valueOf(arrSizes[i]));
            // setAction also replaces the item's text with the action name, which here is the same
            // size string.
            pmItem.setAction(new StyledEditorKit.FontSizeAction(String.valueOf(arrSizes[i]), arrSizes[i]));
            pmFontSize.add(pmItem);
        }
        pmFont.add(pmFontSize);

        JMenu pmColor = new JMenu(Messages.getString("JGHtmlEditor.fontcolor")); //$NON-NLS-1$
        // Adding an Action to a JMenu creates a menu item labelled with the action's name, one for
        // each of the eight colours.
        pmColor.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.red"), Color.red)); //$NON-NLS-1$
        pmColor.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.orange"), Color.orange)); //$NON-NLS-1$
        pmColor.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.yellow"), Color.yellow)); //$NON-NLS-1$
        pmColor.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.green"), Color.green)); //$NON-NLS-1$
        pmColor.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.blue"), Color.blue)); //$NON-NLS-1$
        pmColor.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.cyan"), Color.cyan)); //$NON-NLS-1$
        pmColor.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.magenta"), Color.magenta)); //$NON-NLS-1$
        pmColor.add(new StyledEditorKit.ForegroundAction(Messages.getString("JGHtmlEditor.black"), Color.black)); //$NON-NLS-1$
        pmFont.add(pmColor);

        // Bold, underline and italic toggle on the selected text; their default names are replaced
        // with the localized labels.
        oAction = new javax.swing.text.StyledEditorKit.BoldAction();
        oAction.putValue(Action.NAME, Messages.getString("JGHtmlEditor.bold")); //$NON-NLS-1$
        pmFont.add(oAction);
        oAction = new javax.swing.text.StyledEditorKit.UnderlineAction();
        oAction.putValue(Action.NAME, Messages.getString("JGHtmlEditor.underline")); //$NON-NLS-1$
        pmFont.add(oAction);
        oAction = new javax.swing.text.StyledEditorKit.ItalicAction();
        oAction.putValue(Action.NAME, Messages.getString("JGHtmlEditor.italic")); //$NON-NLS-1$
        pmFont.add(oAction);

        // ********************* Justification *****************************
        JMenu pmJustification = new JMenu(Messages.getString("JGHtmlEditor.alignment")); //$NON-NLS-1$
        pmHtml.add(pmJustification);
        pmJustification.add(new StyledEditorKit.AlignmentAction(Messages.getString("JGHtmlEditor.alignleft"), StyleConstants.ALIGN_LEFT)); //$NON-NLS-1$
        pmJustification.add(new StyledEditorKit.AlignmentAction(Messages.getString("JGHtmlEditor.aligncenter"), StyleConstants.ALIGN_CENTER)); //$NON-NLS-1$
        pmJustification.add(new StyledEditorKit.AlignmentAction(Messages.getString("JGHtmlEditor.alignright"), StyleConstants.ALIGN_RIGHT)); //$NON-NLS-1$

        // ********************* Other *****************************
        oAction = new javax.swing.text.DefaultEditorKit.InsertBreakAction();
        oAction.putValue(Action.NAME, Messages.getString("JGHtmlEditor.insertbreak")); //$NON-NLS-1$
        pmHtml.add(oAction);

        // Inserts an empty bulleted list; the paragraph and body tags tell InsertHTMLTextAction
        // which enclosing element at the caret can take the new UL.
        pmHtml.add(new javax.swing.text.html.HTMLEditorKit.InsertHTMLTextAction(Messages.getString("JGHtmlEditor.unorderedlist"), "<ul><li> </li></ul>", //$NON-NLS-1$ //$NON-NLS-2$
                HTML.Tag.P, HTML.Tag.UL, HTML.Tag.BODY, HTML.Tag.UL));

        // Adds an empty list item when the caret's enclosing element is a UL.
        pmHtml.add(new javax.swing.text.html.HTMLEditorKit.InsertHTMLTextAction(Messages.getString("JGHtmlEditor.item"), "<li> </li>", HTML.Tag.UL, HTML.Tag.LI)); //$NON-NLS-1$ //$NON-NLS-2$

        return pmHtml;
    }
}
