package zenderen;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

import garvinia.DiffColor;
import garvinia.GarviNia;
import garvinia.TimestampPrintStream;
import garvinia.TranslationTable;

import mail.AbstractMailer;

import zenderen.decorations.BalloonTip;
import zenderen.events.PduiKey;
import zenderen.misc.PduiHotkeyOptions;

/**
 * Diese Klasse enthält alle globalen Einstellungen. Außerdem enthält Sie auch den aktuellen Zustand der
 * Tastaturkürzel sowie Einstellungen zum Login.
 */
public class PduiOptions
{
	public Color lf_panel_background_dark;
	/** Hintergrundfarbe für Eingabefelder, bei denen der Text nicht geändert werden kann (NICHT Readonly) */
	public Color lf_text_background_disabled;

	/** Dateiname für das Icon in der Titelleiste der Anwendung */
	public String valdatoIcon = "valdato.png";
	/**
	 * Ends with a separator so that paths such as barcodeQR_Filepath and the ssh paths can be
	 * appended directly.
	 */
	public String userHome = System.getProperty("user.home") + File.separator;

	// Colors
	public Color highlightedMode = new Color(202,255,255);
	/**
	 * Default highlight color for a selected line. secondLineHighlight below is the paler shade
	 * for its neighbour.
	 */
	public DiffColor highlightedLineBackground = new DiffColor(181,210,255);
	public Color highlightedLineForeground = new Color(0,0,0);
	public Color highlightedFocus = new Color(202,255,255);
	public Color reverseForeground = new Color(255,255,255);
	public Color reverseBackground = new Color(0,255,0);
	public Color defaultBackground = Color.white;
	public Color defaultForeground = Color.black;
	public Color disabledForeground = SystemColor.textText;
	public Color disabledBackground = SystemColor.control;


	/** Ob Datenbanken beim Login nachgefragt werden sollen */
	public boolean askDatabases = true;
	/** Ob befehlt beim Login nachgefragt werden soll */
	public boolean askCommands;
	/** Ob parameter beim Login nachgefragt werden soll */
	public boolean askParams;
	/** Ob Server beim Login nachgefragt werden soll */
	public boolean askServers;

	/** Beschriftung der Nachfrage für die Jobnummer */
	public String loginCaption;
	/** Liste der Befehle die beim Login nach Start auszuführen sind */
	public ArrayList<String> loginCommandsText = new ArrayList<String>();
	/** Liste der Befehle die beim Login nach Start auszuführen sind */
	public ArrayList<String> loginCommandsPrg = new ArrayList<String>();
	/** Liste der Parameter die beim Login gefragt werden sollen */
	public ArrayList<String> loginParams = new ArrayList<String>();
	/** zugehörige Tags der Parameter die beim Login gefragt werden sollen */
	public ArrayList<ArrayList<String>> loginParamsNames = new ArrayList<ArrayList<String>>();
	/** Liste der Standardwerte für Parameter die beim Login gefragt werden sollen */
	public ArrayList<ArrayList<String>> loginParamsValues = new ArrayList<ArrayList<String>>();
	/** Ob UserName an Server geschickt werden soll, erlaubt das Anzeigen des User name in der Sitzungsliste. Default=false; 
	 * return jobman.tft_sendUser(SessionId, Username) */
	public boolean loginSendUserName = false;
	/** Soll das Login-Fenster immer im Vordergrund sein */
	public boolean loginAlwaysOnTop = true;
	/** Verzeichnisse in dem nach Systembildern gesucht wird */
	public ArrayList<String> picpath = new ArrayList<String>();
	/** Befehlszeile für HTML Betrachtungsprogramm */
	public String htmlViewer;
	/** Befehlszeile zum Druckprogramm */
	public String printPrg = "midevia";
	/**
	 * On by default.
	 */
	public boolean writePdfa = true;

	//Fonts
	/** Schriftart für Styles in Eingabemasken */
	public Font inputFont = new Font("arial",Font.PLAIN,12);
	/** Schriftart für Toolbars */
	public Font toolBarFont = new Font("arial",Font.PLAIN,10);
	public int minFontSize = 12;
	public int maxFontSize = 12;
	public int minTbFontSize = 10;
	/**
	 * An array reference. A clone shares it, so changing an element affects both instances.
	 */
	public char[] matchZoomKeys = new char[] {'k','m'};

	/** Liste der Tastaturkürzel */
	public PduiHotkeyOptions hotKeys = new PduiHotkeyOptions();

