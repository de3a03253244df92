/*
 * Adapts lesson titles and their exams to an ExpandableListView: each group is a lesson header and
 * each child is one ExaminationModel. Lookups go through the header list first and then the map
 * keyed by that title, so every header needs a map entry or child lookups throw a
 * NullPointerException. Child rows show the exam title and a localized date, and show grade and
 * class order only when the exam is marked read. HumanReadableDate localizes the date by replacing
 * English month and weekday names with string resources.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ExamsListAdapter extends BaseExpandableListAdapter {

    private Context _context;
    private List<String> _listDataHeader; // header titles
    // exams keyed by header title
    private HashMap<String, List<ExaminationModel>> _listDataChild;

    public ExamsListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<ExaminationModel>> listChildData) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listChildData;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        // Group position indexes the header list, the title found there keys the map, and child
        // position indexes that lesson's exam list.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which matches hasStableIds returning false below.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ExaminationModel exa = (ExaminationModel) getChild(groupPosition, childPosition);
        final String childText = exa.exam_title;
        final String childDate = HumanReadableDate(exa.exam_date);
        final String childGrade = Integer.toString(exa.exam_grade);
        final String childOrder = Integer.toString(exa.exam_student_order);

        int is_readed = exa.exam_is_readed;

        // Recycled rows keep the values of their previous exam, so every view in the row is set or
        // hidden on each call; both branches below touch the grade and the order views for this
        // reason.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.layout_exam_item, null);
        }

        TextView txtListChild = (TextView) convertView.findViewById(R.id.lblListItem);
        txtListChild.setText(childText);

        TextView txtListChildDate = (TextView) convertView.findViewById(R.id.lblListDate);
        txtListChildDate.setText(childDate);

        // Only an exam_is_readed of exactly 1 shows grade and order; 0 or any other value hides
        // them with GONE, which also removes their space from the row.
        if (is_readed == 1) {
            TextView txtListChildGrade = (TextView) convertView.findViewById(R.id.lblListGrade);
            txtListChildGrade.setText(childGrade);
            txtListChildGrade.setVisibility(View.VISIBLE);

            TextView txtListChildOrder = (TextView) convertView.findViewById(R.id.lblListOrder);
            txtListChildOrder.setText(childOrder);
            txtListChildOrder.setVisibility(View.VISIBLE);
        } else {
            TextView txtListChildGrade = (TextView) convertView.findViewById(R.id.lblListGrade);
            txtListChildGrade.setVisibility(View.GONE);

            TextView txtListChildOrder = (TextView) convertView.findViewById(R.id.lblListOrder);
            txtListChildOrder.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty exam list yields a group with no children.
        return this._listDataChild.get(this._listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The header list alone decides the groups, so map entries whose title is not in it are
        // never shown.
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.layout_exam_header, null);
        }

        TextView lblListHeader = (TextView) convertView.findViewById(R.id.lblListHeader);
        // Applied on every bind, so recycled header views also come out bold.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Plain substring replacement over the date text from the server, e.g. "Friday, 3 March" gets
     * the month_3 and dayname_6 strings in place of the English words; text with no English month
     * or day name comes back unchanged.
     */
    private String HumanReadableDate(String date) {
        String new_date = date.replace("January", _context.getString(R.string.month_1));
        new_date = new_date.replace("February", _context.getString(R.string.month_2));
        new_date = new_date.replace("March", _context.getString(R.string.month_3));
        new_date = new_date.replace("April", _context.getString(R.string.month_4));
        new_date = new_date.replace("May", _context.getString(R.string.month_5));
        new_date = new_date.replace("June", _context.getString(R.string.month_6));
        new_date = new_date.replace("July", _context.getString(R.string.month_7));
        new_date = new_date.replace("August", _context.getString(R.string.month_8));
        new_date = new_date.replace("September", _context.getString(R.string.month_9));
        new_date = new_date.replace("October", _context.getString(R.string.month_10));
        new_date = new_date.replace("November", _context.getString(R.string.month_11));
        new_date = new_date.replace("December", _context.getString(R.string.month_12));

        // Day names are numbered from Sunday as 1 through Saturday as 7.
        new_date = new_date.replace("Sunday", _context.getString(R.string.dayname_1));
        new_date = new_date.replace("Monday", _context.getString(R.string.dayname_2));
        new_date = new_date.replace("Tuesday", _context.getString(R.string.dayname_3));
        new_date = new_date.replace("Wednesday", _context.getString(R.string.dayname_4));
        new_date = new_date.replace("Thursday", _context.getString(R.string.dayname_5));
        new_date = new_date.replace("Friday", _context.getString(R.string.dayname_6));
        new_date = new_date.replace("Saturday", _context.getString(R.string.dayname_7));

        return new_date;
    }
}
