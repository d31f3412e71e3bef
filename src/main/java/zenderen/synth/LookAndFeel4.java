/*
 * Synth look and feel that sets shared GUI options and then builds its styles from several XML
 * resources. The constructor first writes fonts, colors and flags into Gui.getOptions(), makes the
 * default button follow focus, and then loads one main XML and five per-component XML files. Each
 * XML is loaded against its own painter class. The class also exposes palette colors, matchcode
 * table settings and lookups for function-key icon paths and for borders.
 */
package zenderen.synth;

import java.awt.Color;
import java.awt.Font;
import java.text.ParseException;

import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.plaf.synth.SynthLookAndFeel;

import garvinia.DiffColor;

import zenderen.Gui;
import zenderen.events.PduiKey;
import zenderen.synth.laf4.Button;
import zenderen.synth.laf4.ComboBox;
import zenderen.synth.laf4.PasswordField;
import zenderen.synth.laf4.TabbedPane;
import zenderen.synth.laf4.TextField;

public class LookAndFeel4 extends SynthLookAndFeel
{
   private static final long serialVersionUID = -7544475589839475373L;

   /**
    * Prefix for the function-key icon paths returned by getFkeyIcon.
    */
   protected static final String myIconRessources      = "synth/laf4/gfx/icons/";
   protected static final String myGfxRessources       = "synth/laf4/gfx/";
   /**
    * Public and not final, so other code can change this path at run time.
    */
   public  static String myAppMenuImagePath            = "synth/laf4/gfx/menu_background.jpg";

   public static final Color PD_PRIMARY_LIGHT = new Color(0xB6CED0);
   public static final Color PD_PRIMARY_DARK  = new Color(0x526264);

   public static final Color PD_ACCENT_01  = new Color(0xD0C6B8);
   public static final Color PD_ACCENT_02  = new Color(0x8D867C);
   public static final Color PD_ACCENT_03  = new Color(0xFAC7AF);
   public static final Color PD_ACCENT_04  = new Color(0xC9644C);
   public static final Color PD_ACCENT_05  = new Color(0xC5E5CA);
   public static final Color PD_ACCENT_06  = new Color(0x66A182);
   public static final Color PD_ACCENT_07  = new Color(0xEBBAB9);
   public static final Color PD_ACCENT_08  = new Color(0xCD8987);
   public static final Color PD_ACCENT_09  = new Color(0xBAA1A7);
   public static final Color PD_ACCENT_10  = new Color(0x6B4E71);

   public static final Color PD_NEUTRAL_BLACK = new Color(0x000000);
   public static final Color PD_NEUTRAL_DARK  = new Color(0x878F99);
   public static final Color PD_NEUTRAL_GREY  = new Color(0xD9D9D9);
   public static final Color PD_NEUTRAL_LIGHT = new Color(0xEFEFEF);
   public static final Color PD_NEUTRAL_WHITE = new Color(0xFFFFFF);

   // Matchcode help options
   public static int     MATCHCODE_ROW_HEIGHT        = 27;
   public static int     MATCHCODE_HEADER_HEIGHT     = 23;
   public static int     MATCHCODE_HEADER_ALIGN      = SwingConstants.CENTER;
   public static boolean swapMatchcodeRowColors      = false;
   public static Color   firstMatchcodeRow           = PD_NEUTRAL_WHITE;
   public static Color   secondMatchcodeRow          = new Color (230,230,230);

   public LookAndFeel4()
   {
      super();
      System.out.println("[Synth] Init Synth..");

      // Options are set before the XML files are loaded, so they are already in place when the
      // constructor's later steps run.
      setOptions();

      // Set through UIManager, so this is a global Swing default rather than a setting of this
      // look and feel alone.
      UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);