	/** Authentifizierungsverfahren der Programmpixel */
	public String authenticationMethod = "";

	/**
	 * Static, so there is one value for all instances.
	 */
	public static int defaultColorset = 0;

	/** Flag, ob eine Benutzerdefinierten Farbpalette für das Tastaturmenü verwendet werden soll */
	public boolean customColorMenu = false;
	/** Zeile die etwas grauer ist als die selectierte. Funktioniert nur für einzeilige Frames (mehrere machen Perfomanceprobleme) */
	public DiffColor secondLineHighlight = new DiffColor(235, 240, 255);

	/** Pfad zu den PDF Fonts */
	public String pdfFontDir = null;
	/** Breite der Felder für Einzelbuchstaben */
	public int cellWidth = 7;
	/** Höhe der Felder für Einzelbuchstaben */
	public int cellHeight = 15;
	/** Optionaler Port man optional die Portnummer zum Gateserver aus Versionsnummer errechnen lässt
	 * Wenn der Wert größer 0 diese Nummer als Port genutzt */
	public int usePort = 0;
	/** Comboboxen nur explizit laden */
	public boolean comboboxLoadDelayed = false;
	/** Bei jedem Klick auf die Dropdown Liste alle Einträge neu holen */
	public boolean comboboxForceReload = false;
	public String sendDbPrefixArg;
	public boolean allowsDemo = false;
	/** flag activates compression of all requests and replies */
	public boolean compressFields = false;
	/** Flag for activating the treeMenu */
	public boolean useTreeMenu = !GarviNia.isRDPSession();

	/** Ob Tabs nach bei menüstruktur automatisch schließen soll */
	public boolean menuAutoClose = true;

	/** Schleife um LoginDlg, falls bei login Fehler auftritt */
	public boolean loopLoginDlg = true;

	/** Hide the search entry for databases */
	public boolean miniLogin = true;

	public String helpBaseURL = "";
	public boolean sendNullEvents = false;
	public boolean debugTransactions = false;
	public char echoChar = '*';


	/** Timeout for all input */
	public int socketTimeoutSecs = 2 * 60;

	/** Private Translations */
	public TranslationTable translationTable = new TranslationTable();
	/** Verzeichnis für Tempfiles */
	public String tempdir = System.getProperty("java.io.tmpdir") + File.separator;
	/** Verzeichnis für Bilder (Bilder werden in das TEMP Verzeichnis abgelegt, wenn nicht der Wert überschrieben wird */
	public String imageCacheDir = System.getProperty("java.io.tmpdir") + File.separator + "imageCache" + File.separator;
	/** Timeout Image downloading */
	public int urlConnectionTimeout = 5000;
	/** Verzeichnis bis zum Pfad für QRImages (wird benötigt für StarTemplate) Hier der Pfad von QR.war erforderlich.
	 * img/qrgenerator*.png wird dann angehängt */
	public String barcodeQR_Filepath = userHome + "hub" + File.separator + "img" + File.separator;
	/** Versuche nur einen Monitor (den an dem das JDC startet) zu verwalten */
	public boolean oneMonitorMode = true;

	public boolean scrollPages = true;
	public boolean updateScaleBase = false;

	public boolean readImageExifData = false;
	public String dateFormat10 = null;
	public String dateFormat8 = null;

	/**
	 * Ob SSL verwendet werden soll.
	 */
	public boolean useSSL = true;

	/** DPI von DRESS nach PDF Konvertierung */
	public double pdfImageDpi = 0;

	/**
	 * Allowed values for comboboxText, from 0 to 3.
	 */
	public static final int COMBOTEXT_UNDEFINED = 0;
	public static final int COMBOTEXT_KEY = 1;
	public static final int COMBOTEXT_LABEL = 2;
	public static final int COMBOTEXT_BOTH = 3;
	/**
	 * Holds one of the COMBOTEXT_* values; the default shows both key and label.
	 */
	public int comboboxText = COMBOTEXT_BOTH;
	public int comboboxToolTip = 30;

	/**
	 * Servername und Port für Mail Versand
	 */
	public String emailHost;
	/**
	 * Benutzername und Passwort für Mail Versand
	 */
	public String emailUser;
	/**
	 * Benutzername und Passwort für Mail Versand
	 */
	public String emailPassword;

	/**
	 * An alias for emailUser. Both names read and write the same field.
	 */
	public String getEmailFromUser() { return emailUser; }
	public void setEmailFromUser(String value ) { emailUser = value;   }

	/**
	 * Mailadresse für den Versender
	 */
	public String emailFromAddress;

