package zenderen.decorations;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import zenderen.PduiFrame;
import zenderen.controls.PduiBasicTable;

/**
 * Das Combo Choice Tree kann ein kleines Popup anzeigen, das nur ein Tree
 * enthält.
 */
public class PduiListChoiceTree extends JDialog implements PduiListChoice {

  /**
   * Node remembering the data row it came from. The leaf id stays empty for nodes created only as
   * parents, which deleteIfWithoutLeaves treats as branches.
   */
  private class ChoiceTreeNode extends DefaultMutableTreeNode {
    private String myLeafId = "";
    private int myRowId;
    public ChoiceTreeNode() {
    }
    public void setLeafId(String id) {
      myLeafId = id;
    }
    public String getLeafId() {
      return myLeafId;
    }
    public void setRowId(int i) {
      myRowId = i;
    }
    public int getRowId() {
      return myRowId;
    }      
  };
  
  private boolean myAllowsNodes = false;

  /** Ergebnis der Auswahl (Index) */
  private int myResult;

  /** Der Tree, der angezeigt wird */
  private JTree myTree;

  /**
   * PduiListChoiceTree - Konstruktor
   * 
   * @param data
   *          angezeigte Daten
   * @param mainFrame
   *          Parent
   * @param selectedText
   *          aktuell ausgewählter Text (wird nicht ausgewertet)
   * @param allowsNodes
   *          ob auch Knoten ausgewählt werden können
   */
  public PduiListChoiceTree(
    final PduiBasicTable data,
    final PduiFrame mainFrame,
    String selectedText,
    boolean allowsNodes
  ) {
    super(mainFrame.getFrame());
    myAllowsNodes = allowsNodes;
    setModal(true);

    myTree = createTree(data);

    JScrollPane scrollPane = new JScrollPane(myTree);
    getContentPane().add(scrollPane);
  }

  /**
   * Anzeigen und liefere den Index des ausgewählten Wertes
   * @param parent auf diesem Panel wird das Listchoice angezeigt
   * @param origin Relativ zum Parent wird das Listchoice angezeigt
   * @param buttonSize Bei Popup über dem Parent ist dies nötig für die Berechnung, um wie viel
   *   Pixel das ListChoice über dem Parent angezeigt wird
   */
  public int run(JComponent parent, Point origin, int buttonSize) {
    // The tree is fully expanded for pack so the dialog is sized for all rows. The row count grows
    // while expanding, so nested rows are reached.
    for (int i = 0; i < myTree.getRowCount(); i++) {
      myTree.expandRow(i);
    }
    invalidate();
    pack();
    // Collapses from the bottom so earlier row indices stay valid; row 0, the root, stays
    // expanded.
    for (int i = myTree.getRowCount() - 1; i > 0; i--) {
      myTree.collapseRow(i);
    }
    if (parent != null) {
	    Point pos = parent.getLocationOnScreen();
	    if (origin != null) {
	      pos.translate(origin.x, origin.y);
	    }
	    Dimension size = getSize();
	    // Popupgröße berechnen
	    Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
	    Rectangle popup = new Rectangle(pos, size);
	    if (popup.x + popup.width > screen.x + screen.width && popup.width <= popup.x) {
	      // Popup wird rechtsbündig zum Button angezeigt
	      popup.translate(-popup.width + buttonSize, 0);
	    } else {
	      // Popup wird linksbündig direkt unterhalb des Buttons angezeigt, soweit wie möglich
	      popup.width = Math.min(popup.width, screen.x + screen.width - popup.x);
	    }
	    if (popup.y + popup.height > screen.y + screen.height && popup.y > screen.y + screen.height / 2) {
	      // Popup wird oberhalb des Buttons angezeigt, soweit wie möglich
	      popup.height = Math.min(popup.height, popup.y + buttonSize - screen.y);
	      popup.translate(0, -popup.height + buttonSize);
	    } else {
	      // Popup wird linksbündig direkt unterhalb des Buttons angezeigt, soweit wie möglich
	      popup.height = Math.min(popup.height, screen.y + screen.height - popup.y);
	    }
	    pos = popup.getLocation();
	    size = popup.getSize();
	    setLocation(pos);
	    setSize(size);
    }
    
    // Stays -1 unless deliverSelection runs before the modal dialog closes.
    myResult =  -1;
    setVisible(true);
    return myResult;
  }

