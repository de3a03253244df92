/*
 * Binds pill rows to checkbox items and reports each tap to the Student. The adapter keeps its own
 * list, ilacList, which getView indexes. A tap updates the bound model's selected flag through the
 * checkbox tag and calls Student.update_allergy_pill with the row's id, title and new state. A
 * separate view type for each position keeps each recycled row paired with the model its listener
 * captured.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

public class ProfileHealthListAdapter extends ArrayAdapter<ProfileHealthListModel> {

    private Activity activity;
    private Student stu;
    /**
     * getView indexes this list, not the superclass's list, though both start with the same items.
     */
    private ArrayList<ProfileHealthListModel> ilacList = new ArrayList<ProfileHealthListModel>();

    private class ViewHolder{
        CheckBox name;
    }

    public ProfileHealthListAdapter(Activity act, ArrayList<ProfileHealthListModel> ilacList, Student student) {
        super(act, R.layout.layout_ilac_item, ilacList);
        // addAll copies references, so setSelected on a row also changes the model in the
        // fragment's list.
        this.ilacList.addAll(ilacList);
        this.activity = act;
        this.stu = student;
    }

    @Override
    public int getViewTypeCount() {
        // Each position has its own view type, so a recycled row view is only ever offered back
        // for the same position. This keeps ilacRow, captured by the listener when the view was
        // created, matched to that row. An empty list still needs one type.
        return Math.max(1, ilacList.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Types run from 0 to size-1, inside the range that getViewTypeCount declares.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // INIT POSITION
        final ProfileHealthListModel ilacRow = ilacList.get(position);

        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.layout_ilac_item, null);
            holder = new ViewHolder();
            holder.name = (CheckBox) convertView.findViewById(R.id.chk_ilac);
            convertView.setTag(holder);
            // The listener is attached only when the view is first inflated and captures ilacRow
            // of that position.
            holder.name.setOnClickListener(  new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v ;
                    // The tag is reset on every bind, so this is the model currently shown in the
                    // row.
                    ProfileHealthListModel ilac = (ProfileHealthListModel) cb.getTag();
                    ilac.setSelected(cb.isChecked());
                    // The new checked state is sent, e.g. tapping an unchecked row sends true.
                    updateAllergy(ilacRow.ilac_id, ilacRow.ilac_title, cb.isChecked());
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // SET CONTENTS
        holder.name.setText(ilacRow.getName());
        // A recycled checkbox keeps its old state, so the model's state is applied on every bind.
        holder.name.setChecked(ilacRow.isSelected());
        holder.name.setTag(ilacRow);

        return convertView;
    }

    // UPDATE ALLERGY
    private void updateAllergy(int pill_id, String pill_title, boolean selected){
        // Hands the change to the Student, which owns sending the update.
        stu.update_allergy_pill(pill_id, pill_title, selected);
    }

}
