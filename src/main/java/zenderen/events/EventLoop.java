/*
 * Runs one front-end session against one backend program. run() reads commands from the frontend
 * connection through getCommand(), compares the first entry with two-letter codes and hands the
 * rest to a handler. Handlers update Swing forms through JGSwingCmd, drive streams, files, mail
 * and payment or fiscal calls, and answer over sendDirectLink. The handlers share three pieces of
 * state: myOpenForms, used as a stack whose last element is the current form; myProtocolVersion,
 * which decides how many parameters each command carries; and the work-packet map. The protocol
 * stays 0 until "bc" sets it, and the loop ends on "aa", on an empty read or on any exception,
 * after which forms and connections are closed.
 */
package zenderen.events;

import com.valdato.zvt.ZVTClient;
import com.valdato.zvt.helpers.TransactionData;

import welletro.Connection;
import welletro.TunnelClient;
import welletro.request.RequestServer;

import fiskaly.FiskalyInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.imageio.ImageIO;
import javax.swing.FocusManager;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import garvinia.Assertion;
import garvinia.BMP;
import garvinia.CommandEntry;
import garvinia.GarviNia;
import garvinia.JGInputStream;
import garvinia.JGThread;
import garvinia.JGWorkerThread;
import garvinia.Profiler;

import mail.Mailer;
import mail.MailerFactory;
import mail.SMTPMailer;

import midevia.mail.MailResult;

import zenderen.Gui;
import zenderen.PduiAppMenu;
import zenderen.PduiBuilder;
import zenderen.PduiFrame;
import zenderen.PduiInputManager;
import zenderen.controls.PduiBasicTable;
import zenderen.controls.PduiChart;
import zenderen.controls.PduiCheckBox;
import zenderen.controls.PduiControl;
import zenderen.controls.PduiEditText;
import zenderen.controls.PduiGroup;
import zenderen.controls.PduiMatchedEdit;
import zenderen.controls.PduiMultiLineControl;
import zenderen.controls.components.ExifOrientationReader;
import zenderen.controls.components.JGSwingCmd;
import zenderen.decorations.PduiMenu;
import zenderen.decorations.PduiTreeMenu;
import zenderen.decorations.ProgressViewer;
import zenderen.filetransfer.SFTP;
import zenderen.filetransfer.Scp;
import zenderen.filetransfer.ftp.FTP;
import zenderen.matchcode.PduiMatchcodeFrame;
import zenderen.misc.DisplayAttributes;
import zenderen.misc.Messages;
import zenderen.misc.PduiChangeLogger;
import zenderen.misc.PduiDataPacket;
import zenderen.misc.PduiDrawing;
import zenderen.misc.PduiFocusPos;
import zenderen.misc.PduiHotkeyOptions;
import zenderen.misc.PduiLayout4GL;
import zenderen.screenrecords.PduiScreenRecord;
import zenderen.sound.SoundBox;
import zenderen.streams.PduiDiskStream;
import zenderen.streams.PduiHtmlStream;
import zenderen.streams.PduiPrintStream;
import zenderen.streams.PduiRepgenStream;
import zenderen.streams.PduiStream;

import melrizo.OfficeInterface;
import melrizo.WordGenerator;

import pduiprint.PrintUtilities;

import jalnebex.JalneBex;
import jalnebex.JalneBexDialog;

import cyvafen.PduiRunPrg;
import cyvafen.PduiWorkPacket;

/**
 * Central event handler of the front end. Receives all events from the related back end process and processes them.
 */
public class EventLoop implements Runnable {
	/**
	 * Gui this loop serves. It creates data packets, sends events to the backend and is told about
	 * both connections.
	 */
	private final Gui myGui;
	/**
	 * Open forms in opening order. The last element is the current form for getCurrentForm,
	 * getAnyFrame and getMainFrame, and setCurrentWindow moves a form to the end to activate it.
	 */
	private ArrayList<PduiFrame> myOpenForms;
	private Connection myFrontendClient;
	private Connection myDirectLink;
	/**
	 * Packets keyed by the ids that registerWorkPacket hands out. retrieveWorkPacket removes an
	 * entry when it is looked up, so each id can be used once.
	 */
	private HashMap<Integer, PduiWorkPacket> myWorkPackets;
	/**
	 * Pre-incremented in registerWorkPacket, so the first id is 1. Negative ids are reserved for
	 * "no packet".
	 */
	private int myWorkPacketCounter;
	/**
	 * Stays 0 until the "bc" command arrives. Every version check in the handlers compares against
	 * this value, so any command handled before "bc" is parsed with the oldest layout.
	 */
	private int myProtocolVersion;
	/**
	 * Single task that executeArmedRecordInitialTask runs once, after a matchcode answer ("am"),
	 * and then clears.
	 */
	private PduiWorkPacket myArmedRecordInitialTask;
	/**
	 * Background thread for registered work packets ("bk"), so they run without blocking the
	 * command loop.
	 */
	private JGWorkerThread myWorker;
	/**
	 * Exit code stored by "ci". Read through getExitcode, for example by a parent loop that waits
	 * for a forked program.
	 */
	private int myExitcode = 0;
	/**
	 * Static, so it is shared by every EventLoop in the process. It is replaced when an "ad"
	 * command builds a tree menu and is used by closeAllForms and getMainFrame.
	 */
	private static PduiTreeMenu myTreeMenu = null;
	private static PduiAppMenu myAppMenu = null;

	/**
	 * Number of loops currently running in this JVM. closeAllForms only re-expands the shared tree
	 * menu when this loop is the last one.
	 */
	private static int myInstanceCounter = 0;
	private String myProgramName;
	private String my4GLFileName;
	private String my4GLRevision;
	private String my4GLBuildTime;
	private String myGateserverVersion;
	/**
	 * Request packet for version data. It is created on the first query and read on later queries;
	 * it is never reset, so the request goes out once per loop.
	 */
	private PduiDataPacket my4GLDataPacket;
	/**
	 * Written by the ping packet's fill callback and read by sendPing. It is volatile so that the
	 * value written by one thread is seen by another.
	 */
	private volatile double myBackendPing;
	private welletro.TunnelClient myTunnelClient = null;

	/**
	 * User preferences node. askForFiles keeps the last chosen path under the key
	 * "askForFile.path".
	 */
	private static Preferences prefs = Preferences.userRoot().node("/valdato/EventLoop");
	/**
	 * Remembers whether the last "ca" opened the document through OfficeInterface, so that "cb"
	 * and "cc" use the same interface for that document.
	 */
	private boolean isDotFile = false;

	/**
	 * Creates a EventLoop.
	 *
	 * @param parent
	 *            Gui-instance the new EventLoop belongs to.
	 * @param programName
	 *            backend program the EventLoop communicates with.
	 * @throws IOException
	 *             on I/O errors
	 */
	public EventLoop(Gui parent, String programName) throws IOException {
		// Worker for registered work packets. It exists before any connection is set and is
		// stopped when the loop ends.
		myWorker = new JGWorkerThread("Eventloop Worker: " + programName, true);
		myWorkPackets = new HashMap<>();
		myWorkPacketCounter = 0;
		myGui = parent;
		myOpenForms = new ArrayList<>();
		myFrontendClient = null;
		myDirectLink = null;
		// Registers this loop with the Gui before any connection exists. Until
		// setBackendConnection or setToDemoClient is called, both connections are null and
		// isConnected returns false.
		myGui.setFrontServer(this);
		myProtocolVersion = 0;
		myArmedRecordInitialTask = null;
		myProgramName = programName;
	}

	/**
	 * Sends a ping to the back end. The answer updates the measured ping time asynchronously.
	 *
	 * @return The last measured ping in ms
	 */
	public double sendPing() {
		// The packet name carries the send time; the fill callback computes
		// the round trip time once the backend answers.
		final PduiDataPacket packet = myGui.createDataPacket("" + System.nanoTime(), Gui.getMainFrame());

		// Runs when the backend's answer fills the packet. Example: the name is "1000000000" and
		// the answer arrives at nanoTime 1025000000, so the ping is (25000000) / 1E6 = 25.0 ms.
		packet.myFillRunnable = new Runnable() {
			@Override
			public void run() {
				long startTime = Long.parseLong(packet.getName());
				myBackendPing = (System.nanoTime() - startTime) / 1E6;
			}
		};
		// The packet id goes to the backend with the "zt" event so that its answer can be matched
		// to this packet.
		myGui.sendEventDirect(null, "zt", "ping", 1, packet.getID());

		// Returns the previous measurement, because the answer to this ping arrives later and only
		// updates the field then.
		return myBackendPing;
	}

	/**
	 * Querys the backend for the program names, revisions, etc.
	 */
	private void getVersionInformationFromBackend() {
		// Works in two phases. The first call sends the "yc" request and returns at once. A later
		// call, made once the packet has data, splits the answer. Backends below protocol 83 are
		// never asked, so the getters keep returning their fallback values.
		if (getProtocol() >= 83) {
			if (my4GLDataPacket == null) {
				my4GLDataPacket = myGui.createDataPacket("versionInformation", Gui.getMainFrame());
				myGui.sendEventDirect(null, "yc", "versionInformation", 1, my4GLDataPacket.getID());
			} else {
				// Waiting for backend to answer
				if (my4GLDataPacket.hasData()) {
					try {
						// The answer has the form "file;revision;buildTime" with an optional
						// fourth field. Example: "prog;r7;build" sets three fields, and
						// myGateserverVersion stays null.
						String[] data = my4GLDataPacket.getContent().split(";");
						my4GLFileName = data[0];
						my4GLRevision = data[1];
						my4GLBuildTime = data[2];
						if (data.length >= 4) {
							myGateserverVersion = data[3];
						}
					} catch (Exception e) {
						// Incomplete answer; leave the values unset
					}
				}
			}
		}
	}

	/**
	 * Gets the filename of the compiled backend program.
	 *
	 * @return Compilated backend filename
	 */
	public String get4GLFilename() {
		// The first call only starts the request and returns "N/A". A call made after the answer
		// has arrived parses it and returns the real name.
		if (my4GLFileName == null) {
			getVersionInformationFromBackend();
		}
		return my4GLFileName == null ? "N/A" : my4GLFileName;
	}

	/**
	 * Gets the name or number of the modified revision of the backend program.
	 *
	 * @return Modified backend revision
	 */
	public String get4GLRevision() {
		// Same two-phase lookup as get4GLFilename. The value is "N/A" until the backend's answer
		// has been parsed.
		if (my4GLRevision == null) {
			getVersionInformationFromBackend();
		}
		return my4GLRevision == null ? "N/A" : my4GLRevision;
	}

	/**
	 * Gets the build time of the backend program.
	 *
	 * @return Build time
	 */
	public String get4GLBuildTime() {
		// Same two-phase lookup. The value is "N/A" until an answer with at least three fields has
		// arrived.
		if (my4GLBuildTime == null) {
			getVersionInformationFromBackend();
		}
		return my4GLBuildTime == null ? "N/A" : my4GLBuildTime;
	}

	/**
	 * Gets the backends related gateserver version. This value is only available from protocol version 106 on.
	 * 
	 * @return Gateserver version
	 */
	public String getGateserverVersion() {

		// Gives "" rather than "N/A" for older backends, and returns before any request is sent.
		if (getProtocol() < 106) {
			// Protocol too old to report the gateserver version
			return "";
		}

		if (myGateserverVersion == null) {
			getVersionInformationFromBackend();
		}
		// Also "" when the answer had only three fields.
		return myGateserverVersion == null ? "" : myGateserverVersion;
	}

	/**
	 * Returns the exit code reported by the backend.
	 *
	 * @return Exit status
	 */
	public int getExitcode() {
		return myExitcode;
	}

	/**
	 * Returns if the EventLoop is connected to the backend.
	 *
	 * @return true if connected, otherwise false.
	 */
	public boolean isConnected() {
		// A demo client sets only the frontend connection, so this stays false for it.
		return myFrontendClient != null && myDirectLink != null;
	}

	/**
	 * Sets the connections to the backend.
	 *
	 * @param frontendClient
	 *            Connection to TeleportGateserver -invokeProgram.
	 * @param directLink
	 *            Connection to the back end program.
	 */
	public void setBackendConnection(Connection frontendClient, Connection directLink) {
		// The frontend client carries incoming commands and outgoing events. The direct link
		// carries replies to commands, except between protocols 39 and 40, where sendDirectLink
		// uses the frontend client instead.
		myFrontendClient = frontendClient;
		myDirectLink = directLink;
		// The Gui sends its events through the frontend client, not through the direct link.
		myGui.setBackServer(frontendClient);
	}

	/**
	 * Sets the Demo client but no directLink connection.
	 *
	 * @param channel
	 *            Connection to Demo Client
	 */
	public void setToDemoClient(Connection channel) {
		// The direct link is cleared, so isConnected reports false and replies sent through the
		// direct link have no connection to use.
		myFrontendClient = channel;
		myDirectLink = null;
		myGui.setBackServer(myFrontendClient);
	}

	/**
	 * Converts incoming commands from the back into CommandEntries and prefetches them.
	 *
	 * @return List of prefetched commands read from the connection to the backend process.
	 */
	private ArrayList<CommandEntry> getCommand() {
		// Wire format: a byte block for the command code, an int count, then that many byte
		// blocks. Example: code "cl" with count 3 gives a four-element list whose first element is
		// the code.
		ArrayList<CommandEntry> result = new ArrayList<>();
		try {
			Profiler.theProfiler.startTimer("getCommand");
			CommandEntry token = new CommandEntry(myFrontendClient.readBytes());
			int params = myFrontendClient.readInt();
			result.add(token);
			while (params > 0) {
				result.add(new CommandEntry(myFrontendClient.readBytes()));
				params--;
			}

			// From protocol 40 on, and when the option is set, each command read is followed by a
			// "__" event to the backend.
			if ((getProtocol() >= 40) && (Gui.getOptions().sendNullEvents)) {
				// Send null-event
				myGui.sendEventDirect(null, "__", "");
			}

			Profiler.theProfiler.stopTimer("getCommand");
			return result;
		} catch (IOException ex) {
			// "Pipe broken" is reported as the backend program ending. Both this and any other
			// IOException return an empty list, which run() treats as the end of the session.
			if ("Pipe broken".equals(ex.getMessage())) {
				System.err.println("Backend Programm \"" + myProgramName + "\" hat sich beendet!");
			} else {
				ex.printStackTrace();
			}

			// An empty list is the only end-of-input signal run() checks for; a partly read
			// command is dropped.
			return new ArrayList<>();
		}
	}

	/**
	 * Tries to find the frame with the given form name.
	 *
	 * @param formId
	 *            the name of the form while identifying the requested PduiFrame.
	 * @return If a form with the given name is found, it gets returned. In all other cases null.
	 */
	private PduiFrame findFrameByFormId(String formId) {
		// Linear search in opening order. If two open forms share a name, the earlier one wins.
		// Returns null when no form has the name, and most handlers check for that.
		for (int i = 0; i < myOpenForms.size(); i++) {
			PduiFrame frame = (myOpenForms.get(i));

			if (frame.getFormName().equals(formId)) {
				return frame;
			}
		}

		return null;
	}

	/**
	 * Closes the form with the given name.
	 *
	 * @param formId
	 *            the name of the PduiFrame to be closed.
	 */
	private void closeForm(String formId) {
		// Disposes the window and drops it from the stack. After that the previous form becomes
		// current again.
		PduiFrame form = findFrameByFormId(formId);

		if (form != null) {
			form.getFrame().dispose();
			myOpenForms.remove(form);
		}
	}

	/**
	 * Disposes all open PduiFrames and resets the list of open forms afterwards.
	 */
	private void closeAllForms() {
		// In a headless environment no windows are disposed, but the list is still replaced below.
		if (!GraphicsEnvironment.isHeadless()) {
			new JGSwingCmd() {
				@Override
				public void run() {
					for (int i = 0; i < myOpenForms.size(); i++) {
						PduiFrame form = (myOpenForms.get(i));
						form.getFrame().dispose();
					}

					if (myTreeMenu != null) {
						// The counter has already been decremented by the caller. A value of 1 or
						// less therefore means no other loop still uses the shared tree menu, so
						// it is expanded again.
						if (myInstanceCounter <= 1) {
							myTreeMenu.setExpanded(true);
						}
					}
				}
			}.go();
		}

		// A new list replaces the old one rather than clearing it.
		myOpenForms = new ArrayList<>();
	}

