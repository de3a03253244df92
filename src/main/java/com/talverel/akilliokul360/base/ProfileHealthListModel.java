/*
 * Holds one pill row's id, title and selected flag; getName supplies the checkbox label, and
 * setSelected is called when the user taps the row.
 */
package com.talverel.akilliokul360.base;

public class ProfileHealthListModel {
    public int ilac_id;
    public String ilac_title;
    public boolean selected;

    public ProfileHealthListModel() {}

    public ProfileHealthListModel(int id, String title, boolean checked) {
        ilac_id = id;
        ilac_title = title;
        selected = checked;
    }

    public String getName() {
        return this.ilac_title;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
