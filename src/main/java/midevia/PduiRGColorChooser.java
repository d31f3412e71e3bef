package midevia;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * Farbknopf der Werkzeugleiste (Text- und Hintergrundfarbe): zeigt sein Bild
 * mit der gewählten Farbe; ein Klick öffnet die Farbpalette. Nach einer Auswahl
 * bekommen die ActionListener ein eigenes ActionCommand jedes Farbknopfs.
 */
public class PduiRGColorChooser {

    private static int theChooserCount = 0;

    private Color myColor;
    private Color[] myPalette;
    private ImageIcon myIcon;
    private boolean myIsBackgroundColor;
    private String myActionCommand;
    private ActionListener myActionListener;
    private JButton myButton;
    private JPanel myPanel;

    /**
     * @param color   die Anfangsfarbe
     * @param palette die Farben der Palette oder null für die Standardpalette
     * @param icon    das Bild des Knopfes
     */
    public PduiRGColorChooser(Color color, Color[] palette, ImageIcon icon) {
        myColor = color;
        myPalette = (palette != null) ? palette : PduiRGColorBox.DEFAULT_COLORS;
        myIcon = icon;
        myActionCommand = "colorchooser" + (++theChooserCount);

        myButton = new JButton(new Icon() {
            public void paintIcon(Component c, Graphics g, int x, int y) {
                g.setColor(myColor);
                if (myIsBackgroundColor) {
                    g.fillRect(x, y, getIconWidth(), getIconHeight());
                    myIcon.paintIcon(c, g, x, y);
                } else {
                    myIcon.paintIcon(c, g, x, y);
                    g.fillRect(x, y + getIconHeight() - 3, getIconWidth(), 3);
                }
            }

            public int getIconWidth() {
                return myIcon.getIconWidth();
            }

            public int getIconHeight() {
                return myIcon.getIconHeight();
            }
        });
        myButton.setPreferredSize(new Dimension(21, 21));
        myButton.setMargin(new Insets(0, 0, 0, 0));
        myButton.setFocusPainted(false);
        myButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                PduiRGColorBox.showPalette(myButton, myPalette, myColor, new Consumer<Color>() {
                    public void accept(Color color) {
                        myColor = color;
                        myButton.repaint();
                        if (myActionListener != null)
                            myActionListener.actionPerformed(new ActionEvent(PduiRGColorChooser.this, ActionEvent.ACTION_PERFORMED, myActionCommand));
                    }
                });
            }
        });

        myPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        myPanel.setOpaque(false);
        myPanel.add(myButton);
    }

    /**
     * Legt fest, ob die Farbe als Hintergrund des Bildes (true) oder als Balken
     * unter dem Bild (false) gezeigt wird.
     */
    public void setIsBackgroundColor(boolean isBackgroundColor) {
        myIsBackgroundColor = isBackgroundColor;
        myButton.repaint();
    }

    public void addActionListener(ActionListener listener) {
        myActionListener = AWTEventMulticaster.add(myActionListener, listener);
    }

    public Component getPanel() {
        return myPanel;
    }

    public boolean isMyActionCommand(String actionCommand) {
        return myActionCommand.equals(actionCommand);
    }

    public Color getColor() {
        return myColor;
    }
}
