package text;

/**
 * Prüft für den TextBreaker, ob eine Zeile in die verfügbare Breite passt.
 */
public interface TextBreakerValidator {

    boolean isLineWidthOk(String line);
}
