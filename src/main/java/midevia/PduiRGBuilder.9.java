package midevia;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.LinkedList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import garvinia.GarviNia;
import midevia.area.PduiRGDocument;
import midevia.pdf.PduiRGGraphics;

import zenderen.Gui;
import zenderen.PduiFrame;
import zenderen.controls.components.JGSwingCmd;
import zenderen.misc.Messages;
import zenderen.misc.PduiParameterParser;

public class PduiRGBuilder implements MouseListener, MouseMotionListener, KeyListener, ActionListener, ComponentListener, WindowListener {
	private class DistanceProps extends JComponent {
		private JTextField hField;
		private JTextField vField;
		private JLabel label;
		private JLabel hLabel;
		private JLabel vLabel;
		private JLabel mmLabel;
		private JButton applyBtn;

		private double hDistance;
		private double vDistance;

		public DistanceProps( ActionListener applyListener, String actionCommand ) {

			setLayout(null);
			Font font = new Font("Arial", Font.PLAIN, 11);

			label = new JLabel(Messages.getString("PduiRgBuilder.dialog.border_spacing"),JLabel.CENTER);label.setBounds(0,0,65,20);
			label.setFont(new Font("Arial",Font.PLAIN, 10));
			add(label);

			hLabel = new JLabel("H:");
			hLabel.setFont(font);
			hLabel.setBounds(0,20,15,20);
			add(hLabel);

			vLabel = new JLabel("V:");
			vLabel.setFont(font);
			vLabel.setBounds(0,40,15,20);
			add(vLabel);

			hField = new JTextField();
			hField.setBounds(15,20,50,20);
			hField.setFont(font);
			add(hField);

			vField = new JTextField();
			vField.setBounds(15,40,50,20);
			vField.setFont(font);
			add(vField);

			FocusListener fl = new FocusAdapter() {
				public void focusGained(FocusEvent e) {
					JTextField tf = (JTextField) e.getSource();
					tf.selectAll();
				}

				public void focusLost(FocusEvent e) {
					JTextField tf = (JTextField) e.getSource();
					boolean isHorizontal = tf == hField;
					double old = isHorizontal ? hDistance : vDistance;
					String s = tf.getText().replace(',', '.');
					double f = 0d;
					try {
						f = Double.parseDouble(s);
						if(f < 0 ) throw new IllegalArgumentException();
					} catch (IllegalArgumentException ex) {
						f = old;
					}
					if( isHorizontal )
						setHorizontalDistance( f );
					else
						setVerticalDistance( f );
				}
			};
			hField.addFocusListener( fl );
			vField.addFocusListener( fl );

			mmLabel = new JLabel("(in cm)",JLabel.RIGHT);mmLabel.setBounds(0,60,65,15);
			mmLabel.setFont(font);
			add(mmLabel);

			applyBtn = new JButton(Messages.getString("PduiRgBuilder.dialog.apply"));
			applyBtn.setBounds(0,80,65,20);
			applyBtn.setFont(font);
			applyBtn.setMargin( new Insets( 0, 0, 0, 0 ) );
			applyBtn.setActionCommand( actionCommand );
			applyBtn.addActionListener( applyListener );
			add(applyBtn);

			setPreferredSize( new Dimension( 65, 100 ) );
			setHorizontalDistance( 0d );
			setVerticalDistance( 0d );
		}
		public void setHorizontalDistance( double distance ) {
			hDistance = distance;
			hField.setText( Double.toString( hDistance ) );
		}
		public void setVerticalDistance( double distance ) {
			vDistance = distance;
			vField.setText( Double.toString( vDistance ) );
		}

		public double getHorizontalDistance() {
			return hDistance;
		}
		public double getVerticalDistance() {
			return vDistance;
		}
		public void setEnabled( boolean isEnabled ) {

			if( super.isEnabled() == isEnabled )
				return;
			
			super.setEnabled( isEnabled );
			label.setEnabled( isEnabled );
			hLabel.setEnabled( isEnabled );
			vLabel.setEnabled( isEnabled );
			hField.setEnabled( isEnabled );
			vField.setEnabled( isEnabled );
			mmLabel.setEnabled( isEnabled );
			applyBtn.setEnabled( isEnabled );
			hField.setText( "" );
			vField.setText( "" );

		}
	}
	private static final Preferences prefs = Preferences.userRoot().node("/valdato/PduiRGBuilder");
	private JFrame myFrame;

