package jalnebex;

import java.util.ArrayList;

/**
 * Diese Klasse stellt einige native Methoden zu verfügung
 * um auf eine Twain Quelle Zugriff zu bekommen,
 * bzw. ein Bild von der Twain Quelle zu holen.
 * 
 * Verwenden Sie bitte die Klasse JalneBexDialog, um Ihr Image zu bekommen.
 */
public class JalneBex
{
    /**
     * Set once during class loading. If false, every native method of this class would throw
     * UnsatisfiedLinkError, so callers check isInstalled() first.
     */
    private static boolean libraryLoaded;
    static
    {
        // A missing library is caught so the class still loads and isInstalled() can report false.
        try
        {
            System.loadLibrary("jalnebex");
            libraryLoaded = true;
        }
        catch(UnsatisfiedLinkError ule)
        {
            System.out.println("Could not load jalnebex.dll:" + ule.getMessage());
            libraryLoaded = false;
        }
    }
    
    /**
     * Gibt den Namen der Default Twain Quelle zurück
     */
    public static native String getDefaultSource();
    
    /**
     * Liefert eine ArrayList mit den Namen aller
     * derzeit vorhandenen Twain Quellen
     */
	public static native ArrayList getTwainSources();
    
	public static native String getImageFrom(String wTitle, String sourceName );
    
    public static native void setImageQuality(int quality);
    public static native int getImageQuality();
    
    /**
     * Liefert den zuletzt aufgetretenen Fehlercode als Ganzzahl
     */
    public static native int getErrorCode();
    public static boolean isInstalled()
    {
        return libraryLoaded;
    }
    
}
