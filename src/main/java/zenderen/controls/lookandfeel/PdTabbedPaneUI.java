package zenderen.controls.lookandfeel;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JTabbedPane;
import javax.swing.plaf.synth.SynthTabbedPaneUI;

/**
 * Tabbed pane UI that fills the tab area with the look-and-feel panel background before the Synth
 * tabs are drawn.
 */
public class PdTabbedPaneUI extends SynthTabbedPaneUI
{
	private JTabbedPane myPane;
	private PduiLookAndFeel myLookAndFeel;
	
	public PdTabbedPaneUI ( JTabbedPane pane, PduiLookAndFeel lf )
	{
		myPane = pane;
		myLookAndFeel = lf;
		
		// Constructing this UI installs it on the pane at once.
		pane.setUI ( this );
	}

	@Override
	public void paintTabArea ( Graphics g, int tabPlacement, int selectedIndex )
	{
		// Background fill needs a 2d context
		if ( g instanceof Graphics2D )
		{
			Graphics2D g2 = (Graphics2D)g;
		
			// Fill the tab background with the panel background
			myLookAndFeel.fillPanelBackground ( g2, myPane, myPane.getWidth (), myPane.getHeight (), false );
		}
		
		// Paint tabs etc
		super.paintTabArea ( g, tabPlacement, selectedIndex );
	}
}
