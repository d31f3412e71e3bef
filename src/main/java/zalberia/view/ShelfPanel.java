/*
 * Builds a Swing panel for editing and previewing rectangular shelf compartments on the top,
 * bottom, left or right side of an outer shelf whose size is entered in metres. The left scroll
 * pane holds a GroupLayout form with header fields for the outer size and the shelf count, then
 * nine components per compartment giving position and size in centimetres. The right pane paints
 * the compartments of the selected side, scaled to its size. A side toggle or the revert button
 * calls init, which rebuilds the form from that side's list and points currentShelf at that list;
 * Update calls createShelfs, which trims or extends the form and the list and writes the field
 * values back into the Rec objects. Focus listeners keep each field's DocFilter maximum at the
 * outer size minus its partner value, so position plus size stays within the outer shelf.
 */
package zalberia.view;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.GroupLayout.ParallelGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;
import javax.swing.text.PlainDocument;

public class ShelfPanel extends JPanel
{	
	private JPanel topPanel; //panel containing shelf panel and data panel
	private JPanel botPanel; //panel with buttons
	private JPanel topLeftPanel; //panel with data
	private JPanel topRightPanel; // panel with shelf
	
	private JTextField shelfAmountField; //Number of Shelfs
	private JTextField xWeight; //width of real shelf (1 unit == 1 meter)
	private JTextField yWeight; //height of real shelf (1 unit == 1 meter)
	private JTextField shelfWidth; //width of shown shelf (in m)
	private JTextField shelfHeight; //height of shown shelf (in m)
	
	private ArrayList<Rec> topShelfsOld; //list with recs to reset
	private ArrayList<Rec> botShelfsOld; //-"-
	private ArrayList<Rec> leftShelfsOld; //-"-
	private ArrayList<Rec> rightShelfsOld; //-"-
	
	private ArrayList<Rec> topShelfs; //list of shown recs
	private ArrayList<Rec> botShelfs; //-"-
	private ArrayList<Rec> leftShelfs; //-"-
	private ArrayList<Rec> rightShelfs; //-"-
	
	/**
	 * Set by init to the very list it was given (topShelfs, botShelfs and so on), so edits made
	 * through createShelfs change that side's list directly.
	 */
	private ArrayList<Rec> currentShelf; //current list of shown recs
	/**
	 * One array per shown compartment, in the same order as currentShelf; each array holds the x
	 * position, y position, width and height fields at indices 0 to 3, and every limit listener
	 * relies on that order.
	 */
	private ArrayList<JTextField[]> jTextFields; //list with the entered data
	
	private JToggleButton showTopShelfs;
	private JToggleButton showBottomShelfs;
	private JToggleButton showLeftShelfs;
	private JToggleButton showRightShelfs;
	
	/**
	 * Number of compartment rows currently in the form; init and createShelfs use it to know how
	 * many trailing components and field arrays to remove, so it must match what is on screen.
	 */
	int oldShelfAmount = 0; //old amount of shown shelfs
	
	//used to build layout
	GroupLayout layout;
	/**
	 * Horizontal group of four columns (label, field, label, field); compartment rows added later
	 * go into the same four parallel groups, so they line up with the header fields.
	 */
	GroupLayout.SequentialGroup seqGroups;
	GroupLayout.ParallelGroup seqGroup1;
	GroupLayout.ParallelGroup seqGroup2;	
	GroupLayout.ParallelGroup seqGroup3;
	GroupLayout.ParallelGroup seqGroup4;	
	/**
	 * Vertical group with one parallel group per row; each compartment appends three rows to it.
	 */
	GroupLayout.SequentialGroup vertGroups;
	