	/**
	 * Ob Senden durch sofortiges empfangen erfolgen muss
	 */
	public boolean emailPopBeforeSmtp = false;

	/**
	 * Ob TLS für den Mail Versand verwendet wird
	 */
	public boolean emailUseTLS = true;

	/**
	 * Mailadresse an welche alle Mails per BCC gesendet werden
	 */
	public String getEmailBCC() { return AbstractMailer.getGlobalBccAddress();   }
	/**
	 * The BCC address is held statically in AbstractMailer, not in this object. It is shared by
	 * all instances, and clone does not need to copy it.
	 */
	public void setEmailBCC(String address) { AbstractMailer.setGlobalBccAddress(address);   }

	/**
	 * Mailadresse an welche alle Mails per CC gesendet werden
	 */
	public String getEmailCC() { return AbstractMailer.getGlobalCcAddress();   }
	/**
	 * Same as BCC: one global CC address for all instances.
	 */
	public void setEmailCC(String address) { AbstractMailer.setGlobalCcAddress(address);   }

	/**
	 * Mailadresse für den Fehlerversand
	 */
	public String emailLogfile;

	/** The username from emailUser string has to be splitted at the AT to get USERNAME as Username an DOMAIN as Password.*/
	public boolean splitEmailUser = false;

	/** ignore mapi mailer when it is active (Mac, Windows..) */
	public boolean ignoreMapiMailer = false;

	public boolean replaceMailAttachmentUmlauts = false;
	public boolean replaceMailAttachmentWhitespace = false;

	/**
	 * Optionaler Befehl zum Senden von Emailaufträgen über externe Programme
	 */
	public String emailCommand;

	/** Pfad, der für das speichern und Öffnen von Favoriten verwendet wird */
	public String favoritesFile = System.getProperty("user.home") + File.separator + "faves.pcf";
	/** Font Size for Tree Menu: Default 12 */
	public int treeMenuFontSize = 12;

	public boolean autostartFavorites = false;

	/** Ausgabeziel für LogFile */
	private String logfile;

	public boolean showButtonBar = true;

	/** Soll der Login immer mittig sein */
	public boolean centerLoginDialog = true;

	//Einstellung über Commandline oder die property Datei
	/** login password */
	public String password;
	/** login user */
	public String user;
	/** Ob nur Verbindungen vom selben Rechner zugelassen werden */
	public boolean limitGateserverProtocol = true;
	/** name of the company is appended to the menutitle */
	public String companyName;
	public boolean menuShowDatabasename = false;
	public boolean menuShowGateserverAddress = false;
	/** Menütitelüberschrift */
	public String menuTitle = "Acme@Net";
	/** Ob Logo angezeigt wird */
	public boolean menuShowLogo = true;
	/** Pfad zum Bild welches anstatt des Standardbildes im Menü angezeigt werden soll */
	public String menuLogoImagePath;
	/** Transparenter Hintergrund */
	public Color menuTransparentBackground = new Color(255,255,255,176);
	/**
	 * Logging flags. Off by default.
	 */
	public boolean logNetworkEvents = false;
	public boolean logTranslations = false;
	/** Standardhintergrundfarben */
	public Color defaultBackgroundColor = null;

	/** Sorgt dafür das nur eine jdc anwendung laufen kann unter verwendung des Ports */
	public int instanceCheckPort = 0;

	/** Größe der Log Datei */
	public double maxLogSize = 1024;

	public boolean enableBalloonTips = false;
	public Color getBalloonTipColor() { return BalloonTip.getColor();   }
	/**
	 * The balloon tip color is static in BalloonTip and shared by all instances.
	 */
	public void setBalloonTipColor(Color value) { BalloonTip.setColor(value);   }

	public String helpModule = "";

	/** ServerID die beim debuggen verwendet wird */
	public int debugServer = -1;

	/** Kanten der Oberfläche werden abgerundet, default:false */
	public boolean useDesignShapes = false;

	public boolean showAutomailPopup = false;

	public String getlogfile( ) { return logfile;   }
	/**
	 * Stores the value as given, but GarviNia receives the value with the local host name and
	 * ".log" appended and no separator. For example, "/var/log/pdui_" on host "ws07" becomes
	 * "/var/log/pdui_ws07.log". A null or empty value is stored without calling GarviNia at all.
	 */
	public void setLogfile(String value ) { 
		logfile = value;
		if (logfile != null && logfile.length() > 0) { 
			try {
				// Der Rechnername wird an den Dateinamen angehängt
				GarviNia.setLogfile(logfile+InetAddress.getLocalHost().getHostName()+".log");
			} catch (UnknownHostException e) {
				// If the host name cannot be resolved, the field keeps the new value but
				// GarviNia's log target stays unchanged.
				e.printStackTrace();
			}
		}
	}

