/*
 * Carries one stock movement record as text fields: type, quantity, date, movement number,
 * transaction and register or user. The constructor stores them unchanged, and getters and setters
 * only read or replace single fields, so quantity and date stay unparsed strings.
 */
package com.selvaza.rodelaginventario.classes;

public class MoveClass {

    //Campos del objeto
    private String tipo; //Tipo de movimiento
    private String quant; //Cantidad
    private String date; //Fecha del movimiento
    private String ponum; //Nro. del movimiento
    private String trans; //Transacción
    private String cashier; //No. de caja o usuario

    /**
     * All six parameters are Strings, so a wrong argument order compiles without error; callers
     * must follow the declared order.
     */
    public MoveClass(String tipo, String quant, String date, String ponum, String trans, String cashier) {
        this.tipo = tipo;
        this.quant = quant;
        this.date = date;
        this.ponum = ponum;
        this.trans = trans;
        this.cashier = cashier;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public String getQuant() {
        return quant;
    }

    public void setQuant(String quant) {
        this.quant = quant;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getPonum() {
        return ponum;
    }

    public void setPonum(String ponum) {
        this.ponum = ponum;
    }

    public String getTrans() {
        return trans;
    }

    public void setTrans(String trans) {
        this.trans = trans;
    }

    public String getCashier() {
        return cashier;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }
}
