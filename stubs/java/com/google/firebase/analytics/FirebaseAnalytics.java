/*
 * Stand-in for com.google.firebase.analytics.FirebaseAnalytics. The served versions of the library
 * lack Param.CONTENT_ID, which three call sites use, and the analytics service it reports to cannot be
 * reached from here. Written from its callers (ADDComposite, Composite, PollView, TableView):
 * getInstance(Context), logEvent(String, Bundle) and the Param / Event names below. logEvent keeps nothing.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    public static final class Param {
        public static final String CONTENT_TYPE = "content_type";
        public static final String CONTENT_ID = "item_id";
        public static final String SEARCH_TERM = "search_term";
        public static final String GROUP_ID = "group_id";
        public static final String ACLID = "aclid";

        private Param() {
        }
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
        public static final String SEARCH = "search";

        private Event() {
        }
    }

    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
    }
}