	/** TCP/IP Timout für Tolbit Kommunikation, Default:300000 (5Min) */
	public int tobitTimeout = 300000;

	public String tobitMailControlFileExtension = ".mail";
	public String tobitMailFolder;
	public String tobitFaxFolder;
	public String tobitFaxControlFileExtension = ".fax";
	public String tobitFaxOwner; // "-O userName"
	public String tobitFaxNumberOverride;
	public String tobitMailAddressOverride;
	/** Der Pfad zu den Logdateien des Tobit Clients */
	public String tobitDebugFolder;
	/**
	 * Der Ordner in welchen eine Kopie des gefaxten PDF Files oder Kopie des Email Containers
	 * (für TOBITMAIL.PM) hingelegt wird.
	 */
	public String tobitCopyFolder;
	public boolean tobitFaxNoWait = false;
	public boolean tobitWaitTillSend = true;
	public String tobitFaxIncludeFile;
	public String tobitMailIncludeFile;

	/** Inputverzeichnis für Signotec */
	public String digiSealInputFolder;
	/** Outputverzeichnis für Signotec */
	public String digiSealOutputFolder;

	public void setTobitIncludeFile(String filename) {
		// Splits on the platform path separator: ";" on Windows, ":" elsewhere. For example,
		// "fax.inc;mail.inc" gives fax "fax.inc" and mail "mail.inc". A null argument throws
		// NullPointerException.
		String[] filenames = filename.split(File.pathSeparator);
		tobitFaxIncludeFile = filenames[0];
		// With a single entry, fax and mail use the same file. String.split drops trailing empty
		// parts, so "fax.inc;" also gives "fax.inc" for both. ";mail.inc" gives an empty fax
		// entry.
		tobitMailIncludeFile = filenames.length > 1 ? filenames[1] : filenames[0]; 
	}

	/** returns the tobit include file path for Fax ; Mail - in that order. */
	public String getTobitIncludeFile() {
		// The counterpart to setTobitIncludeFile, fax first. Passing this result back to the
		// setter restores both entries. An unset entry appears as the text "null".
		return tobitFaxIncludeFile + File.pathSeparator + tobitMailIncludeFile;
	}

	/** Port des SigPlusExServer */
	public int digiSealServerPort = 3999;
	/** Threads des SigPlusExServer */
	public int digiSealServerThreads = 5;
	/** Timeout für SigPlusExServer */
	public int digiSealTimeout = 20000;
	/** Host des SigPlusExServer */
	public String digiSealServer;
	/**
	 * Pfad zu dem Signotec ExServer
	 */
	public String signotecPath;

	/** Progamm das für das Softphone geöffnet werden soll */
	public String softPhoneCommand;

	/** flag if old Printingdialog should be shown. */
	public boolean oldPrintDialog = false;

	/** flag if a second printdialog should go up if button is pressed twice */
	public boolean doublePrintWarning = false;

	public boolean logAllTraffic = false;

	/** ob das tab Servers in den reiter Optionen eingeblendet wird */
	public boolean showServersTab = true;
	/** ob das tab Databases in den reiter Optionen eingeblendet wird */
	public boolean showDatabasesTab = true;
	/** ob das tab Login in den reiter Optionen eingeblendet wird */
	public boolean showLoginTab = true;
	/** ob das tab Tanslation in den reiter Optionen eingeblendet wird */
	public boolean showTranslationTab = true;

	/** Ob Dialog angezeigt werden soll in dem Look and Feel gewählt werden kann */
	public boolean enableLafDlg = false;

	/** Gültigekitsdatum. Nutzung: z.B. so 01.01.2000-31.12.2020 */
	private String validDateRange = null;
	/**
	 * Values for resizeMode. These are not final, so code can reassign them.
	 */
	public static int RESIZE_SHOWMORE = 1;
	public static int RESIZE_SHOWLARGER = 2;
	/**
	 * Wie das Fenster neu skaliert werden soll
	 */
	public int resizeMode = RESIZE_SHOWMORE;

	public boolean doSetup = false;

