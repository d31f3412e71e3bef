/*
 * Produces a LaTeX manual section and numbered JPEG screenshots for a form. write switches the
 * form to a run-time preview, hides controls marked invisible for the manual, and collects the
 * controls that have manual help text into a to-do list with running label numbers. It then walks
 * all groups and tabs; whenever controls from the to-do list have become visible, it moves them to
 * the done list and takes a screenshot with their labels drawn on top. Finally it writes the .tex
 * file: a general screenshot with the form's help text, then a reference list of labelled help
 * texts grouped by screenshot. A static flag stays set while writing and is exposed through
 * isActive.
 */
package zenderen.help;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.imageio.ImageIO;
import javax.swing.JRootPane;

import zenderen.Gui;
import zenderen.PduiBuilder;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiTabbedGroup;

public class PduiLatexWriter
{
	/**
	 * shot stays 0 until the control appears in a screenshot. label is a running number across the
	 * whole form, printed as shot.label, for example 2.5.
	 */
	private class LabeledControl
	{
		public PduiControl c;
		int shot;
		int label;
		public LabeledControl(PduiControl pc, int pshot, int plabel)
		{
			c = pc;
			shot = pshot;
			label = plabel;
		}
	}

	/**
	 * Static, so it is shared by all writer instances and by anyone calling isActive.
	 */
	private static boolean myIsActive = false;
	/**
	 * Entries are held in the order their controls became visible, while myControlsToDo keeps
	 * label order.
	 */
	private ArrayList<LabeledControl> myControlsDone = new ArrayList<LabeledControl>();
	private ArrayList<LabeledControl> myControlsToDo; 
	private PduiBuilder myForm;
	private int myScreenshots = 0;
	private String myBasename;

