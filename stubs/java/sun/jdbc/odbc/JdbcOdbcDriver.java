/*
 * Replacement for the JDBC-ODBC bridge (sun.jdbc.odbc.JdbcOdbcDriver), which Java 8 dropped; used by
 * tools.EncodingRepairTool. It accepts jdbc:odbc:<dsn> and connects to the PostgreSQL database named <dsn>
 * on 127.0.0.1 (port from the environment variable PGPORT, default 5432) through the PostgreSQL JDBC driver.
 * As through ODBC, getBytes() on a character column returns the text in the database's own encoding,
 * i.e. the bytes as they are stored, and string parameters are sent untyped.
 */
package sun.jdbc.odbc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import org.postgresql.core.Encoding;

public class JdbcOdbcDriver implements Driver {

    private static final String PREFIX = "jdbc:odbc:";

    static {
        try {
            DriverManager.registerDriver(new JdbcOdbcDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        String port = System.getenv().getOrDefault("PGPORT", "5432");
        Connection connection = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:" + port + "/"
                + url.substring(PREFIX.length()) + "?stringtype=unspecified", info);
        Charset charset;
        try (Statement statement = connection.createStatement();
                ResultSet result = statement.executeQuery("show server_encoding")) {
            result.next();
            charset = Charset.forName(Encoding.getDatabaseEncoding(result.getString(1)).name());
        }
        return wrap(Connection.class, connection, charset);
    }

    // statements and result sets of the connection are wrapped as well; getBytes() of a result set
    // returns a character column in the database's encoding
    private static <T> T wrap(Class<T> type, Object target, Charset charset) {
        return type.cast(Proxy.newProxyInstance(JdbcOdbcDriver.class.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    if (target instanceof ResultSet && method.getName().equals("getBytes") && args[0] instanceof Integer) {
                        ResultSet result = (ResultSet) target;
                        if (String.class.getName().equals(result.getMetaData().getColumnClassName((Integer) args[0]))) {
                            String text = result.getString((Integer) args[0]);
                            return text == null ? null : text.getBytes(charset);
                        }
                    }
                    Object value;
                    try {
                        value = method.invoke(target, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    Class<?> returned = method.getReturnType();
                    if (value != null && (Statement.class.isAssignableFrom(returned) || returned == ResultSet.class)) {
                        return wrap(returned, value, charset);
                    }
                    return value;
                }));
    }

    @Override
    public boolean acceptsURL(String url) {
        return url.startsWith(PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
