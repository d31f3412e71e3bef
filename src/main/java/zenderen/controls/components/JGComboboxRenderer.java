/*
 * A variant of the combobox editor with a borderless text cell that hides itself from isVisible
 * during its own layout pass.
 */
package zenderen.controls.components;

public class JGComboboxRenderer extends JGComboboxEditor {
    private boolean fakeInvisible;

    public JGComboboxRenderer() {
        fakeInvisible=false;
    }

    protected JGTextAreaCell createEditor() {
        JGTextAreaCell editor=new JGTextAreaCell();
        editor.setBorder(null);
        return editor;
    }

    public boolean isVisible() {
        return fakeInvisible ? false : super.isVisible();
    }

    /**
     * isVisible reports false only while validate() runs here; painting then proceeds normally.
     */
    public void paint(java.awt.Graphics g) {
        fakeInvisible=true;
        validate();
        fakeInvisible=false;
        super.paint(g);
    }
}
