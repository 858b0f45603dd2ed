// Stand-in for the bug-report/survey SDK's ANR report, under the package the code imports it from (the library is
// not served here): h() attachments, j() id, n() title, p() threads' details, l() message, q() device
// state, r() the report's token on the server (set once the server has taken the report).
package model;

import com.instabug.library.model.Attachment;
import com.instabug.library.model.State;

import java.io.Serializable;
import java.util.ArrayList;

public class Anr implements Serializable {
    private final String id;
    private final String title;
    private final String threadsDetails;
    private final String message;
    private final State state;
    private final ArrayList<Attachment> attachments = new ArrayList<>();
    private String token;

    public Anr(String id, String title, String threadsDetails, String message, State state) {
        this.id = id;
        this.title = title;
        this.threadsDetails = threadsDetails;
        this.message = message;
        this.state = state;
    }

    public ArrayList<Attachment> h() { return attachments; }
    public String j() { return id; }
    public String n() { return title; }
    public String p() { return threadsDetails; }
    public String l() { return message; }
    public State q() { return state; }
    public String r() { return token; }
    public void setToken(String token) { this.token = token; }
}
