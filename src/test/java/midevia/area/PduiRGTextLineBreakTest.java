package midevia.area;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import midevia.pdf.PduiRGGraphics;
import midevia.pduirgmatchcode.PduiRGMatchcodeCell;

/**
 * The line breaking of text areas (text.TextBreaker as PduiRGText uses it).
 */
class PduiRGTextLineBreakTest {

    private final PduiRGGraphics g = new PduiRGGraphics(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics());

    /** A text area as a design file holds it: not translated, 10 pt Arial. */
    private PduiRGText textArea(double width, boolean breakWords, String text) {
        PduiRGText area = new PduiRGText(1, 0.0, 0.0, null);
        area.read(new BufferedReader(new StringReader("<Z>\nfalse\n<w>\n" + width + "\n<h>\n1000\n<breakwords>\n"
                + breakWords + "\n<text>\n" + text + "\n<end>\n")));
        return area;
    }

    private double width(String s) {
        g.setFont(PduiRGGraphics.getFontByName("Arial", Font.PLAIN, 10, false));
        return g.getStringBounds(s).getWidth();
    }

    /** The lines of the area: clipping to one line keeps the first and returns the others. */
    private List<String> lines(PduiRGText area) {
        List<String> lines = new ArrayList<String>();
        area.neededHeight(g);
        double oneLine = 1.5 * g.getFontHeight();
        String rest;
        do {
            rest = area.clipToHeight(oneLine, g);
            lines.add(area.getText());
            area.setText(rest);
        } while (!rest.isEmpty());
        return lines;
    }

    @Test
    void wrapsGreedilyAtBlanks() {
        double w = width("Rechnung an Kunde") + width(" M") / 2;
        assertEquals(List.of("Rechnung an Kunde", "Max Muster"),
                     lines(textArea(w, true, "Rechnung an Kunde Max Muster")));
    }

    @Test
    void breaksAtEveryNewline() {
        assertEquals(List.of("Herrn", "Max", "Muster"), lines(textArea(500, true, "Herrn\nMax\nMuster")));
    }

    @Test
    void splitsAWordLongerThanTheLineWhenBreakingWords() {
        double w = width("Donaudampf");
        List<String> lines = lines(textArea(w, true, "Donaudampfschifffahrtsgesellschaft"));
        assertEquals("Donaudampfschifffahrtsgesellschaft", String.join("", lines));
        assertTrue(lines.size() >= 3, lines.toString());
        for (String line : lines)
            assertTrue(width(line) <= w, line);
    }

    @Test
    void keepsAWordLongerThanTheLineWhole() {
        double w = width("Donaudampf");
        assertEquals(List.of("an", "Donaudampfschifffahrtsgesellschaft", "AG"),
                     lines(textArea(w, false, "an Donaudampfschifffahrtsgesellschaft AG")));
    }

    @Test
    void flowTextThatFitsLeavesNoRestForTheNextArea() {
        g.setFont(PduiRGGraphics.getFontByName("Arial", Font.PLAIN, 10, false));
        assertEquals("", textArea(500, true, "Herrn\nMax Muster").getFlowText(g));
    }

    @Test
    void matchcodeCellsKeepAtMostTheLinesThatFit() {
        g.setFont(PduiRGGraphics.getFontByName("Arial", Font.PLAIN, 10, false));
        double lineHeight = g.getFontHeight();
        PduiRGMatchcodeCell cell = PduiRGMatchcodeCell.createCell(g, "eins\nzwei\ndrei\nvier", 500, 2.5 * lineHeight);
        assertEquals(2 * lineHeight + PduiRGMatchcodeCell.HGAP, cell.getHeight(), 1e-9);
    }
}
