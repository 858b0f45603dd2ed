// Stand-in for the bug-report/survey SDK's device state of a report (com.instabug.library:instabug is not served here):
// key/value items sent with the report, and the log items sent apart.
package com.instabug.library.model;

import java.io.Serializable;
import java.util.ArrayList;

public class State implements Serializable {
    private final ArrayList<StateItem> stateItems = new ArrayList<>();
    private final ArrayList<StateItem> logsItems = new ArrayList<>();

    public ArrayList<StateItem> getStateItems() { return stateItems; }

    public ArrayList<StateItem> getLogsItems() { return logsItems; }

    public static class StateItem implements Serializable {
        private final String key;
        private final Object value;

        public StateItem(String key, Object value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() { return key; }

        public Object getValue() { return value; }
    }
}
