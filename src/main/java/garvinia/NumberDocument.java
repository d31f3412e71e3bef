/*
 * A plain document that only accepts inserted text that parses as an int, and removes it again
 * when the whole content falls outside minValue..maxValue.
 */
package garvinia;

import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

/**
 * Ein Document zur Eingabe von Zahlen
 */
public class NumberDocument extends PlainDocument {
    
    private int minValue;
    private int maxValue;
    
    public NumberDocument(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }
    
    public void insertString(int offs, String text, AttributeSet attrs) {
        try {
            Integer.parseInt(text);
            super.insertString(offs, text, attrs);
            String value = super.getText(0, super.getLength());
            // Minus erlauben
            if(value.equals("-")) return;
            int number = Integer.parseInt(value);
            // For example, with range 0..100 and content "12", inserting "3" gives 123, so the "3"
            // is removed.
            if(number < minValue || number > maxValue) super.remove(offs, text.length());
        } catch(Exception e) {
        }
    }
    
}
