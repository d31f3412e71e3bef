/*
 * Builds the main window from a toolbar at the top and a LagerGrid in a scroll pane in the center,
 * plus a file chooser. The preferred size of the grid is the field count times cellsize in each
 * direction. createNewGrid and load replace the grid and its scroll pane, relayout the frame,
 * initialize the new grid and resize the toolbar buttons. zoom changes only cellsize and the
 * preferred size of the grid.
 */
package zalberia.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JScrollPane;

import zalberia.controller.Controller;

public class GUI 
{
	private Frame myFrame;
	private LagerGrid myLagerGrid;
	private JScrollPane scrollPane;
	private ToolBar myToolBar;
	private FileChooser myFileChooser;
	/**
	 * Pixel size of one cell. It starts at 50 and zoom keeps it between 5 and 100 in steps of 5.
	 */
	private int cellsize;
	
	public GUI(Controller controller, int xFields, int yFields)
	{
		cellsize = 50;
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		myFrame = new Frame((int)screenSize.getWidth()/2, (int)screenSize.getHeight()/2);
		
		myToolBar = new ToolBar(xFields, yFields, controller);
		myFrame.add(myToolBar.getToolBar(), BorderLayout.PAGE_START);
		
		myLagerGrid = new LagerGrid(xFields, yFields, controller);
		scrollPane = new JScrollPane(myLagerGrid);
		myLagerGrid.setPreferredSize(new Dimension(xFields * cellsize, yFields * cellsize));
		myFrame.add(scrollPane, BorderLayout.CENTER);
		
		myFileChooser = new FileChooser();
		
		myFrame.setVisible(true);
		myLagerGrid.initGrid();
	}
	
	public void createNewGrid(Controller controller, int xFields, int yFields)
	{
		// The old scroll pane is removed so that only the new grid fills CENTER. revalidate then
		// lays out the frame again.
		myFrame.remove(scrollPane);
		
		myLagerGrid = new LagerGrid(xFields, yFields, controller);
		scrollPane = new JScrollPane(myLagerGrid);
		myLagerGrid.setPreferredSize(new Dimension(xFields * cellsize, yFields * cellsize));
		myFrame.add(scrollPane, BorderLayout.CENTER);
		
		myFrame.revalidate();
		
		myLagerGrid.initGrid();
		myToolBar.updateButtons(xFields, yFields);
	}
	
	public void zoom(int dir, int x, int y)
	{
		// A positive dir shrinks the cells and a negative dir grows them. For example, cellsize 50
		// with dir 1 becomes 45, so a 20 by 10 grid is 900 by 450. At a limit, the size is still
		// reset without changing.
		if(dir > 0 && cellsize > 5)
			cellsize -= 5;
		else if(dir < 0 && cellsize < 100)
			cellsize += 5;
		
		// x and y are field counts supplied by the caller and are not read from the grid.
		Dimension dim = new Dimension(x * cellsize, y * cellsize);

		myLagerGrid.setPreferredSize(dim);
		myLagerGrid.revalidate();
	}
	
	public void load(int x, int y, Controller controller)
	{
		myFrame.remove(scrollPane);
		
		myLagerGrid = new LagerGrid(x, y, controller);
		scrollPane = new JScrollPane(myLagerGrid);
		myLagerGrid.setPreferredSize(new Dimension(x * cellsize, y * cellsize));
		myFrame.add(scrollPane, BorderLayout.CENTER);
		
		myFrame.revalidate();
		
		myLagerGrid.initGrid();
		// The button counts come from the new grid's getters here, while createNewGrid passes its
		// own arguments.
		myToolBar.updateButtons(myLagerGrid.getxFields(), myLagerGrid.getyFields());
	}

	public Frame getMyFrame() 
	{
		return myFrame;
	}

	public void setMyFrame(Frame myFrame) 
	{
		this.myFrame = myFrame;
	}

	public LagerGrid getMyLagerGrid() 
	{
		return myLagerGrid;
	}

	public void setMyLagerGrid(LagerGrid myLagerGrid) 
	{
		this.myLagerGrid = myLagerGrid;
	}

	public ToolBar getMyToolBar() 
	{
		return myToolBar;
	}

	public void setMyToolBar(ToolBar myToolBar) 
	{
		this.myToolBar = myToolBar;
	}

	public FileChooser getMyFileChooser() 
	{
		return myFileChooser;
	}

	public void setMyFileChooser(FileChooser myFileChooser) 
	{
		this.myFileChooser = myFileChooser;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	public void setScrollPane(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

}
