/*
 * Gson-style model of the order lookup reply. Status and Message describe the outcome,
 * Transaction_id comes with it, and each OrderItem carries one order's booking fields as strings.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

/**
 * Reply of GetOrderDetail: the pending order found by its payment code.
 */
public class OrderDetailResponse {
    public String Status;
    public String Message;
    public String Transaction_id;
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<OrderItem> Data = new ArrayList<>();

    public class OrderItem {
        public String Order_id;
        public String UserType;
        public String OrderType;
        public String NameBooker;
        public String BookingDate;
        public String BookingTime;
        public String TripName;
        public String TotalPassenger;
        public String TotalAmount;
    }
}
