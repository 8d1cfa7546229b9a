/*
 * Shows the first stored location on a map with an azure marker and the address lines looked up
 * from its coordinates, and forwards lifecycle events to an ad manager. onResume gets the map from
 * the fragment once, sets the map's UI options, fills the address views and animates the camera to
 * entry 0 of MyLocation.locations. The refresh button asks WidgetSettings.myLocation for a new fix
 * through locationListener. That callback refreshes the addresses and the camera, requests weather
 * data when allowed and redraws the widgets. All of these steps read the same entry 0 and the
 * static state in WidgetSettings.
 */
package com.weather.weatherinterface;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.location.AddressLookup;
import com.weather.location.DefaultLocation;
import com.weather.location.LocationCallback;
import com.weather.location.MyLocation;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.WidgetSettings;
import com.weather.transparentclockweather.WidgetTicker;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.transparentclockweather.support.DebugLog;
import com.weather.utilities.DialogUtils;
import com.weather.utilities.NetworkUtils;
import com.weather.weather.WeatherUtils;

import java.io.File;
import java.util.List;

public class MyLocationActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Zoom used by moveCamera for every camera move in this screen.
     */
    private final int zoomLevel = 17;
    /**
     * Created in onCreate; the lifecycle methods forward to it after a null check.
     */
    private AdBase adManager = null;
    private AnalyticsHelper analytics = null;

    /**
     * Each map-type button hides itself and shows the other, so the visible button switches to the
     * map type that is not currently shown.
     */
    ImageView normalMapButton;
    ImageView satelliteMapButton;

    /**
     * Null until onResume gets it from the map fragment; it is kept across later resumes and used
     * by onClick and locationListener.
     */
    GoogleMap map;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                // Refresh does nothing when there is no network or when the "useMyLocation"
                // preference is false.
                if (NetworkUtils.isNetworkAvailable(MyLocationActivity.this)) {

                    if (WidgetSettings.preferences.getBoolean("useMyLocation", false)) {
                        DebugLog.log("[mla] Requesting location... myLocation is " + (WidgetSettings.myLocation == null ? "null" : "not null"));
                        // The new fix comes back through locationListener.onLocation, which
                        // updates the addresses and moves the camera again; the move on the next
                        // line uses the coordinates already stored.
                        WidgetSettings.myLocation.requestLocation(locationListener, "MyLocationActivity.updateLocation");
                        moveCamera(map, getLocationLatLng());
                    }
                }
                break;

            case R.id.btn_map_1:
                normalMapButton.setVisibility(View.GONE);
                satelliteMapButton.setVisibility(View.VISIBLE);
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;

            case R.id.btn_map_2:
                satelliteMapButton.setVisibility(View.GONE);
                normalMapButton.setVisibility(View.VISIBLE);
                map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;

            case R.id.btn_share: {
                moveCamera(map, getLocationLatLng());
                // The camera is centred on the stored location first, then the share task gets
                // this fixed path under external storage.
                String fileName = Environment.getExternalStorageDirectory().toString() + File.separator
                        + "TransparentClockWeather" + File.separator + "location.png";
                new ShareLocationTask(this, this).execute(new String[] { fileName });
                break;
            }

            case R.id.adLayout:
                // Tapping the ad area hides it.
                RelativeLayout adLayout = (RelativeLayout) findViewById(R.id.adLayout);
                adLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the layout is drawn without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.map_my_location);

        adManager = AdFactory.create(this, AppConfig.getAdAppId(this), AppConfig.getAdUnitId(this),
                AppConfig.getAdProvider());
        // finish() does not return early, so loadAd and the rest of onCreate still run.
        if (adManager.isReady() == false) {
            this.finish();
        }
        adManager.loadAd();
        analytics = new AnalyticsHelper();

        normalMapButton = (ImageView) findViewById(R.id.btn_map_1);
        // Each button is wired only if the layout has it.
        if (normalMapButton != null) {
            normalMapButton.setOnClickListener(this);
        }
        satelliteMapButton = (ImageView) findViewById(R.id.btn_map_2);
        if (satelliteMapButton != null) {
            satelliteMapButton.setOnClickListener(this);
        }

        ImageView shareButton = (ImageView) findViewById(R.id.btn_share);
        if (shareButton != null) {
            shareButton.setOnClickListener(this);
        }

        ImageView refreshButton = (ImageView) findViewById(R.id.btn_refresh);
        if (refreshButton != null) {
            // Visibility follows the static MyLocation.useMyLocation, while onClick checks the
            // "useMyLocation" preference separately.
            if (!MyLocation.useMyLocation) {
                refreshButton.setVisibility(View.GONE);
            } else {
                refreshButton.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onDestroy() {
        if (adManager != null) {
            adManager.onDestroy(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) {
            // onStart makes the same call, so a normal start reaches adManager.onResume twice.
            adManager.onResume(this);
        }
        try {
            TextView title = (TextView) findViewById(R.id.myLocationTitle);
            if (title != null) {
                title.setText(getResources().getString(R.string.menu_mylocation));
            }

            // Loading map
            if (map == null) {
                // The fragment is looked up only while map is null, so the map is obtained once
                // per activity instance.
                SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.map);
                map = mapFragment.getMap();

                // check if map is created successfully or not
                if (map == null) {
                    Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
                }
            }

            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);

            map.setMyLocationEnabled(true);

            // Zoom controls are turned off here and on again below; the later call wins, so the
            // controls end up shown.
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setCompassEnabled(true);
            map.getUiSettings().setScrollGesturesEnabled(true);
            map.getUiSettings().setRotateGesturesEnabled(true);
            map.getUiSettings().setZoomGesturesEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setCompassEnabled(true);

            updateAddressViews();

            // Entry 0 is the location shown here; its name becomes the marker title.
            DefaultLocation location = MyLocation.locations.getLocation(0);
            LatLng coordinate = new LatLng(location.latitude, location.longitude);
            String address = location.locationName;

            MarkerOptions markerOptions = new MarkerOptions().position(coordinate).title(address).alpha(1.0f)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));

            this.map.addMarker(markerOptions);

            moveCamera(this.map, getLocationLatLng());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (adManager != null) {
            // Same ad call as in onResume.
            adManager.onResume(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adManager != null) {
            // Ads are paused when the activity stops.
            adManager.onPause(this);
        }
    }

    /**
     * Sets the name from entry 0, then reverse-geocodes its coordinates in the cached source's
     * address language and uses only the first result. Example: lines "1 Main St" and
     * "Springfield", admin area "IL", postal code "62701", country "USA" give "1 Main St,
     * Springfield, IL, 62701, USA" in the first view and the result's latitude and longitude in
     * the third.
     */
    final void updateAddressViews() {
        TextView locationName = (TextView) findViewById(R.id.mlLocationName);
        TextView address1 = (TextView) findViewById(R.id.mlAddress1);
        TextView address2 = (TextView) findViewById(R.id.mlAddress2);
        TextView address3 = (TextView) findViewById(R.id.mlAddress3);

        MyLocation weatherStore = WidgetSettings.myLocation;
        DefaultLocation location = MyLocation.locations.getLocation(0);

        locationName.setText(location.locationName);

        List<Address> addresses = AddressLookup.findAddresses(this, location.latitude, location.longitude,
                WidgetSettings.getCachedSource("").getAddressLanguage());

        try {
            String sAddress1 = "";
            String sAddress2 = "";
            String sAddress3 = "";

            // A null result leaves the views unchanged; an empty list makes get(0) throw, which
            // the catch below prints.
            if (addresses != null) {
                // The bound is inclusive; getMaxAddressLineIndex is -1 when there are no lines, so
                // the loop is skipped.
                for (int i = 0; i <= addresses.get(0).getMaxAddressLineIndex(); i++) {
                    sAddress1 += addresses.get(0).getAddressLine(i) + "\n";
                }
                // Lines are gathered with newlines so trim can strip the trailing one before they
                // are joined with ", ".
                sAddress1 = sAddress1.trim() == "" ? "" : sAddress1.trim().replace("\n", ", ");

                // The ternary binds looser than +, so the separator and the trimmed value are
                // added together, and the ", " only when something is already in the string.
                sAddress1 += DialogUtils.isEmpty(addresses.get(0).getAdminArea()) ? "" : (sAddress1.equals("") ? "" : ", ")
                        + addresses.get(0).getAdminArea().trim();
                sAddress1 += DialogUtils.isEmpty(addresses.get(0).getPostalCode()) ? "" : (sAddress1.equals("") ? "" : ", ")
                        + addresses.get(0).getPostalCode().trim();
                sAddress1 += DialogUtils.isEmpty(addresses.get(0).getCountryName()) ? "" : (sAddress1.equals("") ? "" : ", ")
                        + addresses.get(0).getCountryName().trim();
                // These are the geocoder result's coordinates, which can differ from the stored
                // ones.
                sAddress3 = addresses.get(0).getLatitude() + ", " + addresses.get(0).getLongitude();

                if (sAddress1.trim() != "") {
                    address1.setText(sAddress1);
                } else {
                    address1.setVisibility(View.GONE);
                }

                if (sAddress2.trim() != "") {
                    address2.setText(sAddress2);
                } else {
                    address2.setVisibility(View.GONE);
                }

                if (sAddress3.trim() != "") {
                    address3.setText(sAddress3);
                } else {
                    address3.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Animates to the target at zoomLevel; bearing and tilt keep the builder's defaults of 0.
     */
    final void moveCamera(GoogleMap map, LatLng location) {

        CameraPosition cameraPosition = new CameraPosition.Builder().target(location).zoom(zoomLevel).build();

        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }

    /**
     * Coordinates of the first location, or a fixed default if they can't be read.
     */
    final LatLng getLocationLatLng() {
        // Fallback coordinates returned when entry 0 cannot be read.
        double lat = 30;
        double lng = 50;
        try {
            lat = MyLocation.locations.getLocation(0).latitude;
            lng = MyLocation.locations.getLocation(0).longitude;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new LatLng(lat, lng);
    }

    /**
     * Receives the fix requested by the refresh button.
     */
    public LocationCallback locationListener = new LocationCallback() {
        @Override
        public void onLocation(Location location) {
            DebugLog.log("[mla] MyLocationActivity.gotLocation, settting locationNeedsUpdate to false");
            // Clears the shared flag that marks the location as needing an update.
            WidgetSettings.locationNeedsUpdate = false;

            updateAddressViews();
            moveCamera(map, getLocationLatLng());

            try {
                // Weather is fetched only when AppConfig allows updates for the app context.
                if (AppConfig.isUpdateAllowed(WidgetSettings.appContext)) {
                    DebugLog.log("[mla] requesting weather data");
                    WeatherUtils.requestWeatherData(null, 0, "gotLocation", false);
                }
                DebugLog.log("[mla] locationResult, updating widget, auto location = "
                        + MyLocation.locations.getLocation(0).locationName);

                // Widgets are redrawn only once a widget drawer exists.
                if (WidgetSettings.widgetDrawer != null) {
                    WidgetTicker.updateAllWidgets(MyLocationActivity.this);
                }
            } catch (Exception ex) {
                // Failures in the weather request or the widget update are logged; the views and
                // camera are already updated by then.
                DebugLog.logException(ex);
            }

        }
    };
}
