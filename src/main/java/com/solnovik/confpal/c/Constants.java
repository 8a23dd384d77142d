package com.solnovik.confpal.c;

/**
 * Static values shared by the app's classes.
 */
public class Constants {

    /**
     * The conference server's image files, up to the conference id; callers append "&name=" and
     * the file name.
     */
    public static final String URL_PREFIX_FILE_IMAGES = "http://conference-server.example/image?conferenceId=";
}
