/*
 * Holds the profile reply used by getProfile and getGetProfile. It has a status envelope with
 * action, message and token, a top-level User_id, and a ProfileData object with identity, contact,
 * location, document, social and closest-person fields.
 */
package com.zenrivel.goyemen.model;

public class ProfileResponse {
    public String Status;
    public String Action;
    public String Message;
    public String Token;
    /**
     * User_id appears both here and inside ProfileData. Both are primitive longs, so an unset one
     * reads 0 rather than null.
     */
    public long User_id;
    public ProfileData Data;

    /**
     * Non-static inner class reached through Data, which is null until set, so check it before
     * reading any of these fields.
     */
    public class ProfileData {
        public String UserShownName;
        public long User_id;
        public String UserFullName;
        public String GOUserID;
        public String UserImage;
        public String Mobile;
        public String MobileWhatsapp;
        public String UserPhone;
        public String UserFax;
        public String UserEmail;
        public String UserBox;
        public String UserAddress;
        public String UserType;
        public String IsOnline;
        public String GpsLong;
        public String GpsLat;
        public String JobId;
        public String UserBusinessType;
        public String UserBusiness;
        public String UserGender;
        public String FireBaseUser_id;
        public String PrithPlace;
        public String PrithDate;
        public String Natialty_id;
        public String DocumentType;
        public String DocumentNo;
        public String ExpireDate;
        public String ReleaseDate;
        public String ReleasePlace;
        public String UserFacebook;
        public String UserTwitter;
        public String UserInstgram;
        public String UserClosestPersonName;
        public String UserClosestPersonRelated;
        public String UserClosestPersonMobile;
        public String DocumentImage;
        public String DocumentImageBack;
    }


}
