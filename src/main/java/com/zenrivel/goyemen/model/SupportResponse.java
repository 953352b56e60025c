/*
 * Support-contacts reply: a list, empty until filled, of contact sets. Each set holds mobile and
 * WhatsApp numbers for several roles, working hours with start and end times, and
 * DisableButtonCall and ActivateMessagingService. All of these are Strings, so callers compare
 * text rather than booleans.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class SupportResponse {
    public ArrayList<SupportContact> Data = new ArrayList<>();
    public String Status;
    public String Message;

    public class SupportContact {
        public String AccountMobile;
        public String AccountWhatsApp;
        public String CustomerServiceMobile;
        public String CustomerServiceWhatsApp;
        public String DisableButtonCall;
        public String ManagAgentWhatsApp;
        public String ManagingAgentMobile;
        public String SuggestionMobile;
        public String SuggestionWhatsApp;
        public String SupportMobile;
        public String SupportWhatsApp;
        public String TheEndTime;
        public String TheStartTime;
        public String WorkingHours;
        public String ActivateMessagingService;
    }

}
