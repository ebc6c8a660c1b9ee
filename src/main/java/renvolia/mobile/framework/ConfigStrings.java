/*
 * Public, mutable static strings holding the web base URL, the event admin URL and the push sender
 * id.
 */
package renvolia.mobile.framework;

public class ConfigStrings {
    public static String STR_URL = "https://eventapp.example/event/web";
    public static String STR_EVENT_ADMIN_URL = "https://eventadmin.example";
    public static String STR_SENDERID_PN = "YOUR_SENDER_ID";
}
