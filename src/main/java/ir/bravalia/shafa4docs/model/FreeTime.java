/*
 * Plain public fields with no behaviour, filled by CalendarActivity.loadFreeTimes from the
 * server's JSON.
 */
package ir.bravalia.shafa4docs.model;

/**
 * One free time of a clinic. timeOf and timeTo are "HH:mm" in Latin digits; year, month and day
 * are its Iranian date.
 */
public class FreeTime {
    public long id;
    public String timeOf, timeTo, description;
    public boolean status;
    public int capacity, reservationCount;
    public int year, month, day;
}
