package zenderen.misc;

/**
 * Abstracts widget internationalization
 *
 */

public interface I18nControl {

    /**
     * Generates a key to lookup translation data in a property file or database.
     * A possible example pattern: classname.0.1
     * 0 being the component's parent ID and 0.1 the component's unique ID.
     */
	public String getI18nKey();

    /**
     * Get a translation from a source and apply it to participating properties.
     * This is framework dependant - the framework might access property files, databases or other sources.
     *
     * @param language lookup key for your source of localization data
     */
    public void doI18n(String language);

}
