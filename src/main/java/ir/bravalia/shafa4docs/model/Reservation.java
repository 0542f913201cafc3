/*
 * Mutable holder for one reservation's name, amount, node name, phone, attachment JSON array and
 * canceled flag, filled and read through setters and getters.
 */
package ir.bravalia.shafa4docs.model;

import org.json.JSONArray;

public class Reservation {

    /**
     * The fields are package-private, so classes in this package can read and write them without
     * going through the setters.
     */
    String name, amount, nodeName, phone;
    JSONArray attachments;
    /**
     * Defaults to false until setCanceled is called.
     */
    boolean canceled;

    public String getName() {
        return name;
    }

    public void setTimestamp(long timestamp) {
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAttachments(JSONArray attachments) {
        this.attachments = attachments;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNodeName() {
        return nodeName;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }

    public JSONArray getAttachments() {
        return attachments;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
