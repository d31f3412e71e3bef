package garvinia;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Inhalt für die Zwischenablage, der als HTML und als reiner Text angeboten wird.
 */
public class HTMLTransferable implements Transferable {

    private static final DataFlavor[] FLAVORS = {
        DataFlavor.allHtmlFlavor, DataFlavor.selectionHtmlFlavor, DataFlavor.fragmentHtmlFlavor, DataFlavor.stringFlavor
    };

    private String myHtml;
    private String myPlain;

    public HTMLTransferable(String html, String plain) {
        myHtml = html;
        myPlain = plain;
    }

    public DataFlavor[] getTransferDataFlavors() {
        return FLAVORS.clone();
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        for (DataFlavor f : FLAVORS) {
            if (f.equals(flavor))
                return true;
        }
        return false;
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (flavor.equals(DataFlavor.stringFlavor))
            return myPlain;
        if (isDataFlavorSupported(flavor))
            return myHtml;
        throw new UnsupportedFlavorException(flavor);
    }
}
