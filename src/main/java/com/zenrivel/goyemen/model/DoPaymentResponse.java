/*
 * Payment reply with a status, the remaining balance, and a transaction reference whose type is
 * shared with ServiceListResponse.
 */
package com.zenrivel.goyemen.model;

public class DoPaymentResponse {
    public String Status ;
    public String Message ;
    public String Action ;
    public String BalanceAvailable ;
    public ServiceListResponse.TransactionRef TransAction ;

}
