/*
 * Holds one inventory count entry as a mutable bean: the constructor stores every value as passed,
 * and each getter or setter reads or replaces a single field, with no checks or conversion. Cost,
 * counted and system amounts and their difference are all kept as text, so any arithmetic or
 * formatting happens in the code that uses this class.
 */
package com.selvaza.rodelaginventario.classes;

public class InventEntryClass {

    //Campos del objeto
    private String id;
    private String codigo; //Codigo de barras del producto
    private String descrip; //Descripción del producto
    private String alias; //PLU Interno
    private String costo; //Costo del producto
    private String conteo; //Conteo del inventario
    private String sistema; //Conteo del sistema al momento del inventario
    private String dif; //Diferencia de conteo
    /**
     * Integer form of the difference, kept beside the text dif; nothing here derives one from the
     * other, so setting either leaves the other unchanged.
     */
    private Integer iDif;

    /**
     * Arguments follow field order, and all but the last are Strings, so swapping two of them
     * still compiles; call sites must keep this order.
     */
    public InventEntryClass(String id, String codigo, String descrip, String alias, String costo, String conteo,
                            String sistema, String dif, Integer iDif) {
        this.id = id;
        this.codigo = codigo;
        this.descrip = descrip;
        this.alias = alias;
        this.costo = costo;
        this.conteo = conteo;
        this.sistema = sistema;
        this.dif = dif;
        this.iDif = iDif;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescrip() {
        return descrip;
    }

    public void setDescrip(String descrip) {
        this.descrip = descrip;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getCosto() {
        return costo;
    }

    public void setCosto(String costo) {
        this.costo = costo;
    }

    public String getConteo() {
        return conteo;
    }

    public void setConteo(String conteo) {
        this.conteo = conteo;
    }

    public String getSistema() {
        return sistema;
    }

    public void setSistema(String sistema) {
        this.sistema = sistema;
    }

    public String getDif() {
        return dif;
    }

    public void setDif(String dif) {
        this.dif = dif;
    }

    /**
     * Accessor names keep the lowercase i of iDif, giving getiDif and setiDif.
     */
    public Integer getiDif() {
        return iDif;
    }

    public void setiDif(Integer iDif) {
        this.iDif = iDif;
    }
}