	/**
	 * Constructor of ShelfPanel
	 * @param size size the ShelfPanel should have
	 */
	public ShelfPanel(Dimension size)
	{	
		setLayout(new BorderLayout()); //init.
		
		setPreferredSize(size); //set size
		
		//add Listener to make the dialog containing this panel resizable
		addHierarchyListener(new HierarchyListener()
		{
		    // Runs on every hierarchy change, including when the panel is first placed in a
		    // window, so a dialog that holds the panel becomes resizable as soon as it is
		    // attached.
		    public void hierarchyChanged(HierarchyEvent e)
		    {
		        Window window = SwingUtilities.getWindowAncestor(topPanel);
		        
		        //make Dialog resizable
		        if (window instanceof Dialog)
		        {
		            Dialog dialog = (Dialog)window;
		            if (!dialog.isResizable())
		            {
		                dialog.setResizable(true);
		            }
		        }
		    }
		});
		
		topPanel = new JPanel(new BorderLayout(10, 0)); //panel to contain shelf panel and data panel
		
		//panel for data (it actually overrides paintComponent and draws some lines)
		topLeftPanel = new JPanel()
		{ 
			// Draws one line at the height of the xWeight field and one under the shelf count
			// field, which sets the header block apart from the compartment rows that follow.
			protected void paintComponent(Graphics g) //for drawing extra lines
	        {
	            super.paintComponent(g);
	            //draw some extra lines to make it prettier
	            g.drawLine(0, xWeight.getHeight(), this.getWidth(), xWeight.getHeight());
	            g.drawLine(0, shelfAmountField.getY() + shelfAmountField.getHeight(), this.getWidth(), shelfAmountField.getY() + shelfAmountField.getHeight());
	        }
		};
		
		//panel for shelf (it actually overrides paintComponent and draws some rectangles)
		topRightPanel = new JPanel()
		{	
			// Rec coordinates stay in centimetres, measured from the bottom left of the outer
			// shelf; each paint scales them to panel pixels, draws them and then restores them, so
			// the stored model never holds pixel values.
			@Override
			protected void paintComponent(Graphics g) //custom painting
	        {
	            super.paintComponent(g);
	            //calculate scale between panel size and shelf size
				double scaleX = (double)topRightPanel.getWidth() / (Double.parseDouble(shelfWidth.getText()) * 100);
				double scaleY = (double)topRightPanel.getHeight() / (Double.parseDouble(shelfHeight.getText()) * 100);
				
	            for(Rec rec : currentShelf)
	            {
	            	// Labels each compartment with its list index, matching the "Shelf i" label in
	            	// the form.
	            	rec.setText("" + currentShelf.indexOf(rec)); //update numbers on recs
	            	
	            	int tempx = rec.getxPos();
	            	int tempy = rec.getyPos();
	            	int tempw = rec.getWidth();
	            	int temph = rec.getHeight();
	            	
	            	//scale the size of the recs
	            	rec.setxPos((int)(rec.getxPos() * scaleX));
		            rec.setWidth((int)(rec.getWidth() * scaleX));
		            rec.setHeight((int)(rec.getHeight() * scaleY));
		            // Flips the y axis so that y counts upward from the panel bottom: with panel
		            // height 300, scaleY 2, y 10 and height 20 the scaled height is 40 and the top
		            // edge is 300 - 20 - 40 = 240.
		            rec.setyPos((int)(topRightPanel.getHeight() - (rec.getyPos() * scaleY)) - rec.getHeight());
		            
		            rec.paint(g); //custom paint
		            
		            //put old values back in again
		            rec.setxPos(tempx);
		            rec.setyPos(tempy);
		            rec.setWidth(tempw);
		            rec.setHeight(temph);
	            }
	        }
		};
		topRightPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)); //for style
		// Starts at screen size; init and createShelfs later replace this with the outer shelf
		// size at one pixel per centimetre.
		topRightPanel.setPreferredSize(Toolkit.getDefaultToolkit().getScreenSize()); //start big
		
		//set panel to use a GroupLayout
		layout = new GroupLayout(topLeftPanel);
		topLeftPanel.setLayout(layout);
		
		//init shelfAmountField
		shelfAmountField = new JTextField(3);
		//filterData, only integers
		DocFilter shelfAmountFilter = new DocFilter();
		((PlainDocument) shelfAmountField.getDocument()).setDocumentFilter(shelfAmountFilter);
		
		//init xWeight
		xWeight = new JTextField(3);
		//init yWeight
		yWeight = new JTextField(3);
		
		//init shelfWidth
		shelfWidth = new JTextField(3);
		//init shelfHeight
		shelfHeight = new JTextField(3);
		
		// Filled only by the side toggles and the xWeight and yWeight focus listeners: it takes
		// xWeight for top and bottom and yWeight for left and right, so it always shows the outer
		// length along the shown side.
		shelfWidth.setEnabled(false); //don't modify shelfWidth directly
		
		botPanel = new JPanel();
		botPanel.setLayout(new BoxLayout(botPanel, BoxLayout.X_AXIS)); //all content on one row
		botPanel.setBorder(BorderFactory.createEmptyBorder(10,0,0,0)); //for styling
		
		//init buttons, update -> update shelf representation | revert -> revert changes
		JButton updateButton = new JButton("Update");
		JButton revertButton = new JButton("Revert Shelf Changes");
		showTopShelfs = new JToggleButton("Show Top Shelfs");
		showBottomShelfs = new JToggleButton("Show Bottom Shelfs");
		showLeftShelfs = new JToggleButton("Show Left Shelfs");
		showRightShelfs = new JToggleButton("Show Right Shelfs");
		
		// The group keeps at most one side toggle selected, which the xWeight and yWeight focus
		// listeners rely on to decide which size to copy into shelfWidth.
		ButtonGroup selectionGroup = new ButtonGroup();
		selectionGroup.add(showTopShelfs);
		selectionGroup.add(showBottomShelfs);
		selectionGroup.add(showLeftShelfs);
		selectionGroup.add(showRightShelfs);
		
		//Action when update-button is clicked
		updateButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int shelfAmount = Integer.parseInt(shelfAmountField.getText());
				createShelfs(shelfAmount); //call createShelfs with current shelfAmount as parameter
			}	
		});
		
		//Action when revert-button is clicked
		revertButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// currentShelf is the very list that init received, so it equals the list of the
				// side on screen; the chain checks top first.
				if(currentShelf.equals(topShelfs))
				{
					// The setter puts a new Rec built from each saved entry into a fresh list, so
					// later edits to the restored list leave topShelfsOld as it was; init then
					// rebuilds the form from the fresh list.
					setTopShelfs(topShelfsOld); //revert to old shelf
					init(topShelfs); //set revert shelf for usage
				}
				else if(currentShelf.equals(botShelfs))
				{
					setBotShelfs(botShelfsOld); //revert to old shelf
					init(botShelfs); //set revert shelf for usage
				}
				else if(currentShelf.equals(leftShelfs))
				{
					setLeftShelfs(leftShelfsOld); //revert to old shelf
					init(leftShelfs); //set revert shelf for usage
				}
				else if(currentShelf.equals(rightShelfs))
				{
					setRightShelfs(rightShelfsOld); //revert to old shelf
					init(rightShelfs); //set revert shelf for usage
				}
			}	
		});
		
		//init
		showTopShelfs.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// shelfWidth is copied before init because init and its limit calculations read
				// shelfWidth to size the preview and cap the x and width fields.
				shelfWidth.setText(xWeight.getText());
				init(topShelfs);
			}	
		});
		
		//init
		showBottomShelfs.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				shelfWidth.setText(xWeight.getText());
				init(botShelfs);
			}	
		});
		
		//init
		showLeftShelfs.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				shelfWidth.setText(yWeight.getText());
				init(leftShelfs);
			}	
		});
		
		//init
		showRightShelfs.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				shelfWidth.setText(yWeight.getText());
				init(rightShelfs);
			}	
		});
		
		//second listener of updateButton, does the same as the first
		updateButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				int shelfAmount = Integer.parseInt(shelfAmountField.getText());
				createShelfs(shelfAmount);
			}	
		});
		
		//init some labels
		JLabel vsLabel = new JLabel("Shelf Width (in m):");
		JLabel hsLabel = new JLabel("Shelf Height (in m):");
		
		JLabel label1 = new JLabel("Horizontal Size (in m):");
		JLabel label2 = new JLabel("Vertical Size (in m):");
		JLabel label3 = new JLabel("Shelfs:");
		
		//horizontal layout, four columns
		seqGroups = layout.createSequentialGroup();
		
		seqGroup1 = layout.createParallelGroup(Alignment.LEADING);
		seqGroup2 = layout.createParallelGroup(Alignment.LEADING);
		seqGroup3 = layout.createParallelGroup(Alignment.LEADING);
		seqGroup4 = layout.createParallelGroup(Alignment.LEADING);
		
		seqGroup1.addComponent(label1);
		seqGroup1.addComponent(label3);
		seqGroup1.addComponent(vsLabel);
		
		seqGroup2.addComponent(xWeight);
		seqGroup2.addComponent(shelfWidth);
		seqGroup2.addComponent(shelfAmountField);
		
		seqGroup3.addComponent(label2);
		seqGroup3.addComponent(hsLabel);
		
		seqGroup4.addComponent(yWeight);
		seqGroup4.addComponent(shelfHeight);
		
		seqGroups.addGroup(seqGroup1);
		seqGroups.addGroup(seqGroup2);
		seqGroups.addGroup(seqGroup3);
		seqGroups.addGroup(seqGroup4);
		
		//vertical layout, one row after another
		vertGroups = layout.createSequentialGroup();
		
		//first row
		ParallelGroup vertGroup1 = layout.createParallelGroup(Alignment.BASELINE);
		
		vertGroup1.addComponent(label1);
		vertGroup1.addComponent(xWeight);
		vertGroup1.addComponent(label2);
		vertGroup1.addComponent(yWeight);
		// The gap keeps a minimum height on the first row, leaving room below it for the line
		// drawn by topLeftPanel.
		vertGroup1.addGap(25);	
		
		vertGroups.addGroup(vertGroup1);
		
		//second row
		vertGroup1 = layout.createParallelGroup(Alignment.BASELINE);
		
		vertGroup1.addComponent(vsLabel);
		vertGroup1.addComponent(shelfWidth);
		vertGroup1.addComponent(hsLabel);
		vertGroup1.addComponent(shelfHeight);
		
		vertGroups.addGroup(vertGroup1);
		
		//third row
		vertGroup1 = layout.createParallelGroup(Alignment.BASELINE);
		
		vertGroup1.addComponent(label3);
		vertGroup1.addComponent(shelfAmountField);
		vertGroup1.addGap(25);	
		
		vertGroups.addGroup(vertGroup1);
		
		//set groups
		layout.setHorizontalGroup(seqGroups);
		layout.setVerticalGroup(vertGroups);
		
		//filter data from xWeight, only doubles
		DocFilter xWeightFilter = new DocFilter();
		xWeightFilter.setDoubles(true);
		((PlainDocument) xWeight.getDocument()).setDocumentFilter(xWeightFilter);
		//If lose focus, update the limits so the shelfs can not get too large
		xWeight.addFocusListener(new FocusAdapter()
		{
			// Only the inner loop below depends on currentShelf and jTextFields; the copy into
			// shelfWidth happens only while top or bottom is selected.
			public void focusLost(FocusEvent e)
			{
				//copy value, if top or bottom shelfs are shown
				if(showTopShelfs.isSelected() || showBottomShelfs.isSelected())
				{
					shelfWidth.setText(xWeight.getText());
				}
				
				// Recomputes all four limits for every compartment from the current outer size; x
				// and width cap each other against shelfWidth, and y and height cap each other
				// against shelfHeight. Each parse throws if any field it reads is empty.
				for(int i = 0; i < currentShelf.size(); i++)
				{
					DocFilter doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(i))[0].getDocument()).getDocumentFilter();
					// Example: shelfWidth "1.2" gives Math.round(120.0) = 120, and with width 30
					// the x position may be at most 90.
					doc.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(i))[2].getText())));
					doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(i))[1].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(i))[3].getText())));
					doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(i))[2].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(i))[0].getText())));
					doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(i))[3].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(i))[1].getText())));
				}
			}
		});
		
		//filter data from yWeight, only doubles
		DocFilter yWeightFilter = new DocFilter();
		yWeightFilter.setDoubles(true);
		((PlainDocument) yWeight.getDocument()).setDocumentFilter(yWeightFilter);
		//If lose focus, update the limits so the shelfs can not get too large
		yWeight.addFocusListener(new FocusAdapter()
		{
			public void focusLost(FocusEvent e)
			{
				//copy value, if left or right shelfs are shown
				if(showLeftShelfs.isSelected() || showRightShelfs.isSelected())
				{
					// For left and right the outer length runs along yWeight, so shelfWidth takes
					// that value.
					shelfWidth.setText(yWeight.getText());
				}
				
				for(int i = 0; i < currentShelf.size(); i++)
				{
					DocFilter doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(i))[0].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(i))[2].getText())));
					doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(i))[1].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(i))[3].getText())));
					doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(i))[2].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(i))[0].getText())));
					doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(i))[3].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(i))[1].getText())));
				}
			}
		});
		
		//filter data from shelfHeight, only doubles
		DocFilter shelfHeightFilter = new DocFilter();
		shelfHeightFilter.setDoubles(true);
		((PlainDocument) shelfHeight.getDocument()).setDocumentFilter(shelfHeightFilter);
		//If lose focus, update the limits so the shelfs can not get too large
		shelfHeight.addFocusListener(new FocusAdapter()
		{
			// shelfHeight is edited directly, so there is nothing to copy first; the limits are
			// refreshed against its new value.
			public void focusLost(FocusEvent e)
			{
				for(int i = 0; i < currentShelf.size(); i++)
				{
					DocFilter doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(i))[0].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(i))[2].getText())));
					doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(i))[1].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(i))[3].getText())));
					doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(i))[2].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(i))[0].getText())));
					doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(i))[3].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(i))[1].getText())));
				}
			}
		});
		
		//add buttons to botPanel
		botPanel.add(showTopShelfs);
		botPanel.add(showBottomShelfs);
		botPanel.add(showLeftShelfs);
		botPanel.add(showRightShelfs);
		botPanel.add(updateButton);
		botPanel.add(revertButton);
		
		//add panels to scrollPanes
		JScrollPane scrollPane = new JScrollPane(topRightPanel);
		JScrollPane scrollPane2 = new JScrollPane(topLeftPanel);
		scrollPane2.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		// The form never scrolls sideways, so it keeps its width and grows downward as rows are
		// added.
		scrollPane2.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		//add scrollPanes to containing JPanel
		topPanel.add(scrollPane, BorderLayout.CENTER);
		topPanel.add(scrollPane2, BorderLayout.WEST);
		
		//add topPanel and botPane to ShelfPanel
		add(topPanel, BorderLayout.CENTER);
		add(botPanel, BorderLayout.SOUTH);
		
		currentShelf = new ArrayList<Rec>(); //init
		jTextFields = new ArrayList<JTextField[]>(); //init
	}
	
	/** 
	 * initialized all buttons 
	 * @param show list containing which buttons should be initialized
	 */
	public void initFirst(ArrayList<String> show)
	{
		// Hides all four toggles first so that only the sides named in show become visible.
		showTopShelfs.setVisible(false);
		showBottomShelfs.setVisible(false);
		showLeftShelfs.setVisible(false);
		showRightShelfs.setVisible(false);
		
		for(String str : show)
		{
			if(str == "top")
			{
				showTopShelfs.setVisible(true);
			}
			else if(str == "bottom")
			{
				showBottomShelfs.setVisible(true);
			}
			else if(str == "left")
			{
				showLeftShelfs.setVisible(true);
			}
			else if(str == "right")
			{
				showRightShelfs.setVisible(true);
			}
		}
		//simulate a button press, otherwise buttons are only mentioned, but nothing is shown
		if(show.get(0) == "top")
		{
			showTopShelfs.doClick();	
		}
		else if(show.get(0) == "bottom")
		{
			showBottomShelfs.doClick();		
		}
		else if(show.get(0) == "left")
		{
			showLeftShelfs.doClick();
		}
		else if(show.get(0) == "right")
		{
			showRightShelfs.doClick();
		}
	}
	
	/**
	 * creates values for the entered number of shelfs
	 * @param shelfAmount number of shelfs
	 */
	public void createShelfs(int shelfAmount)
	{
		// A positive diff adds rows, a negative one removes them; from 5 shown to 3 entered diff
		// is -2.
		int diff = shelfAmount - oldShelfAmount; //how many shelfs should be added/subtracted
		
		// Runs -diff * 9 times only when diff is negative; each compartment owns nine components
		// (the "Shelf i" label plus four labels and four fields), all added after the header
		// components, so the trailing ones belong to the last compartments. For diff -2 this
		// removes 18.
		for(int i = 0; i > diff * 9; i--) //9 components per shelf are shown
		{
			//delete the components of the removed shelfs
			topLeftPanel.remove(topLeftPanel.getComponentCount()-1);
		}
		
		// Removes the same number of compartments from the end of the list and of jTextFields,
		// keeping both in step with the form.
		for(int i = 0; i > diff; i--)
		{
			//delete removed shelfs from list
			currentShelf.remove(currentShelf.size()-1);
			//as well as the textfields/datafields connected to them
			jTextFields.remove(jTextFields.size()-1);
		}
		
		// Writes each remaining row's field values into its Rec before new rows are added, so
		// edits to existing compartments are kept in the model; every field must hold an integer
		// or parseInt throws.
		for(int i = 0; i < currentShelf.size(); i++)
		{
			//write data from entered fields in list shelfs
			//this is only done if shelfs were already initialized
			int x = Integer.parseInt(jTextFields.get(i)[0].getText());
			int y = Integer.parseInt(jTextFields.get(i)[1].getText());
			int w = Integer.parseInt(jTextFields.get(i)[2].getText());
			int h = Integer.parseInt(jTextFields.get(i)[3].getText());
			
			Rec rec = currentShelf.get(i);
			rec.setxPos(x); //actual saving of values
			rec.setyPos(y);
			rec.setWidth(w);
			rec.setHeight(h);
		}
		//add new stuff
		for(int i = oldShelfAmount; i < shelfAmount; i++)
		{
			JLabel label1 = new JLabel("Shelf " + i + ":"); //labels to name the shelfs
			
			seqGroup1.addComponent(label1);
			
			// GroupLayout adds each component to topLeftPanel when it first enters a group, which
			// is why the nine new components end up at the end of the container's component list.
			ParallelGroup vertGroup2 = layout.createParallelGroup(Alignment.BASELINE); //new line
			
			vertGroup2.addComponent(label1);
			
			vertGroups.addGroup(vertGroup2);
			
			JTextField xPosition = new JTextField(3); //position of rec
			DocFilter xPosFilter = new DocFilter();
			((PlainDocument) xPosition.getDocument()).setDocumentFilter(xPosFilter);
			xPosition.setText("0");
			
			JTextField yPosition = new JTextField(3);
			DocFilter yPosFilter = new DocFilter();
			((PlainDocument) yPosition.getDocument()).setDocumentFilter(yPosFilter);
			yPosition.setText("0");
			
			label1 = new JLabel("Position X (in cm):"); //labels
			JLabel label2 = new JLabel("Position Y (in cm):");
			
			//new Comp
			seqGroup1.addComponent(label1);
			seqGroup2.addComponent(xPosition);
			seqGroup3.addComponent(label2);
			seqGroup4.addComponent(yPosition);

			vertGroup2 = layout.createParallelGroup(Alignment.BASELINE);
			
			vertGroup2.addComponent(label1);
			vertGroup2.addComponent(xPosition);
			vertGroup2.addComponent(label2);
			vertGroup2.addComponent(yPosition);
			
			vertGroups.addGroup(vertGroup2);
			
			JTextField width = new JTextField(3);
			DocFilter widthFilter = new DocFilter();
			((PlainDocument) width.getDocument()).setDocumentFilter(widthFilter);
			width.setText("0");
			
			JTextField height = new JTextField(3);
			DocFilter heightFilter = new DocFilter();
			((PlainDocument) height.getDocument()).setDocumentFilter(heightFilter);
			height.setText("0");
			
			label1 = new JLabel("Width (in cm):");
			label2 = new JLabel("Height (in cm):");
			
			//new comp
			seqGroup1.addComponent(label1);
			seqGroup2.addComponent(width);
			seqGroup3.addComponent(label2);
			seqGroup4.addComponent(height);
			
			vertGroup2 = layout.createParallelGroup(Alignment.BASELINE);
			
			vertGroup2.addComponent(label1);
			vertGroup2.addComponent(width);
			vertGroup2.addComponent(label2);
			vertGroup2.addComponent(height);
			
			vertGroups.addGroup(vertGroup2);
			
			// Reads the values back from the fields, so the new Rec starts with whatever the
			// fields show after filtering, which is 0 here.
			int x = Integer.parseInt(xPosition.getText());
			int y = Integer.parseInt(yPosition.getText());
			int w = Integer.parseInt(width.getText());
			int h = Integer.parseInt(height.getText());
			
			//Add new shelf, it is scaled to the viewed size when painted
			currentShelf.add(new Rec(x, y, w, h));
			
			//Add Listeners, so that position plus size can not exceed the outer shelf
			int z = i;
			xPosition.addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					// Leaving the x field caps width at outer width minus x: with shelfWidth "2"
					// and x 150, width may be at most 50.
					DocFilter doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(z))[2].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(z))[0].getText())));
				}
			});
			
			yPosition.addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					// Leaving the y field caps height at outer height minus y, measured in
					// centimetres.
					DocFilter doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(z))[3].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(z))[1].getText())));
				}
			});
			
			width.addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					DocFilter doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(z))[0].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(z))[2].getText())));
				}
			});
			
			height.addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					DocFilter doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(z))[1].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(z))[3].getText())));
				}
			});
			
			// Order x, y, width, height; the limit listeners use these indices.
			JTextField[] jtf = {xPosition, yPosition, width, height};
			 
			jTextFields.add(jtf);
			
			//limits for number-filters (factor 100 converts m to cm)
			xPosFilter.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(width.getText())));
			yPosFilter.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(height.getText())));
			widthFilter.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(xPosition.getText())));
			heightFilter.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(yPosition.getText())));
			
		}
		// One pixel per centimetre: an outer shelf of 2.5 m by 1.8 m asks for 250 by 180 pixels.
		topRightPanel.setPreferredSize(new Dimension((int)Math.round(Double.parseDouble(shelfWidth.getText())*100), (int)Math.round(Double.parseDouble(shelfHeight.getText())*100)));
		// Recorded last, after the form and lists match shelfAmount, so the next call computes its
		// diff from the right base.
		oldShelfAmount = shelfAmount; //set new oldShelfAmount
		
		//revalidate changes
		topLeftPanel.revalidate();
		topLeftPanel.repaint();
		topRightPanel.revalidate();
		topRightPanel.repaint();
	}
	
	/**
	 * inits list shelfs and shows shelfs on screen again (or first time)
	 * @param shelfs shelf to show/init
	 */
	public void init(ArrayList<Rec> shelfs)
	{
		//remove old stuff
		for(int i = 0; i < oldShelfAmount * 9; i++)
		{
			topLeftPanel.remove(topLeftPanel.getComponentCount()-1);
		}
		for(int i = 0; i < oldShelfAmount; i++)
		{
			jTextFields.remove(jTextFields.size()-1);
		}
		
		// Aliases the given list, so createShelfs later changes that side's list in place and the
		// revert chain can match it.
		currentShelf = shelfs; //set new list of shelfs
		// The count field shows the list size, so a following Update with the value left unchanged
		// adds or removes nothing.
		shelfAmountField.setText(String.valueOf(currentShelf.size())); //default value
		oldShelfAmount = currentShelf.size();
		
		//add new stuff to topLeftPanel
		for(int i = 0; i < currentShelf.size(); i++)
		{
			JLabel label1 = new JLabel("Shelf " + i + ":");
			
			seqGroup1.addComponent(label1);
			
			ParallelGroup vertGroup2 = layout.createParallelGroup(Alignment.BASELINE);
			
			vertGroup2.addComponent(label1);
			
			vertGroups.addGroup(vertGroup2);
			
			JTextField xPosition = new JTextField(3);
			DocFilter xPosFilter = new DocFilter();
			((PlainDocument) xPosition.getDocument()).setDocumentFilter(xPosFilter);
			// Unlike createShelfs, the fields start from the stored Rec values, so switching sides
			// shows what was saved for that side.
			xPosition.setText(String.valueOf(currentShelf.get(i).getxPos()));
			
			JTextField yPosition = new JTextField(3);
			DocFilter yPosFilter = new DocFilter();
			((PlainDocument) yPosition.getDocument()).setDocumentFilter(yPosFilter);	
			yPosition.setText(String.valueOf(currentShelf.get(i).getyPos()));
			
			label1 = new JLabel("Position X (in cm):");
			JLabel label2 = new JLabel("Position Y (in cm):");
			
			seqGroup1.addComponent(label1);
			seqGroup2.addComponent(xPosition);
			seqGroup3.addComponent(label2);
			seqGroup4.addComponent(yPosition);
			
			vertGroup2 = layout.createParallelGroup(Alignment.BASELINE);
			
			vertGroup2.addComponent(label1);
			vertGroup2.addComponent(xPosition);
			vertGroup2.addComponent(label2);
			vertGroup2.addComponent(yPosition);	
		
			vertGroups.addGroup(vertGroup2);
						
			JTextField width = new JTextField(3);
			DocFilter widthFilter = new DocFilter();
			((PlainDocument) width.getDocument()).setDocumentFilter(widthFilter);
			width.setText(String.valueOf(currentShelf.get(i).getWidth()));
			
			JTextField height = new JTextField(3);
			DocFilter heightFilter = new DocFilter();
			((PlainDocument) height.getDocument()).setDocumentFilter(heightFilter);
			height.setText(String.valueOf(currentShelf.get(i).getHeight()));
			
			label1 = new JLabel("Width (in cm):");
			label2 = new JLabel("Height (in cm):");
			
			seqGroup1.addComponent(label1);
			seqGroup2.addComponent(width);
			seqGroup3.addComponent(label2);
			seqGroup4.addComponent(height);
		
			vertGroup2 = layout.createParallelGroup(Alignment.BASELINE);
			
			vertGroup2.addComponent(label1);
			vertGroup2.addComponent(width);
			vertGroup2.addComponent(label2);
			vertGroup2.addComponent(height);
			
			vertGroups.addGroup(vertGroup2);

			int z = i;
			xPosition.addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					DocFilter doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(z))[2].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(z))[0].getText())));
				}
			});
			
			yPosition.addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					DocFilter doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(z))[3].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(z))[1].getText())));
				}
			});
			
			width.addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					DocFilter doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(z))[0].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(z))[2].getText())));
				}
			});
			
			height.addFocusListener(new FocusAdapter()
			{
				public void focusLost(FocusEvent e)
				{
					DocFilter doc = (DocFilter)((PlainDocument) ((JTextField[])jTextFields.get(z))[1].getDocument()).getDocumentFilter();
					doc.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(((JTextField[])jTextFields.get(z))[3].getText())));
				}
			});

			JTextField[] jtf = {xPosition, yPosition, width, height};
			
			jTextFields.add(jtf);
			
			//set limits for all getting InputText Fields
			xPosFilter.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(width.getText())));
			yPosFilter.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(height.getText())));
			widthFilter.setMax((int)(Math.round(Double.parseDouble(shelfWidth.getText())*100) - Integer.parseInt(xPosition.getText())));
			heightFilter.setMax((int)(Math.round(Double.parseDouble(shelfHeight.getText())*100) - Integer.parseInt(yPosition.getText())));
		}
		// Sets the preview to the outer shelf size in centimetres as pixels; shelfWidth and
		// shelfHeight must hold numbers or parseDouble throws.
		topRightPanel.setPreferredSize(new Dimension((int)Math.round(Double.parseDouble(shelfWidth.getText())*100), (int)Math.round(Double.parseDouble(shelfHeight.getText())*100)));

		//revalidate all stuff
		topLeftPanel.revalidate();
		topLeftPanel.repaint();
		topRightPanel.revalidate();
		topRightPanel.repaint();
	}

	/*
	 * Getter & Setter
	 */
	
	public ArrayList<Rec> getCurrentShelf() {
		// Returns the live list that the form edits, not a copy.
		return currentShelf;
	}

	public void setCurrentShelf(ArrayList<Rec> currentShelf) {
		this.currentShelf = currentShelf;
	}

	public JTextField getxWeight() {
		return xWeight;
	}

	public void setxWeight(JTextField xWeight) {
		this.xWeight = xWeight;
	}

	public JTextField getyWeight() {
		return yWeight;
	}

	public void setyWeight(JTextField yWeight) {
		this.yWeight = yWeight;
	}
	
	public ArrayList<Rec> getTopShelfs() {
		// Returns the live list; while top is shown it is the same object as currentShelf, so
		// createShelfs changes are visible through it.
		return topShelfs;
	}

	/**
	 * Stores a fresh list of new Rec objects built from the given ones, so the caller's list and
	 * this panel's list can change independently; a list currently shown keeps being used until
	 * init is called again.
	 */
	public void setTopShelfs(ArrayList<Rec> topShelfs) {
		this.topShelfs = new ArrayList<Rec>();
		for(Rec rec : topShelfs){ this.topShelfs.add(new Rec(rec)); }
	}

	public ArrayList<Rec> getBotShelfs() {
		return botShelfs;
	}

	public void setBotShelfs(ArrayList<Rec> botShelfs) {
		this.botShelfs = new ArrayList<Rec>();
		for(Rec rec : botShelfs){ this.botShelfs.add(new Rec(rec)); }
	}

	public ArrayList<Rec> getLeftShelfs() {
		return leftShelfs;
	}

	public void setLeftShelfs(ArrayList<Rec> leftShelfs) {
		this.leftShelfs = new ArrayList<Rec>();
		for(Rec rec : leftShelfs){ this.leftShelfs.add(new Rec(rec)); }
	}

	public ArrayList<Rec> getRightShelfs() {
		return rightShelfs;
	}

	public void setRightShelfs(ArrayList<Rec> rightShelfs) {
		this.rightShelfs = new ArrayList<Rec>();
		for(Rec rec : rightShelfs){ this.rightShelfs.add(new Rec(rec)); }
	}
	
	public ArrayList<Rec> getTopShelfsOld() {
		return topShelfsOld;
	}

	/**
	 * Saved state for the revert button; copying here keeps the revert source from changing while
	 * the shown list is edited.
	 */
	public void setTopShelfsOld(ArrayList<Rec> topShelfsOld) {
		this.topShelfsOld = new ArrayList<Rec>();
		for(Rec rec : topShelfsOld){ this.topShelfsOld.add(new Rec(rec)); }
	}

	public ArrayList<Rec> getBotShelfsOld() {
		return botShelfsOld;
	}

	public void setBotShelfsOld(ArrayList<Rec> botShelfsOld) {
		this.botShelfsOld = new ArrayList<Rec>();
		for(Rec rec : botShelfsOld){ this.botShelfsOld.add(new Rec(rec)); }
	}

	public ArrayList<Rec> getLeftShelfsOld() {
		return leftShelfsOld;
	}

	public void setLeftShelfsOld(ArrayList<Rec> leftShelfsOld) {
		this.leftShelfsOld = new ArrayList<Rec>();
		for(Rec rec : leftShelfsOld){ this.leftShelfsOld.add(new Rec(rec)); }
	}

	public ArrayList<Rec> getRightShelfsOld() {
		return rightShelfsOld;
	}

	public void setRightShelfsOld(ArrayList<Rec> rightShelfsOld) {
		this.rightShelfsOld = new ArrayList<Rec>();
		for(Rec rec : rightShelfsOld){ this.rightShelfsOld.add(new Rec(rec)); }
	}

	public JTextField getShelfWidth() {
		return shelfWidth;
	}

	public void setShelfWidth(JTextField shelfWidth) {
		this.shelfWidth = shelfWidth;
	}

	public JTextField getShelfHeight() {
		return shelfHeight;
	}

	public void setShelfHeight(JTextField shelfHeight) {
		this.shelfHeight = shelfHeight;
	}
}