	public void setValidDateRange(String range) {
		// The pattern checks only the shape dd.mm.yyyy-dd.mm.yyyy. It does not check the calendar,
		// so "39.19.2000-01.01.2001" passes. matches() must cover the whole string, so extra
		// spaces fail. Null is accepted and clears the range. On rejection the old value stays.
		if (range != null && !(range.matches("[0-3]\\d\\.[0-1]\\d\\.\\d{4}-[0-3]\\d\\.[0-1]\\d\\.\\d{4}"))) throw new IllegalArgumentException("No Valid Date Range: "+range + "\nNeeds to be like 01.01.2000-31.12.2020");
		validDateRange = range;
	}

	public String getValidDateRange() { return validDateRange;   }
	private boolean developerMode = false;
	public void setDeveloperMode(boolean developerMode) {
		this.developerMode = developerMode;
		// Developer mode turns timestamps off and leaving it turns them back on. The switch is
		// static, so it affects every instance.
		TimestampPrintStream.setWriteTimeStamp(!developerMode); // Im Entwicklermodus ohne Datum und Uhrzeit ausgeben
	}
	public boolean getDeveloperMode() {
		return developerMode;
	}

	public boolean isInDevelopment = false;

	public boolean useOfflineImage = false;

	public boolean loadImagesDirect = false;

	public boolean showPrintingButtonDialog = false;

	/** neuer PrintDialog: Drucker-Orientierung */
	public boolean proprtAutoOrientation = true;

	/**
	 * Pfad, in den der PrintDialog das Druckprotokoll speichern soll
	 */
	public String proprtDebugFolder;

	public String printerResolutionFile;

	public String saveAllMergefiles;

	/**
	 * Read once per instance. The system property "updates.baseUrl" replaces the default base, and
	 * "/updater.txt" is appended, so the property value should not end with a slash.
	 */
	public String updaterURL = System.getProperty("updates.baseUrl", "http://updates.example/download") + "/updater.txt";

	/**
	 * Same base as updaterURL, with "/tester.txt" appended.
	 */
	public String testerURL  = System.getProperty("updates.baseUrl", "http://updates.example/download") + "/tester.txt";

	public boolean onlyStable = true;

	/**
	 * JarFile with at.smartcardaustria.fiskaly_cloud
	 */
	public String fiskalyJarPath = "";
	public int beepSoundType = 0;

	/**
	 * Change the alpha value of pictures from all formats (JPG/PNG) to 100% (opaque)
	 * when printed to PDF via Scripted Printing and generatePdf()
	 */
	public boolean imageFixAlpha = true;
	public boolean smallerPdf = false;

	public boolean resizePdfImage = true;

	public double pdfImageQuality = 1.0;

	public double pdfImageScale = 4.0;

	/** Allow image upscaling when resized for PDF creation. */
	public boolean pdfImageUpscalingIsAllowed = false;


	public double pdfBarcodeScale = 2.0;
	public double scaleFont = 1.0;

	public boolean fixRgClipping = false;

	public boolean printFullClassPath = true;

	/**
	 * Built from userHome at construction. Changing userHome later does not update this path.
	 */
	public String sshKnownHosts = userHome + ".ssh/known_hosts";

	public String sshPrivateKey = userHome + ".ssh/id_rsa";
	public String sshPrivateKeyPwd = "";

	public boolean useOfficeDLL = true;

	/**
	 * Allowed values for lookAndFeel, from 0 to 4.
	 */
	public static final int LOOK_AND_FEEL_SYSTEM = 0;
	public static final int LOOK_AND_FEEL_METAL = 1;
	public static final int LOOK_AND_FEEL_MOTIF = 2;
	public static final int LOOK_AND_FEEL_VALDATO = 3;
	public static final int LOOK_AND_FEEL_MODERN = 4;
	public int lookAndFeel = LOOK_AND_FEEL_SYSTEM;

	public int getLookAndFeel() {
		return lookAndFeel;
	}

	/**
	 * Stores any int unchecked. Values outside LOOK_AND_FEEL_* are kept as they are.
	 */
	public void setLookAndFeel(int lf) {
		this.lookAndFeel = lf;
	}

