package text;

import java.util.ArrayList;
import java.util.List;

/**
 * Bricht einen Text in Zeilen um: harte Umbrüche bei '\n', sonst so viele
 * Wörter je Zeile, wie der Validator zulässt; umgebrochen wird an einem
 * Leerzeichen, das dabei entfällt. Ein Wort, das allein nicht in eine Zeile
 * passt, wird mit breakWords auf mehrere Zeilen verteilt, sonst steht es
 * überlang in einer eigenen Zeile.
 */
public class TextBreaker {

    private TextBreakerValidator myValidator;
    private boolean myIsBreakWords;

    public TextBreaker(TextBreakerValidator validator) {
        this(validator, false);
    }

    public TextBreaker(TextBreakerValidator validator, boolean breakWords) {
        myValidator = validator;
        myIsBreakWords = breakWords;
    }

    /**
     * Bricht den Text in Zeilen um.
     *
     * @param text der Text mit '\n' als Zeilenende
     * @return die Zeilen, mindestens eine
     */
    public ArrayList<String> breakText(String text) {
        ArrayList<String> result = new ArrayList<String>();
        for (String paragraph : text.split("\n", -1)) {
            breakParagraph(paragraph, result);
        }
        return result;
    }

    /**
     * Bricht den Text in höchstens <code>maxLines</code> Zeilen um (mindestens eine);
     * was darüber hinausgeht, entfällt.
     */
    public List<String> breakText(String text, int maxLines) {
        ArrayList<String> result = breakText(text);
        int max = Math.max(1, maxLines);
        if (result.size() > max)
            return new ArrayList<String>(result.subList(0, max));
        return result;
    }

    private void breakParagraph(String paragraph, ArrayList<String> result) {
        String line = null;
        for (String word : paragraph.split(" ", -1)) {
            if (line != null) {
                String testLine = line + " " + word;
                if (myValidator.isLineWidthOk(testLine)) {
                    line = testLine;
                    continue;
                }
                result.add(line);
            }
            line = word;
            if (myIsBreakWords) {
                // the word alone is too long: split it where it stops fitting
                while (line.length() > 1 && !myValidator.isLineWidthOk(line)) {
                    int end = 1;
                    while (end < line.length() - 1 && myValidator.isLineWidthOk(line.substring(0, end + 1)))
                        end++;
                    result.add(line.substring(0, end));
                    line = line.substring(end);
                }
            }
        }
        result.add(line);
    }
}
