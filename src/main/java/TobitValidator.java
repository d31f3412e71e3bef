import fax.TobitFaxService;

import java.io.File;
import java.io.RandomAccessFile;

public class TobitValidator {

	public static void main(String[] args) throws Exception {
		File dir = new File(args[0]);

		File[] files = dir.listFiles();

		for (File file : files) {
			if (file.getName().endsWith(".fax") || file.getName().endsWith(".mail")) {
				RandomAccessFile raf = new RandomAccessFile(file, "r");

				String line;
				String pdfFilename = null;
				String faxNumber = null;

				while ((line = raf.readLine()) != null) {
					if (line.contains("NUMMERNLISTE")) {
						faxNumber = line.substring(line.lastIndexOf(" ") + 1);
						continue;
					}
					if (line.contains("RENDERFILE")) {
						pdfFilename = line.substring(Math.max(line.lastIndexOf("\\"), line.lastIndexOf("/")) + 1);
						continue;
					}
					if (line.contains("ATTACH")) {
						pdfFilename = line.substring(Math.max(line.lastIndexOf("\\"), line.lastIndexOf("/")) + 1).replaceAll(",DEL,DEL", "");
					}

				}
				
				String extractedNumber = TobitFaxService.extractFaxNumberFromPDF(dir.getPath() + "/" + pdfFilename);

				if (faxNumber != null && faxNumber.equals(extractedNumber)) {
					System.out.println(pdfFilename + ": " + faxNumber + ":" + extractedNumber);
				} else {
					System.err.println("****************************************************");
					System.err.println(pdfFilename + ": " + faxNumber + ":" + extractedNumber);
					System.err.println("****************************************************");
				}
				raf.close();
			}
		}
	}

}
