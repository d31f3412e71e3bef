package midevia.area;

import javax.swing.text.AttributeSet;
import javax.swing.text.PlainDocument;

/**
 * Dokumentmodell für JTextfields, welches nur positive Fließkommazahlen erlaubt bzw.
 * entfernt.
 */
class PositiveFloatDocument extends PlainDocument {

  public void insertString(int offs, String str, AttributeSet a) {

    try {
      // The text is inserted first and the whole content is then parsed. If it is negative or
      // unparsable, only the inserted piece is removed, so a lone "-" or "." typed first is
      // rejected.
      super.insertString(offs, str, a);
      float value = Float.parseFloat(super.getText(0, super.getLength()));
      if (value < 0) super.remove(offs, str.length());
    } catch (Exception ex) {
      try { super.remove(offs, str.length()); } catch (Exception e) {}
    }

  } // insertString

} // class PositiveFloatDocument
