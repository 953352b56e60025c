/*
 * Describes the city-list reply: status, message and destination items, each with a selection flag
 * that starts false.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class CityListResponse{
    public String Status;
    public String Message;
    public ArrayList<CityItem> Data = new ArrayList();

    public class CityItem {
        public String destinationName;
        public String destination_id ;
        public boolean isSelect = false;
    }
}
