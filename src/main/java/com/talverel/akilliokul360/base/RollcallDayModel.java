/*
 * Holds one attendance record: calendar month, day and cell code.
 */
package com.talverel.akilliokul360.base;

public class RollcallDayModel {

    public int rc_cell_month;
    public int rc_cell_day;
    public String rc_cell_type_text;
}