      try
      {
         loadXMLs();
      }
      catch (final ParseException e)
      {
         e.printStackTrace();
      }
   }

   /**
    * Each load call has its own try block, so a ParseException in one file prints a message and
    * the remaining files are still loaded. Only ParseException is caught here. A resource missing
    * from the class path gives a null stream, which SynthLookAndFeel.load rejects with an
    * IllegalArgumentException that propagates.
    */
   private void loadXMLs() throws ParseException
   {
      try
      {
         // The second argument of load is the resource base used to resolve path-based resources
         // named in that XML, such as images.
         load(LaF4Painter.class.getClassLoader().getResourceAsStream("synth/laf4.xml"), LaF4Painter.class);
      }
      catch(final ParseException e)
      {
         System.err.println("[SYNTH] Could not load: LookAndFeel4");
      }

      try
      {
         // Button.class is the resource base for button.xml.
         load(LaF4Painter.class.getClassLoader().getResourceAsStream("synth/laf4/button.xml"), Button.class);
      }
      catch (final ParseException e)
      {
         System.err.println("[SYNTH] Could not load: button.xml");
      }

      try
      {
         // TextField.class is the resource base for textfield.xml.
         load(LaF4Painter.class.getClassLoader().getResourceAsStream("synth/laf4/textfield.xml"), TextField.class);
      }
      catch (final ParseException e)
      {
         System.err.println("[SYNTH] Could not load: textfield.xml");
      }

      try
      {
         // PasswordField.class is the resource base for passwordfield.xml.
         load(LaF4Painter.class.getClassLoader().getResourceAsStream("synth/laf4/passwordfield.xml"), PasswordField.class);
      }
      catch (final ParseException e)
      {
         System.err.println("[SYNTH] Could not load: passwordfield.xml");
      }

      try
      {
         // TabbedPane.class is the resource base for tabbedpane.xml.
         load(LaF4Painter.class.getClassLoader().getResourceAsStream("synth/laf4/tabbedpane.xml"), TabbedPane.class);
      }
      catch (final ParseException e)
      {
         System.err.println("[SYNTH] Could not load: tabbedpane.xml");
      }

      try
      {
         // ComboBox.class is the resource base for combobox.xml.
         load(LaF4Painter.class.getClassLoader().getResourceAsStream("synth/laf4/combobox.xml"), ComboBox.class);
      }
      catch (final ParseException e)
      {
         System.err.println("[SYNTH] Could not load: combobox.xml");
      }
   }

   private void setOptions ()
   {
      
      Gui.getOptions().highlightedLineForeground = PD_NEUTRAL_BLACK;
      Gui.getOptions().highlightedLineBackground = new DiffColor (new Color (230,240,240));
      Gui.getOptions().miniLogin = true;
      Gui.getOptions().enableLafDlg = false;

      String fontToUse = "SourceSansPro_Regular";
      
      // If no font with this name is installed, java.awt.Font substitutes a default logical font
      // but keeps the style and size given here.
      Gui.getOptions().inputFont   = new Font(fontToUse, Font.PLAIN, 12);
      Gui.getOptions().toolBarFont = new Font(fontToUse, Font.PLAIN, 10);

      // Together these two values give a font size range of 8 to 16.
      Gui.getOptions().minFontSize  = 8;
      Gui.getOptions().maxFontSize  = 16;
   }

   /**
    * This method returns a synth specific icon path
    * that is needed to load the matching image for
    * every function key.
    * 
    * @param key the pressed function key
    * @return the image source path
    */
   public String getFkeyIcon (final PduiKey key)
   {
      // Names are compared case-sensitively, so for example "f5" maps to myIconRessources +
      // "icon-speichern.png". "F5", "f7", "f9", "f10" and any other name fall through to the empty
      // string. A null key or key name throws NullPointerException.
      if (key.getName().equals("f1"))
         return myIconRessources + "icon-hilfe.png";
      if (key.getName().equals("f2"))
         return myIconRessources + "icon-ende.png";
      if (key.getName().equals("f3"))
         return myIconRessources + "icon-neu.png";
      if (key.getName().equals("f4"))
         return myIconRessources + "icon-ok.png";
      if (key.getName().equals("f5"))
         return myIconRessources + "icon-speichern.png";
      if (key.getName().equals("f6"))
         return myIconRessources + "icon-suche.png";
      if (key.getName().equals("f8"))
         return myIconRessources + "icon-zurueck.png";
      if (key.getName().equals("f11"))
         return myIconRessources + "icon-loeschen.png";
      if (key.getName().equals("f12"))
         return myIconRessources + "icon-einfuegen.png";
      else
         return "";
   }

   /**
    * Returns null, which Swing treats as "no border" when passed to setBorder. The other border
    * getters below behave the same way.
    */
   public static Border getTextAreaBorder()
   {
      return null;
   }

   public static Border getTextAreaCellBorder()
   {
      return null;
   }

   public static Border getTextRendererBorder()
   {
      return null;
   }

   public static Border getComboBoxAreaBorder()
   {
      return null;
   }

   public static Border getTextBlockAreaBorder()
   {
      return null;
   }

   public static Border getCheckBoxAreaBorder()
   {
      return null;
   }

   public static Border getScrollableAreaBorder()
   {
      return null;
   }

   @SuppressWarnings("unused")
   private static Border myTestBorder()
   {
      return null;
   }
}
