package com.tencent.beacon.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the beacon event reporter (outside code that no registry serves): it records each
 * event in this process instead of sending it.
 */
public class UserAction {

    /** One reported event. */
    public static class Event {
        public final String name;
        public final boolean success;
        public final long elapse;
        public final Map<String, String> params;

        Event(String name, boolean success, long elapse, Map<String, String> params) {
            this.name = name;
            this.success = success;
            this.elapse = elapse;
            this.params = params;
        }
    }

    public static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    public static boolean onUserAction(String name, boolean success, long elapse, long size,
                                       Map<String, String> params, boolean realTime) {
        events.add(new Event(name, success, elapse, new HashMap<String, String>(params)));
        return true;
    }
}
