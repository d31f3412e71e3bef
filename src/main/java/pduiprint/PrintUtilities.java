package pduiprint;

import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;

/**
 * Drucker des Systems und Druck ohne Dialog.
 */
public class PrintUtilities {

	/** Die Namen aller Drucker */
	public static String[] getAllPrinters() {
		PrintService[] printServices = PrinterJob.lookupPrintServices();
		String[] result = new String[printServices.length];

		for (int i = 0; i < printServices.length; i++) {
			result[i] = printServices[i].getName();
		}
		return result;
	}

	/**
	 * Druckt ohne Dialog auf dem Drucker mit dem angegebenen Namen: die Seiten
	 * von pageable, ohne pageable printable im Format pageFormat.
	 */
	public static void batchPrint(String printer, Printable printable, PageFormat pageFormat, Pageable pageable) throws PrinterException {
		PrinterJob printJob = PrinterJob.getPrinterJob();
		PrintService service = null;

		for (PrintService printService : PrinterJob.lookupPrintServices()) {
			if (printService.getName().equals(printer)) {
				service = printService;
			}
		}
		if (service == null) {
			throw new PrinterException("Drucker \"" + printer + "\" nicht gefunden");
		}
		printJob.setPrintService(service);
		if (pageable != null) {
			printJob.setPageable(pageable);
		} else {
			printJob.setPrintable(printable, pageFormat);
		}
		printJob.print();
	}
}
