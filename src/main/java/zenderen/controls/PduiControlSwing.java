package zenderen.controls;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import zenderen.controls.components.JGSwingCmd;

/**
 * Control wrapping a Swing component.
 */
public class PduiControlSwing extends PduiControl {
	private JComponent myComponent;

	public PduiControlSwing(JComponent aComponent) {
		myComponent = aComponent;
	}

	@Override
	public JComponent getComponent() {
		return myComponent;
	}

	/**
	 * Requests the focus on the Swing thread; for scroll panes on the viewed component.
	 */
	@Override
	public void getFocus() {
		new JGSwingCmd() {
			@Override
			public void run() {
				// A scroll pane passes the focus to its viewed component, which must be set.
				if (myComponent instanceof JScrollPane) {
					((JScrollPane)myComponent).getViewport().getView().requestFocus();
				} else {
					myComponent.requestFocus();
				}
			}
		}.go();
	}
}
