// Stand-in for the bug-report/survey SDK's survey question (com.instabug.library:instabug is not served here): its
// title, its answer and its type, which decides the page the survey screen shows it on.
package com.instabug.survey.models;

import java.io.Serializable;

public class Question implements Serializable {
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_MULTIPLE_CHOICE = 1;
    public static final int TYPE_RATING = 2;

    private String title;
    private String answer;
    private int type;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
}
