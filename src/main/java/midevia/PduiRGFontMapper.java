/*
 * Loads font descriptions from "fontlist" files and resolves font names to AWT fonts and PDFBox
 * fonts. The constructor reads several directories in a fixed order through insertDirectory. Each
 * run adds MapperFont entries to myMap under the family name of their plain font, and maps each
 * fontlist name to that family in aliasMap. Lookups try the family name, then the alias, then fall
 * back to defaultFont. defaultFont is taken from the first directory that loads. The PDF document
 * given to the constructor is handed to every MapperFont when a PDFont is requested.
 */
package midevia;

import java.awt.Font;
import java.awt.geom.AffineTransform;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import garvinia.GarviNia;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import zenderen.Gui;

/**
 * Class für Font-Mapping.
 */
public class PduiRGFontMapper {

    /**
     * Used as an extra key in myMap next to real family names; insertDirectory fills it from the
     * loaded entries after each directory and logs an error while it has no entry.
     */
    public static final String PROPORTIONAL_FONTNAME
        = "NAME FOR A PROPORTIONAL FONT";


    /**
     * Keyed by Font.getFamily() of the plain style; a later directory with the same family
     * replaces the earlier entry, because HashMap.put overwrites.
     */
    private HashMap<String, MapperFont> myMap = new HashMap<>();
    /**
     * Maps the value of a "fontname=" line to the family name under which the font sits in myMap;
     * getFontNames lists these keys.
     */
    private HashMap<String, String> aliasMap = new HashMap<>();
    /**
     * Set once, to the first block committed by the first insertDirectory call, and never
     * replaced; the name lookups fall back to it.
     */
    private MapperFont defaultFont;
    /**
     * Holds each fontPath passed to insertDirectory, including null for the bundled resources, so
     * each directory is read at most once.
     */
    private HashSet<String> loadedDirectories = new HashSet<>();
    /**
     * Passed to MapperFont.getPDFont by both getPDFont methods.
     */
    private PDDocument myPDDoc;


    /**
     * The order matters: the default fonts load first, so they supply defaultFont; user and
     * jar-folder fonts then override entries with the same family name.
     */
    public PduiRGFontMapper(PDDocument doc) {

        myPDDoc = doc;

        // Insert fallback fonts
        insertDefaultFonts();

        // Insert additionally custom fonts defined in AppOptions.pdfFontDir
        insertExternalFonts();

        // Check if a 'fontlist' is in the home folder (where the JAR-File is
        // placed) and insert the fonts described there
        File jarhome = new File(Gui.determineJarFolder());
        // Only a folder that has a fontlist is read, so a missing file does not produce the
        // read-error message from insertDirectory.
        if (new File(jarhome, "fontlist").exists()) {
            insertDirectory(jarhome.getAbsolutePath());
            System.out.println("PdfFontDir (home): "
                               + new File(jarhome, "fontlist").getAbsolutePath());
        }
    }

    /**
     * Insert fallback fonts from internal directory
     */
    private void insertDefaultFonts() {
        // A relative path, so it is resolved against the process working directory.
        String libsFontDir = "libs" + File.separatorChar + "fonts"
                             + File.separatorChar;
        if (new File(libsFontDir).exists()) {
            insertDirectory(libsFontDir);
        }
        else {
            // A null path makes insertDirectory read "fonts/fontlist" and the font files through
            // GarviNia's system-resource methods instead of the file system.
            insertDirectory(null);
        }
    }

    /**
     * Insert fonts from AppOptions.pdfFontDir directory
     */
    private void insertExternalFonts() {

        // Get user defined font folders and add the Fonts to the fontMapper
        String fontDir = Gui.getOptions().pdfFontDir;
        if (fontDir != null && fontDir.length() > 0)  {
            File userFontDir = new File(fontDir);
            // A path ending in libs/fonts/ is skipped because insertDefaultFonts reads that
            // folder. loadedDirectories compares exact strings, so a differently spelled path to
            // the same folder would not be caught there.
            if (!fontDir.endsWith("libs" + File.separatorChar
                                  + "fonts" + File.separatorChar)) {
                if (new File(userFontDir, "fontlist").exists()) {
                    insertDirectory(fontDir);
                    System.out.println("PdfFontDir = " + fontDir);
                }
                else {
                    System.err.println("PdfFontDir ungültig oder kann nicht ausgelesen werden: " + fontDir);
                }
            }
        }

    }

