package zenderen.controls.components;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.border.Border;

import garvinia.DiffColor;

import zenderen.Gui;
import zenderen.controls.PduiMultiLineControl;
import zenderen.synth.LookAndFeel4;

/**
 * This class extends the abstract class "JGScrollableArea" with a renderer
 * and an editor that are both checkboxes ("JGCheckBoxEditor").
 */
public class JGCheckBoxArea extends JGScrollableArea implements JGScrollableCell {

  /**
   * The editor that is used for this Checkbox
   */
  private JGCheckBoxEditor myEditor;
  
  /**
   * The renderer that is used for this Checkbox
   */
  private JGCheckBoxEditor myRenderer = new JGCheckBoxRenderer();
  
  /**
   * Constructor creates the used editor and renderer from "JGCheckBoxEditor"
   * and initializes this area with the given control.
   */
  public JGCheckBoxArea(PduiMultiLineControl control) {
    super();
    
    // The minimum height becomes one line of the current font, so a row cannot shrink below its
    // text.
    Gui.getLookAndFeel().applyPduiCheckBox(myRenderer);
    myRenderer.setMinimumSize(new Dimension(myRenderer.getMinimumSize().width,
                            myRenderer.getFontMetrics(myRenderer.getFont()).getHeight()));
    
    myEditor = new JGCheckBoxEditor();
    Gui.getLookAndFeel().applyPduiCheckBox(myEditor);
    myEditor.setMinimumSize(new Dimension(myEditor.getMinimumSize().width,
                            myEditor.getFontMetrics(myEditor.getFont()).getHeight()));
    
    initialize(this, control);
  }

  /* for every mouse listener that is added / removed, we do the same with our
   * editor
   */
  @Override
  public void addMouseListener(MouseListener l) {
    super.addMouseListener(l);
    // myEditor is null until the constructor assigns it, so listeners added before that reach only
    // this area.
    if (myEditor != null) {
      myEditor.addMouseListener(l);
    }
  }

  @Override
  public void removeMouseListener(MouseListener l) {
    super.removeMouseListener(l);
    if (myEditor != null) {
      myEditor.removeMouseListener(l);
    }
  }

  /* we return our editor */
  @Override
  public JComponent getEditor() {
    return myEditor;
  }

  /* we return black, because for checkbox areas there is no other color to 
   * highlight the edit-field
   */
  @Override
  public DiffColor getSecondLineHighlight() {
    return new DiffColor(0, 0, 0);
  }

  /* we return our renderer */
  @Override
  public JComponent getRenderer() {
    return myRenderer;
  }

  /* sets the label of the Area and therefor of the renderer and editor */
  public void setLabel(String text) {
    // The label is written to both, but getLabel reads only the renderer.
    myRenderer.setLabel(text);
    myEditor.setLabel(text);
  }
  
  /* Returns the label of this check-box */
  public String getLabel() {
    return myRenderer.getLabel();
  }

  /* if the font of this component changes, the 
   * height/width/min/max/preferred size changes because it is dependent on the
   * font.
   * <br><br>
   * We adapted the changes and therefor overrode the method "setFont(Font)".
   */
  @Override
  public void setFont(Font f) {
    super.setFont(f);
    
    myEditor.setFont(f);
    // Only the minimum height follows the new font; the width is kept.
    myEditor.setMinimumSize(new Dimension(myEditor.getMinimumSize().width,
                        myEditor.getFontMetrics(f).getHeight()));
    
    myRenderer.setFont(f);
    myRenderer.setMinimumSize(new Dimension(myRenderer.getMinimumSize().width,
                        myRenderer.getFontMetrics(f).getHeight()));
  }
  
  /* beside the normal method that enables/disables a component, the
   * renderer is only enabled if this area is both editable and enabled.
   */
  @Override
  public void setEnabled(boolean flag) {
    super.setEnabled(flag);
    // The flags are read after super has stored the new value, so both are current. setEditable
    // does the same.
    myRenderer.setEnabled(isEditable() && isEnabled());
  }
  
  /* beside the normal method that sets a component to be editable/immutable, the
   * renderer is only enabled if this area is both editable and enabled.
   */
  @Override
  public void setEditable(boolean flag) {
    super.setEditable(flag);
    myRenderer.setEnabled(isEditable() && isEnabled());
  }
  
  /* If look and feel 4 is used in the development version, use its checkbox
   * area border, otherwise we can use the original method.
   */
  @Override
  protected void paintBorder(Graphics g) {
    // A null border from LookAndFeel4 means no border is painted at all.
    if (Gui.getOptions().getLookAndFeel() == 4 && 
        Gui.getOptions().isInDevelopment) {
      Border border = LookAndFeel4.getCheckBoxAreaBorder();
      
      if (border != null) {
        border.paintBorder(this, g, 0, 0, this.getWidth(), this.getHeight());
      }
    } else {
      super.paintBorder(g);
    }
  }
  
}
