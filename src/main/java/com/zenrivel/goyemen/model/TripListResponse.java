/*
 * Bus-trip-list reply read by getBus: status, message and a list of trips with route, times,
 * price, seats, provider and vehicle fields.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class TripListResponse {
    public String Status;
    public String Message;
    public ArrayList<TripItem> Data = new ArrayList();

    public class TripItem {
        public String Tripdate;
        public String Tripid;
        public String provider_id;
        public String tripaction_id;
        public String booked_seat_no;
        public String TripFrom;
        public String TripTo;
        public String TripPrice;
        public String TripFromID;
        public String TripToID;
        public String ProviderName;
        public String availble_seat;
        public String StartTime;
        public String EndTime;
        public String ProviderLogo;
        public String VehicleType;
        public String TripType;
        /**
         * RatingAverage is the only non-String field, a float that reads 0.0 when unset.
         */
        public float RatingAverage;
    }

}
