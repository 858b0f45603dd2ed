// Stand-in for the bug-report/survey SDK's announcement, under the package the code imports it from (the library
// is not served here): its text and the history of its events; it is due until it is answered.
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Announcement implements Serializable {
    private final long id;
    private final String title;
    private final ArrayList<String> events = new ArrayList<>();

    public Announcement(long id, String title) {
        this.id = id;
        this.title = title;
    }

    public long getId() { return id; }

    public boolean shouldShow() {
        return !events.contains("submit") && !events.contains("dismiss");
    }

    public void addShowEvent() {
        events.add("show");
    }

    @Override
    public String toString() {
        return title;
    }
}
