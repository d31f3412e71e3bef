package zenderen.controls.lookandfeel;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import garvinia.GarviNia;

import zenderen.controls.components.JGScrollableArea;

/**
 * UI delegate for JGScrollableArea. It paints visible rows through a CellRendererPane, so
 * renderers draw without being added as visible children.
 */
public class JGScrollableUI extends ComponentUI 
{

	private JGScrollableArea myComponent;
	private CellRendererPane myRendererPane;
	
	public static ComponentUI createUI ( JComponent c )
	{
		return new JGScrollableUI ( );
	}
	
	// Transform this ui to be started on c
	public void installUI ( JComponent c )
	{
		// Only a JGScrollableArea can be installed. Any other component fails this cast with a
		// ClassCastException.
		myComponent = (JGScrollableArea) c;
		
		// Add renderer pane, components can rest and do their endless painting there
		myRendererPane = new CellRendererPane ( );
		// The pane is removed again in uninstallUI, so each install adds exactly one pane.
		myComponent.add ( myRendererPane );
	}
	
	// Free all ui resources on c
	public void uninstallUI ( JComponent c )
	{
		myComponent.remove ( myRendererPane );
		myComponent = null;
		myRendererPane = null;
	}

	
	// Paints this ui on the graphics g
	public void paint ( Graphics g, JComponent c )
	{
		// Loop over all rows, paint each one
		for ( int i = 0; i < myComponent.getRowCount (); ++i )
			paintCell ( g, c, i + myComponent.getScrollOffset () );
	}
	
	// Paint this one cell of the given component
	public void paintCell ( Graphics g, JComponent c, int index )
	{
		// Cells are painted only while the component is visible.
		if ( !GarviNia.isVisible ( c ) )
			return;
		
		// Get the bounds of the cell
		Rectangle cellRect = myComponent.getCellRect ( index );
		
		// A cell that is being edited gets no renderer painting here.
		if ( !myComponent.isEditingCell ( index ) )
		{
			Component renderer = myComponent.prepareRenderer ( index );
			
			int height = cellRect.height;
			
			// Draw the cell
			myRendererPane.paintComponent ( g, renderer, myComponent, cellRect.x, cellRect.y, cellRect.width, height, false );
		}
	}
}
