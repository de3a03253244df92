/*
 * Plain data holder for a lesson's numeric id and title, with no logic.
 */
package com.talverel.akilliokul360.base;

public class LessonModel {

    public int les_id;
    public String les_title;
}
