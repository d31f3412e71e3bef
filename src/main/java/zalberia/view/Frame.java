/*
 * The main window, titled Lagerplan, sized as given, centered on screen and laid out with borders;
 * closing it exits.
 */
package zalberia.view;

import java.awt.BorderLayout;

import javax.swing.JFrame;

@SuppressWarnings("serial")
public class Frame extends JFrame
{

	public Frame(int width, int height)
	{
		this.setTitle("Lagerplan");
		this.setSize(width, height);
		this.setLocationRelativeTo(null);
		this.setLayout(new BorderLayout());
		this.setDefaultCloseOperation(EXIT_ON_CLOSE);

	}
}