	/**
	 * Registers the default shortcuts F1 to F12. The last argument runs 1 to 12 and matches each
	 * key's number.
	 */
	public PduiOptions() {
		// Standard-Tastaturkürzel
		hotKeys.add(new PduiKey("f1"),new PduiKey("f1"),	false,"Hilfe",			"HELP",		1);
		hotKeys.add(new PduiKey("f2"),new PduiKey("f2"),	true, "Ende",			"EXIT",		2);
		hotKeys.add(new PduiKey("f3"),new PduiKey("f3"),	false,"Neu",			"MODIFY",	3);
		hotKeys.add(new PduiKey("f4"),new PduiKey("f4"),	true, "Ok",				"OK",		4);
		hotKeys.add(new PduiKey("f5"),new PduiKey("f5"),	true, "Speichern",		"GO",		5);
		hotKeys.add(new PduiKey("f6"),new PduiKey("f6"),	true, "Match",			"",			6);
		hotKeys.add(new PduiKey("f7"),new PduiKey("f7"),	true, "Suchen",			"SEARCH",	7);
		hotKeys.add(new PduiKey("f8"),new PduiKey("f8"),	false,"Zurück",			"CANCEL",	8);
		hotKeys.add(new PduiKey("f9"),new PduiKey("f9"),	false,"",				"",			9);
		hotKeys.add(new PduiKey("f10"),new PduiKey("f10"),	false,"",				"",		   10);
		hotKeys.add(new PduiKey("f11"),new PduiKey("f11"),	true, "Löschen",		"",		   11);
		hotKeys.add(new PduiKey("f12"),new PduiKey("f12"),	true, "Einfügen",		"",		   12);
		// At this point emailCommand has no initializer and is always null, so every Mac instance
		// starts with this command.
		if (GarviNia.isMac() && (emailCommand == null || emailCommand.isEmpty())) {
			emailCommand = "./prodressmail.applescript s$subject c$content a$attachment r$recipient";
		}

	}

