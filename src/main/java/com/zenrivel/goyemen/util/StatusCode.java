/*
 * Names the fixed set of status values other code can switch on, covering verification, login,
 * booking, payment and error outcomes.
 */
package com.zenrivel.goyemen.util;

/**
 * name() and valueOf use the exact spelling shown, and ordinal() follows declaration order, so
 * renaming or reordering constants changes both.
 */
public enum StatusCode {
    VerifyMobile,
    Login,
    Home,
    ForgotPassword,
    ChangePassword,
    TassdeedBooking,
    SuccesfullyBooking,
    ConfirmeIMEI,
    ConfirmeIMEICode,
    ContactSupport,
    Relogin,
    ReloadHome,
    ReloadData,
    StopService,
    NoData,
    TripSevicStoped,
    WrongData,
    NoSeat,
    WrongAuthriztion,
    Allreadyloggedin,
    Blocked,
    SeatOver,
    NoBlance,
    Success,
    TransactionExepire,
    NoRating,
    NoAutrizedAgnest,
    NotSupported,
    WrongWallet,
    WrongFormatMobile,
    FalidOperation,
    QueryNotSupported,
    QueryOfferNotSupported,
    OfferLess,
    NoPriceFound,
    NoBallance,
    Renew,
    WrongPath,
    Ticket,
    Tassdid
}
