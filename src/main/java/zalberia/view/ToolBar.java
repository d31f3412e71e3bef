/*
 * Builds the application's menu bar with File, Edit and Options menus and wires every item to one
 * controller. Each item reports its choice through an action command string; the Edit commands use
 * the same names LagerGrid.paintSelection switches on, such as SetStart and AddItem2. The Edit
 * tools sit in one radio group that can also be left empty. Shelf spans in the labels depend on
 * the grid size, so updateButtons relabels them when the dimensions change and resets the
 * selection.
 */
package zalberia.view;

import java.awt.event.ActionListener;
import java.awt.event.MouseMotionListener;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;

public class ToolBar
{
    private JMenuBar toolBar = new JMenuBar();
    /**
     * Shelf tools whose span depends on the grid size; they are kept as fields so updateButtons
     * can relabel and hide them.
     */
    private JRadioButtonMenuItem addItem2, addItem3, addItem4, addItem5;
    /**
     * Package-visible check item for grid numbers, which updateButtons unchecks again.
     */
    JCheckBoxMenuItem showGridNr;
    private ButtonGroup selectionGroup;

    /**
     * x and y are the grid's column and row counts and are used only for the shelf labels. The
     * controller must also implement MouseMotionListener, or the first cast below throws
     * ClassCastException.
     */
    public ToolBar(int x, int y, ActionListener controller)
    {
        //events on the toolbar can be handled here
        toolBar.addMouseMotionListener((MouseMotionListener) controller);

        /*
         * Creating the menu
         */
        // File
        JMenuItem exit = new JMenuItem("Exit");
        exit.addMouseMotionListener((MouseMotionListener) controller);
        exit.addActionListener(controller);
        // The controller tells items apart by this string, not by the label, so updateButtons can
        // change label text without affecting the command.
        exit.setActionCommand("Exit");

        JMenuItem setGridSize = new JMenuItem("New Plan");
        setGridSize.addMouseMotionListener((MouseMotionListener) controller);
        setGridSize.addActionListener(controller);
        //the action command is passed to the ActionListener
        setGridSize.setActionCommand("SetGridSize");

        // Edit and radio buttons
        JRadioButtonMenuItem setStart = new JRadioButtonMenuItem("Set Start Point");
        setStart.addMouseMotionListener((MouseMotionListener) controller);
        setStart.addActionListener(controller);
        setStart.setActionCommand("SetStart");

        JRadioButtonMenuItem setTarget = new JRadioButtonMenuItem("Set Target");
        setTarget.addMouseMotionListener((MouseMotionListener) controller);
        setTarget.addActionListener(controller);
        setTarget.setActionCommand("SetTarget");

        JRadioButtonMenuItem addItem = new JRadioButtonMenuItem("Add new 1x1 Shelf");
        addItem.addMouseMotionListener((MouseMotionListener) controller);
        addItem.addActionListener(controller);
        addItem.setActionCommand("AddItem");

        // Spans mirror LagerGrid.paintSelection: with 25 columns and 12 rows, the four labels read
        // 3x1, 5x1, 1x2 and 1x3.
        addItem2 = new JRadioButtonMenuItem("Add new " + (int) Math.ceil(x / 10.0) + "x1 Shelf");
        addItem2.addMouseMotionListener((MouseMotionListener) controller);
        addItem2.addActionListener(controller);
        addItem2.setActionCommand("AddItem2");

        addItem3 = new JRadioButtonMenuItem("Add new " + (int) Math.ceil(x / 5.0) + "x1 Shelf");
        addItem3.addMouseMotionListener((MouseMotionListener) controller);
        addItem3.addActionListener(controller);
        addItem3.setActionCommand("AddItem3");

        addItem4 = new JRadioButtonMenuItem("Add new 1x" + (int) Math.ceil(y / 10.0) + " Shelf");
        addItem4.addMouseMotionListener((MouseMotionListener) controller);
        addItem4.addActionListener(controller);
        addItem4.setActionCommand("AddItem4");

        addItem5 = new JRadioButtonMenuItem("Add new 1x" + (int) Math.ceil(y / 5.0) + " Shelf");
        addItem5.addMouseMotionListener((MouseMotionListener) controller);
        addItem5.addActionListener(controller);
        addItem5.setActionCommand("AddItem5");

        JRadioButtonMenuItem removeItem = new JRadioButtonMenuItem("Remove Item");
        removeItem.addMouseMotionListener((MouseMotionListener) controller);
        removeItem.addActionListener(controller);
        removeItem.setActionCommand("RemoveItem");

        JRadioButtonMenuItem copyPaste = new JRadioButtonMenuItem("Copy and Paste");
        copyPaste.addMouseMotionListener((MouseMotionListener) controller);
        copyPaste.addActionListener(controller);
        copyPaste.setActionCommand("CopyAndPaste");

        JRadioButtonMenuItem editPath = new JRadioButtonMenuItem("Edit Path");
        editPath.addMouseMotionListener((MouseMotionListener) controller);
        editPath.addActionListener(controller);
        editPath.setActionCommand("EditPath");

        //a group whose selection can also be cleared again
        selectionGroup = new ButtonGroup()
        {
            // ButtonGroup normally ignores a request to deselect its chosen button; here such a
            // request clears the whole group, so clicking the selected tool again leaves no tool
            // selected.
            @Override
            public void setSelected(ButtonModel model, boolean selected)
            {
                if (selected)
                {
                    super.setSelected(model, selected);
                }
                else
                {
                    clearSelection();
                }
            }
        };

        // Only one of these ten tools can be selected at a time; the File and Options items stay
        // outside the group.
        selectionGroup.add(setStart);
        selectionGroup.add(setTarget);
        selectionGroup.add(addItem);
        selectionGroup.add(addItem2);
        selectionGroup.add(addItem3);
        selectionGroup.add(addItem4);
        selectionGroup.add(addItem5);
        selectionGroup.add(removeItem);
        selectionGroup.add(editPath);
        selectionGroup.add(copyPaste);

        JMenuItem save = new JMenuItem("Save");
        save.addMouseMotionListener((MouseMotionListener) controller);
        save.addActionListener(controller);
        save.setActionCommand("Save");

        JMenuItem load = new JMenuItem("Load");
        load.addMouseMotionListener((MouseMotionListener) controller);
        load.addActionListener(controller);
        load.setActionCommand("Load");

        JMenu fileMenu = new JMenu("File");
        fileMenu.addMouseMotionListener((MouseMotionListener) controller);
        fileMenu.add(setGridSize);
        fileMenu.add(save);
        fileMenu.add(load);
        fileMenu.add(exit);

        JMenu editMenu = new JMenu("Edit");
        editMenu.addMouseMotionListener((MouseMotionListener) controller);
        editMenu.add(setStart);
        editMenu.add(setTarget);
        editMenu.add(addItem);
        editMenu.add(addItem2);
        editMenu.add(addItem3);
        editMenu.add(addItem4);
        editMenu.add(addItem5);
        editMenu.add(removeItem);
        editMenu.add(editPath);
        editMenu.add(copyPaste);

        //graph option    
        JMenuItem edges = new JMenuItem("Get Edges");
        edges.addMouseMotionListener((MouseMotionListener) controller);
        edges.addActionListener(controller);
        edges.setActionCommand("GetEdges");

        JMenuItem pNodes = new JMenuItem("Print Nodes");
        pNodes.addMouseMotionListener((MouseMotionListener) controller);
        pNodes.addActionListener(controller);
        pNodes.setActionCommand("PrintNodes");

        JMenuItem pEdges = new JMenuItem("Print Edges");
        pEdges.addMouseMotionListener((MouseMotionListener) controller);
        pEdges.addActionListener(controller);
        pEdges.setActionCommand("PrintEdges");

        JMenuItem pPath = new JMenuItem("Print Path");
        pPath.addMouseMotionListener((MouseMotionListener) controller);
        pPath.addActionListener(controller);
        pPath.setActionCommand("PrintPath");

        // Unlike the other Options items, this one toggles and keeps its checked state between
        // clicks.
        showGridNr = new JCheckBoxMenuItem("Show Grid Numbers");
        showGridNr.addMouseMotionListener((MouseMotionListener) controller);
        showGridNr.addActionListener(controller);
        showGridNr.setActionCommand("ShowGridNr");

        // Creating the working menu
        JMenu optionMenu = new JMenu("Options");
        optionMenu.addMouseMotionListener((MouseMotionListener) controller);
        optionMenu.add(edges);
        optionMenu.add(pNodes);
        optionMenu.add(pEdges);
        optionMenu.add(pPath);
        optionMenu.add(showGridNr);

        // Adding working menu and display
        // This order will appear as positioning on the toolbar
        toolBar.add(fileMenu);
        toolBar.add(editMenu);
        toolBar.add(optionMenu);
    }

