package zalberia.view;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

// ShelfPanel asks the toolkit for the screen size: run under xvfb-run
class DocFilterTest {

    private static void collect(Container container, List<Component> found) {
        for (Component component : container.getComponents()) {
            if (component instanceof JTextField || component instanceof AbstractButton) {
                found.add(component);
            }
            if (component instanceof Container) {
                collect((Container) component, found);
            }
        }
    }

    // what typing does: insert at the caret, or replace the selection
    private static void type(JTextField field, String text, boolean replaceAll) {
        if (replaceAll) {
            field.selectAll();
        } else {
            field.setCaretPosition(field.getText().length());
        }
        field.replaceSelection(text);
    }

    @Test
    void shelfDialogFieldsRefuseLettersDecimalsInIntegersAndTooLargeValues() {
        ShelfPanel panel = new ShelfPanel(new Dimension(800, 600));
        ArrayList<Rec> none = new ArrayList<>();
        panel.setTopShelfs(none);
        panel.setBotShelfs(none);
        panel.setLeftShelfs(none);
        panel.setRightShelfs(none);
        panel.getxWeight().setText("2.0");
        panel.getyWeight().setText("1.0");
        panel.getShelfHeight().setText("1.5");
        panel.initFirst(new ArrayList<>(Arrays.asList("top", "bottom")));

        // decimal numbers in the size fields
        type(panel.getxWeight(), "2.5", true);
        type(panel.getxWeight(), "x", false);
        type(panel.getxWeight(), ".", false);
        assertEquals("2.5", panel.getxWeight().getText());
        type(panel.getxWeight(), "2.0", true);

        List<Component> components = new ArrayList<>();
        collect(panel, components);
        JTextField amount = (JTextField) components.stream().filter(c -> c instanceof JTextField).toArray()[2];
        type(amount, "a", true);
        type(amount, "1.5", true);
        assertEquals("0", amount.getText());
        type(amount, "1", true);
        components.stream().filter(c -> c instanceof AbstractButton && "Update".equals(((AbstractButton) c).getText()))
                .map(c -> (AbstractButton) c).findFirst().get().doClick();

        components.clear();
        collect(panel, components);
        Object[] fields = components.stream().filter(c -> c instanceof JTextField).toArray();
        JTextField xPosition = (JTextField) fields[5];
        JTextField width = (JTextField) fields[7];
        JTextField height = (JTextField) fields[8];

        // the shelf is 2.0 m wide and 1.5 m high
        type(width, "250", true);
        assertEquals("0", width.getText());
        type(width, "150", true);
        type(width, "0", false);
        assertEquals("150", width.getText());
        type(height, "151", true);
        type(height, "150", true);
        assertEquals("150", height.getText());

        // leaving the width field limits the position to what is left of the shelf
        for (FocusListener listener : width.getFocusListeners()) {
            listener.focusLost(new FocusEvent(width, FocusEvent.FOCUS_LOST));
        }
        type(xPosition, "60", true);
        assertEquals("0", xPosition.getText());
        type(xPosition, "50", true);
        assertEquals("50", xPosition.getText());
    }
}
