/*
 * Holds one floor map row: its id, its name, an address that may be null, and the file name of its
 * image.
 */
package com.solnovik.confpal.c.model;

public class FloorMap {

    private long id;
    private String name;
    private String address;
    private String filePath;

    public FloorMap(long id, String name, String address, String filePath) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.filePath = filePath;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Changes only this object; the row in the database keeps its stored name.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public String getFilePath() {
        return filePath;
    }
}
