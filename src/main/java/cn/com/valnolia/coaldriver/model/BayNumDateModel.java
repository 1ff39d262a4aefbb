package cn.com.valnolia.coaldriver.model;

/**
 * A day that can be chosen for a bay number.
 */
public class BayNumDateModel {
    private String date; //日期 yyyy-MM-dd
    private String week; //星期

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getWeek() {
        return week;
    }

    public void setWeek(String week) {
        this.week = week;
    }
}
