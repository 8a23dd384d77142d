/*
 * Holds one note: its type, the id of the user who owns it, an object id and the note text, as
 * loadNotes reads them.
 */
package com.solnovik.confpal.c.model;

public class Note {

    private long id;
    private int type;
    private long userId;
    private long objectId;
    private String body;

    public Note(long id, int type, long userId, long objectId, String body) {
        this.id = id;
        this.type = type;
        this.userId = userId;
        this.objectId = objectId;
        this.body = body;
    }

    public long getObjectId() {
        return objectId;
    }

    public String getBody() {
        return body;
    }
}
