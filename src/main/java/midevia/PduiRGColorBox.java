package midevia;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import zenderen.misc.Messages;

/**
 * Farbfeld der Eigenschaftsdialoge: zeigt die gewählte Farbe; ein Klick öffnet
 * die Farbpalette, "Weitere Farben..." den Farbauswahldialog.
 * Nach einer Auswahl werden die ActionListener benachrichtigt.
 */
public class PduiRGColorBox extends JComponent {

    /** Palette, wenn keine eigene angegeben ist. */
    static final Color[] DEFAULT_COLORS = {
        Color.black, Color.darkGray, Color.gray, Color.lightGray, Color.white, Color.red, new Color(128, 0, 0), Color.orange,
        Color.yellow, new Color(128, 128, 0), Color.green, new Color(0, 128, 0), Color.cyan, Color.blue, new Color(0, 0, 128), Color.magenta };

    private Color mySelectedColor;
    private Color[] myPalette;
    private PduiRGColorBoxGroup myGroup;
    private ActionListener myActionListener;

    public PduiRGColorBox(Color color) {
        this(color, DEFAULT_COLORS);
    }

    public PduiRGColorBox(Color color, Color[] palette) {
        mySelectedColor = color;
        myPalette = palette;
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(),
                                                     BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (isEnabled())
                    showPalette();
            }
        });
    }

    public void addActionListener(ActionListener listener) {
        myActionListener = AWTEventMulticaster.add(myActionListener, listener);
    }

    public Color getSelectedColor() {
        return mySelectedColor;
    }

    public void setSelectedColor(Color color) {
        mySelectedColor = color;
        repaint();
    }

    void setGroup(PduiRGColorBoxGroup group) {
        myGroup = group;
    }

    protected void paintComponent(Graphics g) {
        Insets in = getInsets();
        g.setColor(isEnabled() ? mySelectedColor : getBackground());
        g.fillRect(in.left, in.top, getWidth() - in.left - in.right, getHeight() - in.top - in.bottom);
    }

    private void showPalette() {
        final ArrayList<Color> colors = new ArrayList<Color>();
        for (Color c : myPalette)
            colors.add(c);
        if (myGroup != null)
            colors.addAll(myGroup.getMoreColors());
        showPalette(this, colors.toArray(new Color[0]), mySelectedColor, new Consumer<Color>() {
            public void accept(Color color) {
                if (myGroup != null && !colors.contains(color))
                    myGroup.addMoreColor(color);
                setSelectedColor(color);
                if (myActionListener != null)
                    myActionListener.actionPerformed(new ActionEvent(PduiRGColorBox.this, ActionEvent.ACTION_PERFORMED, "color"));
            }
        });
    }

    /**
     * Zeigt die Farbpalette unter <code>invoker</code> und übergibt die gewählte Farbe an <code>selected</code>.
     */
    static void showPalette(final Component invoker, Color[] colors, final Color current, final Consumer<Color> selected) {
        final JPopupMenu popup = new JPopupMenu();
        JPanel grid = new JPanel(new GridLayout(0, 8, 2, 2));
        grid.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        for (final Color c : colors) {
            JButton b = new JButton(new ColorIcon(c));
            b.setMargin(new Insets(1, 1, 1, 1));
            b.setFocusPainted(false);
            b.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    popup.setVisible(false);
                    selected.accept(c);
                }
            });
            grid.add(b);
        }
        popup.add(grid);
        JMenuItem more = new JMenuItem(Messages.getString("PduiRGColorBox.moreColors"));
        more.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Color c = JColorChooser.showDialog(invoker, Messages.getString("PduiRGColorBox.chooseColor"), current);
                if (c != null)
                    selected.accept(c);
            }
        });
        popup.add(more);
        popup.show(invoker, 0, invoker.getHeight());
    }

    /** Ein Farbfeld der Palette. */
    private static class ColorIcon implements Icon {
        private Color myColor;

        ColorIcon(Color color) {
            myColor = color;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(myColor);
            g.fillRect(x, y, 14, 14);
            g.setColor(Color.gray);
            g.drawRect(x, y, 13, 13);
        }

        public int getIconWidth() {
            return 14;
        }

        public int getIconHeight() {
            return 14;
        }
    }
}
