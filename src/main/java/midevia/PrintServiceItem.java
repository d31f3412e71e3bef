package midevia;

import javax.print.PrintService;

/**
 * Eintrag der Druckerauswahl: ein Druckdienst, angezeigt mit seinem Namen.
 */
public class PrintServiceItem {

    private PrintService myPrintService;

    public PrintServiceItem(PrintService printService) {
        myPrintService = printService;
    }

    public PrintService getPrintService() {
        return myPrintService;
    }

    public String toString() {
        return myPrintService.getName();
    }
}
