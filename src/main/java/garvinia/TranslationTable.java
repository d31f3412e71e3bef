package garvinia;

import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * This class allows to translate strings. Determine pairs of %SOURCE%, %TRANSLATION% and add them
 * with add(%SOURCE%, %TRANSLATION%). To translate a string call translate(%SOURCE%).
 */
public class TranslationTable
{
    // Hashtable that stores the translation pairs.
    public Hashtable<String, String> myHashtable = new Hashtable<String, String>();

    // chars that do not need to be translated
    public static final char UNTRANSLATABLECHARS[] =
    {   '.', ',', ':', ';', '?', '!', '(', ')', '"', '+', '-', '=', '[', ']', '{', '}', '|',
        '<', '>', ' ' };


    /**
     * Adds a string pair (%SOURCE%, %TRANSLATION%) for translation of strings.
     */
    public void add(String source, String translation)
    {
        // Trailing untranslatable characters are stripped from both sides, so "Save:" and "Save"
        // share one key. If either side ends up empty, the pair is dropped.
        while (source.length() > 0
                && isUntranslatableChar(source.charAt(source.length() - 1)))
            source = source.substring(0, source.length() - 1);           
        while (translation.length() > 0
                && isUntranslatableChar(translation.charAt(translation.length() - 1)))
            translation = translation.substring(0, translation.length() - 1);           

        if (source.length() > 0 && translation.length() > 0)
            myHashtable.put(source, translation);            
    }

    
    /**
     * Translates a string and returns the result of the translation. If no translation was found,
     * the original string is returned.
     */
    public String translate(String text)
    {
        if (myHashtable.isEmpty()
                || text.length() < 1)
            return text;

        // Trailing untranslatable characters are split off and put back after the rest is
        // translated. For example, "Open..." becomes translate("Open") + "...".
        int i = text.length();
        while (i > 0)
        {
            if (!isUntranslatableChar(text.charAt(i - 1)))
                break;
            
            i--;        
        }
        
        String untranslateable = text.substring(i);
        if (untranslateable.length() > 0)
            return translate(text.substring(0, i)) + untranslateable;
                
        // A lookup of the whole text is tried before splitting it into tokens.
        String s = myHashtable.get(text);
        if (s != null)
            return s;

        // If the text was not found in myHashtable, try to translate it token wise
        StringTokenizer stringTokenizer = new StringTokenizer(text,
                new String(UNTRANSLATABLECHARS), true);
        // A single token has no separator inside, so splitting it would recurse on the same text
        // without end. It is returned unchanged instead.
        if (stringTokenizer.countTokens() < 2)
            return text;

        StringBuffer stringBuffer = new StringBuffer();
        // Separators come back as their own tokens, because the delimiters flag is true. They pass
        // through translate unchanged.
        while (stringTokenizer.hasMoreTokens())
            stringBuffer.append(translate(stringTokenizer.nextToken()));
            
        return stringBuffer.toString();
    }
    
    private boolean isUntranslatableChar(char c)
    {
        boolean untranslatable = false;
        for (int j = 0; j < UNTRANSLATABLECHARS.length; j++)
            if (UNTRANSLATABLECHARS[j] == c)
                untranslatable = true;
        return untranslatable;
    }    
}
