package cyvafen;

import midevia.excel.PduiXLSXGen;

/**
 * Erzeugt ein .xlsx File aus der übergebenen CSV.
 *
 */
public class CreateXLSX extends PduiWorkPacket {

	@Override
	public void run() {
		String csvFile = (String)super.getArgument();
		// Csv in xlsx wandeln...
		PduiXLSXGen.exportCSVToXLSX(csvFile);
		// Result is a message text, not a path or status code.
		super.setResult(csvFile + " has been created!");
	}
}
