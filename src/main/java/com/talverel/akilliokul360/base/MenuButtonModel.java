/*
 * Serializable pair of a menu title and id, so it can be passed as an intent extra.
 */
package com.talverel.akilliokul360.base;

import java.io.Serializable;

public class MenuButtonModel implements Serializable {
    public String menu_title;
    public int menu_id;
}
