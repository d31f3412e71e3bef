/*
 * Walks the tree below the working directory and rewrites every file named makefile in any case.
 * Lines mentioning prolibpam are dropped, and a fixed linker line is added after each line
 * containing pduiback. The added line itself mentions prolibpam, so a second run removes it before
 * adding it again instead of doubling it.
 */
package tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class InsertLib {

	private static final FileFilter FILTER = new FileFilter() {
		@Override
		public boolean accept(File file) {
			// The prolib test comes first, so directories with that prefix are never entered.
			if (file.getName().toLowerCase().startsWith("prolib")) {
				return false;
			}
			if (file.isDirectory()) {
				return true;
			}
			if (file.getName().toLowerCase().equals("makefile")) {
				return true;
			}
			return false;
		}
	};

	public static void search(File dir) throws Exception {
		System.out.println("Scanning Directory: " + dir.getAbsolutePath());
		File[] files = dir.listFiles(FILTER);
		for (File file : files) {
			if (file.isDirectory()) {
				search(file);
			} else {
				modify(file);
			}
		}
	}

	public static void modify(File file) throws Exception {
		System.out.println("Processing: " + file.getAbsolutePath());
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader(new FileReader(file));
		String aLine;
        while ((aLine = reader.readLine()) != null) {
        	lines.add(aLine);
        }
        reader.close();
		// The file is fully read before PrintWriter truncates it.
		PrintWriter writer = new PrintWriter(file);
		for (String line : lines) {
			if (line.contains("prolibpam")) {
				continue;
			}
			writer.println(line);
			if (line.contains("pduiback")) {
				writer.println("     -L../../PAM/prolibpam -lprolibpam \\");
			}
		}
		writer.close();
	}
	
	/**
	 * For a line with AdditionalDependencies and no prolibpam, inserts the library path just
	 * before the last double quote.
	 */
	public static String modify(String line) {
		if (!line.contains("AdditionalDependencies")) {
			return line;
		}
		if (line.contains("prolibpam")) {
			return line;
		}
		StringBuffer buffer = new StringBuffer(line);
		buffer.insert(buffer.lastIndexOf("\""), " ..\\prolib\\release\\prolibpam.lib");
		System.out.println("modified");
		return buffer.toString();
	}

	public static void main(String[] args) throws Exception {
		File dir = new File(".");
		search(dir);
	}

}
