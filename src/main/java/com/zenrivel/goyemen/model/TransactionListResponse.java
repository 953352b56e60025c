/*
 * Transaction-history reply: status, message and a list of transactions, empty until filled. Each
 * transaction has ids, wallet, type, amount, date, time, method and description fields.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class TransactionListResponse {
    public String Status ;
    public String Message ;
    public ArrayList<TransactionItem> Data = new ArrayList<>();


    public class TransactionItem{
        public String Transaction_id ;
        public String TransactionUser ;
        /**
         * Wallet_id is a primitive long, so it reads 0 when unset, while Transaction_id is a
         * String.
         */
        public long Wallet_id ;
        public String WalletName ;
        public String TransactionType ;
        public String TransactionAmount;
        public String TransactionDate;
        public String TransactionTime;
        public String method_id;
        public String Refernce_type ;
        public String TransactionDescription ;

    }



}
