/*
 * Payment-methods reply: status, message and a list of methods, each with a name, description and
 * image.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class PayMethodsResponse {
    public String Status;
    public String Message;
    public ArrayList<PayMethod> Data = new ArrayList<>();

    public class PayMethod{
        public String MethodName ;
        public String Description ;
        public String Image;
    }

}
