/*
 * Holds one bus service with its students, and is Serializable so a whole ServiceModel can be
 * passed as an intent extra.
 */
package com.talverel.akilliokul360.base;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceModel implements Serializable {
    public int id;
    public String plate;
    public String driver_title;
    public String area;
    public ArrayList<ServiceStudentModel> students = new ArrayList<>();
}
