/*
 * Model of the Sadad history reply. Each BillItem keeps every field, amounts and timestamps
 * included, as a string.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

/**
 * Reply of GetSadadTransaction: the user's Sadad payments, one BillItem each.
 */
public class SadadTransactionResponse {
    public String Status;
    /**
     * Has no initialiser, so it stays null unless the reply fills it.
     */
    public ArrayList<BillItem> Data;

    public class BillItem {
        public String Desc;
        public String NetN;
        public String Amount;
        public String NumSub;
        public String TID;
        public String PackN;
        public String ServN;
        public String TLand;
        public String Date;
        public String Time;
    }
}
