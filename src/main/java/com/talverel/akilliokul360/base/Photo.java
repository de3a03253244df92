/*
 * Holds one photo's id, title, path, date, like count, place and index.
 */
package com.talverel.akilliokul360.base;

public class Photo {

    // PHOTO PROPS
    public int photo_id;
    public String photo_title;
    public String photo_path;
    public String photo_date;
    public int photo_likes;
    public int place;
    public int index;

}
