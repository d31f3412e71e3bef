/*
 * Displays cell text as a table-cell label drawn by a JGBasicLabelUI, exposing the label text
 * through the JGTextControl content methods and holding an echo character that callers can set and
 * read.
 */
package zenderen.controls.components;

import javax.swing.table.DefaultTableCellRenderer;

import zenderen.Gui;
import zenderen.controls.lookandfeel.JGBasicLabelUI;
import zenderen.synth.LookAndFeel4;

public class JGTextRenderer
   extends DefaultTableCellRenderer
   implements JGTextControl {
   private char myEchoChar;

   /** Default constructor. */
   public JGTextRenderer() {
      // The custom label UI is installed at construction, replacing the UI the default renderer
      // set up.
      this.setUI(new JGBasicLabelUI(this));
      myEchoChar = 0;
   }

   /**
    * Set the echo character for this editor.
    */
   public void setEchoChar(char echo) {
      myEchoChar = echo;
   }

   /**
    * Return the current echo character for this editor.
    */
   public char getEchoChar() {
      return (myEchoChar);
   }

   public String getContent() {
      return (getText());
   }

   public void setContent(String text) {
      setText(text);
   }

   /**
    * Look-and-feel 4 in development mode draws its own renderer border, skipped when null;
    * otherwise the label paints its usual border.
    */
   protected void paintBorder(java.awt.Graphics g) {
		if (Gui.getOptions().getLookAndFeel() == 4
				&& Gui.getOptions().isInDevelopment) {
			javax.swing.border.Border border = LookAndFeel4
					.getTextRendererBorder();

			if (border != null) {
				border.paintBorder(this, g, 0, 0, this.getWidth(), this
						.getHeight());
			}
		} else {
			super.paintBorder(g);
		}
	}
}