    /**
     * Loads each subfolder of libs/custom that has a fontlist, skipping names ending in CVS. This
     * happens only when GarviNia.isWindows() is false and the database reported by the Gui is not
     * "nodatabase" (any letter case).
     */
    private void insertCustomFonts() {
        String customFontDir = "libs" + File.separatorChar + "custom"
                               + File.separatorChar;

        if (new File(customFontDir).exists() && !GarviNia.isWindows()) {
            File[] cstmFontFolders = new File(customFontDir).listFiles();
            for (int i = 0; i < cstmFontFolders.length; i++) {
                if (!cstmFontFolders[i].toString().endsWith("CVS")) {
                    boolean fontlistExists
                        = new File(cstmFontFolders[i], "fontlist").exists();
                    if (fontlistExists) {
                        String db = Gui.getTheGui().getDatabase();
                        if (!db.equalsIgnoreCase("nodatabase")) {
                            insertDirectory(cstmFontFolders[i].toString());
                        }
                    }
                }
            }
        }
    }

    public PDDocument getDocument() {
        return myPDDoc;
    }

    public int getSize() {
        return myMap.size();
    }

    public String[] getFontNames() {
        // Returns the alias names from the fontlist files in sorted order, not the family names
        // that key myMap.
        Object[] o = aliasMap.keySet().toArray();
        String result[] = new String[o.length];
        System.arraycopy(o, 0, result, 0, o.length);
        Arrays.sort(result);
        return result;
    }

    public Font getFontByName(String fontname, int style, float size) {
        Font result = null;
        // Tries the family name first, then the alias. For an unknown name, aliasMap gives null,
        // and myMap.get(null) also gives null, because no null key is ever stored.
        MapperFont mapperFont = myMap.get(fontname);
        if (mapperFont == null) {
            mapperFont = myMap.get(aliasMap.get(fontname));
        }
        if (mapperFont == null) {
            // The fallback keeps whatever style getFont(style) returned and changes only the size.
            result = defaultFont.getFont(style).deriveFont(size);
        }
        else {
            // deriveFont(style, size) also sets the style bits on the found font.
            result = mapperFont.getFont(style).deriveFont(style, size);
        }
        return result;
    }

    public Font getFontByName(String fontname, int style) {
        // The int 1 widens to a float, so the font comes back at size 1.
        return getFontByName(fontname, style, 1);
    }

    public Font getFontByName(String fontname, int style, float size,
                              boolean compressed) {
        Font font = getFontByName(fontname, style, size);
        if (!compressed) {
            return font;
        }

        AffineTransform at = new AffineTransform();
        // Narrows only the x axis. For example, a glyph advance of 17 becomes 10 while the height
        // is unchanged. drawCharacterLine divides widths by the same 1.7.
        at.scale(1.0 / 1.7, 1.0);
        return font.deriveFont(at);
    }

    /**
     * Uses the same family-then-alias lookup as getFontByName and falls back to defaultFont. It
     * returns null only when no default font was loaded.
     */
    public PDFont getPDFont(String fontName, int style) {
        MapperFont mapperFont = myMap.get(fontName);

        if (mapperFont == null) {
            mapperFont = myMap.get(aliasMap.get(fontName));
        }

        // Use default font if no matching font could be found
        if (mapperFont == null) {
            mapperFont = defaultFont;
        }

        // If font found, get it in the requested style
        if (mapperFont != null) {
        	return mapperFont.getPDFont(style, myPDDoc);
        }

        return null;
    }


