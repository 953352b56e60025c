/*
 * Models the bus-trip-detail reply: a status envelope and a list of trip details. Each detail
 * carries schedule, price, seat and vehicle fields and six nested lists for facilities, gallery
 * images, policies, drop-off points, pick-up points and provider ratings. Every list is created
 * empty, so a section the reply leaves out reads as zero items unless something sets it to null.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class BusTripDetailResponse {
    public String Action;
    public String Status;
    public String Message;
    public ArrayList<BusTripDetail> Data = new ArrayList<>();

    public class BusTripDetail {
        public String tripaction_id;
        public String station_id;
        public String provider_id;
        public String Tripdate;
        /**
         * Seat figures such as availble_seat and booked_seat_no are Strings and must be parsed
         * before comparing them with a selection.
         */
        public String availble_seat;
        public String VehicleType;
        public String TripFrom;
        public String TripTo;
        public String TripPrice;
        public String Model;
        public String Color;
        public String StartTime;
        public String EndTime;
        public String Seats;
        public String ProviderName;
        public String ProviderLogo;
        public String TripNote;
        public String VechileImage;
        public ArrayList<BusFacilityItem> Facilities = new ArrayList<>();
        public ArrayList<BusGalleryItem> VechileGallery = new ArrayList<>();
        public ArrayList<BusPolicyItem> Policy = new ArrayList<>();
        public ArrayList<BusDropOffItem> DROPOFFetch = new ArrayList<>();
        public ArrayList<BusPeakUpItem> PeakUPFetch = new ArrayList<>();
        public ArrayList<BusTripRating> ProviderRatingList = new ArrayList<>();
        public String OrderKey;
        public String booked_seat_no;

        /**
         * Each single-field wrapper holds one String per list entry, so these lists contain
         * objects, not plain Strings. Read the inner field to get the text.
         */
        public class BusFacilityItem {
            public String Faciliti;
        }

        public class BusGalleryItem {
            public String Gallary;
        }

        public class BusPolicyItem {
            public String Polcy;
        }

        public class BusDropOffItem {
            public String DROPOFFetch;
        }

        public class BusPeakUpItem {
            public String PeakUPFetch;
        }

        /**
         * RatingScore is a String, so averaging ratings needs parsing first.
         */
        public class BusTripRating {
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
