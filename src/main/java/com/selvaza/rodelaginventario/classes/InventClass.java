package com.selvaza.rodelaginventario.classes;

/**
 * One physical inventory as listed in the search dialog. Every value is kept as the text the
 * query returned.
 */
public class InventClass {

    //Campos del objeto
    private String id; //ID del inventario
    private String code; //Codigo del inventario
    private String desc; //Descripción
    private String quant; //Cantidad de articulos contados
    private String datecr; //Fecha de creación
    private String dateup; //Fecha de la ultima actualización

    public InventClass(String id, String code, String desc, String quant, String datecr, String dateup) {
        this.id = id;
        this.code = code;
        this.desc = desc;
        this.quant = quant;
        this.datecr = datecr;
        this.dateup = dateup;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getQuant() {
        return quant;
    }

    public String getDatecr() {
        return datecr;
    }

    public String getDateup() {
        return dateup;
    }
}
