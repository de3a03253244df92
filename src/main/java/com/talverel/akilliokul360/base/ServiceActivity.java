/*
 * Shows where a student's school bus is on a map. onCreate reads the Student from the launching
 * intent and builds the toolbar, the map and a fullscreen toggle. get_servis_information then
 * posts the student id and fills the bus fields. When the reply marks the bus as on its way, it
 * drops a marker, builds a two-tab pager whose fragments are given those fields, and starts
 * updateData, which reposts itself on the handler to poll the bus location. onDestroy removes the
 * pending poll. The bus fields are shared by the first reply, each poll and the pager adapter.
 */
package com.talverel.akilliokul360.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.mobiwise.materialintro.shape.Focus;
import co.mobiwise.materialintro.shape.FocusGravity;
import co.mobiwise.materialintro.view.MaterialIntroView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceActivity extends AppCompatActivity {

	private JvrInternet xhr;
	/**
	 * Created while the activity is constructed on the main thread, so updateData and its UI
	 * changes run on that thread.
	 */
	private Handler handler = new Handler();

	private ServiceInfoPagerAdapter serviceAdaptor;
	private ViewPager serviceViewPager;

	private GoogleMap googleMap;
	private MarkerOptions marker;

	private Student stu;
	/**
	 * Flipped by the fullscreen button; true while the info card is hidden.
	 */
	private boolean fullscreen = false;

	private int bus_id;
	private double bus_current_lat;
	private double bus_current_lon;
	/**
	 * Only the value 1 counts as on the way; any other value shows the no-service layout.
	 */
	private int is_on_way;
	private String bus_plate;
	private String bus_driver_title;
	private String bus_driver_phone;
	private String bus_departure_time;
	private String bus_last_signal;
	private String bus_area;

	private TextView txtspeed;

	/**
	 * Delay in milliseconds between polls, so 30000 means one location request every 30 seconds
	 * after the first one.
	 */
	private static int bus_refresh_time = 30000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_service);

		Intent intent = getIntent();
		// The intent must carry a Student under "student", because the next lines use it at once
		// to build the request client.
		stu = (Student) intent.getSerializableExtra("student");
		String activityTitle = intent.getStringExtra("title");
		xhr = new JvrInternet(stu.get_api_uri());

		Toolbar toolbar = (Toolbar) findViewById(R.id.service_toolbar);
		toolbar.setTitleTextColor(Color.WHITE);
		setSupportActionBar(toolbar);
		setTitle(activityTitle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_btn_back);

		txtspeed = (TextView) findViewById(R.id.txt_speed);

		// The map fragment comes from the layout inflated above, so this must run after
		// setContentView.
		googleMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.service_map)).getMap();
		googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

		final CardView cardService = (CardView) findViewById(R.id.cardServiceInfo);
		final TextView btn_fullscreen = (TextView) findViewById(R.id.btn_fullscreen_map);
		btn_fullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Hiding the card leaves the map more room, and the icon changes to show the
				// action that undoes the current state.
				if (!fullscreen)
				{
					cardService.setVisibility(View.GONE);
					fullscreen = true;
					btn_fullscreen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fullscreen_close, 0, 0, 0);
				}
				else {
					cardService.setVisibility(View.VISIBLE);
					fullscreen = false;
					btn_fullscreen.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_fullscreen_open, 0, 0, 0);
				}
			}
		});

		get_servis_information();

	}

	/**
	 * Spotlights target with a library tutorial overlay after a 1000 ms delay, with fading on, no
	 * dot animation and clicks not passed through. uniq_id becomes the library's usage id.
	 */
	private void show_info(String info_text, String uniq_id, int circlePadding, View target)
	{
		new MaterialIntroView.Builder(this)
			.enableDotAnimation(false)
			.setFocusGravity(FocusGravity.CENTER)
			.setFocusType(Focus.MINIMUM)
			.setDelayMillis(1000)
			.enableFadeAnimation(true)
			.performClick(false)
			.setInfoText(info_text)
			.setTarget(target)
			.setUsageId(uniq_id)
			.setTargetPadding(circlePadding)
			.show();
	}

	/**
	 * Posts stu_id to get_service_information, and a progress dialog shows from onStart until
	 * onFinish.
	 */
	public void get_servis_information()
	{
		final JvrDialog jdg = new JvrDialog(this);
		RequestParams rp = new RequestParams();
		rp.put("stu_id", stu.stu_id);
		xhr.post("get_service_information", rp, new JsonHttpResponseHandler() {
			@Override
			public void onStart()
			{
				jdg.start_progress(getString(R.string.bus_info), getString(R.string.general_loading));
			}

			@Override
			public void onFinish()
			{
				jdg.stop_progress();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				// A reply that comes after the user has left the screen sets nothing up, so no
				// poll is scheduled for a screen that onDestroy has already cleared.
				if (isFinishing())
				{
					return;
				}
				try
				{
					// A missing key throws JSONException, which is caught below. Fields already
					// assigned keep their new values, and the layouts are left unchanged.
					JSONObject service = response.getJSONObject("service_information");
					bus_id              = service.getInt("bus_id");
					is_on_way           = service.getInt("bus_on_way");
					bus_current_lat     = service.getDouble("bus_current_lat");
					bus_current_lon     = service.getDouble("bus_current_lon");
					bus_plate           = service.getString("bus_plate");
					bus_driver_title    = service.getString("bus_driver_title");
					bus_driver_phone    = service.getString("bus_driver_phone");
					bus_departure_time  = service.getString("bus_departure_time");
					bus_last_signal     = service.getString("bus_last_signal");
					bus_area            = service.getString("bus_area");
					String cur_speed = service.getString("bus_current_speed");

					// Only this branch builds the marker and the pager and schedules polling.
					// Otherwise the no-service layout is shown and this reply starts no poll.
					if (is_on_way == 1)
					{
						txtspeed.setText(cur_speed);

						marker = new MarkerOptions()
								.position(new LatLng(bus_current_lat, bus_current_lon))
								.title(bus_plate);
						googleMap.addMarker(marker);

						CameraPosition cameraPosition = new CameraPosition.Builder()
								.target(new LatLng(bus_current_lat, bus_current_lon))
								.zoom(16).build();
						googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

						// Built only after every bus field is set, because create_fragment copies
						// those fields into the fragment arguments.
						serviceAdaptor = new ServiceInfoPagerAdapter(getSupportFragmentManager());
						serviceViewPager = (ViewPager) findViewById(R.id.container_service);
						serviceViewPager.setOffscreenPageLimit(1);
						serviceViewPager.setAdapter(serviceAdaptor);

						TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_service);
						tabLayout.setupWithViewPager(serviceViewPager);
						// Tabs 0 and 1 exist because setupWithViewPager makes one tab per page and
						// getCount returns 2.
						tabLayout.getTabAt(0).setIcon(R.drawable.background_tab_school_bus);
						tabLayout.getTabAt(1).setIcon(R.drawable.background_tab_navigation);

						((RelativeLayout) findViewById(R.id.lay_map)).setVisibility(View.VISIBLE);
						((LinearLayout) findViewById(R.id.lay_noservice)).setVisibility(View.GONE);

						// The first poll runs 1000 ms after setup; each later one comes
						// bus_refresh_time after the one before.
						handler.postDelayed(updateData, 1000);
					}
					else {
						((RelativeLayout) findViewById(R.id.lay_map)).setVisibility(View.GONE);
						((LinearLayout) findViewById(R.id.lay_noservice)).setVisibility(View.VISIBLE);
					}
				} catch(JSONException e)
				{
					e.printStackTrace();
				}
			}

			// Failures are ignored: onFinish still closes the dialog and the screen keeps its
			// current layout.
			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
			{

			}
		});
	}

	/**
	 * Polls get_service_location with the bus_id from the first reply, then moves the single
	 * marker and the camera to the new position.
	 */
	private Runnable updateData = new Runnable() {
		@Override
		public void run() {
			RequestParams rp = new RequestParams();
			rp.put("bus_id", bus_id);
			// The request is asynchronous and the repost below runs right after it is sent, so the
			// 30000 ms spacing is measured between sends, not between replies.
			xhr.post("get_service_location", rp, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					try
					{
						JSONObject service = response.getJSONObject("service_location");
						is_on_way           = service.getInt("bus_on_way");
						bus_current_lat     = service.getDouble("bus_current_lat");
						bus_current_lon     = service.getDouble("bus_current_lon");

						txtspeed.setText(service.getString("bus_current_speed"));
						// Clearing first removes the previous marker, so only one marker is ever
						// on the map.
						googleMap.clear();

						marker = new MarkerOptions()
								.position(new LatLng(bus_current_lat, bus_current_lon))
								.title(bus_plate);
						googleMap.addMarker(marker);

						CameraPosition cameraPosition = new CameraPosition.Builder()
								.target(new LatLng(bus_current_lat, bus_current_lon))
								.zoom(16).build();
						googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

						// The marker and camera are updated before this check, so the map moves
						// even when it is about to be hidden.
						if (is_on_way == 1)
						{
							((RelativeLayout) findViewById(R.id.lay_map)).setVisibility(View.VISIBLE);
							((LinearLayout) findViewById(R.id.lay_noservice)).setVisibility(View.GONE);
						}
						else {
							((RelativeLayout) findViewById(R.id.lay_map)).setVisibility(View.GONE);
							((LinearLayout) findViewById(R.id.lay_noservice)).setVisibility(View.VISIBLE);
						}
					} catch(JSONException e)
					{
						e.printStackTrace();
					}
				}

				// A failed poll changes nothing, and the next run is still scheduled.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable)
				{

				}
			});

			// Reposting itself keeps the poll running until onDestroy removes it.
			handler.postDelayed(this, bus_refresh_time);
		}
	};

	@Override
	protected void onDestroy() {
		// Removes any run still waiting so no new poll starts after destroy. A request already
		// sent may still get its reply.
		handler.removeCallbacks(updateData);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The toolbar's up arrow behaves like the back button.
			case android.R.id.home:
				onBackPressed();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Two pages: vehicle details at position 0 and route details at position 1.
	 */
	public class ServiceInfoPagerAdapter extends FragmentPagerAdapter {

		public ServiceInfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			Fragment fragment = null;
			switch(position)
			{
				case 0:
					// Maps page position to fragment type: 0 becomes 1 and 1 becomes 2. Any other
					// position returns null.
					fragment = create_fragment(1);
					break;
				case 1:
					fragment = create_fragment(2);
					break;
			}
			return fragment;
		}

		/**
		 * The arguments are a snapshot of the fields at creation time, so later polls, which
		 * change only position and on-way state, do not reach these fragments. A type other than 1
		 * or 2 returns null.
		 */
		private Fragment create_fragment(int fragmentType)
		{
			Fragment fragment = null;
			if (fragmentType == 1)
			{
				Bundle bundle = new Bundle();
				bundle.putInt("bus_id", bus_id);
				bundle.putString("bus_plate",           bus_plate);
				bundle.putString("bus_driver_title",    bus_driver_title);
				bundle.putString("bus_driver_phone",    bus_driver_phone);
				bundle.putString("bus_departure_time",  bus_departure_time);
				bundle.putString("bus_last_signal",     bus_last_signal);
				bundle.putString("bus_area",            bus_area);
				bundle.putSerializable("stu", stu);

				ServiceInfoFragment infoFragment = new ServiceInfoFragment();
				infoFragment.setArguments(bundle);

				fragment = infoFragment;
			}
			else if (fragmentType == 2)
			{
				Bundle bundle = new Bundle();
				bundle.putString("bus_departure_time",  bus_departure_time);
				bundle.putString("bus_last_signal",     bus_last_signal);
				bundle.putString("bus_area",            bus_area);
				// The route page gets only the schedule and area strings, not the bus id or the
				// student.
				fragment = new ServiceRoutaFragment();
				fragment.setArguments(bundle);
			}

			return fragment;
		}

		/**
		 * Titles follow the same position order as getItem, so each tab's label matches its
		 * fragment.
		 */
		@Override
		public CharSequence getPageTitle(int position) {

			String pageTitle = null;
			switch(position)
			{
				case 0:
					pageTitle = getString(R.string.vehicle_info);
					break;
				case 1:
					pageTitle = getString(R.string.route_info);
					break;
			}
			return pageTitle;
		}

		@Override
		public int getCount() {
			// Must agree with the cases in getItem and getPageTitle and with the two tab icons set
			// after setupWithViewPager.
			return 2;
		}
	}
}
