package ir.bravalia.shafa4docs.model;

/**
 * count, capacity, paid and enabled default to 0 and false until set.
 */
public class ReservationDetail {

    int count, capacity;
    String title, description, note;
    boolean paid, enabled;

    public int getCapacity() {
        return capacity;
    }

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The sort order is not stored and cannot be read back.
     */
    public void setSortOrder(int sortOrder) {

    }

    /**
     * The label is not stored and cannot be read back.
     */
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

    public boolean isPaid() {
        return paid;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
