package zenderen.misc;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;

import javax.swing.JOptionPane;

import garvinia.GarviNia;
import garvinia.JGInputStream;

import zenderen.PduiBuilder;
import zenderen.controls.PduiBasicTable;

/**
 * Prüft Daten gegen Von-Bis-Intervalle.
 */
public class PduiValidator implements Cloneable
{
    /**
     * Copies both interval lists so that editing the clone never changes the original's intervals.
     * The strings themselves stay shared.
     */
    @Override
    public Object clone()
    {
        PduiValidator result = null;
        
        try {
            result = (PduiValidator) super.clone();
            result.myValuesFrom = new ArrayList<String>(myValuesFrom);
            result.myValuesTo = new ArrayList<String>(myValuesTo);
        }
        catch (CloneNotSupportedException e) {
            JOptionPane.showMessageDialog(null, e);
        }
        
        return result;
    }
    
    /**
     * Parallel lists: index i of both lists forms one interval [from, to]. Every method assumes
     * both lists have the same length.
     */
    private ArrayList<String> myValuesFrom = new ArrayList<String>();
    private ArrayList<String> myValuesTo = new ArrayList<String>();

    /**
     * Writes the interval count, then each pair as from followed by to. read() expects exactly
     * this order.
     */
    public void write(OutputStream out, Charset charset)
    {
        GarviNia.println(out, myValuesFrom.size());
        for( int i = 0; i < myValuesFrom.size(); ++i ) {
            GarviNia.writeString(out, myValuesFrom.get(i), charset);
            GarviNia.writeString(out, myValuesTo.get(i), charset);
        }
    }

    /**
     * Assigns new lists instead of clearing the old ones, so lists handed out earlier by the
     * getters keep their previous content.
     */
    public void read(JGInputStream in) throws IOException
    {
        myValuesFrom = new ArrayList<String>();
        myValuesTo = new ArrayList<String>();
        int size = in.readInt();
        for( int i = 0; i < size; ++i ) {
            myValuesFrom.add(in.readString());
            myValuesTo.add(in.readString());
        }
    }

    /**
     * Fügt die Daten zur internen Tabelle des Validators hinzu.
     * 
     * @param from
     *            Domänen-Wert von
     * @param to
     *            Domänen-Wert bis
     */
    public void addPossibleValue(String from, String to)
    {
        // An exact duplicate pair is ignored. Objects.equals lets null bounds compare equal too.
        for (int i = 0; i < myValuesFrom.size(); ++i) {
            if (Objects.equals(myValuesFrom.get(i), from) && Objects.equals(myValuesTo.get(i), to)) {
                return;
            }
        }
        
        myValuesFrom.add(from);
        myValuesTo.add(to);
    }
    
    /**
     * Setzt die Daten der Tabelle in das Objekt.
     */
    public void setPossibleValues(PduiBasicTable table)
    {
        // Column 0 of the table supplies the lower bounds and column 1 the upper bounds. All
        // earlier intervals are replaced.
        myValuesFrom = new ArrayList<String>();
        myValuesTo = new ArrayList<String>();
        
        for (int i = 0; i < table.getRowCount(); ++i) {
            myValuesFrom.add(table.getValueAt(i, 0));
            myValuesTo.add(table.getValueAt(i, 1));
        }
    }

    /**
     * Liefert den From-Teil der möglichen Werte
     */
    public ArrayList<String> getPossibleValuesFromPart()
    {
        // Returns the live list, not a copy. Changes to it act on this validator, and callers must
        // keep it the same length as the to part.
        return myValuesFrom;
    }

    /**
     * Liefert den To-Teil der möglichen Werte
     */
    public ArrayList<String> getPossibleValuesToPart()
    {
        return myValuesTo;
    }

    /**
     * Lässt diesen Validator bearbeiten.
     * 
     * @return <b>true</b>, wenn das Objekt erfolgreich modifiziert wurde, <b>false</b> bei Abbruch.
     */
    public boolean edit(PduiBuilder builder)
    {
        return new PduiValidatorEditor(this, builder).run();
    }