    /**
     * Recomputes the four shelf spans for an x by y grid, relabels the items and hides any item
     * whose span is 1; with 8 columns, ceil(8 / 10) = 1 hides addItem2, while ceil(8 / 5) = 2
     * keeps addItem3 visible.
     */
    public void updateButtons(int x, int y)
    {
        int item2text = (int) Math.ceil(x / 10.0);
        int item3text = (int) Math.ceil(x / 5.0);
        int item4text = (int) Math.ceil(y / 10.0);
        int item5text = (int) Math.ceil(y / 5.0);

        addItem2.setText("Add new " + item2text + "x1 Shelf");
        addItem3.setText("Add new " + item3text + "x1 Shelf");
        addItem4.setText("Add new 1x" + item4text + " Shelf");
        addItem5.setText("Add new 1x" + item5text + " Shelf");
        //hide shelves of size 1, they equal the 1x1 shelf
        if (item2text == 1)
        {
            addItem2.setVisible(false);
        }
        else
        {
            addItem2.setVisible(true);
        }
        if (item3text == 1)
        {
            addItem3.setVisible(false);
        }
        else
        {
            addItem3.setVisible(true);
        }
        if (item4text == 1)
        {
            addItem4.setVisible(false);
        }
        else
        {
            addItem4.setVisible(true);
        }
        if (item5text == 1)
        {
            addItem5.setVisible(false);
        }
        else
        {
            addItem5.setVisible(true);
        }
        // Drops any selected tool and unchecks grid numbers, so no tool or grid-number setting
        // carries over from before the call.
        selectionGroup.clearSelection();
        showGridNr.setSelected(false);
    }

    /**
     * Returns the JMenuBar that holds all three menus.
     */
    public JMenuBar getToolBar()
    {
        return toolBar;
    }

    public void setToolBar(JMenuBar toolBar)
    {
        this.toolBar = toolBar;
    }
}
