package midevia;

import java.awt.Color;
import java.util.ArrayList;

/**
 * Gruppe von Farbfeldern eines Dialogs: eine im Farbauswahldialog gewählte Farbe
 * steht danach in der Palette aller Farbfelder der Gruppe.
 */
public class PduiRGColorBoxGroup {

    private ArrayList<Color> myMoreColors = new ArrayList<Color>();

    public void addColorBox(PduiRGColorBox colorBox) {
        colorBox.setGroup(this);
    }

    ArrayList<Color> getMoreColors() {
        return myMoreColors;
    }

    /** Merkt sich eine Farbe aus dem Farbauswahldialog. */
    void addMoreColor(Color color) {
        myMoreColors.add(color);
    }
}