    public PDFont getPDFont(Font font) {
        // Matches the Java font's family name only; there is no alias lookup and no defaultFont
        // fallback on this path.
        MapperFont mapperFont = myMap.get(font.getFamily());
        if (mapperFont != null) {
            return mapperFont.getPDFont(font.getStyle(), myPDDoc);
        }

        /*
         * Built in fonts of Java need to be mapped
         * to one of the standard font available. It depends
         * on the logical name.
         */
        String logicalName = font.getName();

        // Java logical font names are mapped by their getName() to Courier, Times or, for every
        // other name, Helvetica.
        if (  logicalName.equalsIgnoreCase("DialogInput")
           || logicalName.equalsIgnoreCase("Monospaced")
           || logicalName.equalsIgnoreCase("Courier")
        ) {
            mapperFont = myMap.get("Courier");
            // The loaded font registered under the family "Courier" is used only when the
            // writePdfa option is set. Otherwise one of the standard Type1 fonts built into PDFBox
            // is returned.
            if ((mapperFont != null)  && Gui.getOptions().writePdfa) {
                return mapperFont.getPDFont(font.getStyle(), myPDDoc);
            }
            else switch (font.getStyle()) {
                    // brutale Notlösung - hier fehlen noch die richtigen Fonts :-(
                    case 0: return PDType1Font.COURIER;
                    // The case values follow the AWT style bits: PLAIN 0, BOLD 1, ITALIC 2 and
                    // BOLD|ITALIC 3.
                    case 1: return PDType1Font.COURIER_BOLD;
                    case 2: return PDType1Font.COURIER_OBLIQUE;
                    case 3: return PDType1Font.COURIER_BOLD_OBLIQUE;
            }
        }
        else
        if (  logicalName.equalsIgnoreCase("Serif")
           || logicalName.equalsIgnoreCase("TimesRoman")
        ) {
            mapperFont = myMap.get("Times");
            if ((mapperFont != null)  && Gui.getOptions().writePdfa) {
                return mapperFont.getPDFont(font.getStyle(), myPDDoc);
            }
            else switch (font.getStyle()) {
                    // brutale Notlösung - hier fehlen noch die richtigen Fonts :-(
                    case 0: return PDType1Font.TIMES_ROMAN;
                    case 1: return PDType1Font.TIMES_BOLD;
                    case 2: return PDType1Font.TIMES_ITALIC;
                    case 3: return PDType1Font.TIMES_BOLD_ITALIC;
            }
        }
        else {
            mapperFont = myMap.get("Helvetica");
            if ((mapperFont != null)  && Gui.getOptions().writePdfa) {
                return mapperFont.getPDFont(font.getStyle(), myPDDoc);
            }
            else switch (font.getStyle()) {
                    // brutale Notlösung - hier fehlen noch die richtigen Fonts :-(
                    case 0: return PDType1Font.HELVETICA;
                    case 1: return PDType1Font.HELVETICA_BOLD;
                    case 2: return PDType1Font.HELVETICA_OBLIQUE;
                    case 3: return PDType1Font.HELVETICA_BOLD_OBLIQUE;
            }
        }

        // Reached only when the style matched no case in the chosen switch.
        return null;
    }


