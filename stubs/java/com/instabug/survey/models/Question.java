// Stand-in for the bug-report/survey SDK's survey question (com.instabug.library:instabug is not served here).
package com.instabug.survey.models;

import java.io.Serializable;

public class Question implements Serializable {
    private String title;
    private String answer;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
}
