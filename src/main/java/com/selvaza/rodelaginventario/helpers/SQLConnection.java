package com.selvaza.rodelaginventario.helpers;

import android.util.Log;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens JDBC connections to Microsoft SQL Server through the jTDS driver. Neither method throws:
 * a failed connection is logged and returned as null, and the callers turn that into their own
 * error messages.
 */
public class SQLConnection {

    // Conexión a la base de datos de la tienda
    public Connection ConnectionHelper(String user, String password, String database, String server,
                                       String instance, String port) {
        return connect("jdbc:jtds:sqlserver://" + server + ":" + port + "/" + database + ";instance=" + instance,
                user, password);
    }

    // Conexión a la base de datos central (HQ)
    public Connection ConnectionHelperHQ(String user, String password, String database, String server,
                                         String port) {
        return connect("jdbc:jtds:sqlserver://" + server + ":" + port + "/" + database, user, password);
    }

    private Connection connect(String url, String user, String password) {
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver");
            return DriverManager.getConnection(url, user, password);
        } catch (Exception e) {
            Log.e("SQLConnection", "No se pudo conectar: " + e.getMessage());
            return null;
        }
    }
}
