/*
 * Describes the booking-list reply: a status and message, then a list of bookings. Each booking
 * carries trip, provider, amount and status fields, plus nested lists of ticket info and
 * passengers. Data and both nested lists start as empty lists, so a caller can loop over them
 * without a null check as long as nothing replaces them with null.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class BookingListResponse {
    public String Status;
    public String Message;
    public ArrayList<BookingItem> Data = new ArrayList();

    public class BookingItem {
        public String booking_id;
        public String ticket_id;
        public String provider_id;
        public String BookingName;
        public String OrderKey;
        public String TripStartTime;
        public String IssueDate;
        public String IssueTime;
        /**
         * ListSeat is a single String, not a list, so splitting it into seats is left to the
         * reader.
         */
        public String ListSeat;
        public String Tripdate;
        public String ProviderLogo;
        public String BookingTime;
        public String TripEndTime;
        public String ProviderName;
        public ArrayList<BookingTicketInfo> Info = new ArrayList<>();
        public ArrayList<BookingPassenger> Passengers = new ArrayList<>();
        public String TripName;
        public String TotalPassenger;
        public String BookingDate;
        public String UrlTicketPath;
        public String Bookeingstatus;
        public String Ticketstatus;
        public String TimeAttendance;
        public String TotalAmount;
        public String MobileBooker;
        public String TicketSendMethod;
        public String OfferCode;
        public String TicketSerial;
        public String TodayTicket;

        public class BookingTicketInfo {
            public String AddressFooterTicketImage;
            public String DescribeFooterTicketImage;
            public String IssueOfficeTicket;
            public String ManualTicket;
            public String VIPShahhaliAgency;
        }

        /**
         * One seat holder per ticket. SeatPrice, PassengerAge and SeatNumber arrive as Strings, so
         * summing or sorting them needs parsing first.
         */
        public class BookingPassenger {
            public String SeatPrice;
            public String Geneder;
            public String TicketNumber;
            public String PassengerAge;
            public String PassngerCardType;
            public String SeatNumber;
            public String PassengerName;
            public String PassengerCard;
            public String PirththDate;
        }


    }

}
