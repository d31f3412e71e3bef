package zenderen.decorations;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

import zenderen.controls.swingextensions.JGAbstractAction;
import zenderen.misc.VWAbstractAction;
import zenderen.misc.VWToggleButton;

public class PduiControlBar extends JToolBar {
	public PduiControlBar(int buttonSize) {
		myButtonSize = buttonSize;
		myButtonGroup = new ButtonGroup();
		setWidth(myControlsPerRow);
		myAllButtons = new Vector<VWToggleButton>(1);
		myAllActions = new Vector<Action>(1);

		JLabel label = new JLabel("Felder");
		label.setFont(new Font("arial", Font.BOLD, 11));
		label.setHorizontalAlignment(CENTER);
		label.setForeground(Color.white);

		JPanel labelPane = new JPanel(new GridLayout(1, 1, 0, 0));
		labelPane.setBackground(Color.gray);
		labelPane.setBorder(new EtchedBorder(EtchedBorder.LOWERED));
		labelPane.add(label);

		myButtonPane = new JPanel(new FlowLayout(FlowLayout.LEFT, MARGIN, MARGIN));

		setFloatable(false);
		setLayout(new BorderLayout(0, 0));
		add(labelPane, BorderLayout.NORTH);
		add(myButtonPane, BorderLayout.CENTER);
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(final MouseEvent e) {
				if (e.getX() > myBarWidth - MARGIN) {
					setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
				} else {
					setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				}
			}

			@Override
			public void mouseDragged(final MouseEvent e) {
				int horMousePosition = e.getX();

				if ((horMousePosition <= MAX_SIZE) && (horMousePosition > getWidth(1))
					&& (myIsMouseClickedOnBorder)) {
					myBarWidth = horMousePosition;
					PduiControlBar.this.setPreferredSize(new Dimension(myBarWidth,
						getPreferredSize().height));
					PduiControlBar.this.revalidate();
				}
			}
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent e) {
				int i = 0;
				int tmpWidth1, tmpWidth2;

				// Snap the bar to the largest whole number of controls that fits.
				do {
					tmpWidth1 = PduiControlBar.this.getWidth(i);
					tmpWidth2 = PduiControlBar.this.getWidth(i + 1);
					i++;
				} while (!((tmpWidth1 <= myBarWidth) && (tmpWidth2 > myBarWidth)));

				PduiControlBar.this.setWidth(i - 1);
			}

			@Override
			public void mousePressed(final MouseEvent e) {
				if (e.getX() > myBarWidth - MARGIN) {
					myIsMouseClickedOnBorder = true;
				} else {
					myIsMouseClickedOnBorder = false;
				}
			}
		});
	}

	private int getWidth(int countControls) {
		return countControls * myButtonSize + MARGIN * (countControls + 2);
	}

	private void setWidth(int countControls) {
		myControlsPerRow = countControls;
		myBarWidth = countControls * myButtonSize + MARGIN * (countControls + 2);
		setPreferredSize(new Dimension(myBarWidth, getPreferredSize().height));
		revalidate();
	}

	private ButtonGroup myButtonGroup;

	public void addToggleButton(VWAbstractAction a) {
		VWToggleButton button = new VWToggleButton(a, myButtonSize);
		button.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		myAllButtons.add(button);
		myAllActions.add(button.getAction());
		myButtonPane.add(button);
		myButtonGroup.add(button);
	}

	public void selectButtonByAction(JGAbstractAction a) {
		int i = myAllActions.indexOf(a);

		if (i != -1) {
			myAllButtons.elementAt(i).setSelected(true);
		}
	}

	public void setExpanded(boolean isExpanded) {
		int barHeight = this.getPreferredSize().height;

		if (isExpanded) {
			this.setPreferredSize(new Dimension(myBarWidth, barHeight));
		} else {
			this.setPreferredSize(new Dimension(0, barHeight));
		}
	}

	private int myButtonSize;

	private Vector<VWToggleButton> myAllButtons;

	private Vector<Action> myAllActions;

	private int myBarWidth;

	private int myControlsPerRow = 2;

	private JPanel myButtonPane;

	private boolean myIsMouseClickedOnBorder = false;

	private final int MARGIN = 5;

	private final int MAX_SIZE = 300;
}
