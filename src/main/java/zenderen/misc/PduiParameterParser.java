/*
 * Turns an argument array of alternating keys and values into a lookup table, upper-casing the
 * keys unless case sensitivity is requested. An odd-length array yields no table at all, which
 * isValidParameterLine reports and getValue treats as every key being missing.
 */
package zenderen.misc;

import java.util.Hashtable;

public class PduiParameterParser {

  private Hashtable<String, String> myHashtable;
  private boolean myKeysCaseSensitive;

  public PduiParameterParser(String[] args, boolean keysCaseSensitive) {
    myKeysCaseSensitive = keysCaseSensitive;
    myHashtable = initParameterTable(args);
  }
  
  public PduiParameterParser(String[] args) {
    this(args, false);
  }

  private Hashtable<String, String> initParameterTable(String[] args) {
    Hashtable<String, String> ht = new Hashtable<String, String>();
    if (args.length % 2 == 1)
      return null;
    for (int i=0; i < args.length; i+=2)
      ht.put(myKeysCaseSensitive ? args[i] : args[i].toUpperCase(), args[i+1]);
    return ht; 
  }
  
  public boolean isValidParameterLine() { return myHashtable != null; }
  
  public String getValue(String key) {
    return getValue(key, null);
  }  

  public String getValue(String key, String defaultValue) {
    String result = null;
    if (!myKeysCaseSensitive)
      key = key.toUpperCase();
    if (myHashtable != null)
      result =  myHashtable.get(key);
    if (result != null)
      return result;
    else
      return defaultValue;
  }
  
}
