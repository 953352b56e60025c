/*
 * Passenger list with a status, a message and an initially empty list of PassengerInfo entries.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class PassengerListResponse {
    public String Status ;
    public String Message ;
    public ArrayList<PassengerInfo> Data = new ArrayList();

    /**
     * Static nested, unlike the other item classes here, so it can be created without an enclosing
     * response. Its only constructor takes all seven fields in order; there is no no-argument
     * constructor.
     */
    public static class PassengerInfo {
        public String id ;
        public String name ;
        public String date ;
        public String type ;
        public String age ;
        public String number ;
        public String  gander ;

        public PassengerInfo(String id, String name, String date, String type, String age, String number, String gander) {
            this.id = id;
            this.name = name;
            this.date = date;
            this.type = type;
            this.age = age;
            this.number = number;
            this.gander = gander;
        }
    }
}
