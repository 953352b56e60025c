/*
 * Flat reply shared by getStatus and getStatusData. Booking, amount, transaction and order fields
 * all sit at top level, and Data is a plain String.
 */
package com.zenrivel.goyemen.model;

public class PaymentStatusResponse {

    public String Status;
    public String OrderKey;
    public String Action;
    public String Data;
    public String TypeBooking;
    public String BookingName;
    public String BookingDate;
    public String BookingTime;
    public String BookingAmount;
    public String Return_id;
    public String Transaction_id;
    public String TotalPrice;
    public String TransactionID;
    public String OrderStatus;
    public String MInAgeChildeRegister;
    /**
     * Service_id and NetWork_id are primitive longs, so they read 0 when unset rather than null.
     */
    public long Service_id;
    public long NetWork_id;
    public String Discount;
    public String Message;
    public String Token;
}
