/*
 * Runs once over a single table through the JDBC-ODBC bridge, reading all rows ordered by the key
 * columns. It writes back each string cell whose IBM850 decoding contains an umlaut or ß, with one
 * keyed update per such cell.
 */
package tools;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Repariert falsch kodierte Zeichenketten in einer Tabelle: Die Bytes jeder String-Spalte
 * werden als IBM850 gelesen und, sofern dabei Umlaute entstehen, in die Datenbank
 * zurückgeschrieben.
 */

public class EncodingRepairTool {
	
	public static void main(String[] args) throws Exception {
		// All five arguments are needed; the last is a comma-separated key list used both in order
		// by and as the update conditions.
		if (args.length != 5) {
			System.err.println(
					"Arguments: <dsn> <username> <password> <table> <indexColumn>[,<indexColumn>...]"
			);
			System.exit(1);
		}
		String dsn = args[0];
		String username = args[1];
		String password = args[2];
		String table = args[3];
		String[] indexColumns = args[4].split(",");
		// JDBC Treiber laden
		Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		// ODBC-Datenquelle verbinden
		Connection connection = DriverManager.getConnection(
				"jdbc:odbc:" + dsn,
				username,
				password
		);
		// lesen
		Statement selectStatement = connection.createStatement();
		// alles Wählen
		ResultSet result = selectStatement.executeQuery(
				"select * from " + table + " order by " + args[4]
		);
		// Ergebnis prüfen, ob Strings vorhanden sind
		ResultSetMetaData meta = result.getMetaData();
		while (result.next()) {
			// Key values are read once per row, before any cell of it is updated, and become the
			// where values of every update for that row.
			String[] indexValues = new String[indexColumns.length];
			for (int i = 0; i < indexColumns.length; i++) {
				indexValues[i] = result.getString(
						indexColumns[i]
				);
			}
			for (int columnIndex = 1; columnIndex <= meta.getColumnCount(); columnIndex++) {
				// Only columns the driver reports as java.lang.String are examined.
				if (String.class.getName().equals(
						meta.getColumnClassName(columnIndex))) {
					// Bytes aus DB lesen
					byte[] bytes = result.getBytes(columnIndex);
					if (bytes != null) {
						// Bytes in String konvertieren
						String ibmString = new String(bytes, "IBM850").trim();
						// Umlaute matchen
						if (ibmString.matches(".*[\u00e4\u00f6\u00fc\u00c4\u00d6\u00dc\u00df].*")) {
							String columnName = meta.getColumnName(columnIndex);
							// The where 1=1 lets every key condition be added with ' and '. With
							// keys a,b this gives update T set C=? where 1=1 and a=? and b=?, with
							// the decoded text bound to parameter 1 and the keys to 2 and 3.
							String sql = "update " + table + " set " + columnName +
									"=? where 1=1";
							for (int i = 0; i < indexColumns.length; i++) {
								sql += " and " + indexColumns[i] + "=?";
							}
							System.out.println(sql);
							// schreiben
							PreparedStatement updateStatement = connection.prepareStatement(sql);
							updateStatement.setString(1, ibmString);
							for (int i = 0; i < indexColumns.length; i++) {
								updateStatement.setString(i + 2, indexValues[i]);
							}
							updateStatement.execute();
							updateStatement.close();
						}
					}
				}
			}
		}
		result.close();
		selectStatement.close();
		connection.close();
	}
	
}
