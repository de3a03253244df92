/*
 * Shows one school bus from the fragment's arguments, putting its plate, driver, driver phone and
 * area into the inflated layout. The phone number is underlined, and tapping it starts a call to
 * that number.
 */
package com.talverel.akilliokul360.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ServiceInfoFragment extends Fragment {

    private int bus_id;
    private String bus_plate;
    private String bus_driver_title;
    private String bus_driver_phone;
    private String bus_departure_time;
    private String bus_last_signal;
    private String bus_area;
    private Student stu;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_service_bus, container, false);
        // The creator of the fragment must set the arguments, because getArguments returns null
        // when none were given. Each key is read again on every view creation.
        Bundle args = getArguments();
        bus_id = args.getInt("bus_id");
        bus_plate = args.getString("bus_plate");
        bus_driver_title = args.getString("bus_driver_title");
        bus_driver_phone = args.getString("bus_driver_phone");
        bus_departure_time = args.getString("bus_departure_time");
        bus_last_signal = args.getString("bus_last_signal");
        bus_area = args.getString("bus_area");
        stu = (Student) args.getSerializable("stu");
        mContext = getContext();
        TextView txt_plate = (TextView) rootView.findViewById(R.id.txt_bus_plate);
        txt_plate.setText(bus_plate);
        TextView txt_driver = (TextView) rootView.findViewById(R.id.txt_bus_driver);
        txt_driver.setText(bus_driver_title);
        TextView txt_phone = (TextView) rootView.findViewById(R.id.txt_bus_phone);
        // OR-ing UNDERLINE_TEXT_FLAG into the current flags keeps the other paint flags set.
        txt_phone.setPaintFlags(txt_phone.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        txt_phone.setText(bus_driver_phone);
        TextView txt_area = (TextView) rootView.findViewById(R.id.txt_bus_area);
        txt_area.setText(bus_area);
        txt_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // requires the CALL_PHONE permission; the number is used exactly as it came in the
                // arguments.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + bus_driver_phone));
                startActivity(intent);
            }
        });
        return rootView;
    }
}
