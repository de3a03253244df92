/*
 * Holds one thread's fields; Serializable so it can be passed between screens as an Intent extra.
 */
package com.talverel.akilliokul360.base;

import java.io.Serializable;

public class MessageModel implements Serializable {
    public int msg_id;
    public int msg_stu_id;
    public int msg_is_replied;
    public String msg_datetime;
    public String msg_teacher;
    public String msg_subject;
}
