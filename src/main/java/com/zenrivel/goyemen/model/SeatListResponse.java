/*
 * Model of the seat-map reply: Status plus a list of seats.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

/**
 * Reply of LoadSeat: one SeatItem per seat of the departure.
 */
public class SeatListResponse {
    public String Status;
    /**
     * Starts as an empty list rather than null.
     */
    public ArrayList<SeatItem> Data = new ArrayList<>();

    public class SeatItem {
        /**
         * The seat number.
         */
        public long v;
        /**
         * "1" when the seat cannot be picked.
         */
        public String s;
    }
}
