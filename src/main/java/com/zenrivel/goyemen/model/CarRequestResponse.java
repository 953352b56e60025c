/*
 * Carries the car-request reply: status, message and a list, initially empty, of requests. Each
 * request holds requester details, a time window, passenger and bag counts, an offer price and
 * text, and request and customer-agreement status, all as Strings.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class CarRequestResponse {
    public String Status;
    public String Message;
    public ArrayList<CarRequestItem> Data = new ArrayList<>();


    public class CarRequestItem {
        public String Request_id;
        public String RequesterName;
        public String RequesterMobile;
        public String RequesterAddress;
        public String RequestDate;
        public String RequestTime;
        public String RequestTimeEnd;
        public String VehicleName;
        public String RNumberPassnger;
        public String RNumberBags;
        public String RequestPath;
        public String OfferPrice;
        public String OfferContent;
        public String CustomerAgree;
        public String RequestStatus;

    }
}
