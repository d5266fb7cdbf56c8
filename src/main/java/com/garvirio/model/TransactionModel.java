/*
 * Carries a checkout's id and five money amounts through plain getters and setters, with no
 * parsing, rounding or checks in between. Each value is just the string last passed to its setter.
 */
package com.garvirio.model;

/**
 * The totals of one checkout, kept as text, as stored in transactiontable.
 */
public class TransactionModel {

    /**
     * Every amount is text, so any sum or comparison needs parsing by the caller, and a field
     * stays null until its setter is called.
     */
    private String transaction_id;
    private String transaction_sub_total;
    private String transaction_discount;
    private String transaction_shipping;
    private String transaction_vat;
    private String transaction_total;

    public String getTransaction_discount() {
        return transaction_discount;
    }

    public String getTransaction_shipping() {
        return transaction_shipping;
    }

    public String getTransaction_sub_total() {
        return transaction_sub_total;
    }

    public String getTransaction_total() {
        return transaction_total;
    }

    public String getTransaction_vat() {
        return transaction_vat;
    }

    public void setTransaction_discount(String transaction_discount) {
        this.transaction_discount = transaction_discount;
    }

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setTransaction_shipping(String transaction_shipping) {
        this.transaction_shipping = transaction_shipping;
    }

    public void setTransaction_sub_total(String transaction_sub_total) {
        this.transaction_sub_total = transaction_sub_total;
    }

    public void setTransaction_total(String transaction_total) {
        this.transaction_total = transaction_total;
    }

    public void setTransaction_vat(String transaction_vat) {
        this.transaction_vat = transaction_vat;
    }
}