	private double myZoomPercentage = 1.0d;
	private Graphics myGraphics2D;
	private PduiRGDrawingArea myDrawingArea;
	private JScrollPane myScrollPane;

	private PduiRGFileDataImport myDataImport;

	private PduiRGDocument myReportPages; 

	private String myWorkingFile;
	private static String myLastMergeFile = "";

	private PduiRGEditPopup myEditPopup;
	private PduiRGMarkedAreaList myMarkedAreas;
	
	public boolean myIsAntiAliasing;

	private boolean myIsPreview;
	
	private void showAboutDlg() {
		JDialog aboutDlg = new JDialog(myFrame, Messages.getString("PduiRgBuilder.menu.about"), true);
		aboutDlg.getContentPane().setLayout(new XYLayout(300, 200));
		aboutDlg.setSize(260, 160);
		JButton okButton = new JButton(Messages.getString("PduiRgBuilder.dialog.ok"));
		ActionListener al = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				aboutDlg.setVisible(false);
			}
		};
		okButton.addActionListener(al);
		aboutDlg.setLocationRelativeTo(myFrame);
		aboutDlg.setResizable(false);
		aboutDlg.getContentPane().add(new JLabel("Report Genarator"), "20,10");
		aboutDlg.getContentPane().add(new JLabel("Copyright " + '\u00A9' + " Sample Vendor"), "20,30");
		aboutDlg.getContentPane().add(new JLabel("Java Version:"), "20,50");
		aboutDlg.getContentPane().add(new JLabel(System.getProperty("java.version")), "120,50");
		aboutDlg.getContentPane().add(new JLabel("Frontend Version:"), "20,70");
		aboutDlg.getContentPane().add(new JLabel(Gui.VERSION), "120,70");

		aboutDlg.getContentPane().add(okButton, "105,100");

		aboutDlg.setVisible(true);
		okButton.removeActionListener(al);
	}

	public void exit() {

		try{
			saveConfig();
		}catch(Exception ex){
			ex.printStackTrace();
		}

		boolean dirty = false;
		boolean override = false;
		if( ! myIsPreview ) {
			dirty = myReportPages.compare(myReportPages.getWorkingDirectory());
		}
		if(dirty) {
			final Object[] options = {Messages.getString("PduiRgBuilder.dialog.save"), Messages.getString("PduiRgBuilder.dialog.dismiss"), Messages.getString("PduiRgBuilder.dialog.cancel")};
			int reply = JOptionPane.showOptionDialog(myFrame,
					Messages.getString("PduiRgBuilder.dialog.want_to_save_1") + " " + new File(myReportPages.getWorkingDirectory()).getName() + " " + Messages.getString("PduiRgBuilder.dialog.want_to_save_2"),
					"Valdato Report Generator",
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					options,
					null);
			if(reply == JOptionPane.YES_OPTION)
				myReportPages.getBuilder().saveToFile((ActionEvent)null);
			else if( reply == JOptionPane.NO_OPTION )
				override = false;
			else
				override = true;
		}
		if( ! override && myFrame != null )
			myFrame.dispose();
	}
	public void cleanup() {
		disposeAfterJobs = true;
		startQueueRunner();
		if( Thread.currentThread() != myQueueRunner )	// if we are called immediatly, start another thread queue unless this is the one we created
			return;
		
		if( myIsPreview ) {
			if( myFrame != null ) {
				myGraphics2D = null;
				myReportPages = null;
				myDrawingArea = null;
				myScrollPane = null;
				myEditPopup = null;
				myFrame.getContentPane().removeAll();
				myMarkedAreas = null;
			}
		} else
			System.exit(0);
	}

	public PduiRGDocument getRGDocument() {
		return myReportPages;
	}

	public double getZoomPercentage() {
		return myZoomPercentage;
	}

	public void sendAutoMails() {
	    sendAutoMails( myFrame.getState() != Frame.ICONIFIED );
	}
	public void sendAutoMails( final boolean showDialog ) {
		addJob(new Runnable() {
			public void run() {
				getRGDocument().sendAutoMails( showDialog );
			}
		});
	}

	private void loadConfig(){
		String lastDesignFile = prefs.get("LastOpenedDesignFile", "");
		if(lastDesignFile != null)
			myWorkingFile = lastDesignFile;

		myLastMergeFile = prefs.get("LastOpenedMergeFile", "");

		myIsAntiAliasing = prefs.getBoolean("LastAntiAliasing", false);
		myZoomPercentage = prefs.getDouble("LastZoomPercentage", myZoomPercentage);
		
		String printerName = prefs.get("LastPageSettingsPrinter", null);
		setDefaultPrinter( printerName, false );
	}
	private void saveConfig(){
		if( GraphicsEnvironment.isHeadless() )
			return;

		int myFramePosX = (int)myFrame.getBounds().getX();
		int myFramePosY = (int)myFrame.getBounds().getY();
		if(myFramePosX<0)
		    myFramePosX=0;
		if(myFramePosY<0)
		    myFramePosY=0;
		if(((int)myFrame.getBounds().getX()!=myFramePosX)||((int)myFrame.getBounds().getY()!=myFramePosY))
		    myFrame.setBounds(myFramePosX,myFramePosY,myFrame.getWidth(),myFrame.getHeight());
		prefs.put("LastWindowBounds", GarviNia.rectangleToString(myFrame.getBounds()));
		if(myWorkingFile != null)
			prefs.put("LastOpenedDesignFile", myWorkingFile);
		if(myDataImport != null)
			prefs.put("LastOpenedMergeFile", myLastMergeFile);

		prefs.putBoolean("LastAntiAliasing", myIsAntiAliasing);
		prefs.putDouble("LastZoomPercentage", myZoomPercentage);

		try{
			prefs.flush();
		}catch(BackingStoreException e){
			e.printStackTrace();
		}
	}

	private static void splitRgp(String rgp, String rgd, String rgm) throws IOException {
		new File(rgd).deleteOnExit();
		new File(rgm).deleteOnExit();
		RandomAccessFile in = new RandomAccessFile(rgp, "r");
		PrintWriter out = new PrintWriter(rgd);
		String line;
		while((line = in.readLine()) != null) {
			if(line.equals("\b")) {
				out.close();
				out = new PrintWriter(rgm);
				continue;
			}
			out.print(line + "\n");
		}
		out.close();
		in.close();
	}
	private static String splitRgp(String filename) {
		String basename = filename;
		try {
			if(filename.endsWith(".rgp")) {
				basename = filename.substring(0, filename.length() - 4);
				splitRgp(basename + ".rgp", basename + ".rgd", basename + ".rgm");
			} else {
				basename = filename;
				splitRgp(basename, basename + ".rgd", basename + ".rgm");
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return basename;
	}
	public static PduiRGBuilder openRgpFile(String filename) {
		return openRgpFile( filename, false );
	}
	public static PduiRGBuilder openRgpFile(String filename, boolean minimized) {
		String basename = splitRgp(filename);
		PduiRGBuilder repgen = null;
		try {
			PduiRGFileDataImport di = new PduiRGFileDataImport(basename + ".rgm");
			repgen = new PduiRGBuilder( true, 0 );
			if( minimized )
				repgen.getFrame().setState( Frame.ICONIFIED );
			WindowAdapter adapter = new WindowAdapter() {
				public void windowClosed(WindowEvent e) {
					Gui.removeEventLoop(this);
				}

				public void windowClosing(WindowEvent e) {
					Gui.removeEventLoop(this);
				}
			};
			Gui.addEventLoop(adapter);
			repgen.myFrame.addWindowListener( adapter );
			repgen.loadDesignAndMerge(basename + ".rgd", di);
			repgen.myFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return repgen;
	}
	public static void convertRgp2Pdf(String filename) throws Exception {
		String basename = splitRgp(filename);
		PduiRGBuilder rgb = new PduiRGBuilder(true, true);
		rgb.loadFileByName(basename + ".rgd");
		PduiRGDocument pages = rgb.getRGDocument();

		float w = (float)pages.getPageFormat().getWidth();
		float h = (float)pages.getPageFormat().getHeight();
		BufferedImage img = new BufferedImage((int)w, (int)h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		pages.setGraphics(new PduiRGGraphics(g));
		rgb.mergeData(new PduiRGFileDataImport(basename + ".rgm"), true);
		g.dispose();
		pages.drawPdf( new File( filename ), w, h );
	}

	public static int doMultipleRgp2PdfFrom(String filename) {
		try {							// filename contains a list of rgp files, each with a ".pdf" ending
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(filename)));
			String line;
			while((line = in.readLine()) != null)
				if(line.length() > 0)
					convertRgp2Pdf(line);
			in.close();
		} catch(Exception e) {
			e.printStackTrace();
			return 1;
		}
		return 0;
	}
	public static void main(String[] args) {
		new JGSwingCmd() {
			public void run() {
				try {
					UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
				} catch(Exception e) {
					PduiRGFunctions.showMessage(Messages.getString("PduiRgBuilder.dialog.look_and_feel_error"));
					System.exit(1);
				}

				PduiParameterParser pp = new PduiParameterParser(args);

				String paramConfigFile = pp.getValue("-cfg", "zenderen.ini");
				String paramMergeFile = pp.getValue("-merge");			
				String paramFileToOpen = pp.getValue("-file");
				
				boolean printStrings = pp.getValue("-printstrings") != null && Integer.parseInt(pp.getValue("-printstrings")) != 0; 
				
				String pdfFilename = pp.getValue("-writepdf");
				String rgp2pdfcmdfile = pp.getValue("-rgp2pdf");

				if(paramConfigFile == null) {
					PduiRGFunctions.showMessage(Messages.getString("PduiRgBuilder.dialog.parameter_error"));
					System.exit(1);
				}

				new Gui(paramConfigFile);

				String emailHost = Gui.getOptions().emailHost;
				String emailFromUser = Gui.getOptions().emailUser;
				String emailFromAddress = Gui.getOptions().emailFromAddress;

				try {
					PduiRGBuilder rg = null;
					if(rgp2pdfcmdfile != null) {
						System.exit( doMultipleRgp2PdfFrom(rgp2pdfcmdfile));	// this also works if filename list contained just one line
					} else if( pdfFilename != null && paramFileToOpen.toLowerCase().endsWith(".rgp") )
					{
						PduiRGBuilder.openRgpFile(paramFileToOpen).createPDF( pdfFilename, null, true );
						System.exit(0);
					} else if(paramMergeFile == null) {
						rg = new PduiRGBuilder( 0 );
						if(paramFileToOpen != null)
							rg.loadFileByName(paramFileToOpen);
					} else {
						PduiRGDataImport di = new PduiRGFileDataImport(paramMergeFile);
						rg = new PduiRGBuilder( true, 0 );
						rg.loadDesignAndMerge(paramFileToOpen, di);
					}

					PduiRGDocument doc = rg.getRGDocument();
					doc.setEmailData("EF", emailFromAddress != null ? emailFromAddress : "");
					doc.setEmailData("EH", emailHost != null ? emailHost : "");
					doc.setEmailData("EU", emailFromUser != null ? emailFromUser : "");

					if( printStrings ) {
						rg.printStrings();
						System.exit(0);
					}
				} catch(Exception ex) {
					ex.printStackTrace();
					System.exit(-1);
				}
			}
		}.go();
	}

	private LinkedList<Runnable> myJobQueue = new LinkedList<Runnable>();
	private boolean disposeAfterJobs = false;
	private Thread myQueueRunner;
	private Runnable addJob(Runnable job) {
		if( myQueueRunner == Thread.currentThread() )
			job.run();
		else {
			myJobQueue.add( job );
			startQueueRunner();
		}
		return job;
	}

	private PduiFrame myParentFrame;
	public void setParentFrame(PduiFrame frame) {
		myParentFrame = frame;
	}
	public PduiFrame getParentFrame() {
		return myParentFrame;
	}
	
	private void startQueueRunner() {
		if(myQueueRunner != null && myQueueRunner.isAlive())
			return;
		myQueueRunner = new Thread("Repgen Queue Runner") {
			public void run() {
				while(! myJobQueue.isEmpty()) {
					Runnable r = myJobQueue.removeFirst();
					try {
						r.run();
					} catch(final Throwable ex) {
						if(ex instanceof OutOfMemoryError)
							new JGSwingCmd() {
								public void run() {
									JOptionPane.showMessageDialog(myFrame, Messages.getString("PduiRgBuilder.dialog.low_memory"), Messages.getString("PduiRgBuilder.dialog.attention_title"), JOptionPane.ERROR_MESSAGE);							
								}
						}.goLater();
						ex.printStackTrace();
					}
					synchronized(r){
						r.notifyAll();
					}
				}
				if( disposeAfterJobs )
					cleanup();
				myQueueRunner = null;
			}
		};
		myQueueRunner.start();
	}

	public void windowActivated(WindowEvent event) {
	}
	public void windowClosed(WindowEvent event) {
	}
	public void windowClosing(WindowEvent event) {
		exit();
	}
	public void windowDeactivated(WindowEvent event) { }
	public void windowDeiconified(WindowEvent event) {
	}
	public void windowIconified(WindowEvent event) { }
	public void windowOpened(WindowEvent event) { }

	public JFrame getFrame(){ return myFrame;}
}
