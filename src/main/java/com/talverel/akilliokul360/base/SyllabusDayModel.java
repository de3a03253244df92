package com.talverel.akilliokul360.base;

/**
 * One timetable row: lesson, teacher, and start and end times as text.
 */
public class SyllabusDayModel {
    public String lesson_title;
    public String teacher_title;
    public String lesson_start_time;
    public String lesson_end_time;
}
