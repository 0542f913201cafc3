/*
 * Mutable holder for a reservation slot's title, description, note, count, capacity and expired
 * and enabled flags, exposed through plain getters and setters. Nothing checks that count and
 * capacity relate to each other.
 */
package ir.bravalia.shafa4docs.model;

/**
 * count, capacity, expired and enabled default to 0 and false until set.
 */
public class ReservationDetail {

    /**
     * These fields are package-private, so code in the model package can change them directly
     * without going through the setters.
     */
    int count, capacity;
    String title, description, note;
    boolean expired, enabled;

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public String getDescription() {
        return description;
    }

    public void setSortOrder(int sortOrder) {

    }

    public void setLabel(String label) {

    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public boolean isExpired() {
        return expired;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
