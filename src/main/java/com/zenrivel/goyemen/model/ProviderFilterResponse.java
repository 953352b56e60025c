package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class ProviderFilterResponse {
    public String Status;
    public String Message;
    /**
     * The list starts empty, so a reply with no providers iterates zero times.
     */
    public ArrayList<ProviderItem> Data = new ArrayList();

    public class ProviderItem {
        public String provider_id;
        public String ProviderName;
        public String ProviderLogo;
        /**
         * Whether the user has checked this provider in the filter list; false until then.
         */
        public boolean isSelect = false;
    }
}