	public void write(PduiBuilder form, String basename)
	{
		myIsActive = true;
		// Strips the extension, so for example "hilfe.tex" becomes "hilfe", which gives hilfe.tex
		// and the images hilfe_1.jpg, hilfe_2.jpg and so on.
		basename = basename.replace(".tex", "");
		basename = basename.replace(".TEX", "");
		form.setEnabled(true);
		form.getMainGroup().setDesignTime(false);
		form.setIsProBuilderMode(false);
		form.refreshToolbar();
		form.showPreview();
		myForm = form;
		hideControls(form);
		myControlsToDo = findAllControlsWithHelp(form.getMainGroup(), 1);
		myBasename = basename;
		shootAllPanes(form.getMainGroup(), 0);
		// If no help control ever became visible, this still creates screenshot 1, which the
		// Allgemeines section refers to.
		if(myScreenshots == 0)
			makeScreenshot();
		
		try
		{
			File ftex = new File(basename+".tex");
			PrintWriter out = new PrintWriter(new FileOutputStream(ftex));
			out.println("\\subsection{Allgemeines}");
			texScreenshot(1, out);
			texHelpText(out);
			out.println("\\subsection{Feldreferenz}");
			texReference(out);
			out.close();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		myIsActive = false;
	}
	private void hideControls(PduiBuilder frame)
	{
		ArrayList<PduiControl> controls = frame.getAllControls();
		for(PduiControl c : controls)
		{
			if(c.isInvisibleInManual(Gui.getOptions().helpModule))
				c.setVisible(false);
		}
	}
	public static boolean isActive()
	{
		return myIsActive;
	}
	public static void setActive(boolean flag)
	{
		myIsActive = flag;
	}
	
	private void texScreenshot(int i, PrintWriter out)
	{
		String picbasename = myBasename;
		// Drops the directory part so that includegraphics names the image relative to the .tex
		// file; "out/hilfe" with i = 2 gives hilfe_2.jpg.
		int dirsep = Math.max(myBasename.lastIndexOf('/'), myBasename.lastIndexOf('\\'));
		if(dirsep >= 0)
			picbasename = myBasename.substring(dirsep+1);
		out.println("\\includegraphics[scale=0.4]{"+picbasename+"_"+Integer.toString(i)+".jpg}\n");
	}
	private void texHelpText(PrintWriter out)
	{
		String s = makeTeXSave(myForm.getHelpText().getManualText(0));
		out.println("\n"+s+"\n");
	}
	
	/**
	 * Only $, < and > are escaped. Every other character, backslashes included, is passed through
	 * to LaTeX unchanged.
	 */
	private static String makeTeXSave(String s)
	{
		s = s.replace("$", "\\$");
		s = s.replace(">", "\\textgreater{}");
		s = s.replace("<", "\\textless{}");
		return s;	}
	
	/**
	 * Picture 1 has already been printed under Allgemeines, so the first list opens without a
	 * picture. Each later screenshot number closes the previous list, inserts its picture and
	 * opens a new list. For example, shots 1, 1, 2 with labels 1, 2, 3 give: begin, 1.1, 1.2, end,
	 * picture 2, begin, 2.3, end.
	 */
	private void texReference(PrintWriter out)
	{
		if(myControlsDone.isEmpty())
			return;
		int currentScreen = 0;
		for(int i = 0; i < myControlsDone.size(); i++)
		{
			LabeledControl lc = myControlsDone.get(i);
			if(lc.shot != currentScreen)
			{
				if(lc.shot > 1)
				{
					out.println("\\end{description}");
					texScreenshot(lc.shot, out);
				}
				out.println("\\begin{description}");
				currentScreen = lc.shot;
			}
			out.println("\\item["+Integer.toString(lc.shot)+"."+Integer.toString(lc.label)+"]");
			String s = makeTeXSave(lc.c.getAssistantText().getManualText(Gui.getOptions().helpModule));
			out.println(s);
		}
		out.println("\\end{description}");
	}
	/**
	 * Brings tab startTab to the front, moves every newly visible control to the done list, and
	 * takes a screenshot only if at least one moved. It then recurses into member groups starting
	 * at tab 1, and for a tabbed group handles each later tab through a recursive call. Because a
	 * screenshot needs newly visible controls, revisiting a tab produces no extra picture.
	 */
	private void shootAllPanes(PduiGroup pane, int startTab)
	{
		PduiTabbedGroup tp = null;
		if(pane instanceof PduiTabbedGroup)
		{
			tp = (PduiTabbedGroup)pane;
			if(startTab < tp.getTabCount())
				tp.bringToFront(startTab);
		}
		if(this.shiftVisibleControls() > 0)
			makeScreenshot();
		for(int i = 0; i < pane.getMemberCount(); i++)
		{
			if(pane.getMember(i) instanceof PduiGroup)
				shootAllPanes((PduiGroup)pane.getMember(i), 1);
		}
			
		if(tp != null)
		{						
			for(int i = startTab+1; i < tp.getTabCount(); i++)
				shootAllPanes(tp, i);
		}
	}
	/**
	 * The counter is incremented before the name is built, so files are numbered from 1. The
	 * status bar is hidden before the content pane is painted into the image, and the labels are
	 * drawn over that painting.
	 */
	private void makeScreenshot()
	{
		try
		{
			File fjpg = new File(myBasename+"_"+Integer.toString(++myScreenshots)+".jpg");
			myForm.getStatusBar().getComponent().setVisible(false);
			Dimension size = myForm.getFrame().getContentPane().getSize();
			BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_3BYTE_BGR);
			Graphics g = img.getGraphics();
			myForm.getFrame().getContentPane().paint(g);
			createLabels(g);
			ImageIO.write(img, "jpg", fjpg);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	/**
	 * Only entries with shot 0, those just moved by shiftVisibleControls, get the current
	 * screenshot number and a label. Entries from earlier screenshots are not drawn again.
	 */
	private void createLabels(Graphics g)
	{
		for(LabeledControl lc : myControlsDone)
		{
			if(lc.shot <= 0)
			{
				lc.shot = myScreenshots;
				drawLabel(lc, g);
			}
		}
	}
	/**
	 * The box is the text bounds plus 10 px, the text is inset by 5 px with its baseline at the
	 * font ascent, and the fill is translucent with alpha 0x80.
	 */
	private void drawLabel(LabeledControl lc, Graphics g)
	{
		int border = 10;
		Point p = getComponentPos(lc.c.getComponent());
		String label = Integer.toString(lc.shot)+"."+Integer.toString(lc.label);
		Rectangle2D labelBox = g.getFontMetrics().getStringBounds(label, g);
		
		// das vorgefu"llte Rechteck, dann der Rand
		g.setColor(new Color(0xff, 0xe9, 0x7f, 0x80));
		g.fillRoundRect(p.x, p.y, (int)labelBox.getWidth()+border, (int)labelBox.getHeight()+border, 5, 5);
		g.setColor(Color.black);
		g.drawRoundRect(p.x, p.y, (int)labelBox.getWidth()+border, (int)labelBox.getHeight()+border, 5, 5);
		
		// jetzt der Text
		g.drawString(label, p.x+border/2, p.y+border/2+g.getFontMetrics().getAscent());
	}

	/**
	 * Adds each ancestor's location until the parent is the JRootPane, which gives coordinates
	 * relative to the root pane. getLocation returns a new Point, so adding to it leaves the
	 * component unchanged.
	 */
	private static Point getComponentPos(Component c)
	{
		Point result = c.getLocation();
		
		if(c.getParent() != null && !(c.getParent() instanceof JRootPane))
		{
			Point offset = getComponentPos(c.getParent());
			result.x += offset.x;
			result.y += offset.y;
		}
		
		return result;
	}

	/**
	 * A group invisible in the manual contributes nothing, its members included. A group with its
	 * own text takes the next label first. Tabbed groups recurse into their groups in order; other
	 * groups label their non-group members in reading order, then recurse into their subgroups.
	 * For example, with start 1, a group with its own text gets 1, its two fields get 2 and 3, and
	 * a subgroup holding one field gets 4.
	 */
	private ArrayList<LabeledControl> findAllControlsWithHelp(PduiGroup startGroup, int startLabel)
	{
		ArrayList<LabeledControl> result = new ArrayList<LabeledControl>();
		
		if(startGroup.isInvisibleInManual(Gui.getOptions().helpModule))
			return result;
		if(!"".equals(startGroup.getAssistantText().getManualText(Gui.getOptions().helpModule)))
			result.add(new LabeledControl(startGroup, 0, startLabel++));
		if(startGroup instanceof PduiTabbedGroup)
		{
			PduiTabbedGroup t = (PduiTabbedGroup)startGroup;
			for(int i = 0; i < t.getGroupCount(); i++)
			{
				ArrayList<LabeledControl> groupMembers = findAllControlsWithHelp(t.getGroup(i), startLabel);
				// startLabel is passed by value, so it is advanced here by the number of labels
				// the recursion used.
				startLabel += groupMembers.size();
				result.addAll(groupMembers);
			}
			return result;
		}
		ArrayList<PduiControl> members = startGroup.getMembers();
		Collections.sort(members, new Comparator<PduiControl>()
		{
			@Override
			public int compare(PduiControl a, PduiControl b)
			{
				// Sorts top to bottom, then left to right within a row; controls at the same
				// position compare equal.
				Point pa = a.getLocation();
				Point pb = b.getLocation();
				if(pa.y < pb.y || pa.y == pb.y && pa.x < pb.x)
					return -1;
				else if(pa.y == pb.y && pa.x == pb.x)
					return 0;
				else
					return 1;
			}
		});
		for(PduiControl c : members)
		{
			if(!(c instanceof PduiGroup) && !"".equals(c.getAssistantText().getManualText(Gui.getOptions().helpModule))  && !c.isInvisibleInManual(Gui.getOptions().helpModule))
				result.add(new LabeledControl(c, 0, startLabel++));
		}
		for(PduiControl c : members)
		{
			if(c instanceof PduiGroup)
			{
				ArrayList<LabeledControl> groupMembers = findAllControlsWithHelp((PduiGroup)c, startLabel);
				startLabel += groupMembers.size();
				result.addAll(groupMembers);
			}
		}
		
		return result;
	}
	
	/**
	 * Moves every to-do entry whose control is not hidden to the done list, keeping label order,
	 * and returns how many moved. The moved entries keep shot 0 until createLabels assigns it.
	 */
	private int shiftVisibleControls()
	{
		int result = 0;
		int i = 0;
		
		while(i < myControlsToDo.size())
		{
			LabeledControl cTodo = myControlsToDo.get(i);
			if(!cTodo.c.isHidden())
			{
				result++;
				myControlsToDo.remove(cTodo);
				myControlsDone.add(cTodo);
				// i nicht weiter hochzaehlen, da aktuelles
				// i nun ein neues Feld enthaelt
			}
			else
				i++;
		}
		
		return result;
	}
}
