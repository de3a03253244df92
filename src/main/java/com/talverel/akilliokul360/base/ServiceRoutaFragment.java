package com.talverel.akilliokul360.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The route tab of the bus-tracking screen: departure time, last signal and area, from the
 * arguments ServiceActivity gives it.
 */
public class ServiceRoutaFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_route, container, false);
        Bundle args = getArguments();
        ((TextView) rootView.findViewById(R.id.txt_bus_departure_time)).setText(args.getString("bus_departure_time"));
        ((TextView) rootView.findViewById(R.id.txt_bus_last_signal)).setText(args.getString("bus_last_signal"));
        ((TextView) rootView.findViewById(R.id.txt_route_area)).setText(args.getString("bus_area"));
        return rootView;
    }
}
