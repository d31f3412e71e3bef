package zenderen.controls.components;

/**
 * Text control interface for text-based editors.
 */
public interface JGTextControl {
    /**
     * Set the content (text) of a custom text editor.
     */
    public void setContent(String value);

    /**
     * Get the content (text) of a custom text editor.
     */
    public String getContent();
}
