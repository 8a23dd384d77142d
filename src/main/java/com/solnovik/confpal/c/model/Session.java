/*
 * Holds a session row in the shape Configuration reads it, with start and end times as hhmm ints
 * and a display color. It is Serializable so a whole Session can be put in an intent, which is how
 * ProgramDetailActivity receives it.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Session implements Serializable {

    private long id;
    private String name;
    private String dateStr;
    /**
     * hhmm ints sort in time order within a day (900 comes before 1400), which is why the queries
     * can sort on start_time directly.
     */
    private int startTime;
    private int endTime;
    private String locName;
    private String color;

    /**
     * startTime and endTime are hhmm, e.g. 930 for 9:30; dateStr is "yyyy-MM-dd"; color "#RRGGBB".
     */
    public Session(long id, String name, String dateStr, int startTime, int endTime, String locName, String color) {
        this.id = id;
        this.name = name;
        this.dateStr = dateStr;
        this.startTime = startTime;
        this.endTime = endTime;
        this.locName = locName;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public String getDateStr() {
        return dateStr;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public String getLocName() {
        return locName;
    }

    public String getColor() {
        return color;
    }
}