    /**
     * Liefert wahr, wenn der Wert in einem Intervall der Tabelle liegt.
     * 
     * @param data
     *            Der Wert, der überprüft wird.
     * @return Wahr, wenn data in der Tabelle vorhanden ist.
     */
    public boolean isCharDataValid(String data)
    {
        // Compares case-insensitively and lexicographically, with both bounds inclusive. For
        // example, "b" lies in ["A","C"], but "10" also lies in ["1","2"].
        for (int i = 0; i < myValuesFrom.size(); ++i) {
            // Liegt data zwischen von und bis?
            if (data.compareToIgnoreCase(myValuesFrom.get(i)) >= 0
                    && data.compareToIgnoreCase(myValuesTo.get(i)) <= 0) {
                return true;
            }
        }
        
        // Keine Einschränkung? => ok
        return myValuesFrom.isEmpty();
    }

    /**
     * Untersucht, ob data in den möglichen Werten enthalten ist.
     * 
     * @param data
     *            Die zu untersuchenden Daten.
     * @return <b>true</b>, wenn data in den <i>Von-Bis-Tabellen</i> enthalten ist, sonst <b>false</b>.
     */
    public boolean isIntDataValid(String data)
    {
        // Steuerzeichen ignorieren
        if (data != null && data.startsWith("\b")) {
            // Only one leading backspace character is removed.
            data = data.substring(1);
        }
        
        // Daten einlesen
        int d = 0;
        // An unparsable value, including null, is rejected even when the table is empty. This
        // differs from the CHAR check.
        try {
            d = Integer.parseInt(data);
        }
        catch (NumberFormatException ex) {
            return false;
        }

        // Durchsuchen der Intervalle
        for (int i = 0; i < myValuesFrom.size(); ++i) {

            // Daten einlesen
            int from;
            int to;
            try {
                // An interval whose bounds are not integers is skipped. It still counts as a
                // restriction in the final isEmpty check.
                from = Integer.parseInt(myValuesFrom.get(i));
                to = Integer.parseInt(myValuesTo.get(i));

                // Intervall enthält d?
                if (d >= from && d <= to) {
                    return true;
                }
            }
            catch (NumberFormatException e) {
                // Ungültiges Intervall überspringen
            }

        }
        
        // Keine Einschränkung? => ok
        return myValuesFrom.isEmpty();
    }

    /**
     * Untersucht, ob data in den möglichen Werten enthalten ist.
     * 
     * @param data
     *            Die zu untersuchenden Daten.
     * @return <b>true</b>, wenn data in den <i>Von-Bis-Tabellen</i> enthalten ist, sonst <b>false</b>.
     */
    public boolean isFloatDataValid(String data)
    {
        // Steuerzeichen ignorieren
        if (data != null && data.startsWith("\b")) {
            data = data.substring(1);
        }
        
        // Kommas durch Punkte ersetzten
        int point = data.indexOf(',');
        // Only the first comma becomes a point. "1,5" becomes "1.5", but "1,000,5" becomes
        // "1.000,5" and fails to parse.
        if (point >= 0) {
            data = data.substring(0, point) + '.' + data.substring(point + 1);
        }
        
        // Daten einlesen
        double d = 0.0;
        try {
            d = Double.parseDouble(data);
        }
        catch (NumberFormatException ex) {
            return false;
        }

        // Durchsuchen der Intervalle
        for (int i = 0; i < myValuesFrom.size(); ++i) {

            // Daten einlesen
            double from;
            double to;
            try {
                from = Double.parseDouble(myValuesFrom.get(i));
                to = Double.parseDouble(myValuesTo.get(i));

                // Intervall enthält d?
                if (d >= from && d <= to) {
                    return true;
                }
            }
            catch (NumberFormatException e) {
                // Ungültiges Intervall überspringen
            }

        }
        
        // Keine Einschränkung? => ok
        return myValuesFrom.isEmpty();
    }