    /**
     * Reads "key=value" lines from fontPath/fontlist. A "fontname" line starts a new block. The
     * "plain", "bold", "italic" and "bolditalic" lines that follow set the block's font file for
     * that style. A block is committed when the next "fontname" line appears or at the end of the
     * file.
     */
    public void insertDirectory(String fontPath) {

    	// Font path already loaded?
    	if (loadedDirectories.contains(fontPath)) {
    		return;
    	}

    	// The path is recorded before reading, so a directory whose fontlist fails is not tried
    	// again.
    	loadedDirectories.add(fontPath);

       	try {
       		// Read fontlist file
       		InputStream fontlistStream;
       		if (fontPath == null) {
				fontlistStream = GarviNia.getSystemResourceAsStream("fonts/fontlist");
       		}
       		else {
       			fontlistStream = new FileInputStream(fontPath + "/fontlist");
       		}
            BufferedReader fontlistFile = new BufferedReader(
                                              new InputStreamReader(fontlistStream));

            MapperFont mapperFont = null;
            String aliasName = null;
            String line;
            while ((line = fontlistFile.readLine()) != null) {

                // Read line from fontlist file
                StringTokenizer stringTokenizer = new StringTokenizer(line, "=");
                // A blank line or a line without '=' makes nextToken throw. The catch below then
                // stops reading the file, while blocks already committed stay. A value with a
                // further '=' keeps only its first part.
                String key = stringTokenizer.nextToken();
                String value = stringTokenizer.nextToken();

                if (key.equals("fontname")) {
                    // Commits the previous block. It is stored only if its plain font loads
                    // (getFont(0) not null), under that font's family name.
                    if (mapperFont != null) {
                        Font aFont = mapperFont.getFont(0);
                        if (aFont != null) {
                            String fontname = aFont.getFamily();
                            // For example, "fontname=Sans" then "plain=a.ttf" maps the alias Sans
                            // to the family reported by the font in a.ttf.
                            aliasMap.put(aliasName, fontname);
                            myMap.put(fontname, mapperFont);
                        }
                        // The first block becomes defaultFont even when its plain font could not
                        // be loaded.
                        if (defaultFont == null) {
                            defaultFont = mapperFont;
                        }
                    }
                    aliasName = value;
                    mapperFont = new MapperFont();
                }
                else {
                    // Create URL to font file
                    URL fontURL;
                    if (fontPath == null) {
                    	// Bundled font files are resolved as resources under "fonts/".
                    	fontURL = GarviNia.getSystemResource("fonts/" + value);
                    }
                    else {
                    	fontURL = new File(fontPath + File.separator + value).toURI().toURL();
                    }

                    // Set URL in mapper font
                    if (key.equals("plain")) {
                        // Indexes 0 to 3 match the AWT style values that getFont(style) and
                        // getPDFont(style, doc) receive.
                        mapperFont.fileNames[0] = fontURL;
                    }
                    else if (key.equals("bold")) {
                        mapperFont.fileNames[1] = fontURL;
                    }
                    else if (key.equals("italic")) {
                        mapperFont.fileNames[2] = fontURL;
                    }
                    else if (key.equals("bolditalic")) {
                        mapperFont.fileNames[3] = fontURL;
                    }
                    else {
                        // An unknown key is logged and the line is otherwise ignored.
                        System.err.println("PduiRGFontMapper: Unbekannter Schlï¿½ssel \"" + key
                                           + "\" in Datei: " + fontPath + File.separator + "fontlist");
                    }
                }
            }
            fontlistFile.close();

            // The last block has no following "fontname" line, so it is committed here with the
            // same rules as inside the loop.
            Font aFont = mapperFont.getFont(0);
            if (aFont != null) {
                String fontname = aFont.getFamily();
                aliasMap.put(aliasName, fontname);
                myMap.put(fontname, mapperFont);
            }
            if (defaultFont == null) {
                defaultFont = mapperFont;
            }

        }
        catch (Exception ex) {
            // Any exception, including a missing file, ends reading this directory. It is only
            // logged, and the constructor carries on.
            System.err.println("Probleme beim einlesen der fontlist Datei im Verzeichniss: " + fontPath);
            ex.printStackTrace();
        }


        Iterator<MapperFont> i = myMap.values().iterator();
        while (i.hasNext()) {
            MapperFont m = i.next();
            if (m.isMonospaced()) {
                myMap.put(PROPORTIONAL_FONTNAME, m);
                break;
            }
        }

        // This check runs after every directory, so the message appears whenever the key still has
        // no entry.
        if (myMap.get(PROPORTIONAL_FONTNAME) == null) {
            System.err.println("PduiRGFontMapper: " + fontPath + File.separator
                               + "fontlist enthï¿½lt keine Proportionalschrift");
        }
    }
}
