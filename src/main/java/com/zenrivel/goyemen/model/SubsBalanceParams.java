/*
 * Combines a request-parameter holder with the reply types for the subscriber-balance calls. Its
 * only state is the params map. The nested SubsBalanceNetResponse and SubsBalanceResponse are the
 * reply types of getQuerySubsBalance and getQuerySubsBalanceNet, and each holds its own Data
 * class.
 */
package com.zenrivel.goyemen.model;

import java.util.Map;

// Only the map-based constructor keeps its values; the others ignore their arguments.
public class SubsBalanceParams {

    /**
     * Package-private with no accessor, so only classes in this package can read it. It holds the
     * caller's map itself, not a copy, so later changes to that map show through.
     */
    Map<String, String> params;

    public SubsBalanceParams(String emobile, String sPass, String SERVICEKEY, String mobile, String dateFromApi) {
    }

    public SubsBalanceParams(String emobile, String sPass, String SERVICEKEY, String mobile, String dateFromApi, String amount) {
    }

    public SubsBalanceParams(String emobile, String sPass, String SERVICEKEY, String mobile, String dateFromApi, boolean active) {
    }

    public SubsBalanceParams(String emobile, String sPass, String SERVICEKEY, String mobile, String dateFromApi, String amount, int count) {
    }

    /**
     * Stores the reference exactly as given, including null.
     */
    public SubsBalanceParams(Map<String, String> map) {
        params = map;
    }
    public SubsBalanceParams(String emobile, String sPass, String SERVICEKEY, long service_id, long provider_id, String street, long AppType_id, String simCardNumber, long NetWork_id, long Code_id, long Vechile_type_id, String mobileType, String dateFromApi) {
    }

    public SubsBalanceParams(String emobile, String sPass, String SERVICEKEY, long provider_id, long AppType_id, String bookingName, long NetWork_id, String mobileType, long Vechile_type_id, long DevicType_id, long Language_id, String amount) {
    }


    public SubsBalanceParams(String SERVICEKEY,String emobile,String sPass,long AppType_id,String street,long Service_id,long NetWork_id,String mobileType,long provider_id,long Code_id,long Vechile_type_id,String dateFromApi) {
    }

    public SubsBalanceParams(String SERVICEKEY, String mobile, String bookingName, long signal_id, long Code_id, String dateFromApi, long provider_id) {
    }

    public SubsBalanceParams(String SERVICEKEY, String mobile) {
    }

    public SubsBalanceParams(String emobile, String sPass, String SERVICEKEY, long service_id) {
    }

    public SubsBalanceParams(String emobile, String sPass, String SERVICEKEY, long service_id, long provider_id, long type_id) {
    }

    public SubsBalanceParams(String emobile, String sPass, String SERVICEKEY, long service_id, long NetWork_id) {
    }

    public SubsBalanceParams(String emobile, String sPass, String SERVICEKEY, String mobile, String dateFromApi, String amount, String simCardNumber) {
    }




    /**
     * These are non-static inner classes, so outside code can create one only through a
     * SubsBalanceParams instance, as in params.new SubsBalanceNetResponse().
     */
    public class SubsBalanceNetData{
        public String Balance;
        public String BalanceAvailable;
        public String LoanStatus;
        public String LoanStatusTitle;
        public String MobileType;
    }
    /**
     * Reply type of getQuerySubsBalance. Its Data is null until set.
     */
    public class SubsBalanceNetResponse{
        public String Status ;
        public String Message ;
        public SubsBalanceNetData Data ;

    }
    public class SubsBalanceData{
        public String ExpireDate;
        public String BalanceAvailable;
        public String Balance;
        public String Balance2;
        public String Param5;
        public String Param6;

    }

    /**
     * Reply type of getQuerySubsBalanceNet. Unlike the other data type, its Data carries
     * ExpireDate, Balance2, Param5 and Param6.
     */
    public class SubsBalanceResponse {
        public String Status ;
        public String Message ;
        public SubsBalanceData Data ;


    }
}
