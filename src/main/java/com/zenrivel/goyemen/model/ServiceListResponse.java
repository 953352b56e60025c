/*
 * Service-list reply: a provider id, a transaction reference, and services that each have a
 * minimum amount and a package list. TransactionRef is also the type of
 * DoPaymentResponse.TransAction.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class ServiceListResponse {
    public String Status;
    public String Message;
    public long Provider_id;
    public TransactionRef TransAction;
    public ArrayList<ServiceItem> Data = new ArrayList();

    public class ServiceItem {
        public double MinAmount;
        public long Service_id;
        public String ServiceName;
        public String ServiceStatus;
        public String ServiceKey;
        /**
         * ItemList has no initializer, so it stays null until set, unlike the outer Data list.
         */
        public ArrayList<ServicePackage> ItemList;

        public class ServicePackage {
            public String TypeCard;
            public String TypeSignal;
            public String PackageName;
            public String TypeLand;
            public long Code_id;
            public String PriceType;
            public String Price;
        }
    }

    public class TransactionRef {
        public long TransactionID;
        public String created_code_at;
    }
}
