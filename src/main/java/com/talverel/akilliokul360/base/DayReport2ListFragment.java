/*
 * Shows a set of header titles and their string items in an expandable list. onCreateView reads a
 * Student, a position, the header list and a map from header title to item strings out of the
 * fragment arguments, keeps the context, then calls prepareListData. prepareListData wraps the
 * headers and map in a DayReport2ListAdapter and binds it to the list view. The arguments must be
 * set before the view is created, because getArguments is read without a null check.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DayReport2ListFragment extends Fragment {

    private Student stu;
    private int position;
    private HashMap<String, List<String>> listDataChild;
    private ArrayList<String> listDataHeader;
    private ExpandableListView listTab;
    private Context mContext;
    private ExpandableListAdapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dayreport2, container, false);

        Bundle args = getArguments();
        stu = (Student) args.getSerializable("stu");
        position = args.getInt("position");
        listDataHeader = args.getStringArrayList("heads");
        listDataChild = (HashMap<String, List<String>>) args.getSerializable("items");

        mContext = getContext();
        listTab = (ExpandableListView) rootView.findViewById(R.id.list_tab);
        // Must run after listTab and mContext are assigned just above, since prepareListData uses
        // both.
        prepareListData();
        return rootView;
    }

    private void prepareListData() {
        listAdapter = new DayReport2ListAdapter(mContext, listDataHeader, listDataChild);
        listTab.setAdapter(listAdapter);
    }
}