    /**
     * Erzeugt ein Datum aus data (deutsche Datumsformate).
     * 
     * @param data
     *            Das Datum.
     * @return Das Datum in Sun-Format oder null
     */
    public static Date parseGermanDate(String data)
    {
        // Strings shorter than 6 characters are never dates here.
        if (data.length() < 6) {
            return null;
        }

        // 2-stellige Jahresangabe auf 4 Stellen erweitern
        int lastDot = data.lastIndexOf('.');
        // Expands a two-digit year, always into the 2000s. "01.02.24" becomes "01.02.2024", and
        // the dotless "010224" becomes "01022024".
        if (lastDot == data.length() - 3 || lastDot == -1 && data.length() == 6) {
            data = data.substring(0, data.length() - 2) + "20"
                    + data.substring(data.length() - 2);
        }

        // Daten einlesen
        ArrayList<SimpleDateFormat> dateFormats = new ArrayList<SimpleDateFormat>();
        // Fresh formatter instances are created on each call, so no SimpleDateFormat instance is
        // shared between calls.
        dateFormats.add(new SimpleDateFormat("dd.MM.yyyy"));
        dateFormats.add(new SimpleDateFormat("ddMMyyyy"));
        
        Date d = null;
        SimpleDateFormat dateFormat = null;
        for (int i = 0; i < dateFormats.size() && d == null; ++i) {
            try {
                dateFormat = dateFormats.get(i);
                // Non-lenient parsing rejects impossible dates such as "31.02.2024" instead of
                // rolling them over.
                dateFormat.setLenient(false);
                d = dateFormat.parse(data);
            }
            catch (ParseException ex) {
                d = null;
            }
        }

        return d;

    }

    /**
     * Erzeugt ein Datum aus data (englische Datumsformate).
     * 
     * @param data
     *            Das Datum.
     * @return Das Datum in Sun-Format oder null
     */
    public static Date parseEnglishDate(String data)
    {
        if (data.length() < 6) {
            return null;
        }

        // 2-stellige Jahresangabe auf 4 Stellen erweitern
        int lastDot = data.lastIndexOf('/');
        // Only the slash is checked for expansion. "02/01/24" becomes "02/01/2024", while
        // "02-01-24" keeps its two-digit year.
        if (lastDot == data.length() - 3 || lastDot == -1 && data.length() == 6) {
            data = data.substring(0, data.length() - 2) + "20"
                    + data.substring(data.length() - 2);
        }

        // Daten einlesen
        ArrayList<SimpleDateFormat> dateFormats = new ArrayList<SimpleDateFormat>();
        // Formats are tried in this order, and the first one that parses wins.
        dateFormats.add(new SimpleDateFormat("MM/dd/yyyy"));
        dateFormats.add(new SimpleDateFormat("MM-dd-yyyy"));
        dateFormats.add(new SimpleDateFormat("ddMMyyyy"));
        dateFormats.add(new SimpleDateFormat("yyyy-MM-dd"));
        
        Date d = null;
        SimpleDateFormat dateFormat = null;
        for (int i = 0; i < dateFormats.size() && d == null; ++i) {
            try {
                dateFormat = dateFormats.get(i);
                dateFormat.setLenient(false);
                d = dateFormat.parse(data);
            }
            catch (ParseException ex) {
                d = null;
            }
        }

        return d;

    }

    /**
     * Erzeugt ein Datum aus data (alle Datumsformate).
     * 
     * @param data
     *            Das Datum.
     * @return Das Datum in Sun-Format oder null
     */
    public static Date parseDate(String data)
    {
        // German formats take precedence. A string valid in both, such as "01022024", is always
        // read as day, month, year.
        Date date = parseGermanDate(data);
        if (date != null) {
            return date;
        }
        
        return parseEnglishDate(data);
    }

    /**
     * Liefert wahr, wenn das Datum im zulässigen Intervall liegt.
     * 
     * @param data
     *            Das Datum, welches überprüft wird im Format dd.mm.yyyy (so wird aber auch von parseDate() geparst).
     * @return Wahr, wenn data in der Tabelle vorhanden ist.
     */
    public boolean isDateDataValid(String data)
    {
        // Steuerzeichen ignorieren
        if (data != null && data.startsWith("\b")) {
            data = data.substring(1);
        }
        
        // An unparsable date is rejected even when the table is empty.
        Date d = parseDate(data);
        if (d == null) {
            return false;
        }
        
        GregorianCalendar c = new GregorianCalendar();
        c.setTime(d);
        // Years above 9999 are refused, even though the four-digit pattern can parse longer years.
        if (c.get(Calendar.YEAR) > 9999) {
            return false;
        }

        for (int i = 0; i < myValuesFrom.size(); ++i) {
            String fromString = myValuesFrom.get(i);
            String toString = myValuesTo.get(i);
            
            // Bounds are parsed with the same rules on every call. An interval whose bounds do not
            // parse is skipped. Both ends are inclusive.
            Date from = parseDate(fromString);
            Date to = parseDate(toString);
            
            if (from != null && to != null) {
                if (d.compareTo(from) >= 0 && d.compareTo(to) <= 0) {
                    return true;
                }
            }
        }
        
        // Keine Einschränkung? => ok
        return myValuesFrom.isEmpty();
    }

