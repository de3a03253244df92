package com.talverel.akilliokul360.base;

import java.io.Serializable;

/**
 * Serializable poll summary that PollDetailActivity reads as an intent extra. is_completed equal
 * to 1 marks a finished poll.
 */
public class PollModel implements Serializable {
    public int poll_id;
    public String poll_title;
    public String poll_description;
    public String poll_date;
    public String completed_date;
    public int is_completed;
}