	/**
	 * Builds a copy through the constructor and copies each field by hand, so a new field has to
	 * be assigned here too. Otherwise the copy keeps the field's initial value. The method does
	 * not call super.clone(), so the class needs no Cloneable. Reference fields are shared, not
	 * duplicated.
	 */
	@Override
	public PduiOptions clone() {
		// The constructor fills a fresh hotkey list and, on a Mac, sets emailCommand. Both are
		// overwritten further down with this instance's values, so the copy never keeps those
		// defaults.
		PduiOptions cloned = new PduiOptions();
		cloned.lf_panel_background_dark = this.lf_panel_background_dark;
		cloned.lf_text_background_disabled = this.lf_text_background_disabled;

		cloned.valdatoIcon = this.valdatoIcon;
		cloned.userHome = this.userHome;

		cloned.highlightedMode = this.highlightedMode;
		cloned.highlightedLineBackground = this.highlightedLineBackground;
		cloned.highlightedLineForeground = this.highlightedLineForeground;
		cloned.highlightedFocus = this.highlightedFocus;
		cloned.reverseForeground = this.reverseForeground;
		cloned.reverseBackground = this.reverseBackground;
		cloned.defaultBackground = this.defaultBackground;
		cloned.defaultForeground = this.defaultForeground;
		cloned.disabledForeground = this.disabledForeground;
		cloned.disabledBackground = this.disabledBackground;

		cloned.askDatabases = this.askDatabases;
		cloned.askCommands = this.askCommands;
		cloned.askServers = this.askServers;
		cloned.askParams= this.askParams;
		cloned.loginCaption = this.loginCaption;
		// The login lists are the same ArrayList objects in both instances. Adding to or removing
		// from one list changes the other.
		cloned.loginCommandsText = this.loginCommandsText;
		cloned.loginCommandsPrg = this.loginCommandsPrg;
		cloned.loginParams = this.loginParams;
		cloned.loginParamsNames = this.loginParamsNames;
		cloned.loginParamsValues = this.loginParamsValues;
		cloned.loginSendUserName = this.loginSendUserName;
		cloned.loginAlwaysOnTop = this.loginAlwaysOnTop;
		cloned.picpath = this.picpath;
		cloned.htmlViewer = this.htmlViewer;
		cloned.printPrg = this.printPrg;
		cloned.writePdfa = this.writePdfa;

		cloned.inputFont = this.inputFont;
		cloned.toolBarFont = this.toolBarFont;
		cloned.minFontSize = this.minFontSize;
		// The minimum and maximum font sizes both start at 12, so by default the size range is a
		// single value.
		cloned.maxFontSize = this.maxFontSize;
		cloned.minTbFontSize = this.minTbFontSize;
		// The copy uses this instance's hotkey object. Changing a shortcut through either instance
		// changes both.
		cloned.hotKeys = this.hotKeys;
		cloned.authenticationMethod = this.authenticationMethod;
		cloned.customColorMenu = this.customColorMenu;
		// Assigns the static to itself and changes nothing in the copy.
		defaultColorset = PduiOptions.defaultColorset;
		cloned.secondLineHighlight = this.secondLineHighlight;
		cloned.pdfFontDir = this.pdfFontDir;
		cloned.cellWidth = this.cellWidth;
		cloned.cellHeight = this.cellHeight;
		cloned.usePort = this.usePort;
		cloned.comboboxLoadDelayed = this.comboboxLoadDelayed;
		cloned.comboboxForceReload = this.comboboxForceReload;
		cloned.sendDbPrefixArg = this.sendDbPrefixArg;
		cloned.allowsDemo = this.allowsDemo;
		cloned.compressFields = this.compressFields;
		cloned.useTreeMenu = this.useTreeMenu;
		cloned.menuAutoClose = this.menuAutoClose;

		cloned.loopLoginDlg = this.loopLoginDlg;
		cloned.miniLogin = this.miniLogin;
		cloned.helpBaseURL = this.helpBaseURL;
		cloned.sendNullEvents = this.sendNullEvents;
		cloned.debugTransactions = this.debugTransactions;
		cloned.echoChar = this.echoChar;

		cloned.socketTimeoutSecs = this.socketTimeoutSecs;

		// The translation table is shared in the same way as the lists above.
		cloned.translationTable = this.translationTable;

		cloned.tempdir = this.tempdir;
		cloned.imageCacheDir = this.imageCacheDir;
		cloned.urlConnectionTimeout = this.urlConnectionTimeout;
		cloned.barcodeQR_Filepath = this.barcodeQR_Filepath;
		cloned.oneMonitorMode = this.oneMonitorMode;
		cloned.comboboxText = this.comboboxText;
		cloned.comboboxToolTip = this.comboboxToolTip;
		cloned.emailHost = this.emailHost;
		cloned.emailUser = this.emailUser;
		cloned.emailPassword = this.emailPassword;
		cloned.emailFromAddress = this.emailFromAddress;
		cloned.emailLogfile = this.emailLogfile;
		cloned.emailPopBeforeSmtp = this.emailPopBeforeSmtp;
		cloned.emailUseTLS = this.emailUseTLS;
		cloned.emailCommand = this.emailCommand;
		cloned.ignoreMapiMailer = this.ignoreMapiMailer;
		cloned.favoritesFile = this.favoritesFile;
		cloned.treeMenuFontSize = this.treeMenuFontSize;
		// Reads this instance's field like the other assignments; "this." is only omitted.
		cloned.showButtonBar = showButtonBar;
		cloned.centerLoginDialog = this.centerLoginDialog;
		cloned.password = this.password;
		cloned.user = this.user;
		cloned.limitGateserverProtocol = this.limitGateserverProtocol;
		cloned.companyName = this.companyName;
		cloned.menuShowDatabasename = this.menuShowDatabasename;
		cloned.menuShowGateserverAddress = this.menuShowGateserverAddress;
		cloned.menuTitle = this.menuTitle;
		cloned.menuShowLogo = this.menuShowLogo;
		cloned.menuLogoImagePath = this.menuLogoImagePath;
		cloned.menuTransparentBackground = this.menuTransparentBackground;
		cloned.logNetworkEvents = this.logNetworkEvents;
		cloned.defaultBackgroundColor = this.defaultBackgroundColor;
		cloned.instanceCheckPort = this.instanceCheckPort;

		cloned.maxLogSize = this.maxLogSize;
		cloned.enableBalloonTips = this.enableBalloonTips;
		cloned.helpModule = this.helpModule;
		cloned.debugServer = this.debugServer;
		cloned.useDesignShapes = this.useDesignShapes;

		// Assigns the field directly, bypassing setLogfile. The host name is not looked up again
		// and GarviNia is not called.
		cloned.logfile = this.logfile;
		cloned.tobitTimeout = this.tobitTimeout;
		cloned.tobitMailControlFileExtension = this.tobitMailControlFileExtension;
		cloned.tobitMailFolder = this.tobitMailFolder;
		cloned.tobitFaxFolder = this.tobitFaxFolder;
		cloned.tobitFaxControlFileExtension = this.tobitFaxControlFileExtension;
		cloned.tobitFaxOwner = this.tobitFaxOwner;
		cloned.tobitFaxNumberOverride = this.tobitFaxNumberOverride;
		cloned.tobitMailAddressOverride = this.tobitMailAddressOverride;
		cloned.tobitDebugFolder = this.tobitDebugFolder;
		cloned.tobitCopyFolder = this.tobitCopyFolder;
		cloned.tobitWaitTillSend = this.tobitWaitTillSend;
		cloned.tobitFaxIncludeFile = this.tobitFaxIncludeFile;
		cloned.tobitMailIncludeFile = this.tobitMailIncludeFile;
		cloned.digiSealInputFolder = this.digiSealInputFolder;
		cloned.digiSealOutputFolder = this.digiSealOutputFolder;

		cloned.digiSealServerPort = this.digiSealServerPort;
		cloned.digiSealServerThreads = this.digiSealServerThreads;
		cloned.digiSealTimeout = this.digiSealTimeout;
		cloned.digiSealServer = this.digiSealServer;
		cloned.signotecPath = this.signotecPath;
		cloned.softPhoneCommand = this.softPhoneCommand;
		cloned.oldPrintDialog = this.oldPrintDialog;
		cloned.doublePrintWarning = this.doublePrintWarning;

		cloned.logAllTraffic = this.logAllTraffic;
		cloned.logTranslations = this.logTranslations;
		// Show tabs in the option dialog
		cloned.showServersTab = this.showServersTab;
		cloned.showDatabasesTab = this.showDatabasesTab;
		cloned.showLoginTab = this.showLoginTab;
		cloned.showTranslationTab = this.showTranslationTab;

		cloned.enableLafDlg = this.enableLafDlg;
		// Copied without the pattern check. The source value has already passed setValidDateRange
		// or is null.
		cloned.validDateRange = this.validDateRange;
		cloned.resizeMode = this.resizeMode;
		cloned.doSetup = this.doSetup;
		// Only the flag is copied. The timestamp switch in TimestampPrintStream is static, so it
		// already reflects the last setDeveloperMode call.
		cloned.developerMode = this.developerMode;
		cloned.useOfflineImage = this.useOfflineImage;
		cloned.loadImagesDirect = this.loadImagesDirect;
		cloned.showPrintingButtonDialog = this.showPrintingButtonDialog;
		cloned.proprtAutoOrientation = this.proprtAutoOrientation;
		cloned.proprtDebugFolder = this.proprtDebugFolder;
		cloned.printerResolutionFile = this.printerResolutionFile;
		cloned.saveAllMergefiles = this.saveAllMergefiles;
		cloned.autostartFavorites = this.autostartFavorites;
		cloned.updaterURL = this.updaterURL;

		cloned.lookAndFeel = this.lookAndFeel;
		cloned.tobitFaxNoWait = this.tobitFaxNoWait;
		cloned.useSSL = this.useSSL;
		cloned.pdfImageDpi = this.pdfImageDpi;
		cloned.pdfImageScale = this.pdfImageScale;
		cloned.pdfBarcodeScale = this.pdfBarcodeScale;
		cloned.scaleFont = this.scaleFont;
		cloned.fiskalyJarPath = this.fiskalyJarPath;
		cloned.beepSoundType = this.beepSoundType;
		cloned.smallerPdf = this.smallerPdf;
		cloned.imageFixAlpha = this.imageFixAlpha;
		cloned.resizePdfImage = this.resizePdfImage;
		cloned.pdfImageQuality = this.pdfImageQuality;
		cloned.pdfImageUpscalingIsAllowed = this.pdfImageUpscalingIsAllowed;
		cloned.splitEmailUser = this.splitEmailUser;

		cloned.readImageExifData = this.readImageExifData;
		cloned.matchZoomKeys = this.matchZoomKeys;
		cloned.scrollPages = this.scrollPages;

		cloned.replaceMailAttachmentUmlauts = this.replaceMailAttachmentUmlauts;
		cloned.replaceMailAttachmentWhitespace = this.replaceMailAttachmentWhitespace;

		cloned.keepLineSelected = this.keepLineSelected;

		cloned.fixRgClipping = this.fixRgClipping;
		cloned.updateScaleBase = this.updateScaleBase;
		cloned.printFullClassPath = this.printFullClassPath;

		cloned.onlyStable = this.onlyStable;
		cloned.testerURL = this.testerURL;
		cloned.showAutomailPopup = this.showAutomailPopup;

		cloned.sshKnownHosts = this.sshKnownHosts;
		cloned.sshPrivateKey = this.sshPrivateKey;
		cloned.sshPrivateKeyPwd = this.sshPrivateKeyPwd;
		cloned.dateFormat10 = this.dateFormat10;
		cloned.dateFormat8 = this.dateFormat8;
		cloned.useOfficeDLL = this.useOfficeDLL;
		return cloned;
	}

	public boolean keepLineSelected = false;
}
