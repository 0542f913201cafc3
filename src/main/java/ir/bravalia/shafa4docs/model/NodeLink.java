/*
 * Public fields only, with no behaviour; everything is kept as text, including amountPaid, except
 * the three numbers of the date.
 */
package ir.bravalia.shafa4docs.model;

/**
 * One reservation as ReservationListActivity reads it from getReserves; year, month and day are
 * the Iranian date of its free time.
 */
public class NodeLink {
    public String clientName, clientNationalId, clientMobile, insuranceNumber, insuranceName, amountPaid;
    public String status, fromTime, toTime, nodeTitle, typeCaption;
    public int year, month, day;
}
