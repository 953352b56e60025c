/*
 * Holds the car-trip-detail reply: a status, message and transaction id, then a list of trip
 * details with driver, passenger, vehicle, price and booking fields. Each detail also has nested
 * gallery, facility, policy and rating lists. Data starts empty, but the four nested lists have no
 * initializer, so each is null until a reply sets it and needs a null check before iteration.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class CarTripDetailResponse {
    public String Status;
    public String Message;
    public String Transaction_id;
    public ArrayList<CarTripDetail> Data = new ArrayList<>();

    public class CarTripDetail {
        public String BookCar_id;
        public String tripcar_id;
        public String ProviderLogo;
        public String ProviderName;
        public String VehicleType;
        public String SeatCount;
        public String TripName;
        public String TripNote;
        public String TripPath;
        public String OffersAvailable;
        public String TripRefound;
        public String CarTripDate;
        public String TripPiadAmount;
        public String TripNetAmount;
        public String DriverName;
        public String TripPickUp;
        public String PassengerName;
        public String Bookeingstatus;
        public String DriverAddress;
        public String Model;
        public String PassengerAddress;
        public String Color;
        public String BookingDate;
        public String BookingTime;
        public String PlateNumber;
        public String PassngerMobile;
        public String DoorNo;
        public String VechileImage;
        public String DriverMobile;
        public String TripPrice;
        public String OrderKey;
        public String vehicles_id;
        public ArrayList<CarGalleryItem> VechileGallery;
        /**
         * Facilities holds plain Objects, so each entry's runtime type depends on how the reply
         * was converted. Check the type before casting.
         */
        public ArrayList<Object> Facilities;
        public ArrayList<CarPolicyItem> Policy;
        public ArrayList<CarTripRating> ProviderRatingList;

        public class CarGalleryItem {
            public String Gallary;
        }

        public class CarPolicyItem {
            public String Polcy;
        }

        /**
         * Has the same fields as the bus trip rating, but the two are separate types, so code
         * written for one does not accept the other.
         */
        public class CarTripRating {
            public String Rating_id;
            public String Usertype;
            public String RatingDate;
            public String UserName;
            public String UserImage;
            public String RatingScore;
            public String RatingContent;
        }
    }


}
