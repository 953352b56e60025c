/*
 * Offers reply: status, message and a list of adverts, each with an id, offer code, title, note
 * and image. The list starts empty.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class OffersResponse {
    public String Status;
    public String Message;
    public ArrayList<OfferItem> Data = new ArrayList();

    public class OfferItem {
        public String Advert_id;
        public String OfferCode;
        public String AdvertTitle;
        public String AdvertNote;
        public String AdvertImage;
    }
}
