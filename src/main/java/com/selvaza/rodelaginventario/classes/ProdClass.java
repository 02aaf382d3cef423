/*
 * Describes one product as a mutable bean of text fields: ID, barcode, description, internal code,
 * cost, department and counted quantity. The constructor copies each argument straight into its
 * field, and each getter or setter touches one field, with no validation or conversion.
 */
package com.selvaza.rodelaginventario.classes;

public class ProdClass {

    //Campos del objeto
    private String ID; //ID
    private String Codigo; //Codigo de barras del producto
    private String Descript; //Descripción del producto
    private String Alias; //PLU Interno
    private String Costo; //Costo del producto
    private String Depto; //Departamento
    private String Cantidad; //Conteo de inventario

    /**
     * Fields other than ID are capitalised, unlike their parameters, so plain assignment needs no
     * this; all seven arguments are Strings, so the order must match the declaration.
     */
    public ProdClass(String ID, String codigo, String descript, String alias, String costo, String depto,
                     String cantidad) {
        this.ID = ID;
        Codigo = codigo;
        Descript = descript;
        Alias = alias;
        Costo = costo;
        Depto = depto;
        Cantidad = cantidad;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getCodigo() {
        return Codigo;
    }

    public void setCodigo(String codigo) {
        Codigo = codigo;
    }

    public String getDescript() {
        return Descript;
    }

    public void setDescript(String descript) {
        Descript = descript;
    }

    public String getAlias() {
        return Alias;
    }

    public void setAlias(String alias) {
        Alias = alias;
    }

    public String getCosto() {
        return Costo;
    }

    public void setCosto(String costo) {
        Costo = costo;
    }

    public String getDepto() {
        return Depto;
    }

    public void setDepto(String depto) {
        Depto = depto;
    }

    public String getCantidad() {
        return Cantidad;
    }

    public void setCantidad(String cantidad) {
        Cantidad = cantidad;
    }
}
