package zenderen.controls.components;

/**
 * The renderer of a checkbox area ("JGCheckBoxArea"): paints the rows that
 * are not being edited, so it never takes the focus itself.
 */
public class JGCheckBoxRenderer extends JGCheckBoxEditor {

  public JGCheckBoxRenderer() {
    super();
    setFocusable(false);
  }
}
