/*
 * Renders ServiceStudentModel items as list rows, each showing the item's title and one roll-call
 * label picked from its flag fields. Rows are inflated once and then recycled through a ViewHolder
 * kept in the view's tag, so getView only rebinds the texts.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class StudentsListAdapter extends BaseAdapter {
    public static class ViewHolder {

        public TextView txt_student;
        public TextView txt_rollcall;
        public CircleImageView img;
    }

    private static final String folder = "/cdn/uploads/students/";
    private ArrayList data;
    private LayoutInflater inflater = null;
    private Context cnt;
    private String basepath;

    public StudentsListAdapter(Context context, String bp, ArrayList data) {
        this.data = data;
        cnt = context;
        basepath = bp;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // are cached in a ViewHolder tag. A recycled row reuses that holder.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.layout_students_item, null);
            holder = new ViewHolder();
            holder.txt_student = (TextView) vi.findViewById(R.id.txt_student);
            holder.txt_rollcall = (TextView) vi.findViewById(R.id.txt_rollcall);
            holder.img = (CircleImageView) vi.findViewById(R.id.stundet_image);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }
        // The list must hold ServiceStudentModel objects; any other type fails this cast.
        ServiceStudentModel ssm = (ServiceStudentModel) this.data.get(position);
        holder.txt_student.setText(ssm.title);
        // The flags are checked in order and each later match overwrites the label, so rc_nobetci
        // wins over rc_gec, which wins over rc_yarim and rc_tam. For example, rc_tam 1 and rc_gec
        // 1 show rollcall3, and a row with no flag equal to 1 keeps rollcall0.
        String rollcallstr = cnt.getString(R.string.rollcall0);
        if (ssm.rc_tam == 1) {
            rollcallstr = cnt.getString(R.string.rollcall1);
        }
        if (ssm.rc_yarim == 1) {
            rollcallstr = cnt.getString(R.string.rollcall2);
        }
        if (ssm.rc_gec == 1) {
            rollcallstr = cnt.getString(R.string.rollcall3);
        }
        if (ssm.rc_nobetci == 1) {
            rollcallstr = cnt.getString(R.string.rollcall4);
        }
        holder.txt_rollcall.setText(rollcallstr);
        return vi;
    }

}
