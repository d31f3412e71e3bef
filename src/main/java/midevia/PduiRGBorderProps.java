/*
 * Builds a border-property editor: a small preview box showing four sides (left, right, top,
 * bottom), each ON, OFF or UNDEFINED, plus an optional cross of four toggle buttons. Clicks on a
 * toggle button or near a side in the preview go through actionPerformed. That method recomputes
 * the four status fields from the buttons' selection, may apply the intended colour, repaints the
 * preview and notifies the external listener. The toggle buttons always exist and hold the
 * selection state, even when they are not shown. Setters let the caller preload statuses and
 * colours without firing the listener.
 */
package midevia;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;


public class PduiRGBorderProps
extends JComponent
implements ActionListener
{
	public static int STATUS_ON = 1;

	public static int STATUS_OFF = 2;

	public static int STATUS_UNDEFINED = 3;

	private static final int PPX = 0, PPY = 0;

	private static final int PPW = 65, PPH = 55;

	private static final int TOUCH_SCOPE = 5;

	private JToggleButton myBBL;

	private JToggleButton myBBR;

	private JToggleButton myBBT;

	private JToggleButton myBBB;

	private boolean myShowButtons;

	private JComponent myPreviewPane;

	private Color myColorLeft;

	private Color myColorRight;

	private Color myColorTop;

	private Color myColorBottom;

	private Color myBackgroundColor;

	private boolean myIsDrawingBackground;

	private int myStatusLeft;

	private int myStatusRight;

	private int myStatusTop;

	private int myStatusBottom;

	private ActionListener myExternListener;

	private Color myIntendedColor;

	private String myActionCommand;

	public PduiRGBorderProps(boolean showButtons, ActionListener externListener)
	{
		myShowButtons = showButtons;
		myExternListener = externListener;
		myIntendedColor = null;

		myIsDrawingBackground = false;
		myBackgroundColor = Color.white;

		myColorLeft = myColorRight = myColorTop = myColorBottom = Color.black;

		myStatusLeft = myStatusRight = myStatusTop = myStatusBottom = STATUS_OFF;

		// The buttons start 10 pixels below the preview, so bby is 0+55+10 = 65.
		final int bbx = 0, bby = PPY+PPH+10;

		setLayout(null);
		// With buttons shown the height is 65+55+65 = 185; without them it is just the 55-pixel
		// preview.
		final int ih = 55;
		setSize(PPW, (myShowButtons ? bby+ih+65
						: ih));

		// The buttons form a cross of 21-pixel squares: top at (22,65), left at (0,87), right at
		// (44,87), bottom at (22,109).
		myBBL = createBorderButton("border_l.gif", bbx      , bby + 22);
		myBBR = createBorderButton("border_r.gif", bbx + 44 , bby + 22);
		myBBT = createBorderButton("border_t.gif", bbx + 22 , bby);
		myBBB = createBorderButton("border_b.gif", bbx + 22 , bby + 44);

		myPreviewPane = new JComponent()
		{
			// Paint order matters: white fill, light-grey corner marks, the optional background
			// inside the sides, then the four sides, and the bevel border last so it is not
			// painted over.
			public void paint(Graphics g)
			{
				g.setColor(Color.white);
				g.fillRect(0, 0, getWidth(), getHeight());

				g.setColor(Color.lightGray);
				g.drawLine(15, 5, 15, 15);
				g.drawLine(5, 15, 15, 15);
				g.drawLine(5, 40, 15, 40);
				g.drawLine(15, 50, 15, 40);
				g.drawLine(50, 5, 50, 15);
				g.drawLine(50, 15, 60, 15);
				g.drawLine(50, 40, 60, 40);
				g.drawLine(50, 50, 50, 40);

				if(myIsDrawingBackground)
				{
					g.setColor(myBackgroundColor);
					// Fills only the area strictly inside the side lines at x=15/x=50 and
					// y=15/y=40, so the sides drawn next stay visible.
					g.fillRect(16, 16, 34, 24);
				}

				drawBorder(g, myColorLeft, myStatusLeft, 15, 16, 15, 39);
				drawBorder(g, myColorRight, myStatusRight, 50, 16, 50, 39);
				drawBorder(g, myColorTop, myStatusTop, 16, 15, 49, 15);
				drawBorder(g, myColorBottom, myStatusBottom, 16, 40, 49, 40);

				super.paintBorder(g);
			}
		};
		myPreviewPane.setBounds(PPX, PPY, PPW, PPH);
		myPreviewPane.setBorder(new BevelBorder(BevelBorder.LOWERED));
		myPreviewPane.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// setEnabled on this component disables the preview child, and this check then
				// makes preview clicks do nothing.
				if(!myPreviewPane.isEnabled())
					return;

				int x = e.getX(), y = e.getY();

				// Each side's hit zone is its line widened by TOUCH_SCOPE, so one click can match
				// two zones. For example, (15,15) is inside both the left and the top zone, and
				// both sides toggle.
				if(isInside(x, y, 15, 15, 15, 40))
					handleMouseAction(myBBL);
				if(isInside(x, y, 50, 15, 50, 40))
					handleMouseAction(myBBR);
				if(isInside(x, y, 15, 15, 50, 15))
					handleMouseAction(myBBT);
				if(isInside(x, y, 15, 40, 50, 40))
					handleMouseAction(myBBB);

				informExternListener();
			}
		});
		add(myPreviewPane);
	}

	private void drawBorder(Graphics g, Color c, int status, int x1, int y1, int x2, int y2)
	{
		// OFF sides draw nothing; ON sides draw a solid line in their colour; UNDEFINED sides draw
		// black dots.
		if(status == STATUS_OFF)
			return;

		g.setColor((status == STATUS_ON ? c : Color.black));

		if(status == STATUS_ON)
			g.drawLine(x1, y1, x2, y2);
		else
			if(x1 == x2)
				for(int i =y1+1;i<y2;i+=3)
					g.drawLine(x1, i, x1, i);
			else
				for(int i =x1+1;i<x2;i+=3)
					g.drawLine(i, y1, i, y1);
	}

	private boolean isInside(int touchX, int touchY, int x1, int y1, int x2, int y2)
	{
		// The test is inclusive on all edges. For the left side (15,15)-(15,40) it accepts x
		// 10..20 and y 10..45.
		return (touchX >= x1-TOUCH_SCOPE && touchX <= x2+TOUCH_SCOPE &&
			touchY >= y1-TOUCH_SCOPE && touchY <= y2+TOUCH_SCOPE);
	}

	private void handleMouseAction(JToggleButton bb)
	{
		// setSelected does not fire an ActionEvent. The flip is therefore passed through
		// actionPerformed by hand, with the button as source, so a preview click follows the same
		// path as a button press.
		bb.setSelected(!bb.isSelected());

		actionPerformed(new ActionEvent(bb, 0, ""));
	}

	public void actionPerformed(ActionEvent e)
	{
		String s = e.getActionCommand();
		// The commands "all" and "empty" select or clear all four buttons. Every side then takes
		// ON or OFF, including sides that were UNDEFINED.
		boolean changeAll = s.equals("all") || s.equals("empty");
		if(changeAll)
		{
			boolean b = s.equals("all");
			myBBL.setSelected(b);
			myBBR.setSelected(b);
			myBBT.setSelected(b);
			myBBB.setSelected(b);
		}


		Object o = e.getSource();
		// An UNDEFINED side keeps that status unless its own button caused the event or all sides
		// are being changed. For example, a left side stays UNDEFINED when the top button is
		// pressed.
		if(myStatusLeft != PduiRGBorderProps.STATUS_UNDEFINED || o == myBBL || changeAll)
			myStatusLeft = myBBL.isSelected() ? STATUS_ON : STATUS_OFF;
		if(myStatusRight != PduiRGBorderProps.STATUS_UNDEFINED || o == myBBR || changeAll)
			myStatusRight = myBBR.isSelected() ? PduiRGBorderProps.STATUS_ON : STATUS_OFF;
		if(myStatusTop != PduiRGBorderProps.STATUS_UNDEFINED || o == myBBT || changeAll)
			myStatusTop = myBBT.isSelected() ? STATUS_ON : STATUS_OFF;
		if(myStatusBottom != PduiRGBorderProps.STATUS_UNDEFINED || o == myBBB || changeAll)
			myStatusBottom = myBBB.isSelected() ? PduiRGBorderProps.STATUS_ON : STATUS_OFF;

		// A side that its own button has just turned ON takes the intended colour, if one is set.
		// Sides turned OFF keep their old colour.
		if(myIntendedColor != null)
		{
			if(o == myBBL && myStatusLeft == STATUS_ON)
				this.setColorLeft(myIntendedColor);

			if(o == myBBR && myStatusRight == STATUS_ON)
				this.setColorRight(myIntendedColor);

			if(o == myBBT && myStatusTop == STATUS_ON)
				this.setColorTop(myIntendedColor);

			if(o == myBBB && myStatusBottom == STATUS_ON)
				this.setColorBottom(myIntendedColor);
		}

		myPreviewPane.repaint();
		informExternListener();
	}

	private void informExternListener()
	{
		if(myExternListener != null)
		{
			// The event source is this component, not the button. The command is whatever
			// setActionCommand stored and may be null.
			ActionEvent ae = new ActionEvent(this, 0, myActionCommand);
			myExternListener.actionPerformed(ae);
		}
	}

	public int getBorderLeft()
	{
		return myStatusLeft;
	}

	public int getBorderRight()
	{
		return myStatusRight;
	}

	public int getBorderTop()
	{
		return myStatusTop;
	}

	public int getBorderBottom()
	{
		return myStatusBottom;
	}

	public boolean isBorderLeft()
	{
		return getBoolStatus(myStatusLeft);
	}

	public boolean isBorderRight()
	{
		return getBoolStatus(myStatusRight);
	}

	public boolean isBorderTop()
	{
		return getBoolStatus(myStatusTop);
	}

	public boolean isBorderBottom()
	{
		return getBoolStatus(myStatusBottom);
	}

	public Color getColorLeft()
	{
		return myColorLeft;
	}

	public Color getColorRight()
	{
		return myColorRight;
	}

	public Color getColorTop()
	{
		return myColorTop;
	}

	public Color getColorBottom()
	{
		return myColorBottom;
	}

	public void setBorderLeft(int status)
	{
		// Updates the status and the button only. The preview is not repainted and the listener is
		// not called. An UNDEFINED status leaves the button unselected.
		myStatusLeft = status;
		myBBL.setSelected(status == STATUS_ON);
	}

	public void setBorderRight(int status)
	{
		myStatusRight = status;
		myBBR.setSelected(status == STATUS_ON);
	}

	public void setBorderTop(int status)
	{
		myStatusTop = status;
		myBBT.setSelected(status == STATUS_ON);
	}

	public void setBorderBottom(int status)
	{
		myStatusBottom = status;
		myBBB.setSelected(status == STATUS_ON);
	}

	public void setBorders(int left, int right, int top, int bottom)
	{
		setBorderLeft(left);
		setBorderRight(right);
		setBorderTop(top);
		setBorderBottom(bottom);
	}

	public void setBorderLeft(boolean isOn)
	{
		setBorderLeft(PduiRGBorderProps.getIntStatus(isOn));
	}

	public void setBorderRight(boolean isOn)
	{
		setBorderRight(PduiRGBorderProps.getIntStatus(isOn));
	}

	public void setBorderTop(boolean isOn)
	{
		setBorderTop(PduiRGBorderProps.getIntStatus(isOn));
	}

	public void setBorderBottom(boolean isOn)
	{
		setBorderBottom(PduiRGBorderProps.getIntStatus(isOn));
	}

	public void setBorders(boolean isLeft, boolean isRight, boolean isTop, boolean isBottom)
	{
		setBorderLeft(isLeft);
		setBorderRight(isRight);
		setBorderTop(isTop);
		setBorderBottom(isBottom);
	}

	public void setIntendedColor(Color intendedColor)
	{
		myIntendedColor = intendedColor;
	}

	public void setColorLeft(Color c)
	{
		myColorLeft = c;
		myPreviewPane.repaint();
	}

	public void setColorRight(Color c)
	{
		myColorRight = c;
		myPreviewPane.repaint();
	}

	public void setColorTop(Color c)
	{
		myColorTop = c;
		myPreviewPane.repaint();
	}

	public void setColorBottom(Color c)
	{
		myColorBottom = c;
		myPreviewPane.repaint();
	}

	public void setDrawingBackground(boolean isDrawingBackground)
	{
		myIsDrawingBackground = isDrawingBackground;
		myPreviewPane.repaint();
	}

	public void setBackground(Color c)
	{
		myBackgroundColor = c;
		myPreviewPane.repaint();
	}

	public void setEnabled(boolean doEnable)
	{
		// Only the children are enabled or disabled: the preview and, when shown, the four
		// buttons.
		Component[] c = getComponents();
		for (int i=0; i<c.length; i++)
			c[i].setEnabled(doEnable);
	}

	public static int getIntStatus(boolean isBorderOn)
	{
		return (isBorderOn ? STATUS_ON : STATUS_OFF);
	}

	public static boolean getBoolStatus(int status)
	{
		// Only ON counts as true, so both OFF and UNDEFINED give false.
		return (status == STATUS_ON);
	}

	private JToggleButton createBorderButton(String imgFile, int xPos, int yPos)
	{
		JToggleButton b = new JToggleButton(PduiRGFunctions.getImageIcon(imgFile));
		b.setRequestFocusEnabled(false);
		b.setBounds(xPos, yPos, 21, 21);
		// The button is created and listened to even when it is not added. Hidden buttons still
		// store each side's selection, which preview clicks toggle.
		b.addActionListener(this);

		if(myShowButtons)
			add(b);

		return b;
	}

	public void setActionListener(ActionListener actionListener)
	{
		myExternListener = actionListener;
	}

	public void setActionCommand(String actionCommand)
	{
		myActionCommand = actionCommand;
	}

	public String getActionCommand()
	{
		return myActionCommand;
	}
}
