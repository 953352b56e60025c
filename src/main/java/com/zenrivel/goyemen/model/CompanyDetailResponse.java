/*
 * Company-detail reply whose Data entries are untyped Objects, starting as an empty list.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class CompanyDetailResponse {
    public String Status;
    public String Message;
    public ArrayList<Object> Data = new ArrayList<>();

}
