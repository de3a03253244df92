package com.talverel.akilliokul360.base;

import java.io.Serializable;

/**
 * Serializable so an album can be put into an Intent extra.
 */
public class PhotoAlbum implements Serializable {

    // PHOTO PROPS
    public int album_id;
    public String album_date;
    public int album_vfy;
    public String album_cover_image;
    public String album_thumb_1;
    public String album_thumb_2;
    public int album_files_count;
    public String album_title;
    public String album_description;
    public int album_likes;
    public int place;

    // BASIC URI FOR IMAGE SERVER
    private static String base_uri = "https://storage.example/media/";

    // CAN PHOTOS BE UPLOADED TO THIS ALBUM ?
    public boolean is_uploadable(){
        // Any nonzero album_vfy allows uploads.
        return (album_vfy != 0);
    }

    // RETURN COVER IMAGE PATH
    public String get_image_path(){
        // The cover name is appended as is, with no separator added between the two.
        return base_uri + album_cover_image;
    }
}
