package com.talverel.akilliokul360.base;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

/**
 * One day-report tab: item titles as headers, the teacher's texts as their children.
 */
public class DayReport2ListAdapter extends FoodListAdapter {

    public DayReport2ListAdapter(Context context, List<String> listDataHeader, HashMap<String, List<String>> listChildData) {
        super(context, listDataHeader, listChildData);
    }
}
