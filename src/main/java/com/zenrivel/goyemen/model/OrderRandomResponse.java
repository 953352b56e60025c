/*
 * Holds the reply read by getOrderRandom: status, message and a list of orders, initially empty.
 * Each order has contact, date, time window, note, preferred car, path and status fields as
 * Strings.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class OrderRandomResponse {
    public String Status;
    public String Message;
    public ArrayList<OrderItem> Data = new ArrayList<>();

    public class OrderItem {
        public String Order_id;
        public String OrderName;
        public String OrderMobile;
        public String OrderDate;
        public String OrderTimeStart;
        public String OrderTimeEnd;
        public String OrderNote;
        public String FavoriteCar;
        public String OrderPath;
        public String OrderStatus;

    }
}
