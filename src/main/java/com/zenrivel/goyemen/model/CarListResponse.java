/*
 * Shape of the car-list reply: status, message and a list of car entries with provider, price,
 * amount and booking fields. The list starts empty, so iterating it needs no null check.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class CarListResponse {
    public String Status;
    public String Message;
    public ArrayList<CarItem> Data = new ArrayList<>();


    public class CarItem {
        public String VehicleType;
        public String BookCar_id;
        public String provider_id;
        public String tripcar_id;
        public String ProviderLogo;
        /**
         * RatingAverage is a primitive float, unlike the String fields around it, so it reads 0.0
         * when unset rather than null.
         */
        public float RatingAverage;
        public String ProviderName;
        public String SeatCount;
        public String TotalAmount;
        public String TripName;
        public String PiadAmount;
        public String TripNote;
        public String TripPath;
        public String OffersAvailable;
        public String TripRefound;
        public String CarTripDate;
        public String TripPiadAmount;
        public String TripNetAmount;
        public String CarTripTime;
        public String TripPickUp;
        public String Bookeingstatus;
        public String BookingDate;
        public String BookingTime;
        public String VechileImage;
        public String TripPrice;
    }

}
