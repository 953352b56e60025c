/*
 * Vehicle-type reply: a list, empty until filled, of type names with their ids.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class VehicleTypeResponse {
    public String Status;
    public String Message;
    public ArrayList<VehicleTypeItem> Data = new ArrayList();

    public class VehicleTypeItem {
        public String VehicleTypeName;
        public String vehicle_type_id;
    }
}
