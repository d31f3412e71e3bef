/*
 * German user-interface texts looked up by key through Java's ListResourceBundle mechanism.
 * getContents hands the key/value pairs to the bundle, which builds its lookup table from them.
 */
package zenderen.misc;

import java.util.ListResourceBundle;

/**
 * Statische Konstanten zur Lokalisierung.
 */
public class Res extends ListResourceBundle {
  /**
   * Each inner array is one key followed by its text. Each key must appear once.
   */
  private static final Object[][] contents = new String[][] {
    { "backupError", "Sicherungskopie konnte nicht erzeugt werden." },
    
    { "fgColorChooserDialog", "Vordergrundfarbe auswählen" },
    { "bgColorChooserDialog", "Hintergrundfarbe auswählen" },
    { "fgChangeButton", "Vordergrund ändern" },
    { "fontChangeButton", "Schrift ändern" },
    { "bgChangeButton", "Hintergrund ändern" },
    { "cancelButton", "Abbruch"},

    { "fontPreviewText", "Schriftvorschau"},
    { "fontStyleHeader", "Stil"},
    { "fontStylePlain", "Normal"},
    { "fontStyleBold", "Fett"},
    { "fontStyleItalic", "Kursiv"},
    { "fontStyleBoldItalic", "Fett kursiv"},
    { "fontSizeHeader", "Größe"},
    { "fontPreviewHeader", "Vorschau"},
    { "fontLabel", "Schriftart"},
    { "fontTabLabel", "Schriftart"},
    { "fontFrameTitle", "Schriftart"},

    { "screenRecordError", "Could not resolve "+(char)0}
  };

  public Object[][] getContents() {
    return contents;
  }
}
