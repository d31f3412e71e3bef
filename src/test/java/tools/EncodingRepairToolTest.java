package tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.Test;

// needs the LATIN1 database "valdato" (user and password "valdato") of the PostgreSQL on 127.0.0.1:5432 that .ci/run starts;
// the ODBC DSN "valdato" names it
class EncodingRepairToolTest {

    private static Connection connect() {
        try {
            return DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/valdato", "valdato", "valdato");
        } catch (SQLException e) {
            return null;
        }
    }

    // text written by a DOS program in IBM850 and stored byte for byte in the Latin-1 database
    private static String stored(String text) {
        return new String(text.getBytes(java.nio.charset.Charset.forName("IBM850")), StandardCharsets.ISO_8859_1);
    }

    @Test
    void repairsRowsWithUmlautsAndLeavesTheOthers() throws Exception {
        Connection connection = connect();
        assumeTrue(connection != null, "no PostgreSQL on 127.0.0.1:5432");
        try (Statement statement = connection.createStatement()) {
            statement.execute("drop table if exists kunden");
            statement.execute("create table kunden (id integer, filiale integer, name varchar(40), ort char(20))");
        }
        try (PreparedStatement insert = connection.prepareStatement("insert into kunden values (?, ?, ?, ?)")) {
            Object[][] rows = {{1, 1, stored("M\u00fcller"), stored("K\u00f6ln")}, {1, 2, "Schmidt", null},
                    {2, 1, "J\u00fcrgen", "Bonn"}, {2, 2, stored("\u00c4rger"), stored("Gro\u00df Gerau")}};
            for (Object[] row : rows) {
                for (int i = 0; i < row.length; i++) {
                    insert.setObject(i + 1, row[i]);
                }
                insert.execute();
            }
        }

        EncodingRepairTool.main(new String[] {"valdato", "valdato", "valdato", "kunden", "id,filiale"});

        try (Statement statement = connection.createStatement();
                ResultSet result = statement.executeQuery("select name, trim(ort) from kunden order by id, filiale")) {
            result.next();
            assertEquals("M\u00fcller", result.getString(1));
            assertEquals("K\u00f6ln", result.getString(2));
            result.next();
            assertEquals("Schmidt", result.getString(1));
            assertNull(result.getString(2));
            // a correctly stored \u00fc is IBM850 '\u00b3': no umlaut, so the row stays
            result.next();
            assertEquals("J\u00fcrgen", result.getString(1));
            assertEquals("Bonn", result.getString(2));
            result.next();
            assertEquals("\u00c4rger", result.getString(1));
            assertEquals("Gro\u00df Gerau", result.getString(2));
        }
        connection.close();
    }
}
