/*
 * Names a room and the id of the floor map it is on. It is Serializable so it can travel as an
 * intent extra.
 */
package com.solnovik.confpal.c.model;

import java.io.Serializable;

public class Location implements Serializable {

    private long id;
    private String locName;
    private long floormapId;

    public Location(long id, String locName, long floormapId) {
        this.id = id;
        this.locName = locName;
        this.floormapId = floormapId;
    }

    public String getLocName() {
        return locName;
    }

    public long getFloormapId() {
        return floormapId;
    }
}
