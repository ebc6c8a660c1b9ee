/*
 * Carries the parameters of one call (a method name, an event id, a user id, two context values
 * and a table of named extras) so they can be passed along, copied and read back. Each constructor
 * fills a different subset of these. Fields a constructor leaves out keep Java defaults, null or
 * 0, and the extras table always starts empty.
 */
package renvolia.mobile.framework;

import java.util.Hashtable;

public class Cookie {
    private String method;
    private int eventId;
    private Object context2;
    private int userId;
    private String context1;
    private Hashtable extra = new Hashtable();

    /**
     * Copies method, event id and both contexts from the given cookie; its user id stays 0 and its
     * extras start empty.
     */
    public Cookie(Cookie cookie, int eventId) {
        this.method = cookie.method;
        this.eventId = cookie.eventId;
        this.setContext1(cookie.getContext1());
        this.context2 = cookie.context2;
    }

    public Cookie(String eventMethod, int eventId) {
        this.method = eventMethod;
        this.eventId = eventId;
    }

    public Cookie(String eventMethod, int eventId, int userId) {
        this.method = eventMethod;
        this.eventId = eventId;
        this.userId = userId;
    }

    public Cookie(String eventMethod, String context1, int eventId) {
        this.method = eventMethod;
        this.setContext1(context1);
        this.eventId = eventId;
    }

    public Cookie(String eventMethod, String context1, int eventId, int userId) {
        this.method = eventMethod;
        this.setContext1(context1);
        this.eventId = eventId;
        this.userId = userId;
    }

    public Cookie(String eventMethod, String context1, Object context2, int eventId) {
        this(eventMethod, context1, eventId);
        this.context2 = context2;
        this.eventId = eventId;
    }

    /**
     * Builds a new cookie through the four-argument constructor, then copies the user id and every
     * extra into the new table; the table is new but its values are shared with this one.
     */
    @Override
    public Cookie clone() {
        Cookie c = new Cookie(this.method, this.context1, this.context2, this.eventId);
        c.userId = userId;
        for (Object key : extra.keySet()) {
            c.extra.put(key, extra.get(key));
        }
        return c;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String newMethod) {
        method = newMethod;
    }

    public Object getContext2() {
        return context2;
    }

    public int getEventId() {
        return eventId;
    }

    /**
     * The backing Hashtable rejects null keys and values with a NullPointerException, and putting
     * an existing key replaces its value.
     */
    public void addExtra(String key, Object value) {
        this.extra.put(key, value);
    }

    public Object getExtra(String key) {
        return extra.get(key);
    }

    public void removeExtras() {
        this.extra.clear();
    }

    public void setContext1(String context1) {
        this.context1 = context1;
    }

    public String getContext1() {
        return context1;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getUserId() {
        return userId;
    }
}
