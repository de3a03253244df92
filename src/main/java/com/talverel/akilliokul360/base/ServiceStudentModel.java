/*
 * Serializable holder for an id, a title and four integer values prefixed rc_.
 */
package com.talverel.akilliokul360.base;

import java.io.Serializable;

public class ServiceStudentModel implements Serializable {
    public int id;
    public int rc_gec;
    public int rc_yarim;
    public int rc_tam;
    public int rc_nobetci;
    public String title;


}
