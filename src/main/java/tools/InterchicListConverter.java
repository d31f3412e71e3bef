/*
 * Reads one tab-separated list as records of three lines and writes each record as one
 * tab-separated line.
 */
package tools;

import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InterchicListConverter {

	public static void main(String[] args) throws Exception {
		RandomAccessFile raf = new RandomAccessFile("/home/exampleuser/liste1.csv", "r");
		PrintWriter out = new PrintWriter("/home/exampleuser/liste2.csv");
		String read;
		int state = 0;
		Pattern p = Pattern.compile("([a-zA-Z]*)-*([0-9]++) (.*)");
		while ((read = raf.readLine()) != null) {
			switch (state) {
			case 0:
				// A line whose only tab ends it is a name; otherwise the name cell stays empty and
				// the line falls into state 1, so the record spans two lines.
				if (read.indexOf("\t") == read.length() - 1) {
					out.print(read.trim() + "\t");
					break;
				}
				// kein Name: Zeile gleich als Zustand 1 weiterverarbeiten
				out.print("\t");
				state++;
			case 1: {
				String[] columns = read.split("\t");
				if (columns.length == 1) {
					columns = new String[] {"", columns[0]};
				}
				out.print(columns[0].trim() + "\t");
				String ort = columns[1].trim();
				// Each match adds three cells, e.g. AB-123 Foo gives AB, 123 and Foo.
				Matcher m = p.matcher(ort);
				while (m.find()) {
					for (int i = 0; i < m.groupCount(); i++) {
						out.print(m.group(i + 1) + "\t");
					}
				}
				break;
			}
			case 2:
				out.print(read.trim());
				break;
			}
			if (++state > 2) {
				state = 0;
				out.println();
			}
		}
		raf.close();
		out.close();
	}

}
