/*
 * Holds one redeem transfer as read from the history reply, with all seven values kept as strings.
 * RedeemHistory creates one per entry, and its adapter reads rupees, coins, date and message
 * through the getters.
 */
package com.lorlatix.shareware.activity;

public class RedeemHistoryModel {
    String transfer_id;
    String transfer_status;

    String transfer_message;


    String transfer_type;

    String transfer_rupees;
    String transfer_coins;
    String transfer_date;

    /**
     * Every argument is a positional String, so swapping two still compiles; the order is id,
     * status, message, type, rupees, coins, date.
     */
    public RedeemHistoryModel(String transfer_id, String transfer_status, String transfer_message, String transfer_type, String transfer_rupees, String transfer_coins, String transfer_date) {
        this.transfer_id = transfer_id;
        this.transfer_status = transfer_status;
        this.transfer_message = transfer_message;
        this.transfer_type = transfer_type;
        this.transfer_rupees = transfer_rupees;
        this.transfer_coins = transfer_coins;
        this.transfer_date = transfer_date;
    }

    public String getTransfer_id() {
        return transfer_id;
    }

    public void setTransfer_id(String transfer_id) {
        this.transfer_id = transfer_id;
    }

    public String getTransfer_status() {
        return transfer_status;
    }

    public void setTransfer_status(String transfer_status) {
        this.transfer_status = transfer_status;
    }

    public String getTransfer_message() {
        return transfer_message;
    }

    public void setTransfer_message(String transfer_message) {
        this.transfer_message = transfer_message;
    }

    public String getTransfer_type() {
        return transfer_type;
    }

    public void setTransfer_type(String transfer_type) {
        this.transfer_type = transfer_type;
    }

    public String getTransfer_rupees() {
        return transfer_rupees;
    }

    public void setTransfer_rupees(String transfer_rupees) {
        this.transfer_rupees = transfer_rupees;
    }

    public String getTransfer_coins() {
        return transfer_coins;
    }

    public void setTransfer_coins(String transfer_coins) {
        this.transfer_coins = transfer_coins;
    }

    public String getTransfer_date() {
        return transfer_date;
    }

    public void setTransfer_date(String transfer_date) {
        this.transfer_date = transfer_date;
    }
}
