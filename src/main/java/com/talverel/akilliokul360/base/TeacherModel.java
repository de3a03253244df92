package com.talverel.akilliokul360.base;

/**
 * A teacher who can receive a message; the name is what the autocomplete shows and matches.
 */
public class TeacherModel {

    public int tch_id;
    public String tch_title;
    public String tch_branch;

    public String getName() {
        return tch_title;
    }
}
