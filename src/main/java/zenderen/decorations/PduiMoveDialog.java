/*
 * Modal dialog that moves one or more controls by one unit per step. Its arrow buttons, laid out
 * as a cross in a 3x3 grid, and the arrow keys both call move, which shifts each control's shape
 * rectangle and writes it back. run shows the dialog, waits until it closes, and reports whether
 * anything moved. Escape or Enter dispose it, and the close button hides it.
 */
package zenderen.decorations;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import garvinia.GarviNia;

import zenderen.PduiFrame;
import zenderen.controls.PduiControl;

public class PduiMoveDialog extends JDialog implements ActionListener, KeyListener {
  /**
   * Used only for comparison inside move.
   */
  public static int NORTH = 0, EAST = 1, SOUTH = 2, WEST = 3;
  private ArrayList<PduiControl> myControls;
  private boolean isModified;
  ImageIcon upIcon, downIcon, leftIcon, rightIcon;
  JButton up, down, left, right;

  public PduiMoveDialog(PduiFrame parent, PduiControl control, ArrayList<PduiControl> extendedSelection) {
    // Modal, so setVisible in run blocks until the dialog is hidden or disposed.
    super(parent.getFrame(), true);
    myControls = new ArrayList<PduiControl>();
    isModified = false;

    upIcon = new ImageIcon(GarviNia.getSystemResource("icons/arrow.marble.up.gif"));
    downIcon = new ImageIcon(GarviNia.getSystemResource("icons/arrow.marble.down.gif"));
    leftIcon = new ImageIcon(GarviNia.getSystemResource("icons/arrow.marble.left.gif"));
    rightIcon = new ImageIcon(GarviNia.getSystemResource("icons/arrow.marble.right.gif"));

    up = new JButton(upIcon);
    down = new JButton(downIcon);
    left = new JButton(leftIcon);
    right = new JButton(rightIcon);

    setResizable(false);
    setDefaultCloseOperation(HIDE_ON_CLOSE);
    // The primary control comes first, then the extended selection; a control listed in both moves
    // twice per step.
    myControls.add(control);
    if(extendedSelection != null) {
      myControls.addAll(extendedSelection);
    }
    // Cells fill row by row, so the four buttons form a cross, with blank labels at the corners
    // and in the center.
    getContentPane().setLayout(new GridLayout(3, 3));
    getContentPane().add(new JLabel());
    getContentPane().add(up);
    getContentPane().add(new JLabel());
    getContentPane().add(left);
    getContentPane().add(new JLabel());
    getContentPane().add(right);
    getContentPane().add(new JLabel());
    getContentPane().add(down);
    getContentPane().add(new JLabel());
    // All four buttons take the size of the up icon.
    Dimension imageDimension = new Dimension(upIcon.getIconWidth(), upIcon.getIconHeight());
    up.setPreferredSize(imageDimension);
    down.setPreferredSize(imageDimension);
    left.setPreferredSize(imageDimension);
    right.setPreferredSize(imageDimension);
    pack();

    addKeyListener(this);
    // With the buttons unable to take focus, arrow keys reach the dialog's own key listener
    // instead of a focused button.
    up.setFocusable(false);
    down.setFocusable(false);
    left.setFocusable(false);
    right.setFocusable(false);
    up.addActionListener(this);
    down.addActionListener(this);
    left.addActionListener(this);
    right.addActionListener(this);

    setLocationRelativeTo(parent.getFrame());
  }

  /**
   * isModified is never reset, so a second run also reports moves made during earlier runs.
   */
  public boolean run() {
    setVisible(true);
    return isModified;
  }

  private void move(int direction) {
    int i;

    isModified = true;
    for(i = 0; i < myControls.size(); i++) {
      PduiControl c = myControls.get(i);
      // Each rectangle is translated and then passed to setShape so the control takes the new
      // position.
      Rectangle shape = c.getShape();
      if(direction == NORTH) {
        shape.translate(0, -1);
      }
      if(direction == SOUTH) {
        shape.translate(0, 1);
      }
      if(direction == WEST) {
        shape.translate(-1, 0);
      }
      if(direction == EAST) {
        shape.translate(1, 0);
      }
      c.setShape(shape);
    }
  }

  public void actionPerformed(ActionEvent e) {
    if(e.getSource() == up) {
      move(NORTH);
    }
    if(e.getSource() == down) {
      move(SOUTH);
    }
    if(e.getSource() == left) {
      move(WEST);
    }
    if(e.getSource() == right) {
      move(EAST);
    }
  }

  public void keyPressed(KeyEvent e) {
    // After Escape the remaining checks still run, but none of them match.
    if(e.getKeyCode() == KeyEvent.VK_ESCAPE) {
      dispose();
    }
    if(e.getKeyCode() == KeyEvent.VK_UP) {
      move(NORTH);
    }
    if(e.getKeyCode() == KeyEvent.VK_DOWN) {
      move(SOUTH);
    }
    if(e.getKeyCode() == KeyEvent.VK_LEFT) {
      move(WEST);
    }
    if(e.getKeyCode() == KeyEvent.VK_RIGHT) {
      move(EAST);
    }
  }

  public void keyReleased(KeyEvent e) {
  }

  public void keyTyped(KeyEvent e) {
    // VK_ENTER equals the newline character, so this compares the typed character with Enter.
    if(e.getKeyChar() == KeyEvent.VK_ENTER) {
      dispose();
    }
  }

}
