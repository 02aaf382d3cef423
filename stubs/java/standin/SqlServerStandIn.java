/*
 * Stand-in for Microsoft SQL Server, for runs and tests on machines that have none. It is a JDBC
 * driver that takes the jTDS URLs the app builds (jdbc:jtds:sqlserver://server:port/database;...)
 * and serves databases at 127.0.0.1 on the port it was started with; another address or port is
 * refused as a closed port would be, and a database it does not hold fails to open. The work is
 * handed on to H2 in MSSQLServer mode: one in-memory database per database name, created on first
 * open from the script of that name in the scripts folder (stubs/db). Before H2 runs a statement,
 * three T-SQL forms that SQL Server accepts and H2 rejects are turned into H2's.
 */
package standin;

import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.tools.RunScript;

public final class SqlServerStandIn implements Driver {

    private static final String PREFIX = "jdbc:jtds:sqlserver://";
    private static final Pattern URL = Pattern.compile("(?i)jdbc:jtds:sqlserver://([^:/;]*)(?::([^/;]*))?(?:/([^;]*))?.*");
    private static final Pattern TOKEN = Pattern.compile("'(?:[^']|'')*'|\\[[^\\]]*]|\"[^\"]*\"|[\\w@#$]+|\\s+|.", Pattern.DOTALL);
    private static final Set<String> TRANSLATED = Set.of("prepareStatement", "prepareCall", "nativeSQL", "execute",
            "executeQuery", "executeUpdate", "executeLargeUpdate", "addBatch");
    private static final AtomicInteger RUNS = new AtomicInteger();
    private static final Driver H2 = new org.h2.Driver();

    private final Path scripts;
    private final String port;
    private final String run = "standin" + RUNS.incrementAndGet();
    // Per database held: the names of its numeric columns, which SQL Server compares with '' as 0
    private final Map<String, Set<String>> numericColumns = new ConcurrentHashMap<>();

    private SqlServerStandIn(Path scripts, int port) {
        this.scripts = scripts;
        this.port = String.valueOf(port);
    }

    /**
     * Serves the databases whose scripts lie in the given folder at 127.0.0.1:port. jTDS is loaded
     * and taken out of DriverManager first, so that it never tries the network here.
     */
    public static SqlServerStandIn start(Path scripts, int port) throws Exception {
        Class.forName("net.sourceforge.jtds.jdbc.Driver");
        for (Driver driver : Collections.list(DriverManager.getDrivers())) {
            if (driver.acceptsURL(PREFIX + "127.0.0.1")) {
                DriverManager.deregisterDriver(driver);
            }
        }
        SqlServerStandIn standIn = new SqlServerStandIn(scripts, port);
        DriverManager.registerDriver(standIn);
        return standIn;
    }

    /** Stops serving and drops the databases it created. */
    public void stop() throws SQLException {
        DriverManager.deregisterDriver(this);
        for (String database : numericColumns.keySet()) {
            try (Connection connection = h2(database)) {
                connection.createStatement().execute("SHUTDOWN");
            }
        }
    }

    /** Opens a database this stand-in holds, as the app would reach it. */
    public Connection open(String database) throws SQLException {
        return connect(PREFIX + "127.0.0.1:" + port + "/" + database, new Properties());
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Matcher parts = URL.matcher(url);
        if (!parts.matches() || !"127.0.0.1".equals(parts.group(1))
                || !port.equals(parts.group(2) == null ? "1433" : parts.group(2))) {
            throw new SQLException("Network error IOException: Connection refused", "08S01");
        }
        String database = parts.group(3) == null ? "" : parts.group(3);
        Path script = scripts.resolve(database + ".sql");
        if (!database.matches("\\w+") || !Files.isRegularFile(script)) {
            throw new SQLException("Cannot open database \"" + database + "\" requested by the login.", "S1000");
        }
        synchronized (this) {
            if (!numericColumns.containsKey(database)) {
                numericColumns.put(database, create(database, script));
            }
        }
        return (Connection) translating(h2(database), Connection.class, numericColumns.get(database));
    }

    private Connection h2(String database) throws SQLException {
        return H2.connect("jdbc:h2:mem:" + run + "_" + database
                + ";MODE=MSSQLServer;CASE_INSENSITIVE_IDENTIFIERS=TRUE;DB_CLOSE_DELAY=-1", new Properties());
    }

    private Set<String> create(String database, Path script) throws SQLException {
        Set<String> numeric = new HashSet<>();
        try (Connection connection = h2(database); Reader reader = Files.newBufferedReader(script, StandardCharsets.UTF_8)) {
            RunScript.execute(connection, reader);
            ResultSet columns = connection.createStatement().executeQuery("SELECT COLUMN_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                    + " WHERE DATA_TYPE IN ('TINYINT', 'SMALLINT', 'INTEGER', 'BIGINT', 'NUMERIC', 'DECIMAL', 'REAL', 'DOUBLE PRECISION')");
            while (columns.next()) {
                numeric.add(columns.getString(1).toUpperCase());
            }
        } catch (java.io.IOException e) {
            throw new SQLException(e);
        }
        return numeric;
    }

    // Every statement text that reaches H2 through the connection, or a statement it made, is translated first
    private static Object translating(Object target, Class<?> type, Set<String> numeric) {
        return Proxy.newProxyInstance(SqlServerStandIn.class.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (args != null && args.length > 0 && args[0] instanceof String && TRANSLATED.contains(method.getName())) {
                args[0] = translate((String) args[0], numeric);
            }
            try {
                Object result = method.invoke(target, args);
                return method.getName().equals("createStatement") ? translating(result, Statement.class, numeric) : result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        });
    }

    /**
     * Turns the T-SQL forms that H2 lacks into H2's, outside string literals: a column alias in
     * quotes (as 'name') becomes a quoted identifier; '' compared with a numeric column becomes 0,
     * as SQL Server reads it; and an ORDER BY after a UNION loses its table names (a.Quantity
     * becomes Quantity), since it orders the union's result.
     */
    static String translate(String sql, Set<String> numeric) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = TOKEN.matcher(sql);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        int depth = 0;
        int union = -1;
        int orderBy = -1;
        for (int i = 0; i < tokens.size(); i++) {
            String token = tokens.get(i);
            int before = previous(tokens, i);
            if (token.equals("(")) {
                depth++;
            } else if (token.equals(")")) {
                depth--;
            } else if (depth == 0 && token.equalsIgnoreCase("union")) {
                union = i;
            } else if (depth == 0 && token.equalsIgnoreCase("order") && union >= 0) {
                orderBy = i;
            } else if (token.startsWith("'") && before >= 0 && tokens.get(before).equalsIgnoreCase("as")) {
                tokens.set(i, '"' + token.substring(1, token.length() - 1).replace("''", "'") + '"');
            } else if (token.equals("''") && before > 0 && tokens.get(before).equals("=")
                    && numeric.contains(tokens.get(previous(tokens, before)).toUpperCase())) {
                tokens.set(i, "0");
            }
        }
        for (int i = orderBy + 1; orderBy > union && i + 1 < tokens.size(); i++) {
            if (tokens.get(i).equals(".") && tokens.get(i - 1).matches("\\w+") && tokens.get(i + 1).matches("\\w+")) {
                tokens.set(i - 1, "");
                tokens.set(i, "");
            }
        }
        return String.join("", tokens);
    }

    private static int previous(List<String> tokens, int i) {
        do {
            i--;
        } while (i >= 0 && tokens.get(i).isBlank());
        return i;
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
