/*
 * Subscriber-offers reply: status, message and one data object with card type, loan status,
 * balance and mobile type. The package list inside has no initializer and stays null until set.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class SubsOffersResponse{
    public String Status ;
    public String Message ;
    public SubsOffersData Data ;



    public class SubsOffersData{
        public String TypeCard ;
        public String LoanStatus ;
        public String LoanStatusTitle ;
        public String Balance ;
        public String MobileType ;
        public ArrayList<SubsOfferPackage> OffersList;


        public class SubsOfferPackage {
            public long Code_id ;
            public String PackageName ;
        }
    }
}