  private JTree createTree(
    final PduiBasicTable data
  ) {
    // Key of a node: columns 0 and 2 of its row. Rows with the same key share one node, and the
    // later row's text, row and parent win, because add moves a node out of its old parent.
    class NodeId {
      public String leafId;
      public String nodeId;
      public NodeId(String l, String n) {
        leafId = l;
        nodeId = n;
      }
      public int hashCode() {
        // Concatenation can collide, as ("ab","c") with ("a","bc"); equals keeps such keys apart.
        return (leafId + nodeId).hashCode();
      }
      public boolean equals(Object n) {
        return n instanceof NodeId
          && ((NodeId)n).leafId.equals(leafId)
          && ((NodeId)n).nodeId.equals(nodeId);
      }
    };
    Hashtable<NodeId, ChoiceTreeNode> nodes = new Hashtable<NodeId, ChoiceTreeNode>();
    ChoiceTreeNode root = new ChoiceTreeNode();
    for (int i = 0; i < data.getRowCount(); i++) {
      // Einträge und Knoten mit Einträgen
      NodeId nodeid =  new NodeId(
        (String)data.getValueAt(i, 0),
        (String)data.getValueAt(i, 2)
      );
      ChoiceTreeNode node = nodes.get(nodeid); 
      if (node == null) {
        node = new ChoiceTreeNode();
        nodes.put(nodeid, node);
      }
      node.setUserObject(data.getValueAt(i, 1));
      node.setLeafId((String)(nodeid.leafId));
      node.setRowId(i);
      NodeId parentId;
      // With nodes selectable, the parent is the row whose columns 0 and 2 both equal column 3.
      // Otherwise it is a row with empty column 0 and column 2 equal to column 3.
      if (myAllowsNodes) {
        // Nodes werden ausgewählt
        parentId =  new NodeId((String)data.getValueAt(i, 3),
          (String)data.getValueAt(i, 3)
        );
      } else {
        // ist nur bei Leaves möglich
        parentId =  new NodeId("", (String)data.getValueAt(i, 3));
      }
      // Column 3 must not be null, since its length is read. An empty column 3 puts the row under
      // the root. A parent not yet seen is created empty and filled in when its own row arrives.
      if (parentId.nodeId.length() > 0) {
        ChoiceTreeNode parent = nodes.get(parentId);
        if (parent == null) {
          parent = new ChoiceTreeNode();
          nodes.put(parentId, parent);
        }
        parent.add(node);
      } else {
        root.add(node);
      }
    }
    // Without selectable nodes, branches with no leaf below them are removed.
    if (!myAllowsNodes) {
      deleteIfWithoutLeaves(root);
    }
    final JTree tree = new JTree(root);
    tree.addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
        TreePath currentPath =
          tree.getPathForLocation(e.getPoint().x, e.getPoint().y);
        // A double click delivers a node; a node with children only when nodes are selectable.
        if (e.getClickCount() == 2 && currentPath != null) {
          ChoiceTreeNode leaf =
            (ChoiceTreeNode)currentPath.getLastPathComponent();
          if (myAllowsNodes || leaf.getChildCount() == 0) {
            deliverSelection(leaf);
          }
        }
      }
    });
    tree.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          Object selectedObject = tree.getLastSelectedPathComponent();
          // Enter on a branch toggles it. Without selectable nodes, that is all it does.
          if (
            selectedObject instanceof TreeNode
            && !((TreeNode)selectedObject).isLeaf()
          ) {
            if (tree.isCollapsed(tree.getSelectionPath())) {
              tree.expandPath(tree.getSelectionPath());
            } else {
              tree.collapsePath(tree.getSelectionPath());
            }
          }
	        ChoiceTreeNode leaf =
	          (ChoiceTreeNode)tree.getLastSelectedPathComponent();
          if (leaf != null && (myAllowsNodes || leaf.getChildCount() == 0)) {
            deliverSelection(leaf);
          }
        }
      }
    });
    return tree;
  }

  /**
   * Returns true when n was removed. The root is never removed because it has no parent.
   */
  private boolean deleteIfWithoutLeaves(ChoiceTreeNode n) {
    if (n.getLeafId().length() > 0) {
      return false; // keep leaves
    }
    int i = 0;
    while (i < n.getChildCount()) {
      // i advances only when the child stays, since a removal shifts the next child to index i.
      if (!deleteIfWithoutLeaves((ChoiceTreeNode)n.getChildAt(i))) {
        i++;
      }
    }
    if (n.getChildCount() == 0 && n.getParent() != null) {
      ((ChoiceTreeNode)n.getParent()).remove(n);
      return true;
    } else {
      return false;
    }
  }

  private void deliverSelection(ChoiceTreeNode n) {
    // run() returns this data row index.
    myResult = n.getRowId();
    dispose();        
  }

}