	/**
	 * Main loop. Waits for incoming commands from the back end program and dispatches them to their implementation.
	 */
	@Override
	public void run() {
		// Names the thread after the backend program so that stack traces and profiler output can
		// be told apart.
		Thread.currentThread().setName("Eventloop: " + myProgramName);
		// Paired with the decrement at the "aa" exit or after the loop ends, so closeAllForms sees
		// how many loops are still running.
		myInstanceCounter++;
		boolean logTraffic = Gui.getOptions().logNetworkEvents;
		// Used only for traffic logging: a public String constant of Gui whose value equals the
		// incoming code gives the name that is printed.
		Field[] guiFields = Gui.class.getFields();
		try {
			ArrayList<CommandEntry> command;
			while (true) {
				command = getCommand();
				// An empty list means the connection ended or failed in getCommand.
				if (command.isEmpty()) {
					if (logTraffic) {
						System.out.println("Command size: " + command.size());
					}
					break;
				}
				// Profiler timers are keyed by the command code. Most branches fall through to the
				// stop call at the end of the loop body.
				Profiler.theProfiler.startTimer(command.get(0).toString());
				if (logTraffic) {
					for (int i = 0; i < guiFields.length; i++) {
						Field field = guiFields[i];
						if (field.getType().equals(String.class)) {
							if (field.get(String.class).equals(command.get(0).toString())) {
								System.out.println("Incoming Event \"" + field.getName() + "\"");
								break;
							}
						}
					}

				}
				// Order matters here: forms close first, then "ok" acknowledges the quit, and only
				// then are the tunnel, worker and connections shut. The return skips the cleanup
				// after the loop, so the counter is decremented here.
				if (command.get(0).equals("aa")) { // Quit
					myInstanceCounter--;
					closeAllForms();
					sendDirectLink("ok");
					myTunnelClient.quit();
					myWorker.quit();
					myFrontendClient.close();
					myDirectLink.close();
					return;
				} else if (command.get(0).equals("ci")) { // Exitcode
					// Stored for getExitcode and acknowledged with "ok". A non-numeric value
					// throws and ends the loop through the outer catch.
					myExitcode = Integer.parseInt("" + command.get(1));
					sendDirectLink("ok");
				} else if (command.get(0).equals("co")) { // Play wav file
					GarviNia.playWavFile("" + command.get(1));
				} else if (command.get(0).equals("cj")) { // Beep
					try {
						// Type 1 uses the toolkit beep on the Swing thread; any other value uses
						// SoundBox. If SoundBox fails, the toolkit beep is used instead.
						if (Gui.getOptions().beepSoundType == 1) {
							new JGSwingCmd() {
								@Override
								public void run() {
									Toolkit.getDefaultToolkit().beep();
								}
							}.go();
						} else {
							SoundBox.laser(2);
						}
					} catch (Exception ex) {
						ex.printStackTrace();
						new JGSwingCmd() {
							@Override
							public void run() {
								Toolkit.getDefaultToolkit().beep();
							}
						}.go();
					}
				} else if (command.get(0).equals("da")) { // Get Gateserver
															// Protocol version
					myGui.setGateserverProtocol(Integer.parseInt("" + command.get(1)));
				} else if (command.get(0).equals("cl")) {
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String control = "" + command.get(2);
					final boolean show = (Integer.parseInt("" + command.get(3)) == 1);
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.showControl(control, show);
							}
						}.goLater();
					}
				} else if (command.get(0).equals("dv")) { // Header is form
															// name, control
															// name, width and
															// height. Rest is
															// data
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String control = "" + command.get(2);
					final int width = Integer.parseInt("" + command.get(3));
					final int height = Integer.parseInt("" + command.get(4));
					final int[] data = new int[command.size() - 5];

					for (int i = 0; i < data.length; i++) {
						data[i] = Integer.parseInt("" + command.get(i + 5));
					}

					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.showInControl(control, new PduiDrawing(width, height, data));
							}
						}.goLater();
					}
				} else if (command.get(0).equals("dw")) {
					// The reply is three lines in a fixed order: "1" or "0" for success, the
					// status code, then the error message. The backend must read them in that
					// order.
					String apiKey = command.get(1).toString();
					String apiSecret = command.get(2).toString();
					int apiVersion = Integer.parseInt(command.get(3).toString());
					FiskalyInterface.Result result = FiskalyInterface.startInterface(apiKey, apiSecret, apiVersion);
					sendDirectLink(result.isOk() ? "1" : "0");
					sendDirectLink(Integer.toString(result.statusCode));
					sendDirectLink(result.errorMessage);
				} else if (command.get(0).equals("dx")) {
					// The reply is four lines: the TSS id, status code, error message and PUK.
					String apiKey = command.get(1).toString();
					String tssName = command.get(2).toString();
					FiskalyInterface.Result result = FiskalyInterface.createTss(apiKey, tssName);
					sendDirectLink(result.tssId);
					sendDirectLink(Integer.toString(result.statusCode));
					sendDirectLink(result.errorMessage);
					sendDirectLink(result.puk);
				} else if (command.get(0).equals("ec")) {
					// The reply is two lines: status code and error message.
					String apiKey = command.get(1).toString();
					String tssId = command.get(2).toString();
					FiskalyInterface.Result result = FiskalyInterface.disableTss(apiKey, tssId);
					sendDirectLink(Integer.toString(result.statusCode));
					sendDirectLink(result.errorMessage);
				} else if (command.get(0).equals("dy")) {
					// The reply is three lines: the client id, status code and error message.
					String apiKey = command.get(1).toString();
					String tssId = command.get(2).toString();
					FiskalyInterface.Result result = FiskalyInterface.createClient(apiKey, tssId);
					sendDirectLink(result.clientId);
					sendDirectLink(Integer.toString(result.statusCode));
					sendDirectLink(result.errorMessage);
				} else if (command.get(0).equals("dz")) {
					// Takes six parameters after the code; the sixth must be an integer. The reply
					// is three fixed lines followed by label/value pairs, ended by an empty line
					// so that the backend can read a list of variable length.
					String apiKey = command.get(1).toString();
					String tssId = command.get(2).toString();
					String clientId = command.get(3).toString();
					String txId = command.get(4).toString();
					int lastRevision = Integer.parseInt(command.get(5).toString());
					String extraData = command.get(6).toString();
					FiskalyInterface.Result result = FiskalyInterface.transaction(apiKey, tssId, clientId, txId, lastRevision, extraData);
					sendDirectLink(result.transactionId);
					sendDirectLink(Integer.toString(result.statusCode));
					sendDirectLink(result.errorMessage);
					sendDirectLink("TSE_ID");
					sendDirectLink(result.getResponseField("tss_id"));
					sendDirectLink("TSE_TANR");
					sendDirectLink(result.getResponseField("number"));
					sendDirectLink("TSE_TA_START");
					sendDirectLink(result.getResponseField("time_start"));
					sendDirectLink("TSE_TA_ENDE");
					sendDirectLink(result.getResponseField("time_end"));
					sendDirectLink("TSE_TA_VORGANGSART");
					sendDirectLink(result.getResponseField("schema.standard_v1.receipt.receipt_type"));
					sendDirectLink("TSE_TA_SIGZ");
					sendDirectLink(result.getResponseField("signature.counter"));
					sendDirectLink("TSE_TA_SIG");
					sendDirectLink(result.getResponseField("signature.value"));
					sendDirectLink("TSE_TA_FEHLER");
					sendDirectLink(result.getResponseField("code"));
					sendDirectLink("TSE_TA_QRCODE_DATA");
					sendDirectLink(result.getResponseField("qr_code_data"));
					sendDirectLink("");
				} else if (command.get(0).equals("eb")) {
					// Parameters from the client id on are optional. A shorter command gives "" or
					// 0 for the rest. Example: a five-entry command sets clientId and
					// transaction_number, and all later numbers stay 0.
					String apiKey = command.get(1).toString();
					String tssId = command.get(2).toString();
					String clientId = command.size() > 3 ? command.get(3).toString() : "";
					int transaction_number = command.size() > 4 ? Integer.parseInt(command.get(4).toString()) : 0;
					int start_transaction_number = command.size() > 5 ? Integer.parseInt(command.get(5).toString()) : 0;
					int end_transaction_number = command.size() > 6 ? Integer.parseInt(command.get(6).toString()) : 0;
					int start_date = command.size() > 7 ? Integer.parseInt(command.get(7).toString()) : 0;
					int end_date = command.size() > 8 ? Integer.parseInt(command.get(8).toString()) : 0;
					int maximum_number_records = command.size() > 9 ? Integer.parseInt(command.get(9).toString()) : 0;
					// The export is written to a new temporary .tar file. Its path is sent twice
					// below, once under "HREF" and once under "HREF_PATH".
					String filename = File.createTempFile("tss", ".tar").getAbsolutePath();
					FiskalyInterface.Result result = FiskalyInterface.getExport(apiKey, tssId, clientId, transaction_number, start_transaction_number,
							end_transaction_number, start_date, end_date, maximum_number_records, filename);
					sendDirectLink(Integer.toString(result.statusCode));
					sendDirectLink(result.errorMessage);
					sendDirectLink("HREF");
					sendDirectLink(filename);
					sendDirectLink("HREF_PATH");
					sendDirectLink(filename);
					sendDirectLink("");
				} else if (command.get(0).equals("ea")) {
					// The reply is status code and error message, then label/value pairs from the
					// response, ended by an empty line.
					String apiKey = command.get(1).toString();
					String tssId = command.get(2).toString();
					FiskalyInterface.Result result = FiskalyInterface.getTssData(apiKey, tssId);
					sendDirectLink(Integer.toString(result.statusCode));
					sendDirectLink(result.errorMessage);
					sendDirectLink("TSE_ID");
					sendDirectLink(result.getResponseField("_id"));
					sendDirectLink("TSE_SERIAL");
					sendDirectLink(result.getResponseField("serial_number"));
					sendDirectLink("TSE_SIG_ALGO");
					sendDirectLink(result.getResponseField("signature_algorithm"));
					sendDirectLink("TSE_ZEITFORMAT");
					sendDirectLink(result.getResponseField("signature_timestamp_format"));
					sendDirectLink("TSE_PD_ENCODING");
					sendDirectLink(result.getResponseField("transaction_data_encoding"));
					sendDirectLink("TSE_PUBLIC_KEY");
					sendDirectLink(result.getResponseField("public_key"));
					sendDirectLink("TSE_ZERTIFIKAT");
					sendDirectLink(result.getResponseField("certificate"));
					sendDirectLink("");
				} else if (command.get(0).equals("du")) { // Set if input field is
															// password field
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String control = "" + command.get(2);
					final boolean show = (Integer.parseInt("" + command.get(3)) == 1);
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.setIsPasswordField(control, show);
							}
						}.goLater();
					}
				} else if (command.get(0).equals("dp")) { // Set if an edit field is required
					// Only PduiEditText controls with that name take the flag. Other control types
					// with the same name are left as they are.
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String control = "" + command.get(2);
					final boolean required = (Integer.parseInt("" + command.get(3)) == 1);
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								ArrayList<PduiControl> controls = form.findControlsByName(control);
								for (PduiControl c : controls) {
									if (c instanceof PduiEditText) {
										((PduiEditText) c).setRequired(required);
									}
								}
							}
						}.goLater();
					}
				} else if (command.get(0).equals("dq")) { // Set if an matched edit field is allowed to enter free values
					// Only PduiMatchedEdit controls with that name are changed. The flag "1"
					// allows values that are not in the match list.
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String control = "" + command.get(2);
					final boolean allowFreeEntry = (Integer.parseInt("" + command.get(3)) == 1);
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								ArrayList<PduiControl> controls = form.findControlsByName(control);
								for (PduiControl c : controls) {
									if (c instanceof PduiMatchedEdit) {
										((PduiMatchedEdit) c).setFreeEditable(allowFreeEntry);
									}
								}
							}
						}.goLater();
					}
				} else if (command.get(0).equals("cm")) { // Move the control to the anchor
					// Layout: form, control, anchor name. The move is queued on the Swing thread
					// and skipped for an unknown form.
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String control = "" + command.get(2);
					final String anchor = "" + command.get(3);
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.moveControl(control, anchor);
							}
						}.goLater();
					}
				} else if (command.get(0).equals("cw")) { // Set BG color
					// Layout: form, control, red, green, blue. Parsing happens here on the loop
					// thread; the Color object is built later on the Swing thread.
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String control = "" + command.get(2);
					final int r = Integer.parseInt("" + command.get(3));
					final int g = Integer.parseInt("" + command.get(4));
					final int b = Integer.parseInt("" + command.get(5));
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.controlSetBg(control, new Color(r, g, b));
							}
						}.goLater();
					}
				} else if (command.get(0).equals("cx")) { // Set FG color
					// Same layout as "cw"; only the foreground is set.
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String control = "" + command.get(2);
					final int r = Integer.parseInt("" + command.get(3));
					final int g = Integer.parseInt("" + command.get(4));
					final int b = Integer.parseInt("" + command.get(5));
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.controlSetFg(control, new Color(r, g, b));
							}
						}.goLater();
					}

				} else if (command.get(0).equals("aq")) { // Data request
					// The whole command, code included, is handed to the Gui, which fills the
					// matching data packet.
					myGui.fillDataPacket(command);
				} else if (command.get(0).equals("ab")) { // Message Box
					// Below protocol 31 the box takes numeric choice and default codes, each
					// defaulting to 4 when missing, and the reply is a number. From 31 on,
					// showMessageBox sends back the chosen option text.
					if (getProtocol() < 31) {
						String message = "" + command.get(1);
						String title = "" + command.get(2);
						int choices = (command.size() > 3 ? Integer.parseInt("" + command.get(3)) : 4);
						int defChoice = (command.size() > 4 ? Integer.parseInt("" + command.get(4)) : 4);
						System.out.println(message);
						int result = showMessageBoxOld(message, title, choices, defChoice);
						sendDirectLink(Integer.toString(result));
					} else {
						sendDirectLink(showMessageBox(command));
					}
				} else if (command.get(0).equals("ch")) {// File choose
					// Protocols before 103 send no save flag, and those before 115 no directory
					// flag, so those entries are only read when present. The reply is one path, or
					// "" when the dialog is cancelled.
					boolean forSave = false;
					boolean onlyDirectories = false;
					if (getProtocol() >= 103) {
						forSave = Integer.parseInt(command.get(1).toString()) != 0;
					}
					if (getProtocol() >= 115) {
						onlyDirectories = Integer.parseInt(command.get(2).toString()) != 0;
					}
					sendDirectLink(askForFile(forSave, onlyDirectories));
				} else if (command.get(0).equals("dl")) {// File choose (multi selection)
					boolean forSave = false;
					boolean onlyDirectories = false;
					if (getProtocol() >= 103) {
						forSave = Integer.parseInt(command.get(1).toString()) != 0;
					}
					if (getProtocol() >= 115) {
						onlyDirectories = Integer.parseInt(command.get(2).toString()) != 0;
					}
					String[] result = askForFiles(true, forSave, onlyDirectories);
					sendDirectLink("" + result.length);
					for (String file : result) {
						sendDirectLink(file);
					}
				} else if (command.get(0).equals("dm")) {// get-Language
					// Lower-cased language code of the JVM, for example "de" or "en".
					sendDirectLink(System.getProperty("user.language").toLowerCase());
				} else if (command.get(0).equals("do")) {// Hyperlink oeffnenn
					GarviNia.openHyperlink(command.get(1).toString());
				} else if (command.get(0).equals("ca")) { // Open word document
					String filename = "" + command.get(1);
					String result = "";

					// A 32-bit JVM with the Office DLL option, or any ".dot" template, is opened
					// through OfficeInterface; everything else goes through WordGenerator. The
					// choice is stored for the later "cb" and "cc" commands.
					if ((GarviNia.getJavaBitArchitecture().equals("32") && Gui.getOptions().useOfficeDLL) || filename.endsWith(".dot")) {
						isDotFile = true;
						result = OfficeInterface.openWordDocument(filename);
					} else {
						isDotFile = false;
						result = WordGenerator.openWordDocument(filename);
					}

					// A failed open shows a dialog. The error text is still sent to the backend as
					// the reply.
					if (result.equals("ERROR_ERROR")) {
						JOptionPane.showMessageDialog(Gui.getMainFrame(), "Ausgew\u00e4hlte Vorlage: " + filename
								+ "\nkonnte nicht ge\u00f6ffnet werden.", "Vorlage nicht vorhanden", JOptionPane.ERROR_MESSAGE);
					}

					sendDirectLink(result);
				} else if (command.get(0).equals("cb")) { // Set word document
															// field
					if (isDotFile || (GarviNia.getJavaBitArchitecture().equals("32") && Gui.getOptions().useOfficeDLL)) {
						OfficeInterface.setWordDocumentField("" + command.get(1), "" + command.get(2), "" + command.get(3));
					} else {
						WordGenerator.setWordDocumentField("" + command.get(2), "" + command.get(3));
					}

				} else if (command.get(0).equals("cc")) { // Close word document
					// Layout: document, quit flag. Only OfficeInterface is given the quit flag;
					// WordGenerator closes the document without it.
					boolean quitWord = (Integer.parseInt("" + command.get(2)) != 0);
					if (isDotFile || (GarviNia.getJavaBitArchitecture().equals("32") && Gui.getOptions().useOfficeDLL)) {
						OfficeInterface.closeWordDocument("" + command.get(1), quitWord);
					} else {
						WordGenerator.closeWordDocument("" + command.get(1));
					}
				} else if (command.get(0).equals("ad")) { // Define application
															// menu
					final byte[] menuDef = command.get(1).getData();
					new JGSwingCmd() {
						@Override
						public void run() {
							if (Gui.getOptions().useTreeMenu) {

								if ((Gui.getOptions().getLookAndFeel() == 4) && (Gui.getOptions().isInDevelopment)) {
									myAppMenu = new PduiAppMenu(myGui, menuDef);
									Gui.setMainFrame(myAppMenu.getMainFrame());
								} else {
									myTreeMenu = new PduiTreeMenu(myGui, menuDef);
									Gui.setMainFrame(myTreeMenu.getMainFrame());
								}
							} else {
								PduiMenu menu = new PduiMenu(myGui, menuDef);
								Gui.setMainFrame(menu.getMainFrame());
							}
						}
					}.go();
				} else if (command.get(0).equals("ae")) { // Define form
					displayWindow(command);
				}
				else if (command.get(0).equals("bd")) { // Define new form
					displayForm(command);
				}

				else if (command.get(0).equals("af")) { // Close form
					// After the form is closed, the new last form in the stack is enabled, brought
					// to front and given its focus manager again.
					final String formName = "" + command.get(1);
					new JGSwingCmd() {
						@Override
						public void run() {
							closeForm(formName);

							if (getCurrentForm() != null) {
								getCurrentForm().setEnabled(true);
								getCurrentForm().getFrame().toFront();
								getCurrentForm().installFocusManager();
							}
						}
					}.go();
				} else if (command.get(0).equals("ce")) { // Disp. event trans.
					// A non-zero flag starts the event transaction with this id and zero ends it.
					// The call goes to the current form, not to a named one.
					String id = "" + command.get(1);
					if (Integer.parseInt("" + command.get(2)) != 0) {
						getCurrentForm().getInputManager().startEventTransaction(id);
					} else {
						getCurrentForm().getInputManager().endEventTransaction(id);
					}
				} else if (command.get(0).equals("bm")) { // Activate form
					setCurrentWindow("" + command.get(1));
				} else if (command.get(0).equals("bq")) {// Display form
					setWindowVisible("" + command.get(1));
				} else if (command.get(0).equals("bo")) {// Switch pane
					// Layout: form, tabbed container, pane. Queued on the Swing thread.
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String tabbed = "" + command.get(2);
					final String pane = "" + command.get(3);
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.activatePane(tabbed, pane);
							}
						}.goLater();
					}
				} else if (command.get(0).equals("ck")) {// Move pane
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String tabbed = "" + command.get(2);
					final String pane = "" + command.get(3);
					// The backend counts positions from 1 and movePane from 0. Example: position 1
					// moves the pane to index 0.
					final int pos = Integer.parseInt("" + command.get(4));
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.movePane(tabbed, pane, pos - 1);
							}
						}.goLater(true);
					}
				} else if (command.get(0).equals("cg")) { // Pane grey
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String tabbed = "" + command.get(2);
					final String pane = "" + command.get(3);
					// Any non-zero state enables the pane and 0 greys it.
					final int state = Integer.parseInt("" + command.get(4));
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.enablePane(tabbed, pane, state != 0);
							}
						}.goLater();
					}
				} else if (command.get(0).equals("db")) { // Pane color
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String tabbed = "" + command.get(2);
					final String pane = "" + command.get(3);
					// The color is parsed on this thread from three ints following the pane name.
					final Color c = new Color(Integer.parseInt("" + command.get(4)), Integer.parseInt("" + command.get(5)),
							Integer.parseInt("" + command.get(6)));
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.colorPane(tabbed, pane, c);
							}
						}.goLater();
					}
				} else if (command.get(0).equals("cn")) { // Hide pane
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String tabbed = "" + command.get(2);
					final String pane = "" + command.get(3);
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.hidePane(tabbed, pane);
							}
						}.goLater();
					}
				} else if (command.get(0).equals("bu")) {// Set focus
					setFocusTo(command);
				} else if (command.get(0).equals("ag")) { // Set form header
					// Skipped entirely when headless; the null check for the form happens on the
					// Swing thread.
					if (!GraphicsEnvironment.isHeadless()) {
						final PduiFrame form = findFrameByFormId("" + command.get(1));
						final String title = "" + command.get(2);
						new JGSwingCmd() {
							@Override
							public void run() {
								if (form != null) {
									form.getFrame().setTitle(title);
								}
							}
						}.goLater();
					}
				} else if (command.get(0).equals("at")) { // Set status bar text
					if (!GraphicsEnvironment.isHeadless()) {
						final PduiFrame form = findFrameByFormId("" + command.get(1));
						final String text = "" + command.get(2);
						int field = 0;
						// Before protocol 19 no field index is sent, so the text goes to status
						// field 0.
						if (getProtocol() >= 19) {
							field = Integer.parseInt("" + command.get(3));
						}
						final int finalfield = field;
						new JGSwingCmd() {
							@Override
							public void run() {
								if (form != null) {
									form.getStatusBar().setText(text, finalfield);
								}
							}
						}.goLater();
					}
				} else if (command.get(0).equals("ah")) { // Show menu
					// Layout: form, command count, key count, then three entries per command
					// (name, hint, help text) and two per key (name, code). Example: 2 commands
					// and 1 key use entries 4 to 9 for the commands and 10 to 11 for the key.
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final ArrayList<Object> enabledControls = new ArrayList<>();
					// A final copy is needed because `command` is reassigned on every loop pass
					// and so cannot be captured by the anonymous class.
					final ArrayList<CommandEntry> command2 = new ArrayList<>(command);
					new JGSwingCmd() {
						@Override
						public void run() {
							form.createMenuGroup();
							int cmdSize = Integer.parseInt("" + command2.get(2));
							int keySize = Integer.parseInt("" + command2.get(3));

							for (int i = 4; (form != null) && (i < 4 + cmdSize * 3); i += 3) {
								String name = "" + command2.get(i);
								String hint = "" + command2.get(i + 1);
								String helpText = "" + command2.get(i + 2);
								PduiControl c = form.createMenuEntry(name, hint, helpText);
								// Menu entries are created disabled. The control set pushed below,
								// together with its fresh input manager, decides what becomes
								// active.
								c.disable();
								enabledControls.add(c);
							}
							for (int i = 4 + cmdSize * 3; (form != null) && (i < 4 + cmdSize * 3 + keySize * 2); i += 2) {
								String keyName = "" + command2.get(i);
								int keyCode = Integer.parseInt("" + command2.get(i + 1));
								enabledControls.add(new PduiKey(keyName, keyCode));
							}
							form.rehashMembers();
							form.pushEnabledControlSet(enabledControls, null, 0, "", true, new PduiInputManager(form));

							form.getFrame().pack();
						}
					}.go();
				} else if (command.get(0).equals("ai")) { // Enable input fields
															// for keyboard input
					prepareInput(command);
				} else if (command.get(0).equals("be")) {// Request a controlled
															// character
					preparePrompt(command);
				} else if (command.get(0).equals("aj")) {// Update form text
					displayToForm(command);
				} else if (command.get(0).equals("bj")) {// Set helptext
					setKeyLabel(command);
				} else if (command.get(0).equals("cp")) { // Fill fields with persistent content
					// Layout: form, an overwrite flag from protocol 94 on, then field name and
					// value pairs. Before 94 only empty fields are filled.
					int i = 1;
					final PduiFrame form = findFrameByFormId("" + command.get(i++));
					boolean overwrite;
					if (getProtocol() < 94) {
						overwrite = false;
					} else {
						overwrite = (("" + command.get(i++)).equals("1"));
					}
					final ArrayList<String> fields = new ArrayList<>();
					final ArrayList<String> content = new ArrayList<>();
					for (; i < command.size(); i += 2) {
						fields.add("" + command.get(i));
						content.add("" + command.get(i + 1));
					}

					final boolean finalOverwrite = overwrite;
					// Filling runs on the form input manager's worker, not on the loop thread,
					// because fillPersistantField waits for combobox fills and fires after-field
					// events.
					form.getInputManager().getWorker().addPacket(new Runnable() {
						@Override
						public void run() {
							fillPersistantFields(form, fields, content, finalOverwrite);
						}
					});
				} else if (command.get(0).equals("df")) { // Fill fields with persistent content (Version 2)
					// Layout: load-or-save, tag, scope flag (protocol 93 on) and overwrite flag
					// (protocol 94 on). The request is passed on to the backend through
					// fillPersistentFields.
					String loadOrSave = command.get(1).toString();
					String tag = command.get(2).toString();
					boolean forAll = false;
					boolean overwrite = false;
					if (getProtocol() >= 93) {
						forAll = command.get(3).equals("1");
					}
					if (getProtocol() >= 94) {
						overwrite = command.get(4).equals("1");
					}
					fillPersistentFields(tag, forAll, loadOrSave, overwrite);
				} else if (command.get(0).equals("ak")) {// pop set of enabled
															// fields
					PduiFrame form = findFrameByFormId("" + command.get(1));
					form.popEnabledControlSet();
				} else if (command.get(0).equals("al")) {// Clear fields
					// With only the form name every field is cleared. Otherwise each listed name
					// is cleared, and a name containing "*" is expanded to every matching
					// screen-record field first.
					PduiFrame form = findFrameByFormId("" + command.get(1));
					if (form != null) {
						if (command.size() == 2) {
							form.clear();
						} else {
							ArrayList<String> fieldNames = new ArrayList<>();
							for (int i = 2; i < command.size(); i++) {
								String fieldname = "" + command.get(i);

								if (fieldname.indexOf("*") >= 0) {
									fieldNames.addAll(form.getScreenRecordManager().resolveFieldWildcard(fieldname));
								} else {
									fieldNames.add(fieldname);
								}
							}
							form.clear(fieldNames);
						}
					}
				} else if (command.get(0).equals("bl")) {// Clear
															// PduiScreenRecord
					PduiFrame form = findFrameByFormId("" + command.get(1));
					if (form != null) {
						String name = "" + command.get(2);
						// A chart with the name is cleared first. Only when no chart matches is a
						// screen record looked up and reduced to a single empty row.
						if (!form.clearChart(name)) {
							PduiScreenRecord record = form.getScreenRecordManager().getRecord(name);
							if (record != null) {
								record.clearExcessiveRows(0);
								record.setRowCount(1);
								// For the active record the input manager's row counter and the
								// selection also go back to the first row; an inactive record is
								// only scrolled to the top.
								if (record == form.getActiveScreenRecord()) {
									form.getInputManager().setRowCounter(1);
									record.setSelectedIndex(0);
								} else {
									record.scrollTo(0);
								}
								record.clearHighlight();
							}
						}
					}
				} else if (command.get(0).equals("cz")) { // Update Chart
					// From protocol 79 the chart type, three axis labels and title follow; from
					// 107 a flag asks for a result. The reply is only sent from protocol 107 on,
					// and an unknown form still answers "1".
					PduiFrame form = findFrameByFormId("" + command.get(1));
					boolean result = true;

					if (form != null) {
						String name = "" + command.get(2);

						String xlabel = "";
						String ylabel = "";
						String zlabel = "";
						String title = "";
						boolean needResult = false;
						PduiChart.ChartType type = PduiChart.ChartType.TYPE_DEFAULT;
						if (getProtocol() >= 79) {
							type = PduiChart.ChartType.fromInt(Integer.parseInt(command.get(3).toString()));
							xlabel = command.get(4).toString();
							ylabel = command.get(5).toString();
							zlabel = command.get(6).toString();
							title = command.get(7).toString();
						}

						if (getProtocol() >= 107) {
							needResult = command.get(8).equals("1");
						}

						result = form.updateChart(name, type, xlabel, ylabel, zlabel, title, needResult);
					}
					if (getProtocol() >= 107) {
						sendDirectLink(result ? "1" : "0");
					}
				} else if (command.get(0).equals("dc")) { // Print Chart
					PduiFrame form = findFrameByFormId("" + command.get(1));
					// An unknown form answers "0". Printing runs on the Swing thread, and its
					// Boolean result comes back through jgresult.
					Boolean result = new Boolean(false);

					boolean needResult = false;
					if (getProtocol() >= 107) {
						needResult = command.get(3).equals("1");
					}

					if (form != null) {
						String name = "" + command.get(2);
						final PduiFrame fform = form;
						final String fname = name;
						final boolean fNeedResult = needResult;
						result = (Boolean) new JGSwingCmd() {
							@Override
							public void run() {
								jgresult = new Boolean(fform.printChart(fname, fNeedResult));
							}
						}.go();
					}
					if (getProtocol() >= 107) {
						sendDirectLink(result.booleanValue() ? "1" : "0");
					}

				} else if (command.get(0).equals("bn")) {// Delete records
					// The line number is passed through unchanged, and the last argument false is
					// marked as a forced delete by the comment on the same call.
					PduiFrame form = findFrameByFormId("" + command.get(1));
					if (form != null) {
						String name = "" + command.get(2);
						PduiScreenRecord record = form.getScreenRecordManager().getRecord(name);
						if (record != null) {
							int line = Integer.parseInt("" + command.get(3));
							form.getInputManager().deleteRecord(record, line, false); // force
																						// delete
						}
					}
				} else if (command.get(0).equals("bk")) { // Run work packet
															// (async)
					runRegisteredWorkpacket("" + command.get(1));
				} else if (command.get(0).equals("br")) {// Finish event
															// transaction
					PduiFrame form = findFrameByFormId("" + command.get(1));
					// Ends the form's event transaction with an empty id.
					form.getInputManager().endEventTransaction("");
				} else if (command.get(0).equals("am")) {// Get data from
															// matchcode
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					final String nextField = "" + command.get(2);
					final String packetId = "" + command.get(3);
					if (form != null) {
						form.installFocusManager();
						form.getInputManager().getWorker().addPacket(new Runnable() {
							@Override
							public void run() {
								// The order matters: pending comboboxes are filled, the
								// transaction ends, the next field is unfrozen, the armed task
								// runs, and only then is the registered packet executed with the
								// next field name as its argument.
								form.fillPendingComboboxes();
								form.getInputManager().endEventTransaction("");
								form.getInputManager().unFreeze(nextField);
								executeArmedRecordInitialTask();
								PduiWorkPacket packet = retrieveWorkPacket(packetId);
								if (packet != null) {
									packet.setArgument(nextField);
									packet.execute();
								}
							}
						});
					}
				} else if (command.get(0).equals("an")) {// Get current
															// input field
					PduiFrame form = findFrameByFormId("" + command.get(1));
					// From protocol 28 a flag asks for the field after the current one. The reply
					// is "" for an unknown form.
					boolean isAfterField = false;

					if (getProtocol() >= 28) {
						isAfterField = (Integer.parseInt("" + command.get(2)) != 0);
					}

					String result;
					if (form != null) {
						result = form.getInputManager().getCurrentInfield(isAfterField);
					} else {
						result = "";
					}
					sendDirectLink(result);
				} else if (command.get(0).equals("as")) {// Get last pressed
															// key code
					PduiFrame form = findFrameByFormId("" + command.get(1));
					String result;
					if (form != null) {
						result = Integer.toString(form.getInputManager().getLastKey());
					} else {
						result = Integer.toString(0);
					}
					sendDirectLink(result);
				} else if (command.get(0).equals("ao")) {// Reset enabled
															// controls
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.resetEnabledControls();
							}
						}.goLater();
					}
				} else if (command.get(0).equals("ap")) {// Fork process
					// Parse command
					boolean waitForTermination = false;
					int arg = 1;
					String prg = "" + command.get(arg++);
					if (getProtocol() >= 22) {
						waitForTermination = (Integer.parseInt("" + command.get(arg++)) != 0);
					}
					String[] args = new String[command.size() - arg];
					for (int i = arg; i < command.size(); i++) {
						args[i - arg] = "" + command.get(i);
					}
					// Create new Gui and Eventloop
					Gui newGui = new Gui();
					// Each forked program gets its own Gui and EventLoop on a new thread,
					// registered with Gui before the login starts.
					final EventLoop loop = new EventLoop(newGui, prg);
					final JGThread newThread = new JGThread(new ThreadGroup(""), loop);
					Gui.addEventLoop(newThread);
					System.out.println("Forking program: " + prg);
					// The new tunnel client is built from the direct link's tunnel client.
					final TunnelClient tc = new TunnelClient(myDirectLink.getTunnelClient());
					Thread loginThread = new Thread() {
						@Override
						public void run() {
							tc.login(loop, newThread, prg, args, null, false);
						}
					};
					// When waiting, both run() calls execute on this thread: the login runs first,
					// then the join loop, so the command loop blocks until the child thread ends
					// and then replies with the child's exit code. Without waiting, the login runs
					// on its own thread and nothing is sent back.
					if (waitForTermination) {
						loginThread.run();
						new Thread() {
							@Override
							public void run() {
								while (newThread.isAlive()) {
									try {
										newThread.join();
									} catch (InterruptedException e) {
										// keep waiting
									}
								}
								sendDirectLink("" + loop.getExitcode());
							}
						}.run();
					} else {
						loginThread.start();
					}
				} else if (command.get(0).equals("ar")) {// Set content of
															// combobox drop
															// down list
					fillComboBox(command);
				} else if (command.get(0).equals("cr")) {// Clear combobox
															// content
					clearComboBox(command);
				} else if (command.get(0).equals("bs")) {// Set content of
															// delayed combobox
					fillComboBoxDelayed(command);
				} else if (command.get(0).equals("au")) {// Create stream
					// Type 1 to 4 selects print, HTML, disk or repgen stream. The reply is the id
					// from the stream registry.
					final int type = Integer.parseInt(command.get(1).toString());
					final byte[] filename = command.get(2).getData();
					final int stream = createStream(type, filename);
					sendDirectLink(Integer.toString(stream));
				} else if (command.get(0).equals("av")) {// Print into stream
					// The data is printed only if the id is registered; an unknown id just logs.
					final int streamid = Integer.parseInt("" + command.get(1));
					PduiStream stream = getStream(streamid);
					if (stream != null) {
						stream.print(command.get(2).getData());
					}
				} else if (command.get(0).equals("cy")) {// Unregister stream
					// Unregistering runs on the Swing thread, after earlier Swing work.
					final int streamid = Integer.parseInt("" + command.get(1));
					new JGSwingCmd() {
						@Override
						public void run() {
							PduiStream stream = getStream(streamid);
							if (stream != null) {
								stream.unregister();
							}
						}
					}.go();
				} else if (command.get(0).equals("aw")) {// End stream
					// The stream is executed on the Swing thread. From protocol 45 on, the backend
					// gets "1" once that call has returned.
					final int streamid = Integer.parseInt("" + command.get(1));
					new JGSwingCmd() {
						@Override
						public void run() {
							PduiStream stream = getStream(streamid);
							if (stream != null) {
								stream.execute();
							}
						}
					}.go();

					if (getProtocol() >= 45) { // Finished
						sendDirectLink("1");
					}
				} else if (command.get(0).equals("dk")) {// Collect stream data
					// The reply is the collected content, or "" for an unknown stream.
					final int streamid = Integer.parseInt("" + command.get(1));
					String content = "";
					PduiStream stream = getStream(streamid);
					if (stream != null) {
						content = stream.getContent();
					}
					sendDirectLink(content);
				} else if (command.get(0).equals("cd")) {// Get List of printers
					sendPrinterList();
				} else if (command.get(0).equals("bz")) {// Set option of stream
					final int streamid = Integer.parseInt("" + command.get(1));
					PduiStream stream = getStream(streamid);
					if (stream != null) {
						stream.setOption("" + command.get(2), "" + command.get(3));
					}
				} else if (command.get(0).equals("ax")) {// Check File
					// The reply is "1" if the path exists on the front end's file system, else
					// "0".
					boolean result = (new File("" + command.get(1))).exists();
					sendDirectLink(result ? "1" : "0");
				} else if (command.get(0).equals("cf")) {// Send Mail
					// Entries 1 to 3 are host, sender and user; 4 to 6 go to sendMail as given, 7
					// is a comma-separated attachment list and 8 is the password from protocol 97
					// on. An empty host uses the factory's default mailer and only replaces its
					// sender when one is given.
					String smtphost = "" + command.get(1);
					String senderAddress = "" + command.get(2);
					String username = "" + command.get(3);
					String password = getProtocol() >= 97 ? ("" + command.get(8)) : "";
					SMTPMailer mailer;

					if (smtphost != null && smtphost.length() > 0) {
						mailer = new SMTPMailer(smtphost, senderAddress);
						mailer.setLogin(username, password);
					} else {
						mailer = (SMTPMailer) MailerFactory.getSMTPMailer();
						if (senderAddress != null && senderAddress.length() > 0) {
							mailer.setSenderAddress(senderAddress);
						}
					}

					MailResult result = mailer.sendMail("" + command.get(4), "" + command.get(5), "" + command.get(6),
							Mailer.Attachment.fromStringArray(("" + command.get(7)).split(",")));

					sendDirectLink(Integer.toString(result.getResultCode()));
				} else if (command.get(0).equals("az")) {// Run work package
															// (2)
					String wait = "0";
					if (getProtocol() >= 54) {
						wait = "" + command.get(3);
					}
					Object result = runWorkpacket("" + command.get(1), "" + command.get(2), wait.equals("1"));
					sendDirectLink(result);
				} else if (command.get(0).equals("dr")) {
					// Ignored
				} else if (command.get(0).equals("ba")) {// Scroll PduiScreenRecord
															// to position
					PduiFrame form = findFrameByFormId("" + command.get(1));
					if (form != null) {
						PduiScreenRecord scr = form.getActiveScreenRecord();
						if (scr != null) {
							int scrLine = Integer.parseInt("" + command.get(2));
							int dataLine = Integer.parseInt("" + command.get(3));
							if (dataLine >= scrLine) {
								scr.scrollTo(dataLine - scrLine);
								scr.setSelectedIndex(dataLine);
							}
						}
					}
				} else if (command.get(0).equals("cs")) {// Scroll named
															// screen record
					PduiFrame form = findFrameByFormId("" + command.get(1));
					// Same arithmetic as "ba", but for a named record instead of the active one.
					if (form != null) {
						String recordName = "" + command.get(2);
						PduiScreenRecord scr = form.getScreenRecordManager().getRecord(recordName);

						if (scr != null) {
							int scrLine = Integer.parseInt("" + command.get(3));
							int dataLine = Integer.parseInt("" + command.get(4));
							if (dataLine >= scrLine) {
								scr.scrollTo(dataLine - scrLine);
								scr.setSelectedIndex(dataLine);
							}
						}
					}
				} else if (command.get(0).equals("ct")) {// File transfer
					fileTransfer(command);
				} else if (command.get(0).equals("eh")) { // Request-Reply
					requestReply(command);
				} else if (command.get(0).equals("cu")) {// Display Image
					displayImage(command);
				} else if (command.get(0).equals("cv")) {// Get image file
					getImageFile(command);
				} else if (command.get(0).equals("dt")) {// Is TWAIN installed?
					canScan();
				} else if (command.get(0).equals("ds")) {// Request scan
					scanImage(command);
				} else if (command.get(0).equals("bp")) {// Scroll screen record
															// by lines
					PduiFrame form = findFrameByFormId("" + command.get(1));
					if (form != null) {
						String recordName = "" + command.get(2);
						PduiScreenRecord scr = form.getScreenRecordManager().getRecord(recordName);
						if (scr == null) {
							System.out.println("Screenrecord not found " + recordName);
						} else {
							int d = Integer.parseInt("" + command.get(3));
							scr.scrollTo(scr.getScrollOffset() - d);
						}
					}
				} else if (command.get(0).equals("bi")) { // Insert record
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					int line = -1;

					PduiScreenRecord record;
					if (getProtocol() < 21) {
						record = form.getActiveScreenRecord();
					} else {
						record = (form.getScreenRecordManager().getRecord("" + command.get(2)));
					}
					if (getProtocol() >= 24) {
						line = Integer.parseInt("" + command.get(3)) - 1;
					}
					final PduiScreenRecord fRecord = record;
					final int fLine = line;

					if (form != null) {
						new JGSwingCmd() {
							@Override
							public void run() {
								form.getInputManager().insertRecord(true, fRecord, fLine, false);
							}
						}.go();
					}
				} else if (command.get(0).equals("bt")) {// Display
															// matchcode form
					displayMatchWindow(command);
				} else if (command.get(0).equals("cq")) {// Adjust column size
					// All entries after the form name are column widths in order. The cast assumes
					// the named form is a matchcode frame.
					PduiMatchcodeFrame frame = (PduiMatchcodeFrame) findFrameByFormId("" + command.get(1));
					if (frame != null) {
						int[] sizes = new int[command.size() - 2];
						for (int i = 2; i < command.size(); i++) {
							sizes[i - 2] = Integer.parseInt("" + command.get(i));
						}
						frame.adjustArrayColumns(sizes);
					}
				} else if (command.get(0).equals("bb")) {// Display field at
					// Layout: form, field, two ints and, from protocol 3, an attribute string. The
					// string gets a trailing space before it is read, the same way as in
					// displayToForm.
					PduiFrame form = findFrameByFormId("" + command.get(1));
					if (form != null) {
						DisplayAttributes attributes = new DisplayAttributes();
						if (getProtocol() >= 3) {
							String param = ("" + command.get(5)) + " ";
							attributes.read(new JGInputStream(new ByteArrayInputStream(param.getBytes())));
						}
						form.displayAt("" + command.get(2), Integer.parseInt("" + command.get(3)), Integer.parseInt("" + command.get(4)), attributes);
					}
				} else if (command.get(0).equals("bc")) {// Set protocol
					// The backend's version is capped at 125. The capped value is sent back so
					// both sides use the same number, and from 119 on the JVM language follows it.
					myProtocolVersion = Integer.parseInt("" + command.get(1));
					myProtocolVersion = Math.min(125, myProtocolVersion);
					myDirectLink.sendString(Integer.toString(myProtocolVersion));
					if (myProtocolVersion >= 119) {
						myDirectLink.sendString(System.getProperty("user.language").toLowerCase());
					}
					myDirectLink.flush();
					System.out.println("Protocol version is: " + myProtocolVersion);
				} else if (command.get(0).equals("di")) {// get-Language
					// Default locale in the form returned by Locale.toString, for example "de_DE".
					myDirectLink.sendString(Locale.getDefault().toString()); // 4GL
																				// Locale
																				// format
					myDirectLink.flush();
				} else if (command.get(0).equals("dj")) {// set-Charset
					System.out.println("Backend uses Charset: " + command.get(1));
					// The charset is set on Connection statically, so it applies to every
					// connection in the process, not just this loop's.
					Connection.setCharset(Charset.forName(command.get(1).toString()));
				} else if (command.get(0).equals("bg")) {// Update hotkey
					updateHotkeys(command);
				} else if (command.get(0).equals("bh")) {// Enable fields
					enableFields(command);
				} else if (command.get(0).equals("bf")) {// Check if key was
															// pressed
					final PduiFrame form = findFrameByFormId("" + command.get(1));
					if (form != null) {
						final boolean inTransaction = form.getInputManager().isInEventTransaction();

						if (inTransaction) {
							form.getInputManager().endEventTransaction("");
						}

						form.getKey(new PduiWorkPacket() {
							@Override
							public void run() {
								Integer result = (Integer) getArgument();
								sendDirectLink(result.toString());

								if (inTransaction) {
									form.getInputManager().startEventTransaction("");
								}
							}
						});
					}
				} else if (command.get(0).equals("dd")) {// Set print column
															// name of screen record
					setScreenRecordPrintColumnName(command);
				} else if (command.get(0).equals("de")) {// set Screen record
															// print Information
					setScreenRecordPrintInfo(command);
				} else if (command.get(0).equals("dg")) {// get selected Value
															// from
															// Matchtable-Dialog
					getMatchcodeSelection(command);
				}

				else if (command.get(0).equals("dh")) {// show input dialog in
														// event transaction
					showInputDialog(command);
				} else if (command.get(0).equals("ed")) {
					// Ignored
				} else if (command.get(0).equals("ee")) {// Zahlungsmodul
															// ZVT

					ArrayList<String> resultMessages = new ArrayList<>();

					// Layout: host, port, password, amount. The reply is a count, then the
					// client's error message, then each transaction data line. Example: three data
					// lines give "4" followed by four lines.
					String ip = "" + command.get(1);
					int port = Integer.parseInt("" + command.get(2));
					String pwd = "" + command.get(3);
					double amount = Double.parseDouble("" + command.get(4));

					ZVTClient zvt = new ZVTClient(ip, port, pwd);

					zvt.pay(amount);

					resultMessages.add(zvt.getErrorMsg());

					TransactionData transactionData = zvt.getTransactionData();

					ArrayList<String> datas = transactionData.getData();

					for (String value : datas) {
						resultMessages.add(value);
					}

					sendDirectLink(resultMessages.size() + "");

					for (String message : resultMessages) {
						sendDirectLink(message);
					}

				} else if (command.get(0).equals("ef")) {// Zahlungsmodul ZVT

					ArrayList<String> resultMessages = new ArrayList<>();

					String ip = "" + command.get(1);
					int port = Integer.parseInt("" + command.get(2));
					String pwd = "" + command.get(3);
					String receiptNumber = command.get(4).toString();

					ZVTClient zvt = new ZVTClient(ip, port, pwd);

					zvt.cancelPay(receiptNumber, pwd);

					resultMessages.add(zvt.getErrorMsg());

					TransactionData transactionData = zvt.getTransactionData();

					ArrayList<String> datas = transactionData.getData();

					for (String value : datas) {
						resultMessages.add(value);
					}

					sendDirectLink(resultMessages.size() + "");

					for (String message : resultMessages) {
						sendDirectLink(message);
					}

				} else if (command.get(0).equals("eg")) {
					// Layout: protocol, host, user, password, port, local file, remote path. Only
					// "ftp" uses the port. An unknown protocol name is logged and answered with
					// "0".
					String typ = "" + command.get(1);
					String host = "" + command.get(2);
					String user = "" + command.get(3);
					String pass = "" + command.get(4);
					int port = Integer.parseInt("" + command.get(5));
					String filename = "" + command.get(6);
					String ftpPath = "" + command.get(7);

					boolean wasSended = false;
					switch (typ) {
					case "ftp":
						FTP ftp = new FTP(host, user, pass, port);
						ftp.connect();
						wasSended = ftp.send(filename, ftpPath);
						ftp.logout();

						break;
					case "sftp":
						SFTP sftp = new SFTP(host, user, pass);

						sftp.connect();
						wasSended = sftp.send(filename, ftpPath);
						sftp.logout();

						break;
					case "scp":
						Scp scp = new Scp(host, user, pass);
						scp.connect();
						wasSended = scp.send(filename, ftpPath);
						scp.logout();

						break;
					default:
						System.err.println("Unknown file transfer protocol");
						wasSended = false;
					}

					sendDirectLink(wasSended ? "1" : "0");
				}

				else {
					// An unknown code only shows a dialog; the loop keeps reading commands.
					final String msg = "Got unknown command: \"" + command.get(0) + "\"";
					new JGSwingCmd() {
						@Override
						public void run() {
							JOptionPane.showMessageDialog(getAnyFrame(), msg, "Info", JOptionPane.ERROR_MESSAGE);
						}
					}.go();
				}
				Profiler.theProfiler.stopTimer(command.get(0).toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			System.out.println("Connection terminated");
		}
		// Cleanup for every end except "aa", which has already returned.
		myInstanceCounter--;
		closeAllForms();
		myWorker.quit();
		myFrontendClient.close();
		myDirectLink.close();
	}

	public Connection getDirectLink() {
		return myDirectLink;
	}

	/**
	 * Tries to retrieve a PduiStream with the given id.
	 *
	 * @param id
	 *            Number of stream ID
	 * @return the found stream or null in the case that the stream was not found.
	 */
	private PduiStream getStream(int id) {
		// Looks the id up in the static PduiStream registry, so streams from any loop can be
		// found. Unknown ids log a message and give null.
		PduiStream result = PduiStream.getRegisteredStream(id);

		if (result == null) {
			System.out.println("Got invalid stream id: " + id);
		}

		return result;
	}

	/**
	 * Retrieves any PduiFrame currently opened and returns it.
	 *
	 * @return A open form or the main frame of p4gui
	 */
	private JFrame getAnyFrame() {
		// Used as a dialog parent: the current form if any, otherwise the Gui's main frame.
		if (!myOpenForms.isEmpty()) {
			return (myOpenForms.get(myOpenForms.size() - 1)).getFrame();
		} else {
			return Gui.getMainFrame();
		}
	}

	/**
	 * Retrieves the currently active form or null if no form is active.
	 *
	 * @return the current form or null
	 */
	public PduiFrame getCurrentForm() {
		// The last opened or last activated form, since setCurrentWindow moves the activated form
		// to the end.
		if (myOpenForms.isEmpty()) {
			return null;
		} else {
			return (myOpenForms.get(myOpenForms.size() - 1));
		}
	}

	/**
	 * Replaces the first asterisk-character with the given index.
	 *
	 * @param s
	 *            the field name containing the wildcard
	 * @param i
	 *            value for replacement
	 * @return the processed string
	 */
	private String replaceWildcardWithIdx(String s, int i) {
		// Example: ("name*", 3) gives "name3", and ("a*b", 2) gives "a2b". Only the first asterisk
		// is replaced, and a name without one fails the assertion.
		int pos = s.indexOf('*');
		Assertion.enforce(pos >= 0, "Wildcard not found");
		String result = s.substring(0, pos) + i;

		if (s.length() > pos + 1) {
			result += s.substring(pos + 1);
		}

		return result;
	}

	// /////////////////
	// Scan a document
	private void canScan() throws IOException {
		// Before protocol 77 the reply goes over the frontend client, from 77 on over the direct
		// link. The file and image handlers below pick their connection the same way.
		Connection connection = getProtocol() < 77 ? myFrontendClient : myDirectLink;
		connection.sendString(JalneBex.isInstalled() ? "1" : "0");
		connection.flush();
	}

	private void scanImage(ArrayList<CommandEntry> command) throws IOException {
		final Connection connection = getProtocol() < 77 ? myFrontendClient : myDirectLink;
		// The dialog runs on the Swing thread. The reply is the chosen picture path, or "" when
		// the scanner library is missing.
		final PduiFrame form = findFrameByFormId("" + command.get(1));
		new JGSwingCmd() {
			@Override
			public void run() {
				String imageFile = "";
				if (JalneBex.isInstalled()) {
					imageFile = JalneBexDialog.getPicPath(form.getFrame());
				} else {
					JOptionPane.showMessageDialog(Gui.getMainFrame(), "JalneBex not installed");
				}
				connection.sendString(imageFile);
				try {
					connection.flush();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}.go();
	}

	// ////////////////////////
	// Get a picture from disc
	private void getImageFile(ArrayList<CommandEntry> command) throws IOException {
		// Layout: file, maximum width. The reply is the original path, the path of a scaled
		// temporary JPEG, or "" when the file does not exist.
		final Connection connection = getProtocol() < 77 ? myFrontendClient : myDirectLink;
		final String sourceFilename = "" + command.get(1);
		final int maxWidth = Integer.parseInt("" + command.get(2));
		String fileToSend;
		boolean isBmp = sourceFilename.toLowerCase().endsWith(".bmp");

		boolean exists = new File(sourceFilename).exists();
		fileToSend = exists ? sourceFilename : "";
		if (!exists) {
			System.out.println("Image file \"" + sourceFilename + "\" does not exist.");
		}

		// Work is needed only for a BMP, which is always converted, or for a positive width limit.
		// Otherwise the original path is sent unchanged.
		if ((maxWidth > 0 || isBmp) && exists) {
			Image image;

			if (isBmp) {
				image = new BMP(sourceFilename).getImage();
			} else {
				image = new ImageIcon(sourceFilename).getImage();
			}

			// Read Exif-Data, if enabled
			int orientation = 0;
			// When EXIF reading is on, non-BMP images are rotated by their orientation tag. Width
			// and height below are then taken from the rotated image; a read error keeps the
			// unrotated one.
			if (Gui.getOptions().readImageExifData && !isBmp) {
				ExifOrientationReader exifReader = new ExifOrientationReader(sourceFilename);
				if (exifReader != null) {
					ImageIcon rotatedImg = new ImageIcon(sourceFilename);
					try {
						orientation = exifReader.read();
						if (orientation != 0) {
							rotatedImg = new ExifOrientationReader(sourceFilename).rotateimage(orientation, rotatedImg);
							image = rotatedImg.getImage();
						}
					} catch (IOException e) {
						orientation = 0;
					}
				}
			}

			int imageWidth = image.getWidth(null);
			int imageHeight = image.getHeight(null);

			// Example: a 1600 by 1200 image with maxWidth 800 gives scale 0.5 and an 800 by 600
			// JPEG. A BMP with maxWidth 0 is converted at scale 1.
			if (imageWidth > maxWidth || isBmp) { // --> scale to maxWidth
				double scaleFactor = maxWidth > 0 ? (double) maxWidth / imageWidth : 1;

				// TYPE_3BYTE_BGR has no alpha channel, as JPEG output needs.
				BufferedImage scaledImage = new BufferedImage((int) (scaleFactor * imageWidth), (int) (scaleFactor * imageHeight),
						BufferedImage.TYPE_3BYTE_BGR);

				// With the option set, transparent pixels are painted over white and scaled
				// bicubically; otherwise the default rendering is used.
				if (Gui.getOptions().imageFixAlpha) {
					// Flatten translucent images onto a white background
					Graphics2D g2d = scaledImage.createGraphics();
					g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
					g2d.setTransform(AffineTransform.getScaleInstance(scaleFactor, scaleFactor));
					g2d.drawImage(image, 0, 0, imageWidth, imageHeight, Color.WHITE, null);
				} else {
					Graphics2D g = (Graphics2D) scaledImage.getGraphics();
					g.setTransform(AffineTransform.getScaleInstance(scaleFactor, scaleFactor));
					g.drawImage(image, 0, 0, null);
				}

				// The scaled copy is a temporary file that is deleted when the JVM exits.
				File tempFile = File.createTempFile("scaled", ".jpg");
				tempFile.deleteOnExit();
				FileOutputStream fos = new FileOutputStream(tempFile, false);
				ImageIO.write(scaledImage, "jpg", fos);
				fos.close();
				fileToSend = tempFile.getAbsolutePath();
			}
		}
		connection.sendString(fileToSend);
		connection.flush();
	}

	private void requestReply(ArrayList<CommandEntry> command) {
		// The reply goes out through RequestServer, which reads from the direct link's input
		// stream.
		RequestServer.reply(command.get(1).toString(), myDirectLink.getInputStream());
	}

	private void fileTransfer(ArrayList<CommandEntry> command) {
		// Layout: direction ("b2f" or "f2b"), file name, a compression flag from protocol 100, and
		// a delete flag from protocol 125. The data for "b2f" is read from entry 4.
		final Connection connection = getProtocol() < 77 ? myFrontendClient : myDirectLink;

		try {
			boolean compressed = false;

			if (getProtocol() >= 100) {
				compressed = command.get(3).toString().equals("1");
			}

			String direction = command.get(1).toString();
			String filename = command.get(2).toString();

			// deleteOnFrontend with protocol 125
			boolean deleteOnFrontend = false;
			if (getProtocol() >= 125) {
				deleteOnFrontend = command.get(4).toString().equals("1");
			}
			// A name whose last four characters are like "trgm" gets its missing dot back.
			// Example: "reportrgm" becomes "report.rgm". A name shorter than four characters
			// throws here, and the outer catch only prints the error.
			String fileExtension = filename.substring(filename.length() - 4);
			String correctedFilename = filename;

			if (!fileExtension.startsWith(".")) {
				if (fileExtension.endsWith("rgm") || fileExtension.endsWith("rgd")) {
					correctedFilename = filename.replace(fileExtension.substring(1), "." + fileExtension.substring(1));
					filename = correctedFilename;
				}
			}

			// Temporary file for compressed data, used on both directions and deleted when the JVM
			// exits.
			File tempFile = File.createTempFile("transfer", ".bz2");
			tempFile.deleteOnExit();

			File file = new File(filename);

			System.out.println("fileTransfer: " + direction + " , " + filename + " , compressed: " + compressed);

			// Missing parent directories are created first. Compressed data goes to the temporary
			// file and is then unpacked into the target; otherwise it is written straight to the
			// target.
			if (direction.equals("b2f")) {
				try {
					File parent = file.getParentFile();

					if (parent != null) {
						parent.mkdirs();
					}

					OutputStream os = new FileOutputStream(compressed ? tempFile : file);
					InputStream is = command.get(4).asStream();
					System.out.println("receiving " + is.available() + " bytes");
					byte[] buffer = new byte[2000];

					int read;
					while ((read = is.read(buffer)) >= 0) {
						os.write(buffer, 0, read);
					}
					is.close();
					os.close();

					if (compressed) {
						GarviNia.extractBz2File(tempFile, file);
					}
					System.out.println("done");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			} else if (direction.equals("f2b")) {
				// The reply is the byte count as an int, then the data in blocks of at most 2000
				// bytes, then a flush. A missing file is answered with a count of 0 so the backend
				// does not wait for data.
				if (file.exists()) {
					if (compressed) {
						GarviNia.compressBz2File(file, tempFile);
					}
					FileInputStream fis = new FileInputStream(compressed ? tempFile : file);
					ProgressViewer pv = new ProgressViewer("Dateitransfer ", file.getName(), (int) file.length());
					connection.sendInt((int) (compressed ? tempFile.length() : file.length()));
					System.out.println("sending " + file.length() + " bytes");
					byte[] buffer = new byte[2000];
					int read;
					int bytesRead = 0;
					while ((read = fis.read(buffer)) > 0) {
						byte[] toSend = new byte[read];
						System.arraycopy(buffer, 0, toSend, 0, read);
						connection.sendBytes(toSend);
						bytesRead += read;
						pv.setProgress(bytesRead);
					}

					// From protocol 125 the backend can ask for the local file to be deleted once
					// it has been sent.
					if (deleteOnFrontend) {
						file.delete();
					}

					System.out.println("done");
					pv.dispose();
					fis.close();
					connection.flush();
				} else {
					System.err.println("Datei \"" + filename + "\" konnte nicht gefunden werden");
					connection.sendInt(0);
					connection.flush();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Layout: form, field, server file name, server file size. The local cache file is treated as
	 * up to date when its size equals the server size; a missing cache file has length 0.
	 */
	private void displayImage(ArrayList<CommandEntry> command) throws IOException {
		final Connection connection = getProtocol() < 77 ? myFrontendClient : myDirectLink;

		final PduiFrame form = findFrameByFormId("" + command.get(1));
		final String fieldName = "" + command.get(2);

		String serverFilename = "" + command.get(3);
		long serverFileSize = Long.parseLong("" + command.get(4));

		String clientFilename = GarviNia.generateImageCacheFilename(serverFilename);

		File file = new File(clientFilename);

		long clientFileSize = file.length();

		final String finalClientFilename = clientFilename;

		// An empty reply tells the backend not to send the image, and the cached file is shown at
		// once. Otherwise the reply is the cache path the backend should transfer the file to.
		if (serverFileSize == clientFileSize) { // Do not transfer the image file
			connection.sendString("");

			if (form != null) {
				new JGSwingCmd() {
					@Override
					public void run() {
						form.displayData(fieldName, finalClientFilename, "", new DisplayAttributes(),
								(form.getActiveControlMode() == PduiFrame.MODE_CONSTRUCT));
					}
				}.goLater(true);
			}
		} else { // Transfer the image
			connection.sendString(clientFilename);
		}

		connection.flush();
	}

	/**
	 * Layout: form, filler, box name. The method returns without reply when the form or box is
	 * unknown.
	 */
	private void fillComboBoxDelayed(ArrayList<CommandEntry> command) {
		int arg = 1;
		PduiFrame form = findFrameByFormId("" + command.get(arg++)); // Form
		if (form == null) {
			return;
		}

		String filler = "" + command.get(arg++);
		String name = "" + command.get(arg++);
		PduiMatchedEdit box = findCombobox(form, name);
		if (box == null) {
			return;
		}

		// Below protocol 33 the backend expects "1" when delayed loading was accepted (option on
		// and box free-editable) or "0" otherwise. From 33 on nothing is sent and the filler is
		// always stored.
		if (getProtocol() < 33) {
			if (Gui.getOptions().comboboxLoadDelayed && box.isFreeEditable()) {
				box.setFiller(filler);
				sendDirectLink("1");
			} else {
				sendDirectLink("0");
			}
		} else {
			box.setFiller(filler);
			// When delayed loading does not apply, a box in the active control set is filled now;
			// any other box is queued and filled later by fillPendingComboboxes.
			if (!Gui.getOptions().comboboxLoadDelayed || !box.isFreeEditable()) {
				if (form.getActiveControlSet() != null && form.getActiveControlSet().contains(box)) {
					box.fill();
				} else {
					form.addPendingCombobox(box);
				}
			}
		}
	}

	private void clearComboBox(ArrayList<CommandEntry> command) {
		// Layout: form, box name. The match table of the first matching combobox is emptied.
		PduiFrame form = findFrameByFormId("" + command.get(1)); // Form
		PduiMatchedEdit box = findCombobox(form, "" + command.get(2));
		if (box != null) {
			box.clearMatchTable();
		}
	}

	/**
	 * Layout: form, key column, label column from protocol 8, name, clear flag from 55, tree and
	 * node flags from 87, then row count, column count and the cells in row order.
	 */
	private void fillComboBox(ArrayList<CommandEntry> command) {
		int arg = 1;

		PduiFrame form = findFrameByFormId("" + command.get(arg++)); // Form
		if (form == null) {
			return;
		}

		int keyColumn = Integer.parseInt("" + command.get(arg++));
		int labelColumn = keyColumn;
		if (getProtocol() >= 8) {
			labelColumn = Integer.parseInt("" + command.get(arg++));
		}
		String name = "" + command.get(arg++);
		boolean clearFiller = false;
		if (getProtocol() >= 55) {
			clearFiller = (Integer.parseInt("" + command.get(arg++)) != 0);
		}
		boolean isTree = false;
		boolean allowsNodes = false;
		if (getProtocol() >= 87) {
			isTree = (Integer.parseInt("" + command.get(arg++)) != 0);
			allowsNodes = (Integer.parseInt("" + command.get(arg++)) != 0);
		}
		int rowCount = Integer.parseInt("" + command.get(arg++));
		int columnCount = Integer.parseInt("" + command.get(arg++));

		PduiMatchedEdit box = findCombobox(form, name);
		if (box == null) {
			return;
		}

		// Example: two rows of three columns take the next six entries, row by row.
		String[][] data = new String[rowCount][columnCount];
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				data[i][j] = "" + command.get(arg++);
			}
		}

		// Column numbers from the backend start at 1, so key column 1 becomes index 0.
		box.setIndexColumn(keyColumn - 1);
		box.setLabelColumn(labelColumn - 1);
		box.setIsComboTree(isTree, allowsNodes);
		box.setMatchTable(new PduiBasicTable(columnCount, data));

		// With the clear flag, any delayed filler is dropped so the box keeps this static table.
		if (clearFiller) {
			box.setFiller(null);
		}

	}

	/**
	 * Returns the first PduiMatchedEdit among the controls with that name, or null after logging
	 * when there is none.
	 */
	private PduiMatchedEdit findCombobox(PduiFrame form, String name) {
		ArrayList<PduiControl> controls = form.findControlsByName(name);
		PduiMatchedEdit box = null;
		for (int i = 0; i < controls.size() && box == null; i++) {
			if (controls.get(i) instanceof PduiMatchedEdit) {
				box = (PduiMatchedEdit) controls.get(i);
			}
		}

		if (box == null) {
			System.out.println("Combo box not found in form " + form.getFrame().getName() + ": \"" + name + "\"");
		}

		return box;
	}

	/**
	 * Layout: form, mode, row counter, field count, three entries per field (tag, type, value),
	 * key count, keys of two entries (three from protocol 44), before-field count and pairs,
	 * after-field count and pairs, then the trailer read below. The whole parse and setup runs on
	 * the Swing thread.
	 */
	private void prepareInput(final ArrayList<CommandEntry> command) {
		new JGSwingCmd() {
			@Override
			public void run() {
				PduiFrame form = findFrameByFormId("" + command.get(1)); // Form
				String startField = "";
				PduiInputManager newInputManager = new PduiInputManager(form);
				int mode = Integer.parseInt("" + command.get(2)); // Edit
																	// mode
				int rowCounter = Integer.parseInt("" + command.get(3));
				newInputManager.setRowCounter(rowCounter);
				newInputManager.setInputRow(-1);

				ArrayList<Object> enabledControls = new ArrayList<>();
				int numberOfFields = Integer.parseInt("" + command.get(4));
				int keySize = (getProtocol() >= 44 ? 3 : 2);
				// Counts are found by skipping whole blocks. Example: 2 fields, 1 key and key size
				// 3 put the key count at 11, the key at 12 to 14 and the before-field count at 15.
				int numberOfKeys = Integer.parseInt("" + command.get(5 + numberOfFields * 3));
				int numberOfBeforeFields = Integer.parseInt("" + command.get(6 + numberOfFields * 3 + numberOfKeys * keySize));
				int numberOfAfterFields = Integer
						.parseInt("" + command.get(7 + numberOfFields * 3 + numberOfKeys * keySize + numberOfBeforeFields * 2));

				ArrayList<String> fieldNames = new ArrayList<>();

				if (form != null) {
					PduiScreenRecord screenRecord = null;
					String lastFieldName = null;
					String lastFieldType = null;

					for (int i = 5; i - 5 < numberOfFields * 3; i += 3) {
						String fieldTag = "" + command.get(i);
						// An empty tag repeats the first field's tag at entry 5.
						if (fieldTag.length() == 0) {
							fieldTag = "" + command.get(5);
						}

						// The asterisk becomes the 1-based field ordinal: the field at entry 5
						// gives 1, the one at entry 8 gives 2.
						if (fieldTag.indexOf('*') >= 0) {
							fieldTag = replaceWildcardWithIdx(fieldTag, (i - 4) / 3);
						}

						ArrayList<PduiControl> controls;

						// A tag starting with "@" is appended to the previous field's base name.
						// Example: "price@3" followed by "@4" looks up "price@4".
						if (fieldTag.charAt(0) == '@') {
							controls = form.findControlsByName(lastFieldName + fieldTag);
						} else {
							controls = form.findControlsByName(fieldTag);
							int at = fieldTag.indexOf('@');
							if (at >= 0) {
								lastFieldName = fieldTag.substring(0, at);
							} else {
								lastFieldName = fieldTag;
							}

							// In mode 0 the first field's 1-based index sets the input row for all
							// fields in this set.
							if ((mode == 0) && (i == 5)) {
								int idx = PduiFrame.getIndexFromFieldname("" + command.get(i)) - 1;
								newInputManager.setInputRow(idx);
							}
						}

						if (controls.isEmpty()) {
							System.out.println("Control not found (1): \"" + fieldTag + "\"");
							System.out.println("Trying to set to: " + command.get(i + 2));
						} else {
							fieldNames.add(controls.get(0).getName());
						}

						// The screen record comes from the first field whose name or control
						// resolves to one. Later fields do not change it.
						if (screenRecord == null) {
							screenRecord = form.getScreenRecordManager()
									.getRecord(PduiFrame.getRecordFromFieldname("" + command.get(i)));

							if ((screenRecord == null) && !controls.isEmpty()) {
								screenRecord = form.getScreenRecordManager().findRecordByControl(controls.get(0));
							}
						}

						String controlType = "" + command.get(i + 1);
						// An empty type repeats the last type that was given.
						if (controlType.equals("") && lastFieldType != null) {
							controlType = lastFieldType;
						} else {
							lastFieldType = controlType;
						}

						String controlValue = "" + command.get(i + 2);

						for (int j = 0; j < controls.size(); j++) {
							PduiControl control = controls.get(j);
							if (control != null) {
								// In mode 0 every field uses the shared input row. In other modes
								// each field uses its own index from its name.
								int idx = (mode == 0) ? newInputManager.getInputRow()
										: PduiFrame.getIndexFromFieldname("" + command.get(i)) - 1;
								control.setDbType(controlType, idx);

								// Records with distinct lines keep each value in a scroll buffer
								// and only show it in the control when the row is within the
								// visible dimension.
								if ((screenRecord != null) && screenRecord.hasDistinctLines()) {
									screenRecord.fillScrollBuffer(control.getName(), idx, controlValue);
									if (idx < screenRecord.getDim()) {
										control.setText(controlValue, 0);
									}
								} else {
									control.setText(controlValue, idx);
								}

								newInputManager.updateContentCache(new PduiFocusPos(control, idx), controlValue);
								enabledControls.add(control);

								// Mode 1 makes every field read-only. Other modes restore the
								// editability from the form design.
								if (mode == 1) {
									control.setEditable(false);
								} else {
									control.setEditable(control.isDesignedEditable());
								}
							}
						}
					}

					for (int i = 6 + numberOfFields * 3; i - (6 + numberOfFields * 3) < numberOfKeys * keySize; i += keySize) {
						String keyName = "" + command.get(i);
						int keyCode = Integer.parseInt("" + command.get(i + 1));
						String menuText = "";

						if (keySize >= 3) {
							menuText = "" + command.get(i + 2);
						}

						// A key with code 156 is not added to the control set but stored as the
						// double-click key.
						if (keyCode == 156) {
							newInputManager.setDoubleClickKey(keyCode);
						} else {
							enabledControls.add(new PduiKey(keyName, keyCode, menuText));
						}
					}

					for (int i = 7 + numberOfFields * 3 + numberOfKeys * keySize; i
							- (7 + numberOfFields * 3 + numberOfKeys * keySize) < numberOfBeforeFields * 2; i += 2) {
						String fieldName = "" + command.get(i);
						int eventCode = Integer.parseInt("" + command.get(i + 1));
						enabledControls.add(new PduiBeforeFieldEvent(fieldName, eventCode));
					}

					for (int i = 8 + numberOfFields * 3 + numberOfKeys * keySize + numberOfBeforeFields
							* 2; i - (8 + numberOfFields * 3 + numberOfKeys * keySize + numberOfBeforeFields * 2) < numberOfAfterFields * 2; i += 2) {
						String fieldName = "" + command.get(i);
						int eventCode = Integer.parseInt("" + command.get(i + 1));
						enabledControls.add(new PduiAfterFieldEvent(fieldName, eventCode));
					}

					int currentField = 8 + numberOfFields * 3 + numberOfKeys * keySize + numberOfBeforeFields * 2 + numberOfAfterFields * 2;
					int doubleClick = Integer.parseInt("" + command.get(currentField++));
					// The trailer's double-click key is only used when no key with code 156 came
					// in the key list.
					if (newInputManager.getDoubleClickKey() == 0) {
						newInputManager.setDoubleClickKey(doubleClick);
					}

					newInputManager.setInsertRecordKey("" + command.get(currentField++));
					newInputManager.setDeleteRecordKey("" + command.get(currentField++));

					if (newInputManager.getInsertRecordKey() != null) {
						enabledControls.add(newInputManager.getInsertRecordKey());
					}

					if (newInputManager.getDeleteRecordKey() != null) {
						enabledControls.add(newInputManager.getDeleteRecordKey());
					}

					newInputManager.setMaxRowCounter(Integer.parseInt("" + command.get(currentField++)));

					boolean isWrapped = (Integer.parseInt("" + command.get(currentField++)) != 0);

					if (getProtocol() >= 10) {
						newInputManager.setIsScreenRecordMode((Integer.parseInt("" + command.get(currentField++)) != 0));
					} else {
						newInputManager.setIsScreenRecordMode(false);
					}

					if (getProtocol() >= 11) {
						startField = "" + command.get(currentField++);
					}

					boolean hasFullLineHighlight = false;
					if (getProtocol() >= 38) {
						hasFullLineHighlight = (Integer.parseInt("" + command.get(currentField++)) != 0);
					}
					newInputManager.setFullLineHighlight(hasFullLineHighlight);

					HashSet<String> keyFields = new HashSet<>();
					if (getProtocol() >= 36) {
						int numKeyFields = Integer.parseInt("" + command.get(currentField++));
						for (int i = 0; i < numKeyFields; i++) {
							int idx = Integer.parseInt("" + command.get(currentField++));
							// Key field indexes point into fieldNames, which holds only the fields
							// whose controls were found. An index outside that list is logged and
							// skipped.
							if ((idx < 0) || (idx >= fieldNames.size())) {
								System.out.println("Key field index out of range!");
							} else {
								keyFields.add(fieldNames.get(idx));
							}
						}
					}
					newInputManager.setKeyFieldNames(keyFields);

					// Build dynamic control set by removing all controls from
					// the enabled sets
					// of all other (inactive) child forms.
					if ((screenRecord == null) || !screenRecord.hasDistinctLines()) {
						form.consolidateControlSet(enabledControls);
					}

					// Move AfterRowEvents at the end of the pseudo control
					// list
					rectifyEventOrder(enabledControls);

					// Modes 1 and 2 push the set with wrapping forced on and reset the record to
					// the row counter. Focus then goes to the start field, or to row 0 and the
					// first editable control.
					if ((mode == 1) || (mode == 2)) {
						// Store enabled fields for changing the enabled state
						// for all field entries
						form.pushEnabledControlSet(enabledControls, screenRecord, mode, startField, true, newInputManager);

						if (screenRecord != null) {
							screenRecord.clearExcessiveRows(rowCounter);
							screenRecord.clearHighlight();
							screenRecord.setRowCount(rowCounter);

							screenRecord.computeScrollRange();

							if (startField.length() > 0) {
								PduiFocusPos startPos = newInputManager.getFocusPosFromString(startField, false);
								if (startPos != null) {
									screenRecord.setSelectedIndex(startPos.getLine(), startPos.getControl());
								}
							} else {
								screenRecord.scrollTo(0);
								screenRecord.setSelectedIndex(0, getFirstInputControl(enabledControls));
							}
						}
					} else {
						if (screenRecord != null) {
							screenRecord.clearHighlight();
						}

						form.pushEnabledControlSet(enabledControls, screenRecord, mode, startField, isWrapped, newInputManager);
					}

					// Persistent field loading starts only after the control set is in place, and
					// the transaction ends last.
					fillPersistentFields(form, screenRecord);

					newInputManager.endEventTransaction("");
				}
			}
		}.go();
	}

	/**
	 * Fills the persistent fields of form frame, record by record.
	 * 
	 * @param frame
	 *            The particular form
	 * @param nextRecord
	 *            The start focus of record of the form
	 */
	private void fillPersistentFields(PduiFrame frame, PduiScreenRecord nextRecord) {
		// The queue of records still to load is kept on the frame, so successive calls continue
		// it. On the first call it is built with nextRecord moved to the end.
		ArrayList<PduiScreenRecord> records;
		records = frame.getRecordsToLoadPersistentFields();

		if (records == null) {
			records = frame.getScreenRecordManager().getRecordsWithPersistentFields();
			records.remove(nextRecord);
			records.add(nextRecord);
			frame.setRecordsToLoadPersistentFields(records);
		}

		// Example: records [A, B] with nextRecord B. A call sends "zp" for A's first control on
		// row 1. When B is at the head, it is loaded through "zw" and removed; with the queue
		// empty, "yi" is sent from protocol 117 on.
		if (records.size() > 0) {
			PduiScreenRecord r = records.get(0);
			if (r == nextRecord) {
				fillPersistentFields("", false, "LOAD", false);
				records.remove(0);
			}

			if (records.size() > 0) {
				r = records.get(0);
				frame.getGui().sendEventDirect(frame.getInputManager(), frame.getFormName() + "." + "zp",
						r.getName() + "." + r.getControl(0, 0).getName() + "@1");
			} else if (getProtocol() >= 117) {
				myGui.sendEventDirect(frame.getInputManager(), getCurrentForm().getFormName() + "." + "yi", "");
			}
		}
	}

	/**
	 * Fills the persistent fields of the current form
	 * 
	 * @param tag
	 *            A defined name for a set
	 * @param forAll
	 *            sets the scope of the action; true: save or load all sets, false: save or load only current set
	 * @param loadOrSave
	 *            the mode of the action, e.g. "LOAD"
	 * @param overwrite
	 *            update fields without respect to their current value
	 */
	private void fillPersistentFields(String tag, boolean forAll, String loadOrSave, boolean overwrite) {
		// Below protocol 63 nothing is sent. Otherwise a backspace-separated list is sent as the
		// "zw" event of the current form.
		if (getProtocol() < 63) {
			return;
		}

		PduiInputManager inputManager = getCurrentForm().getInputManager();

		// Only active controls that remember their content are listed.
		ArrayList<PduiControl> controls = inputManager.getActiveControls();
		String fieldNames = "";
		for (int i = 0; i < controls.size(); i++) {
			PduiControl c = controls.get(i);
			if (c.hasRememberContent()) {
				if (fieldNames.length() > 0) {
					fieldNames += '\b';
				}
				fieldNames += c.getName();
			}
		}

		// Example at protocol 94: fields a and b, empty tag, "LOAD", both flags false give
		// "a\bb\b\bLOAD\b0\b0". From protocol 90 the list is never empty, so it is always sent.
		if (getProtocol() >= 90) {
			fieldNames += ('\b') + tag;
			fieldNames += ('\b') + loadOrSave;
		}
		if (getProtocol() >= 93) {
			fieldNames += "\b" + (forAll ? "1" : "0"); // Set Scope
		}

		if (getProtocol() >= 94) {
			fieldNames += "\b" + (overwrite ? "1" : "0"); // Set mode
		}
		if (fieldNames.length() > 0) {
			myGui.sendEventDirect(inputManager, getCurrentForm().getFormName() + "." + "zw", fieldNames);
		}
	}

	/**
	 * Moves after-row events to the end and keeps the order of everything else. Example: [X, R1,
	 * Y, R2] becomes [X, Y, R1, R2].
	 */
	private void rectifyEventOrder(ArrayList<Object> controlSet) {
		int n = controlSet.size();
		int i = 0;

		while (i < n) {
			Object o = controlSet.get(i);

			if (o instanceof PduiAfterFieldEvent) {
				if (((PduiAfterFieldEvent) o).isAfterRow()) {
					controlSet.add(o);
					controlSet.remove(i);
					// n shrinks so that events already moved to the end are not visited again; i
					// stays the same because the next element has shifted into place.
					n--;

					continue;
				}
			}

			i++;
		}
	}

	/**
	 * Layout: form, answer, question, a character option flag that is on when greater than 0, key
	 * count, then name and code pairs for the keys.
	 */
	private void preparePrompt(ArrayList<CommandEntry> command) {
		PduiFrame form = findFrameByFormId("" + command.get(1)); // Form

		if (form == null) {
			return;
		}

		String answer = "" + command.get(2);
		String question = "" + command.get(3);
		boolean charOption = (Integer.parseInt("" + command.get(4)) > 0);
		ArrayList<Object> keys = new ArrayList<>();

		int nKeys = Integer.parseInt("" + command.get(5));
		for (int i = 6; i - 6 < nKeys * 2; i += 2) {
			String keyName = "" + command.get(i);
			int keyCode = Integer.parseInt("" + command.get(i + 1));
			keys.add(new PduiKey(keyName, keyCode));
		}

		form.preparePrompt(question, answer, charOption, keys);
		// The transaction ends after the prompt is prepared.
		form.getInputManager().endEventTransaction("");
	}

	/**
	 * The first edit field, matched edit or checkbox in the set, or null if the set has no input
	 * control.
	 */
	private static PduiControl getFirstInputControl(ArrayList<Object> enabledControls) {
		for (int i = 0; i < enabledControls.size(); i++) {
			Object o = enabledControls.get(i);

			if ((o instanceof PduiEditText) || (o instanceof PduiMatchedEdit) || (o instanceof PduiCheckBox)) {
				return (PduiControl) o;
			}
		}

		return null;
	}

	/**
	 * From protocol 51 on the layout with an attribute table is used instead.
	 */
	private void displayToForm(ArrayList<CommandEntry> command) throws IOException {
		if (getProtocol() >= 51) {
			displayToForm51(command);

			return;
		}

		final PduiFrame form = findFrameByFormId("" + command.get(1)); // Form

		if (form != null) {
			final ArrayList<String> fieldNames = new ArrayList<>();
			final ArrayList<String> values = new ArrayList<>();
			final ArrayList<String> types = new ArrayList<>();
			final DisplayAttributes attributes = new DisplayAttributes();
			final ArrayList<String> insertLineRecords = new ArrayList<>();
			final ArrayList<String> insertLinePos = new ArrayList<>();
			int arg = 2;

			// From protocol 47 the attributes come as a reverse flag, a color-present flag and, if
			// that flag is set, three color ints. Earlier they come as one string.
			if (getProtocol() >= 47) { // direct sending of display attibutes
				attributes.setReverse(Integer.parseInt("" + command.get(arg++)) != 0);

				if (Integer.parseInt("" + command.get(arg++)) != 0) {
					int red = Integer.parseInt("" + command.get(arg++));
					int green = Integer.parseInt("" + command.get(arg++));
					int blue = Integer.parseInt("" + command.get(arg++));
					attributes.setColor(new Color(red, green, blue));
				}
			} else { // Attributes as string
				String param = ("" + command.get(arg++)) + " ";
				attributes.read(new JGInputStream(new ByteArrayInputStream(param.getBytes())));
			}

			// Number of fieldnames
			int fieldNamesSize = Integer.parseInt("" + command.get(arg++));
			// Number of values
			int valuesSize = Integer.parseInt("" + command.get(arg++));
			// Number of types
			int typesSize = 0;
			// Number of insert records
			int insertSize = 0;
			if (getProtocol() >= 6) {
				typesSize = Integer.parseInt("" + command.get(arg++));
			}
			if (getProtocol() >= 26) {
				insertSize = Integer.parseInt("" + command.get(arg++));
			}

			// headerSize marks the end of the counts. Each block below ends at headerSize plus the
			// sizes of all blocks so far.
			int headerSize = arg;

			for (; arg < headerSize + fieldNamesSize; arg++) {
				String fieldname = "" + command.get(arg);

				if (fieldname.indexOf("*") >= 0) {
					fieldNames.addAll(form.getScreenRecordManager().resolveFieldWildcard(fieldname));
				} else {
					fieldNames.add(fieldname);
				}
			}

			for (; arg < headerSize + fieldNamesSize + valuesSize; arg++) {
				values.add("" + command.get(arg));
			}

			if (getProtocol() >= 6) {
				for (; arg < headerSize + fieldNamesSize + valuesSize + typesSize; arg++) {
					types.add("" + command.get(arg));
				}
			} else {
				for (int i = 0; i < fieldNames.size(); i++) {
					types.add("");
				}
			}

			// From protocol 26 each insert takes two entries, record and position.
			if (getProtocol() >= 26) {
				while (arg < headerSize + fieldNamesSize + valuesSize + typesSize + insertSize * 2) {
					insertLineRecords.add("" + command.get(arg++));
					insertLinePos.add("" + command.get(arg++));
				}
			}

			new JGSwingCmd() {
				@Override
				public void run() {
					// Lines are inserted before the data is shown, so new rows exist when values
					// reach them.
					insertLines(form, insertLineRecords, insertLinePos);
					form.displayData(fieldNames, values, types, attributes, (form.getActiveControlMode() == PduiFrame.MODE_CONSTRUCT));
					form.getScreenRecordManager().adjustScrollbars();
				}
			}.go();
		}
	}

	/**
	 * Layout: attribute table (reverse flag and RGB per entry), insert pairs, field names, values,
	 * types, then one index into the attribute table per value. Each block starts with its own
	 * count.
	 */
	private void displayToForm51(ArrayList<CommandEntry> command) throws IOException {
		final PduiFrame form = findFrameByFormId("" + command.get(1));

		if (form != null) {
			final ArrayList<String> fieldNames = new ArrayList<>();
			final ArrayList<String> values = new ArrayList<>();
			final ArrayList<String> types = new ArrayList<>();
			ArrayList<DisplayAttributes> attrMap = new ArrayList<>();
			final ArrayList<DisplayAttributes> attributes = new ArrayList<>();
			final ArrayList<String> insertLineRecords = new ArrayList<>();
			final ArrayList<String> insertLinePos = new ArrayList<>();
			int arg = 2;

			int n = Integer.parseInt("" + command.get(arg++)); // Num
																// attributes
			for (int i = 0; i < n; i++) {
				DisplayAttributes attr = new DisplayAttributes();
				attr.setReverse(Integer.parseInt("" + command.get(arg++)) != 0);
				int red = Integer.parseInt("" + command.get(arg++));
				int green = Integer.parseInt("" + command.get(arg++));
				int blue = Integer.parseInt("" + command.get(arg++));
				attr.setColor(new Color(red, green, blue));
				attrMap.add(attr);
			}

			n = Integer.parseInt("" + command.get(arg++)); // Num insert
															// lines
			for (int i = 0; i < n; i++) {
				insertLineRecords.add("" + command.get(arg++));
				insertLinePos.add("" + command.get(arg++));
			}

			n = Integer.parseInt("" + command.get(arg++)); // Num field
															// names
			for (int i = 0; i < n; i++) {
				String fieldname = "" + command.get(arg++);

				if (fieldname.indexOf("*") >= 0) {
					fieldNames.addAll(form.getScreenRecordManager().resolveFieldWildcard(fieldname));
				} else {
					fieldNames.add(fieldname);
				}
			}

			n = Integer.parseInt("" + command.get(arg++)); // Num values
			for (int i = 0; i < n; i++) {
				values.add("" + command.get(arg++));
			}

			n = Integer.parseInt("" + command.get(arg++)); // Num types
			for (int i = 0; i < n; i++) {
				types.add("" + command.get(arg++));
			}

			n = Integer.parseInt("" + command.get(arg++)); // Num indexes
			for (int i = 0; i < n; i++) {
				int idx = Integer.parseInt("" + command.get(arg++));
				// Indexes start at 0. Example: a table of two entries with indexes [1, 0, 1] gives
				// attributes B, A, B.
				attributes.add(attrMap.get(idx));
			}

			new JGSwingCmd() {
				@Override
				public void run() {
					insertLines(form, insertLineRecords, insertLinePos);
					form.displayData(fieldNames, values, types, attributes, (form.getActiveControlMode() == PduiFrame.MODE_CONSTRUCT));
					form.getScreenRecordManager().adjustScrollbars();
				}
			}.go();
		}
	}

	/**
	 * Consecutive entries for the same record are grouped when each position lies between p and p
	 * plus its distance in the group. Each group becomes one insert of lineCount lines at p minus
	 * 1.
	 */
	private void insertLines(PduiFrame form, ArrayList<String> records, ArrayList<String> pos) {
		Assertion.enforce(records.size() == pos.size(), "Invalid arguments");

		for (int i = 0; i < records.size();) {
			String recordName = records.get(i);
			int p = Integer.parseInt(pos.get(i));
			int j;

			// Example: records [R, R, R] with positions [3, 4, 9] insert 2 lines at index 2, then
			// 1 line at index 8.
			for (j = i + 1; (j < records.size()) && records.get(j).equals(recordName) && (Integer.parseInt(pos.get(j)) >= p)
					&& (Integer.parseInt(pos.get(j)) <= p + (j - i)); j++) {
				;
			}

			int lineCount = j - i;

			i = j;

			PduiScreenRecord record = form.getScreenRecordManager().getRecord(recordName);

			if (record != null) {
				form.getInputManager().insertRecords(true, record, p - 1, false, lineCount);
			} else {
				System.out.println("Record not found: \"" + recordName + "\"");
			}
		}
	}

	/**
	 * Types 1 to 4 select the stream class. An unknown type or an IOException is logged and leaves
	 * stream null, and that null is still passed to registerStream.
	 */
	private int createStream(int type, byte[] filename) {
		PduiStream stream = null;

		try {
			if (type == 1) {
				stream = new PduiPrintStream(Gui.getOptions().printPrg, myGui);
			} else if (type == 2) {
				stream = new PduiHtmlStream(Gui.getOptions().htmlViewer, myGui);
			} else if (type == 3) {
				stream = new PduiDiskStream(new String(filename), myGui);
			} else if (type == 4) {
				stream = new PduiRepgenStream(filename, myGui);
			} else {
				throw new IOException("Unknown stream type " + type);
			}
		} catch (IOException ex) {
			System.out.println("Fehler in createStream: " + ex.getMessage());
		}

		return PduiStream.registerStream(stream);
	}

	/**
	 * Synchronized together with retrieveWorkPacket, so the map and counter are guarded between
	 * callers. A null packet gets -1, which retrieveWorkPacket rejects.
	 */
	public synchronized int registerWorkPacket(PduiWorkPacket p) {
		if (p == null) {
			return -1;
		}

		int id = ++myWorkPacketCounter;
		myWorkPackets.put(new Integer(id), p);

		return id;
	}

	/**
	 * The packet is removed from the map and executed on the worker thread, so the command loop
	 * does not wait for it.
	 */
	public void runRegisteredWorkpacket(String id) {
		final PduiWorkPacket packet = retrieveWorkPacket(id);

		if (packet != null) {
			myWorker.addPacket(new Runnable() {
				@Override
				public void run() {
					packet.execute();
				}
			});
		}
	}

	/**
	 * An id prefixed with "~" cancels that packet and returns null. Example: "~5" removes and
	 * cancels packet 5, and "5" removes and returns it. A second lookup of the same id finds
	 * nothing.
	 */
	private synchronized PduiWorkPacket retrieveWorkPacket(String id) {
		boolean removeWorkPacket = id.startsWith("~");

		if (removeWorkPacket) {
			id = id.substring("~".length());
		}

		Integer key;

		try {
			// Non-numeric ids give null instead of an exception.
			key = new Integer(id);
		} catch (NumberFormatException ex) {
			// Could be "" or even "null".
			return null;
		}

		if (key.intValue() < 0) {
			return null;
		}

		PduiWorkPacket packet = myWorkPackets.remove(key);

		if (removeWorkPacket) {
			System.out.println("Canceling Workpacket: " + id);
			if (packet != null) {
				packet.cancel();
			}

			return null;
		} else {
			return packet;
		}
	}

	/**
	 * Loads the class by name, creates it with its no-argument constructor and runs it on this
	 * thread. The result is returned to the "az" handler. Only PduiRunPrg packets are given the
	 * wait flag.
	 */
	private Object runWorkpacket(String classname, String arg, boolean wait) {
		if(Gui.getOptions().getDeveloperMode())
		{
			System.out.println("runWorkpacket: " + classname + " " + arg);
		}
		
		try {
			Class<?> c = Class.forName(classname);
			PduiWorkPacket p = (PduiWorkPacket) c.newInstance();
			p.setArgument(arg);
			p.setGui(myGui);

			if (p instanceof PduiRunPrg) {
				((PduiRunPrg) p).setWaiting(wait);
			}

			p.run();

			return p.getResult();
		} catch (ClassNotFoundException ex) {
			// A missing class under "zenderen." is tried once more under "cyvafen.". Example:
			// "zenderen.X" becomes "cyvafen.X". The retried name no longer has the prefix, so this
			// does not repeat.
			if (classname.startsWith("zenderen.")) {
				return runWorkpacket(classname.replace("zenderen.", "cyvafen."), arg, wait);
			}

			ex.printStackTrace();

			return "";
		} catch (IllegalAccessException ex) {
			ex.printStackTrace();

			return "";
		} catch (InstantiationException ex) {
			ex.printStackTrace();

			return "";
		}
	}

	/**
	 * Layout: message, title, default option, then the option texts. The reply is the untranslated
	 * text of the chosen option.
	 */
	private String showMessageBox(ArrayList<CommandEntry> command) {
		final String message = Gui.getOptions().translationTable.translate("" + command.get(1));
		System.out.println(message);
		final String title = Gui.getOptions().translationTable.translate("" + command.get(2));
		String defChoice = "" + command.get(3);
		String[] options = new String[command.size() - 4];
		String[] translatedOptions = new String[command.size() - 4];
		final Hashtable<Character, Integer> hotKeys = new Hashtable<>();

		for (int i = 0; i < options.length; i++) {
			options[i] = "" + command.get(4 + i);

			// The default is replaced by the matching option object itself, ignoring case, so the
			// identity comparison below can find its position.
			if (options[i].equalsIgnoreCase(defChoice)) {
				defChoice = options[i];
			}
		}

		// A headless box with a single option returns the default without showing anything.
		if ((options.length == 1) && GraphicsEnvironment.isHeadless()) {
			return defChoice;
		}

		final int messageType = (options.length > 1 ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.QUESTION_MESSAGE);

		int pos = -1;

		for (int i = 0; i < options.length; i++) {
			if (options[i] == defChoice) {
				pos = i;
			}
		}

		// Moves the default to the front and shifts the options before it right. Example: [Yes,
		// No, Cancel] with default "No" becomes [No, Yes, Cancel].
		for (int j = pos; j >= 1; j--) {
			options[j] = options[j - 1];
		}

		options[0] = defChoice;

		final Object translatedDefaultValue = Gui.getOptions().translationTable.translate(defChoice);

		for (int i = 0; i < options.length; i++) {
			translatedOptions[i] = Gui.getOptions().translationTable.translate(options[i]);
			// Each option's first letter, lower-cased, selects it by key. When two options share a
			// letter, the later one wins.
			hotKeys.put(new Character(Character.toLowerCase(options[i].charAt(0))), new Integer(i));
		}

		String result = (String) new JGSwingCmd() {
			@Override
			public void run() {
				// The focus manager is removed while the dialog is open and restored afterwards,
				// together with the previously focused window and control.
				FocusManager oldFocusManager = GarviNia.setFocusManager(null);
				Window oldFocusedWindow = oldFocusManager.getFocusedWindow();

				JFrame parent = (getCurrentForm() == null ? PduiFrame.ICON_FRAME : getCurrentForm().getFrame());
				JOptionPane pane = new JOptionPane();

				if (Gui.getOptions().inputFont != null) {
					pane.setFont(Gui.getOptions().inputFont);
				}

				pane.setMessage(Gui.getOptions().translationTable.translate(message));
				pane.setMessageType(messageType);
				pane.setOptionType(JOptionPane.DEFAULT_OPTION);
				pane.setOptions(translatedOptions);
				pane.setInitialValue(translatedDefaultValue);

				Gui.setModalFrame(getCurrentForm());

				String translatedTitle = Gui.getOptions().translationTable.translate(title);
				final JDialog dlg = pane.createDialog(parent, translatedTitle);
				dlg.getGlassPane().setVisible(true);
				// A matching letter on the glass pane closes the dialog and sets the value to that
				// option.
				dlg.getGlassPane().addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						char c = Character.toLowerCase(e.getKeyChar());
						Integer index = hotKeys.get(new Character(c));

						if (index != null) {
							dlg.dispose();
							pane.setValue(translatedOptions[index.intValue()]);
						}
					}
				});

				if (getCurrentForm() == null) {
					centerDialogOnScreenWithMouse(dlg);
				}

				dlg.setVisible(true);

				jgresult = "" + pane.getValue();

				Gui.setModalFrame(null);
				GarviNia.setFocusManager(oldFocusManager);

				if (oldFocusedWindow != null) {
					oldFocusedWindow.requestFocus();
				}

				if (oldFocusManager instanceof PduiInputManager) {
					((PduiInputManager) oldFocusManager).restoreFocusedControl();
				}
			}
		}.go();

		// The translated answer is mapped back to the untranslated option. A closed dialog gives
		// "null", which matches nothing, so the default in options[0] is returned.
		for (int i = 0; i < translatedOptions.length; i++) {
			if (translatedOptions[i].equals(result)) {
				return options[i];
			}
		}

		return options[0];
	}

	/**
	 * Centers horizontally on the screen under the mouse pointer and places the dialog one full
	 * height above the vertical center, never below 0. Example: a 1920 by 1080 screen and a 400 by
	 * 200 dialog give (760, 340).
	 */
	public static void centerDialogOnScreenWithMouse(JDialog dlg) {
		Rectangle screen = GarviNia.findMaximumWindowBounds(new Rectangle(MouseInfo.getPointerInfo().getLocation()));

		Point location = new Point(Math.max(0, (screen.x + screen.width / 2 - dlg.getWidth() / 2)),
				Math.max(0, (screen.y + screen.height / 2 - dlg.getHeight())));
		dlg.setLocation(location);
	}

	private int showMessageBoxOld(String message, String title, int choices, int defChoice) {
		final String ok = "Ok";
		final String yes = Messages.getString("EventLoop.Ja");
		final String no = Messages.getString("EventLoop.Nein");
		final String cancel = Messages.getString("EventLoop.Abbruch");
		final String retry = Messages.getString("EventLoop.Wiederholen");
		final String ignore = Messages.getString("EventLoop.Uebergehen");

		Object initialValue = ok;
		Object[] options = null;
		int messageType = JOptionPane.INFORMATION_MESSAGE;

		// Each accepted choice code has a fixed button set. Any other code shows an error dialog
		// instead.
		if (choices == Gui.PDUI_OK) {
			options = new Object[1];
			options[0] = ok;
		} else if (choices == 11) {
			options = new Object[3];
			options[0] = yes;
			options[1] = no;
			options[2] = cancel;
			messageType = JOptionPane.QUESTION_MESSAGE;
		} else if (choices == 3) {
			options = new Object[2];
			options[0] = yes;
			options[1] = no;
			messageType = JOptionPane.QUESTION_MESSAGE;
		} else if (choices == 12) {
			options = new Object[2];
			options[0] = ok;
			options[1] = cancel;
		} else if (choices == 56) {
			options = new Object[3];
			options[0] = cancel;
			options[1] = retry;
			options[2] = ignore;
			messageType = JOptionPane.ERROR_MESSAGE;
		} else if (choices == 24) {
			options = new Object[2];
			options[0] = cancel;
			options[1] = retry;
			messageType = JOptionPane.ERROR_MESSAGE;
		} else {
			new JGSwingCmd() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(getAnyFrame(), "Illegal message box options", "Error", JOptionPane.ERROR_MESSAGE);
				}
			}.go();
		}

		// The default code selects the button that is moved to the front, the same way as in
		// showMessageBox.
		switch (defChoice) {
		case Gui.PDUI_OK:
			initialValue = ok;

			break;

		case Gui.PDUI_YES:
			initialValue = yes;

			break;

		case Gui.PDUI_NO:
			initialValue = no;

			break;

		case Gui.PDUI_CANCEL:
			initialValue = cancel;

			break;

		case Gui.PDUI_RETRY:
			initialValue = retry;

			break;

		case Gui.PDUI_IGNORE:
			initialValue = ignore;

			break;
		}

		int pos = -1;

		for (int i = 0; i < options.length; i++) {
			if (options[i] == initialValue) {
				pos = i;
			}
		}

		for (int j = pos; j >= 1; j--) {
			options[j] = options[j - 1];
		}

		options[0] = initialValue;

		final int finalMessageType = messageType;
		final Object[] finalOptions = options;
		final Object finalInitialValue = initialValue;

		Integer result = (Integer) new JGSwingCmd() {
			@Override
			public void run() {
				FocusManager oldFocusManager = GarviNia.setFocusManager(null);
				int result = JOptionPane.showOptionDialog(PduiFrame.ICON_FRAME, message, title, JOptionPane.DEFAULT_OPTION, finalMessageType,
						null, finalOptions, finalInitialValue);
				jgresult = new Integer(result);
				GarviNia.setFocusManager(oldFocusManager);

				if (oldFocusManager instanceof PduiInputManager) {
					((PduiInputManager) oldFocusManager).restoreFocusedControl();
				}
			}
		}.go();

		int i = result.intValue();

		// The pressed button is mapped back to a PDUI code by object identity. A closed dialog
		// counts as cancel, and anything else as OK.
		if (i == JOptionPane.CLOSED_OPTION) {
			return Gui.PDUI_CANCEL; // Cancel
		}

		if (options[i] == yes) {
			return Gui.PDUI_YES;
		}

		if (options[i] == no) {
			return Gui.PDUI_NO;
		}

		if (options[i] == retry) {
			return Gui.PDUI_RETRY;
		}

		if (options[i] == ignore) {
			return Gui.PDUI_IGNORE;
		}

		if (options[i] == cancel) {
			return Gui.PDUI_CANCEL;
		}

		return Gui.PDUI_OK; // Ok
	}

	/**
	 * Layout: form, 1-based line, form definition, then names of controls to hide. An unknown form
	 * ends the command without effect.
	 */
	private void displayForm(ArrayList<CommandEntry> command) {
		int arg = 1;
		final PduiFrame form = findFrameByFormId("" + command.get(arg++));
		final int formLine = Integer.parseInt("" + command.get(arg++)) - 1;
		final String formDefinition = "" + command.get(arg++);

		if (form == null) {
			return;
		}

		final int nextArg = arg;

		new JGSwingCmd() {
			@Override
			public void run() {
				form.insertForm(formDefinition, formLine);

				for (int i = nextArg; i < command.size(); i++) {
					ArrayList<PduiControl> controls = form.findControlsByName("" + command.get(i));

					for (PduiControl control : controls) {
						control.setVisible(false);
					}
				}
			}
		}.go();

	}

	/**
	 * Layout: form name, match-field count, target-field count, match fields (name and size, plus
	 * a combobox flag from protocol 56), target fields (name and size), and a multi-line flag from
	 * protocol 91.
	 */
	private void displayMatchWindow(ArrayList<CommandEntry> command) {
		int arg = 0;
		final String formName = "" + command.get(++arg);
		final int matchFieldCount = Integer.parseInt("" + command.get(++arg));
		final int targetFieldCount = Integer.parseInt("" + command.get(++arg));
		final String[] matchFieldNames = new String[matchFieldCount];
		final int[] matchFieldSizes = new int[matchFieldCount];
		final boolean[] isCombobox = new boolean[matchFieldCount];
		final String[] targetFieldNames = new String[targetFieldCount];
		final int[] targetFieldSizes = new int[targetFieldCount];

		for (int i = 0; i < matchFieldCount; i++) {
			matchFieldNames[i] = "" + command.get(++arg);
			matchFieldSizes[i] = Integer.parseInt("" + command.get(++arg));
			if (getProtocol() >= 56) {
				isCombobox[i] = (Integer.parseInt("" + command.get(++arg)) != 0);
			} else {
				isCombobox[i] = false;
			}
		}

		for (int i = 0; i < targetFieldCount; i++) {
			targetFieldNames[i] = "" + command.get(++arg);
			targetFieldSizes[i] = Integer.parseInt("" + command.get(++arg));
		}
		boolean multiLineSelection;
		if (getProtocol() >= 91) {
			multiLineSelection = (Integer.parseInt("" + command.get(++arg)) != 0);
		} else {
			multiLineSelection = false;
		}

		new JGSwingCmd() {
			@Override
			public void run() {
				PduiMatchcodeFrame form = new PduiMatchcodeFrame(myGui, formName, matchFieldNames, matchFieldSizes, isCombobox, targetFieldNames,
						targetFieldSizes, multiLineSelection);

				// The description comes from the form that is current before this one is added to
				// the stack.
				if (getCurrentForm() != null) {
					form.setTableDescription(getCurrentForm().getFrame().getTitle());
				}

				// Adding the frame makes it the current form, so later commands without a form
				// name go to it.
				myOpenForms.add(form);
				Rectangle windowBounds = GarviNia.findMaximumWindowBounds(form.getFrame().getBounds());
				form.getFrame().setSize(windowBounds.width, windowBounds.height);
				form.registerAllButtons();
				form.setEnabled(true);
				form.showPacked();
			}
		}.go();
	}

	/**
	 * The reply is the number of selected rows, then each row index on its own line.
	 */
	public void getMatchcodeSelection(ArrayList<CommandEntry> command) {
		String formName = "" + command.get(1);

		PduiMatchcodeFrame matchcodeFrame = (PduiMatchcodeFrame) findFrameByFormId(formName);
		int[] selectedRows = matchcodeFrame.getSelectedRows();
		sendDirectLink("" + selectedRows.length);

		for (int rowIndex : selectedRows) {
			sendDirectLink("" + rowIndex);
		}
	}

	/**
	 * Layout: form, title, message, database type, initial value. A numeric type repeats the
	 * dialog until the text parses as a number or the dialog is cancelled.
	 */
	public void showInputDialog(ArrayList<CommandEntry> command) {
		String formId = "" + command.get(1);
		String title = "" + command.get(2);
		String message = "" + command.get(3);
		String dbType = "" + command.get(4);
		String initialValue = "" + command.get(5);
		PduiFrame parent = findFrameByFormId(formId);

		String result;

		boolean numericResultExpected = (PduiControl.getDBType(dbType) & 2) == 2;

		do {
			result = (String) JOptionPane.showInputDialog(parent.getFrame(), message, title + (numericResultExpected ? " (Numerisch)" : ""), JOptionPane.QUESTION_MESSAGE, null, null,
					initialValue);
		} while ((result != null) && numericResultExpected && !isANumber(result));

		// An empty answer is sent as " " and a cancelled dialog as "", so the backend can tell
		// them apart.
		if ("".equals(result)) {
			result = " ";
		}

		if (result == null) {
			result = "";
		}

		sendDirectLink(result);
	}

	/**
	 * Anything Double.parseDouble accepts counts, including surrounding blanks, "1e3" and "NaN".
	 */
	public static boolean isANumber(String aString) {
		try {
			Double.parseDouble(aString);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Layout: name, definition bytes, then entries that depend on the protocol version, the names
	 * of controls to hide ended by an empty entry, and from 119 on help and translation data. All
	 * of it is parsed on the Swing thread.
	 */
	private void displayWindow(ArrayList<CommandEntry> command) {
		final String formName = "" + command.get(1);
		final byte[] formDefinition = command.get(2).getData();
		final Dimension size = new Dimension(0, 0);
		final StringBuffer title = new StringBuffer("");
		final Point location = new Point(-1, -1);

		new JGSwingCmd() {
			@Override
			public void run() {
				int arg = 3;
				boolean makeVisible = true;
				boolean runtimeEditEnabled = false;

				// Each optional entry is read only when the protocol has it, so arg only moves
				// past entries that are present: runtime editing from 69, change log from 70,
				// visibility from 25, title from 5, position from 9, size and line from 4.
				if (getProtocol() >= 69) {
					runtimeEditEnabled = (Integer.parseInt("" + command.get(arg++)) == 1);
				}

				PduiChangeLogger changeLogger = new PduiChangeLogger();

				if (getProtocol() >= 70) {
					changeLogger = new PduiChangeLogger("" + command.get(arg++));
				}

				if (getProtocol() >= 25) {
					makeVisible = (Integer.parseInt("" + command.get(arg++)) != 0);
				}

				if (getProtocol() >= 5) {
					title.append("" + command.get(arg++));
				}

				if (getProtocol() >= 9) {
					// The position arrives 1-based. Example: x 1 becomes 0, which fails the "> 0"
					// test below and leaves placement to the platform.
					location.x = Integer.parseInt("" + command.get(arg++)) - 1;
					location.y = Integer.parseInt("" + command.get(arg++)) - 1;
				}

				int formLine = 0;

				if (getProtocol() >= 4) {
					size.width = Integer.parseInt("" + command.get(arg++));
					size.height = Integer.parseInt("" + command.get(arg++));
					formLine = Integer.parseInt("" + command.get(arg++)) - 1;
				}

				// The form that was current is disabled before the new one is built.
				if (getCurrentForm() != null) {
					getCurrentForm().setEnabled(false);
				}

				PduiBuilder form = null;

				// An empty definition builds an empty form of the given size.
				if (formDefinition.length > 0) {
					form = new PduiBuilder(myGui, formDefinition, formName, changeLogger);
				} else {
					form = new PduiBuilder(myGui, size, formName);
				}

				// A start line above the first moves the outermost grid down by that many lines.
				if (formLine > 0) {
					PduiGroup grid = form.getMainGroup().getOutermostGrid();

					if (grid != null) {
						((PduiLayout4GL) grid.getComponent().getLayout()).moveDown(formLine);
					}
				}

				if (!GraphicsEnvironment.isHeadless()) {
					form.getFrame().setTitle(title.toString());
				}
				form.setRuntimeEditingEnabled(runtimeEditEnabled);

				// Hide the listed fields up to the first empty entry
				while (arg < command.size()) {
					CommandEntry ce = command.get(arg);

					if (ce.toString().length() == 0) {
						break;
					}

					ArrayList<PduiControl> controls = form.findControlsByName("" + ce);

					for (int j = 0; j < controls.size(); j++) {
						controls.get(j).setVisible(false);
					}

					arg++;
				}

				// Skip the terminating empty entry
				arg++;

				// A position is applied relative to the current form only when both coordinates
				// are positive and a form is open. grid2Screen rejecting the point falls back to
				// platform placement.
				if ((location.x > 0) && (location.y > 0) && (myOpenForms.size() > 0)) {
					PduiBuilder parent = (PduiBuilder) (myOpenForms.get(myOpenForms.size() - 1));

					try {
						Point pos = parent.grid2Screen(location, parent.getFrame().getContentPane());
						form.getFrame().setLocation(pos);
					} catch (IllegalArgumentException ex) {
						form.getFrame().setLocationByPlatform(true);
					}
				} else {
					if (!GraphicsEnvironment.isHeadless()) {
						form.getFrame().setLocationByPlatform(true);
					}
				}

				// Help and translation data
				if(getProtocol() >= 119) {
					form.setHelpData(command.get(arg++).getData());
					form.setI18nData(command.get(arg++).getData());
					if(form.getChangeLogger() != null) {
						form.getChangeLogger().applyTo(form);
					}
				}
				
				myOpenForms.add(form);
				form.registerAllButtons();
				form.setEnabled(true);
				form.getMainGroup().setDesignTime(false);

				// An invisible form still associates its screen-record controls, so its matchcode
				// lists are filled.
				if (makeVisible) {
					form.showPreview();
				} else { // Fill matchcode lists
					form.getScreenRecordManager().associateControls(form);
				}
			}
		}.go();
	}

	/**
	 * 0 until "bc" sets it, and never above 125.
	 */
	public int getProtocol() {
		return myProtocolVersion;
	}

	/**
	 * Layout: form, a lock state from protocol 36, a lock owner from 72, a count, then name and
	 * "1" or other pairs. Only controls whose enabled state differs are toggled.
	 */
	private void enableFields(ArrayList<CommandEntry> command) {
		new JGSwingCmd() {
			@Override
			public void run() {
				int arg = 1;
				PduiFrame form = findFrameByFormId("" + command.get(arg++)); // Form
				int lockState = Gui.LOCK_INVALID;
				String lockOwner = "";

				if (getProtocol() >= 36) {
					lockState = Integer.parseInt("" + command.get(arg++));
				}

				if (getProtocol() >= 72) {
					lockOwner = "" + command.get(arg++);
				}

				int size = Integer.parseInt("" + command.get(arg++));

				if (form == null) {
					return;
				}

				for (int i = 0; i < size; i++) {
					String name = "" + command.get(arg++);
					boolean state = (command.get(arg++).equals("1"));
					ArrayList<PduiControl> controls = form.findControlsByName(name);

					if (controls != null) {
						for (int j = 0; j < controls.size(); j++) {
							PduiControl c = controls.get(j);

							if (state != c.isEnabled()) {
								form.enableObject(controls.get(j), state);
							}
						}
					}
				}

				// LOCK_DONTCHANGE leaves the form's lock as it is; any other state is applied with
				// the owner.
				if (lockState != Gui.LOCK_DONTCHANGE) {
					form.setLock(lockState, lockOwner);
				}
			}
		}.go();
	}

	/**
	 * Layout: form, count, then name, code and enabled flag for each key. Entries named
	 * "doubleclick" are skipped, and the toolbar is refreshed only when a key really changed.
	 */
	private void updateHotkeys(ArrayList<CommandEntry> command) {
		new JGSwingCmd() {
			@Override
			public void run() {
				int arg = 1;

				PduiFrame form = findFrameByFormId("" + command.get(arg++)); // Form
				int size = Integer.parseInt("" + command.get(arg++));
				boolean changesOccured = false;

				if (form == null) {
					return;
				}

				for (int i = 0; i < size; i++) {
					String name = "" + command.get(arg++);
					int code = Integer.parseInt("" + command.get(arg++));
					boolean enabled = (Integer.parseInt("" + command.get(arg++)) > 0);

					if (!name.equals("doubleclick")) {
						if (form.updateHotkey(new PduiKey(name, code), enabled)) {
							changesOccured = true;
						}
					}
				}

				if (changesOccured) {
					form.refreshToolbar();
				}
			}
		}.goLater();
	}

	/**
	 * Layout: form, key alias, help text. An empty form name does nothing. An existing alias gets
	 * new help text and no icon; otherwise a new entry is added.
	 */
	private void setKeyLabel(ArrayList<CommandEntry> command) {
		PduiFrame form = null;

		if ((("" + command.get(1)).length() > 0)) {
			form = findFrameByFormId("" + command.get(1));
		}
		if (form != null) {
			PduiHotkeyOptions hotkeys = form.getHotkeyOptions();
			PduiKey alias = new PduiKey("" + command.get(2));
			PduiHotkeyOptions.KeyInfo keyInfo = hotkeys.findAlias(alias);

			if (keyInfo != null) {
				keyInfo.helpText = "" + command.get(3);
				keyInfo.icon = "";
			} else {
				hotkeys.add(alias, alias, false, "" + command.get(3), "", -1);
			}

			if (form != null) {
				form.refreshToolbar();
			}
		}
	}

	/**
	 * The task runs on the calling thread, which for "am" is the input manager's worker. It is
	 * cleared so it runs at most once per arming.
	 */
	private void executeArmedRecordInitialTask() {
		if (myArmedRecordInitialTask != null) {
			myArmedRecordInitialTask.run();
			myArmedRecordInitialTask = null;
		}
	}

	public void setArmedRecordInitialTask(PduiWorkPacket task) {
		myArmedRecordInitialTask = task;
	}

	/**
	 * Builder forms are shown through their preview path; other frames are simply made visible.
	 */
	private void setWindowVisible(final String name) {
		new JGSwingCmd() {
			@Override
			public void run() {
				PduiFrame window = findFrameByFormId(name);
				if (window != null) {
					if (window instanceof PduiBuilder) {
						((PduiBuilder) window).showPreview();
					} else {
						window.getFrame().setVisible(true);
					}
				}
			}
		}.go();
	}

	/**
	 * Protocols 39 and 40 send replies over the frontend client. All others use the direct link,
	 * where byte arrays go as a length int followed by the bytes. Every call flushes, and I/O
	 * errors are printed, not thrown, so the handler carries on.
	 */
	private void sendDirectLink(Object data) {
		if (Gui.getOptions().logNetworkEvents) {
			System.out.println("sendDirectLink: " + data);
		}

		try {
			if ((getProtocol() >= 39) && (getProtocol() <= 40)) {
				myFrontendClient.sendString(data.toString());
				myFrontendClient.flush();
			} else {
				if (data instanceof byte[]) {
					myDirectLink.sendInt(((byte[]) data).length);
					myDirectLink.sendBytes(((byte[]) data));
				} else {
					myDirectLink.sendString(data.toString());
				}
				myDirectLink.flush();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Unlike the Object overload, no length prefix is sent. Callers whose value has the static
	 * type byte[] get this overload.
	 */
	public void sendDirectLink(byte[] bytes) {
		if (Gui.getOptions().logNetworkEvents) {
			System.out.println("sendDirectLink: " + new String(bytes));
		}

		try {
			if ((getProtocol() >= 39) && (getProtocol() <= 40)) {
				myFrontendClient.sendBytes(bytes);
				myFrontendClient.flush();
			} else {
				myDirectLink.sendBytes(bytes);
				myDirectLink.flush();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Sends a binary int, not its text, over the same connection choice as the other overloads.
	 */
	public void sendDirectLink(int n) {
		if (Gui.getOptions().logNetworkEvents) {
			System.out.println("sendDirectLink: " + n);
		}
		try {
			if ((getProtocol() >= 39) && (getProtocol() <= 40)) {
				myFrontendClient.sendInt(n);
				myFrontendClient.flush();
			} else {
				myDirectLink.sendInt(n);
				myDirectLink.flush();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Moves the named form to the end of the stack so that it becomes current. The previous
	 * current form is disabled, and focus goes back to the form's remembered control if that
	 * control is enabled.
	 */
	private void setCurrentWindow(final String name) {
		new JGSwingCmd() {
			@Override
			public void run() {
				PduiFrame window = findFrameByFormId(name);

				if (getCurrentForm() != null) {
					getCurrentForm().setEnabled(false);
				}		
				
				myOpenForms.remove(window);
				myOpenForms.add(window);

				window.setEnabled(true);
				window.getFrame().toFront();

				PduiFocusPos pos = window.getInputManager().getFocusedControl();

				if ((pos.getControl() != null) && pos.getControl().isEnabled()) {
					window.getInputManager().setFocusTo(pos.getControl(), pos.getLine(), false, false, 0, false);
				}
			}
		}.go();
	}

	/**
	 * Layout: form, control, line, pending-end flag. An unknown form or a control that is not
	 * active ends the command silently.
	 */
	private void setFocusTo(final ArrayList<CommandEntry> command) {
		new JGSwingCmd() {
			@Override
			public void run() {
				PduiFrame form = findFrameByFormId("" + command.get(1)); // Form

				if (form == null) {
					return;
				}

				PduiControl c = form.findActiveControl("" + command.get(2));

				if (c == null) {
					return;
				}

				int line = Integer.parseInt("" + command.get(3));
				boolean endInputPending = (Integer.parseInt("" + command.get(4)) != 0);
				form.getInputManager().setFocusTo(c, line, false, false, 0, endInputPending);
			}
		}.go();
	}

	/**
	 * The shared tree menu when no form is open, otherwise the current form's frame.
	 */
	public JFrame getMainFrame() {
		if (myOpenForms.isEmpty()) {
			return myTreeMenu;
		} else {
			return (myOpenForms.get(myOpenForms.size() - 1)).getFrame();
		}
	}

	/**
	 * The reply is the printer count, then one printer name per line.
	 */
	private void sendPrinterList() {
		String[] printers = PrintUtilities.getAllPrinters();
		sendDirectLink(Integer.toString(printers.length));
		for (int i = 0; i < printers.length; i++) {
			sendDirectLink(printers[i]);
		}
	}

	/**
	 * Returns the single chosen path, or "" when nothing was chosen.
	 */
	private String askForFile(boolean forSave, boolean onlyDirectories) {
		String[] result = askForFiles(false, forSave, onlyDirectories);
		if (result.length > 0) {
			return result[0];
		} else {
			return "";
		}
	}

	/**
	 * The dialog opens at the path stored last time and stores the first chosen file's path
	 * afterwards. The focus manager is removed while the dialog is open. The result is an empty
	 * array when the dialog is cancelled.
	 */
	private String[] askForFiles(final boolean multiSelection, final boolean forSave, final boolean onlyDirectories) {
		String[] result = (String[]) new JGSwingCmd() {
			@Override
			public void run() {
				FocusManager oldFocusManager = GarviNia.setFocusManager(null);
				jgresult = new String[0];
				String path = prefs.get("askForFile.path", null);
				JFileChooser fc = new JFileChooser(path == null ? null : new File(path));
				fc.setFileSelectionMode(onlyDirectories ? JFileChooser.DIRECTORIES_ONLY : JFileChooser.FILES_ONLY);
				String title = Messages.getString(forSave ? "EventLoop.save" : "EventLoop.open");
				if (multiSelection) {
					title += " " + Messages.getString("EventLoop.askForFiles.dialogTitleMultiSelection");
				}
				fc.setDialogTitle(title);
				fc.setMultiSelectionEnabled(multiSelection);
				int returnVal = forSave ? fc.showSaveDialog(FocusManager.getCurrentManager().getActiveWindow())
						: fc.showOpenDialog(FocusManager.getCurrentManager().getActiveWindow());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File[] files;
					if (multiSelection) {
						files = fc.getSelectedFiles();
					} else {
						files = new File[] { fc.getSelectedFile() };
					}

					jgresult = new String[files.length];
					for (int i = 0; i < files.length; i++) {
						((String[]) jgresult)[i] = files[i].getAbsolutePath();
					}
					if (files.length > 0) {
						prefs.put("askForFile.path", files[0].getAbsolutePath());
					}
					try {
						// A failed flush of the preferences is printed and the chosen files are
						// still returned.
						prefs.flush();
					} catch (Exception ex) {
						System.err.println("ACHTUNG!!! Folgende Exception is nicht kritisch.");
						ex.printStackTrace();
					}
				}
				GarviNia.setFocusManager(oldFocusManager);
				if (oldFocusManager instanceof PduiInputManager) {
					((PduiInputManager) oldFocusManager).restoreFocusedControl();
				}
			}
		}.go();
		return result;
	}

	/**
	 * Fills the given fields with persistent content.
	 * 
	 * @param form
	 * @param fields
	 * @param content
	 * @param overwrite
	 *            Update fields without respect to their current value
	 */
	private void fillPersistantFields(PduiFrame form, ArrayList<String> fields, ArrayList<String> content, boolean overwrite) {
		// Names and values are paired by index. Every control with a listed name gets that name's
		// value.
		for (int i = 0; i < fields.size(); i++) {
			ArrayList<PduiControl> controls = form.findControlsByName(fields.get(i));

			for (int j = 0; j < controls.size(); j++) {
				if (fillPersistantField(form, controls.get(j), content.get(i), overwrite)) {
				}
			}
		}
	}

	/**
	 * Fills a single field with persistent content.
	 * 
	 * @param form
	 * @param c
	 * @param s
	 * @param overwrite
	 *            Update field without respect to its current value
	 * @return true, if the given field is updated
	 */
	private boolean fillPersistantField(PduiFrame form, final PduiControl c, final String s, boolean overwrite) {
		// A field is filled when it is not locked and either overwrite is set, or the field is
		// empty and the value is not. Example: with overwrite false, a field holding "x" keeps it.
		if (!c.isLocked() && (overwrite || ((c.getContent().length() <= 0) && (s.length() != 0)))) {
			PduiInputManager im = form.getInputManager();
			im.setLastKey(255);
			// A matched edit is filled and then waited for before the text is set on the Swing
			// thread.
			if (c instanceof PduiMatchedEdit) {
				((PduiMatchedEdit) c).fill();
				((PduiMatchedEdit) c).waitForFill();
			}

			new JGSwingCmd() {
				@Override
				public void run() {
					c.setText(s, 0);

					// A value the control rejects is cleared back to "".
					if (!c.isDataValid(false)) {
						c.setText("", 0);
					}
				}
			}.go();

			// The cache entry is reset and the after-field event fired, so the input manager
			// treats the value as entered; the focused control is then restored.
			im.updateContentCache(new PduiFocusPos(c, 0), null);
			im.syncAndFireAfterField(c);
			im.restoreFocusedControl();

			return true;
		}

		return false;
	}

	/**
	 * Layout: form, field, column name. Only multi-line controls with that name take it.
	 */
	private void setScreenRecordPrintColumnName(ArrayList<CommandEntry> command) {
		PduiFrame form = findFrameByFormId("" + command.get(1)); // Form
		String field = "" + command.get(2);
		String content = "" + command.get(3);

		ArrayList<PduiControl> controls = form.findControlsByName(field);
		for (Object o : controls) {
			if (o instanceof PduiMultiLineControl) {
				((PduiMultiLineControl) o).setColumnName(content);
			}
		}
	}

	/**
	 * Layout: form, record name, rgd file, merge data, stored on the record for printing.
	 */
	private void setScreenRecordPrintInfo(ArrayList<CommandEntry> command) {
		PduiFrame form = findFrameByFormId("" + command.get(1)); // Form

		PduiScreenRecord record = (form.getScreenRecordManager().getRecord("" + command.get(2)));
		String rgdFile = "" + command.get(3);
		String mergeData = "" + command.get(4);

		record.setPrintingInformation(rgdFile, mergeData);
	}

	/**
	 * The tunnel client stored here is stopped by the "aa" command.
	 */
	public void registerTunnelClient(welletro.TunnelClient tunnelClient) {
		myTunnelClient = tunnelClient;
	}

	public welletro.TunnelClient getTunnelClient() {
		return myTunnelClient;
	}

}
