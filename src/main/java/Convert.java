import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Convert {
	public static void main(String[] args) throws Exception {
		Pattern tableNamePattern = Pattern.compile("TABLE \\\".*\\\"\\.(\\S+) row size");
		Pattern unloadFileNamePattern = Pattern.compile("file name = (\\S+) number");
		
        BufferedReader reader = 
            new BufferedReader(
                new InputStreamReader(
                    new FileInputStream("/home/jdoe/Desktop/klo.sql")));
        PrintWriter pw = new PrintWriter("/home/jdoe/Desktop/out.sql");
        
        String line;
        String tableName, unloadFile;
        tableName = "";
        unloadFile = "";
        while ((line = reader.readLine()) != null) {
            Matcher tableMatcher = tableNamePattern.matcher(line);
            Matcher fileMatcher = unloadFileNamePattern.matcher(line);
            if (tableMatcher.find()) {
            	tableName = tableMatcher.group(1);
            }
            if (fileMatcher.find()) {
            	unloadFile = fileMatcher.group(1);
            	String sql = "delete from " + tableName + " where 1=1;\n"
            			+ "load from '" + unloadFile + "'\n"
            			+ "insert into " + tableName + ";\n";
            	System.out.println(sql);
            	pw.println(sql);
            }
            
        }
        reader.close();
        pw.close();
	}
}
