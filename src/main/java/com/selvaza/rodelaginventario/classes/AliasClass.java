package com.selvaza.rodelaginventario.classes;

/**
 * Plain holder for one alias row. Every value, including counts, cost and date, is kept as text
 * exactly as passed, with no parsing, trimming or null check, so callers must convert and
 * validate.
 */
public class AliasClass {

    //Campos del objeto
    private String itemID; //ID
    /**
     * These field comments give alias as the barcode and itemCode as the internal PLU, while
     * InventEntryClass's comments give its alias field the PLU role. Map fields by meaning, not by
     * name, when copying between the two.
     */
    private String alias; //Codigo de barras del producto
    private String itemCode; //PLU Interno
    private String descript; //Descripción del producto
    private String store; //Tienda -> Identificador
    private String conteo; //Conteo -> Cantidad en el inventario
    private String costo; //Costo del producto
    private String invent; //Conteo del inventario
    private String dateCr; //Fecha de creación del registro

    //Constructor con todos los campos
    public AliasClass(String itemID, String alias, String itemCode, String descript, String store,
                      String conteo, String costo, String invent, String dateCr) {
        // Arguments are stored in parameter order. All nine are Strings, so two swapped arguments
        // still compile, and call sites must follow this order.
        this.itemID = itemID;
        this.alias = alias;
        this.itemCode = itemCode;
        this.descript = descript;
        this.store = store;
        this.conteo = conteo;
        this.costo = costo;
        this.invent = invent;
        this.dateCr = dateCr;
    }

    /*
    Get y set methods para objetos individuales
     */

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public String getDescript() {
        return descript;
    }

    public void setDescript(String descript) {
        this.descript = descript;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getConteo() {
        return conteo;
    }

    public void setConteo(String conteo) {
        this.conteo = conteo;
    }

    public String getCosto() {
        return costo;
    }

    public void setCosto(String costo) {
        this.costo = costo;
    }

    public String getInvent() {
        return invent;
    }

    public void setInvent(String invent) {
        this.invent = invent;
    }

    public String getDateCr() {
        return dateCr;
    }

    public void setDateCr(String dateCr) {
        this.dateCr = dateCr;
    }
}
