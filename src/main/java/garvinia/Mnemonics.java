/*
 * Gives each menu in a bar, and each item within those menus, a mnemonic: the first label letter
 * whose uppercase form is not yet taken at that level. So "File" then "Format" get F and O.
 */
package garvinia;

import javax.swing.JMenu;
import javax.swing.JMenuBar;

/**
 * Handles Mnemonics for menu bars
 */
public class Mnemonics {

    public static void addMenuMnemonics(JMenuBar MyMenuBar) {
        String usedChars = "";
        int i;
        JMenu menu;
        String menuLabel;
        for(i = 0; i < MyMenuBar.getMenuCount(); i++) {
            int k;
            menu = MyMenuBar.getMenu(i);
            menuLabel = menu.getText();
            for(k = 0; k < menuLabel.length(); k++) {
                if(usedChars.indexOf(menuLabel.toUpperCase().charAt(k)) == -1) break;
            }
            if(k < menuLabel.length()) {
                menu.setMnemonic(menuLabel.charAt(k));
                usedChars += menuLabel.toUpperCase().charAt(k);
            }
            arrangeMnemonic(menu);
        }
    }

    /**
     * Each call keeps its own set of taken letters, so items avoid only their siblings' letters.
     * Submenus recurse with a fresh set, null entries are skipped, and a label whose letters are
     * all taken gets no mnemonic.
     */
    private static void arrangeMnemonic(JMenu menu) {
        String usedChars = "";
        int i;
        int j;
        String menuLabel;
        for(j = 0; j < menu.getItemCount(); j++) {
            if(menu.getItem(j) == null) continue;
            menuLabel = menu.getItem(j).getText();
            for(i = 0; i < menuLabel.length(); i++) {
                if(usedChars.indexOf(menuLabel.toUpperCase().charAt(i)) == -1) break;
            }
            if(i < menuLabel.length()) {
                menu.getItem(j).setMnemonic(menuLabel.charAt(i));
                usedChars += menuLabel.toUpperCase().charAt(i);
            }
            if(menu.getItem(j) instanceof JMenu) {
                arrangeMnemonic((JMenu)menu.getItem(j));
            }
        }
    }

}