    /**
     * Zu einem Konstrukt zusammengesetzte Daten in Einzeldaten splitten.
     * <p>
     * Mitgegebene Daten:
     * <ul>
     * <li>- Daten mit konstrukt-Indikator?</li>
     * <li>- Alle Daten in der Spalte in ein String getrennt durch | oder falls konstrukt == true, ein String, der mit
     * z.B. "<=","<>" usw. startet.</li>
     * <li>- Datentyp (0 = CHAR, 1 = DATUM, 2 = FLOAT, 3 = INT)</li>
     * </ul>
     */
    private ArrayList<String> demangleConstruct(String data, boolean isConstruct, int dbType)
    {
        // If nothing below matches, the list stays empty, and isDataValid then returns true
        // without checking anything.
        ArrayList<String> result = new ArrayList<String>();
        
        // Keine Konstrukte? Dann übernehmen
        if (!isConstruct) {
            result.add(data);
        }
        else {
            // Check, ob Konstrukt
            if (data.startsWith(">=") || data.startsWith("<=") || data.startsWith("<>")) {
                // The two-character operators must be tested before the single ones, otherwise
                // ">=5" would yield "=5". Only the operator is stripped, and the remaining value
                // is checked as a plain value.
                result.add(data.substring(2));
            }
            else if (data.startsWith("=") || data.startsWith(">") || data.startsWith("<")) {
                result.add(data.substring(1));
            }
            else if (data.indexOf(":") >= 0 && dbType != 1) { // Nur bei Nicht-Datum
                // "A:B" splits at the first colon into two tokens, each checked on its own. Date
                // values use ".." instead.
                int colon = data.indexOf(":");
                result.add(data.substring(0, colon));
                result.add(data.substring(colon + 1));
            }
            else if (data.indexOf("..") >= 0 && dbType == 1) { // Nur bei Datum
                int colon = data.indexOf("..");
                result.add(data.substring(0, colon));
                result.add(data.substring(colon + 2));
            }
            else if (data.indexOf("|") >= 0) {
                // Splits "a|b|c" into a, b, c. "a||b" keeps an empty middle token, and a trailing
                // "|" adds no empty last token.
                int p1 = 0;
                int p2 = 0;
                while (p1 <  data.length()) {
                    p2 = data.indexOf("|", p1);
                    if (p2 >= 0) {
                        result.add(data.substring(p1, p2));
                    }
                    else {
                        result.add(data.substring(p1));
                        // Letztes Teilstück: Schleife beenden
                        p2 = data.length();
                    }
                    // Skips past the separator. After the last piece, p2 equals the length, which
                    // ends the loop.
                    p1 = p2 + 1;
                }
            }
        }

        return result;
    }

    /**
     * Untersucht, ob data mit den Tabellenwerten übereinstimmt.
     * 
     * @param data
     *            Die zu untersuchenden Daten im String-Format.
     * @param dbType
     *            Die Datenbank-Spezifikation der Daten.
     * @param isConstruct
     *            Wahr, wenn ein Konstrukt wie z.B. A:B vorhanden ist.
     * @return <b>true</b>, wenn data der Spezifikation entspricht, sonst <b>false</b>.
     */
    public boolean isDataValid(String data, int dbType, boolean isConstruct)
    {
        // Every token must pass, and the loop stops at the first failure.
        ArrayList<String> tokens = demangleConstruct(data, isConstruct, dbType);
        
        boolean ok = true;
        for (int i = 0; i < tokens.size() && ok; ++i) {
            String token = tokens.get(i);
            
            // Datentyp prüfen (0 = CHAR, 1 = DATUM, 2 = FLOAT, 3 = INT)
            switch (dbType) {
                case 0:
                    ok = isCharDataValid(token);
                    break;
                case 1:
                    ok = isDateDataValid(token);
                    break;
                case 2:
                    ok = isFloatDataValid(token);
                    break;
                case 3:
                    ok = isIntDataValid(token);
                    break;
                default:
                    // An unknown dbType only throws when there is at least one token.
                    throw new IllegalArgumentException();
            }
        }

        return ok;
    }

}
