/*
 * Supplies the editor and renderer components a scrollable area shares across its rows.
 */
package zenderen.controls.components;

import javax.swing.JComponent;

public interface JGScrollableCell {

	public JComponent getEditor();

	public JComponent getRenderer();
	
}
