/*
 * Holds one exam row parsed from the get_exams response, filled field by field in ExamsActivity.
 */
package com.talverel.akilliokul360.base;

public class ExaminationModel {

    public String exam_title;
    public String exam_date;
    public int exam_student_order;
    public int exam_grade;
    public int exam_id;
    public int exam_is_readed;
    public String exam_readed_date;
}
