/*
 * Holds the application-options reply: a status envelope with message, action and token, plus one
 * ApplicationOptions object of settings. Every setting is kept as a String, including ones that
 * read like counts, durations or flags, so callers must parse or compare them as text. Any setting
 * the reply does not fill stays null.
 */
package com.zenrivel.goyemen.model;

public class  ApplicationOptionsResponse {
    public String Status;
    public String Message;
    public String Action;
    public String Token;
    public ApplicationOptions Data;

    /**
     * Non-static inner class, so outside code can create one only through an enclosing
     * ApplicationOptionsResponse instance. Data is null until a reply sets it, so check it before
     * reading any setting.
     */
    public class ApplicationOptions {
        public String ChangeMobileNumber;
        public String ALLOW_RECOVERY_PASSWORD;
        public String DurationChangeMobile;
        public String TimeSelectSeat;
        public String MAX_MUM_SEND_SMS;
        public String BookingBusAllTrips;
        public String ApplicationVersion;
        public String ActiveCarService;
        public String ActiveOrderRandom;
        public String NumViewTripsFeaturBus;
        public String NumViewTripsBus;
        public String PaymentRequirCustomerRegular;
        public String TypePaymentInCarBooking;
        public String CustomerServiceMobile;
        public String CustomerServiceWhatsApp;
        public String UpdateApplicationDate;
        public String UrlTicketPath;
        public String NumSeatCanBooking;
        public String PaymentRequirAgentCars;
        public String ActiveOfferCode;
        public String NumViewTripsFeaturCar;
        public String COUNT_LOGIN_FALUER;
        public String UrlYou;
        public String AgentBookingAllSeat;
        public String PaymentRequirAgentRegular;
        public String ActivationMultiWallet;
        public String AgeChilde;
        public String ForceUpdate;
        public String NumPendingRequestBus;
        public String CancelTicketsBus;
        public String PaymentRequirCustomerCars;
        public String NumViewListItem;
        public String ActivationSadad;
        public String BookingCarAllTrips;
        public String CancelTicketsCar;
        public String TimeTassdeed;
        public String NumViewTripsCar;
        public String CustomerBookingAllSeat;

    }
}
