package com.selvaza.rodelaginventario.classes;

/**
 * One store the app can connect to, as listed in the store dialog. The port is kept as text.
 */
public class StoreClass {

    //Campos del objeto
    private String name; //Nombre de la tienda
    private String ipaddr; //Dirección del servidor
    private String port; //Puerto
    private String db; //Base de datos
    private String id; //Identificador de la tienda

    public StoreClass(String name, String ipaddr, String port, String db, String id) {
        this.name = name;
        this.ipaddr = ipaddr;
        this.port = port;
        this.db = db;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getIpaddr() {
        return ipaddr;
    }

    public String getPort() {
        return port;
    }

    public String getDb() {
        return db;
    }

    public String getId() {
        return id;
    }
}
