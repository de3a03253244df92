/*
 * Pairs a class id with its title, both unset until assigned.
 */
package com.talverel.akilliokul360.base;

public class ClassModel {
    public int cls_id = 0;
    public String cls_title = null;
}
