/*
 * Holds one feedback entry and its reply as two Long timestamps and two texts. The fields keep
 * upper-case names while some accessors use other names: getDate and setDate work on TDATE,
 * getFeedback on FEEDBACK, and getReply on RCONTENT.
 */
package com.dranefen.doctor.android.activity.me;

/**
 * 
 * 意见反馈的信息
 * 
 */
class FeedbackInfo {

    private Long TDATE;
    private String FEEDBACK;
    private Long RDATE;
    private String RCONTENT;

    public Long getDate() {
        return TDATE;
    }

    public void setDate(Long date) {
        TDATE = date;
    }

    public Long getRDATE() {
        return RDATE;
    }

    public void setRDATE(Long rDATE) {
        RDATE = rDATE;
    }

    public String getFeedback() {
        return FEEDBACK;
    }

    public void setFeedback(String feedback) {
        FEEDBACK = feedback;
    }

    public String getReply() {
        return RCONTENT;
    }

    public void setReply(String reply) {
        RCONTENT = reply;
    }

}
