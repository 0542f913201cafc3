/*
 * Holds a category name and code; timestamp stays 0 unless assigned directly.
 */
package ir.bravalia.shafa4docs.model;

public class Category {
    public long timestamp;
    public String name, code;


    public Category(String name, int sortOrder, String code) {
        this.name = name;
        this.code = code;
    }
}
