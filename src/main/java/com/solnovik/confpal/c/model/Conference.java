/*
 * Holds the conference row read by Configuration: its name, venue, coordinates, first day and
 * number of days.
 */
package com.solnovik.confpal.c.model;

import com.solnovik.confpal.c.util.TimeUtil;

import java.util.Date;

public class Conference {

    private long id;
    private String name;
    private String conventionCenter;
    private double latitude;
    private double longitude;
    /**
     * Kept as the yyyy-MM-dd text from the database and parsed again on each getFromDateDate call.
     */
    private String fromDate;
    private int numDays;

    public Conference(long id, String name, String conventionCenter, double latitude, double longitude,
                      String fromDate, int numDays) {
        this.id = id;
        this.name = name;
        this.conventionCenter = conventionCenter;
        this.latitude = latitude;
        this.longitude = longitude;
        this.fromDate = fromDate;
        this.numDays = numDays;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getConventionCenter() {
        return conventionCenter;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The first day of the conference at midnight, in the device's time zone.
     */
    public Date getFromDateDate() {
        // Appending " 00:00" gives the yyyy-MM-dd HH:mm form that TimeUtil.getDate expects, so the
        // Date is local midnight of the first day. A fromDate that does not parse gives null.
        return TimeUtil.getDate(fromDate + " 00:00");
    }

    public int getNumDays() {
        return numDays;
    }
}
