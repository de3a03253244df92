/*
 * Shows each poll question as a row with up to ten radio options and records the user's choice for
 * each question. getView shows an option only when its answer text is non-empty, and tags it with
 * its number "1" to "10". The radio group's listener turns a check into a one-entry map from
 * question id to that number, and keeps at most one such map per question in selected_values.
 * getValues hands that list to the caller, which compares its size with getCount to decide whether
 * every question is answered. Each position has its own view type, so a row is never reused for a
 * different question.
 */
package com.talverel.akilliokul360.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PollQuestionAdapter extends BaseAdapter {

    /**
     * Raw list kept by reference. Each element is cast to PollQuestionModel in getView.
     */
    private ArrayList data;
    private LayoutInflater inflater=null;
    /**
     * Shared by all rows, in the order of each question's latest answer. For example, answering
     * question 12, then 13, then 12 again leaves [{13:"2"},{12:"1"}].
     */
    private ArrayList<HashMap<Integer,String>> selected_values=new ArrayList<>();
    public PollQuestionAdapter(Activity activity, ArrayList data) {
        this.data = data;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder{
        public TextView txt_question;
        public RadioGroup rg;

        public RadioButton ans_A;
        public RadioButton ans_B;
        public RadioButton ans_C;
        public RadioButton ans_D;
        public RadioButton ans_E;
        public RadioButton ans_F;
        public RadioButton ans_G;
        public RadioButton ans_H;
        public RadioButton ans_J;
        public RadioButton ans_K;
    }

    // one view type per row so rows are never recycled into other questions
    @Override
    public int getViewTypeCount() {
        // ListView rejects a view type count below 1, so an empty list still reports one type.
        return Math.max(1, data.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own type, always within 0 to getCount - 1 and so within
        // getViewTypeCount.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        View vi=convertView;
        ViewHolder holder;
        if(convertView==null){
            vi = inflater.inflate(R.layout.layout_question_item, null);
            holder=new ViewHolder();
            holder.txt_question=(TextView) vi.findViewById(R.id.txt_question);
            holder.rg =(RadioGroup) vi.findViewById(R.id.answers);

            holder.ans_A=(RadioButton) vi.findViewById(R.id.ans_A);
            holder.ans_B=(RadioButton) vi.findViewById(R.id.ans_B);
            holder.ans_C=(RadioButton) vi.findViewById(R.id.ans_C);
            holder.ans_D=(RadioButton) vi.findViewById(R.id.ans_D);
            holder.ans_E=(RadioButton) vi.findViewById(R.id.ans_E);
            holder.ans_F=(RadioButton) vi.findViewById(R.id.ans_F);
            holder.ans_G=(RadioButton) vi.findViewById(R.id.ans_G);
            holder.ans_H=(RadioButton) vi.findViewById(R.id.ans_H);
            holder.ans_J=(RadioButton) vi.findViewById(R.id.ans_J);
            holder.ans_K=(RadioButton) vi.findViewById(R.id.ans_K);

            vi.setTag(holder);
        }
        else
            holder=(ViewHolder)vi.getTag();

        // The question is fetched for every call, whether the row is new or recycled, so the texts
        // below are always reset.
        final PollQuestionModel que = (PollQuestionModel) data.get(position);
        holder.txt_question.setText(que.que_question);

        // TextUtils.isEmpty is true for both null and "", and either hides the option. The tag
        // holds the option number that becomes the answer value.
        if (TextUtils.isEmpty(que.que_answer_1))
            holder.ans_A.setVisibility(View.GONE);
        else{holder.ans_A.setTag("1"); holder.ans_A.setText(que.que_answer_1);holder.ans_A.setVisibility(View.VISIBLE);}

        if (TextUtils.isEmpty(que.que_answer_2))
            holder.ans_B.setVisibility(View.GONE);
        else{holder.ans_B.setTag("2"); holder.ans_B.setText(que.que_answer_2);holder.ans_B.setVisibility(View.VISIBLE);}

        if (TextUtils.isEmpty(que.que_answer_3))
            holder.ans_C.setVisibility(View.GONE);
        else{holder.ans_C.setTag("3"); holder.ans_C.setText(que.que_answer_3);holder.ans_C.setVisibility(View.VISIBLE);}

        if (TextUtils.isEmpty(que.que_answer_4))
            holder.ans_D.setVisibility(View.GONE);
        else{holder.ans_D.setTag("4"); holder.ans_D.setText(que.que_answer_4);holder.ans_D.setVisibility(View.VISIBLE);}

        if (TextUtils.isEmpty(que.que_answer_5))
            holder.ans_E.setVisibility(View.GONE);
        else{holder.ans_E.setTag("5"); holder.ans_E.setText(que.que_answer_5);holder.ans_E.setVisibility(View.VISIBLE);}

        if (TextUtils.isEmpty(que.que_answer_6))
            holder.ans_F.setVisibility(View.GONE);
        else{holder.ans_F.setTag("6"); holder.ans_F.setText(que.que_answer_6);holder.ans_F.setVisibility(View.VISIBLE);}

        if (TextUtils.isEmpty(que.que_answer_7))
            holder.ans_G.setVisibility(View.GONE);
        else{holder.ans_G.setTag("7");holder.ans_G.setText(que.que_answer_7);holder.ans_G.setVisibility(View.VISIBLE);}

        if (TextUtils.isEmpty(que.que_answer_8))
            holder.ans_H.setVisibility(View.GONE);
        else{holder.ans_H.setTag("8");holder.ans_H.setText(que.que_answer_8);holder.ans_H.setVisibility(View.VISIBLE);}

        if (TextUtils.isEmpty(que.que_answer_9))
            holder.ans_J.setVisibility(View.GONE);
        else{holder.ans_J.setTag("9");holder.ans_J.setText(que.que_answer_9);holder.ans_J.setVisibility(View.VISIBLE);}

        if (TextUtils.isEmpty(que.que_answer_10))
            holder.ans_K.setVisibility(View.GONE);
        else{holder.ans_K.setTag("10");holder.ans_K.setText(que.que_answer_10);holder.ans_K.setVisibility(View.VISIBLE);}

        // The listener is replaced on every getView so that it closes over the current question's
        // que_id.
        holder.rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Finds the checked button by scanning the group's children and reads its tag.
                // Every child is cast to RadioButton, so the group may contain nothing else.
                int childCount = group.getChildCount();
                for (int x = 0; x < childCount; x++) {
                    RadioButton btn = (RadioButton) group.getChildAt(x);
                    if (btn.getId() == checkedId) {
                        String opt_no = (String) btn.getTag();
                        int opt_que_id=que.que_id;
                        HashMap<Integer,String> cevap=new HashMap<Integer,String>();
                        cevap.put(opt_que_id,opt_no);
                        // replace any earlier answer for the same question
                        for (int i=0;i< selected_values.size();i++) {
                            HashMap<Integer, String> donen=selected_values.get(i);
                            if(donen.containsKey(opt_que_id)){
                                selected_values.remove(i);
                                break;
                            }
                        }
                        selected_values.add(cevap);
                    }
                }
            }
        });

        return vi;
    }
    /**
     * Returns the live list, not a copy, so later radio changes still show in a reference the
     * caller already holds.
     */
    public ArrayList<HashMap<Integer,String>> getValues(){
        return selected_values;
    }
}
