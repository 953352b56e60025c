/*
 * Describes the notification reply: a status, a message and a list of notifications, empty until
 * filled. Each notification has an operation id, reference, sender, title, content, icon and
 * date-time, all as Strings.
 */
package com.zenrivel.goyemen.model;

import java.util.ArrayList;

public class NotificationResponse {
    public String Status ;
    public String Message ;
    public ArrayList<NotificationItem> Data = new ArrayList<>();

    public class NotificationItem {

        public String Idopration ;
        public String Reffrence ;
        public String NotiffcationSender ;
        public String NotiffcationConent ;
        public String NotiffcationIcon;
        public String NotiffcationTitle;
        public String DateTime ;
    }
}
