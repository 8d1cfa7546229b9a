/*
 * Shows a full-screen map with one custom marker for each saved location, drawn from that
 * location's current weather icon and temperature, and moves the camera to the first saved
 * location. onCreate sets up ads and the map, builds each marker bitmap with createMarkerIcon and
 * places the camera using getDefaultLatLng. A location whose data fails is skipped without
 * stopping the others. initMap fetches the map from the fragment only while it is null and is
 * called again on resume.
 */
package com.weather.weatherinterface;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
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
import com.weather.astronomy.DayNightCalculator;
import com.weather.location.DefaultLocation;
import com.weather.location.MyLocation;
import com.weather.transparentclockweather.R;
import com.weather.transparentclockweather.support.AppConfig;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.WeatherData;
import com.weather.weather.icons.WeatherIcons;
import com.weather.weather.support.AppHolder;

public class MapActivity extends FragmentActivity {
	/**
	 * The marker background is a mostly opaque dark grey; the two stroke colours set the first
	 * saved location apart from the rest.
	 */
	private static final int backgroundColor = Color.argb(230, 55, 55, 55);
	private static final int normalStrokeColor = Color.argb(255, 255, 255, 255);
	private static final int selectedStrokeColor = Color.argb(255, 245, 242, 2);

	private static final int textColor = Color.argb(255, 255, 255, 255);
	private static final int shadowColor = Color.argb(255, 33, 33, 33);

    private GoogleMap map;
    /**
     * Passed unchanged to GoogleMap.setMapType.
     */
    private final int mapType = 4;

    /**
     * Marker icons are scaled to this fixed pixel size whatever the screen density; only the label
     * height is scaled by density.
     */
    private final int markerWidth = 100;
    private final int markerHeight = 100;
    private final int markerPadding = 6;

    /**
     * Label size in density-independent units; createMarkerIcon multiplies it by the display
     * density to get pixels.
     */
    final int textSize = 14;
    
    private AdBase adHelper = null;
	private AnalyticsHelper tracker = null;


	/**
	 * Builds a marker bitmap with the weather icon on a tinted, framed panel and the temperature
	 * text below it. Returns null if any step throws.
	 */
	private Bitmap createMarkerIcon(int resDrawable, String text, boolean isFirst) {
        try {
            Resources resources = getResources();
            float scale = resources.getDisplayMetrics().density;

            Bitmap bmOriginal = BitmapFactory.decodeResource(resources, resDrawable);
            Bitmap bmIcon = Bitmap.createScaledBitmap(bmOriginal, markerWidth, markerHeight, false);
            Bitmap.Config config = bmIcon.getConfig();
            if (config == null) {
            	config = Bitmap.Config.ARGB_8888;
            }
            // The copy is mutable and keeps the scaled bitmap's config, falling back to ARGB_8888
            // when the scaled bitmap reports no config.
            bmIcon = bmIcon.copy(config, true);

            int textHeight = (int)(scale * textSize);
            // With density 2.0, textHeight is 28, so the bitmap is 112 by 140 pixels: the 100 by
            // 100 icon, 28 for text and 6 pixels of padding on each side.
            Bitmap markerBitmap = Bitmap.createBitmap(markerWidth + 2*markerPadding, markerHeight + textHeight + 2*markerPadding, config);
            Canvas canvas = new Canvas(markerBitmap);
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);

            // Draw tinted background...
            p.setColor(backgroundColor);
            p.setStyle(Paint.Style.FILL);
            // The panel starts at the top left and covers 100 pixels by icon height plus text
            // height, so the padding strip on the right and bottom stays transparent.
            canvas.drawRect(0, 0, markerWidth, markerHeight + textHeight, p);

            // Draw frame around the background
            if (isFirst)
            	p.setColor(selectedStrokeColor); 
            else 
            	p.setColor(normalStrokeColor);
            p.setStrokeWidth(4);
            p.setStyle(Paint.Style.STROKE);
            canvas.drawRect(0, 0, markerWidth, markerHeight + textHeight, p);
            
            // Draw marker image
            canvas.drawBitmap(bmIcon, 0, 0, null);
            // Both source bitmaps are recycled only after drawBitmap has put their pixels onto the
            // canvas.
            bmIcon.recycle();
            bmOriginal.recycle();

            // Draw text below
            p.setColor(textColor);
        	p.setTextSize(textHeight);
            p.setStrokeWidth(0);
            p.setStyle(Paint.Style.FILL);
        	p.setShadowLayer(5, 0, 0, shadowColor);
        	Rect textBounds = new Rect();
    		p.getTextBounds(text, 0, text.length(), textBounds);
            // Text is centred over the 100-pixel panel, e.g. a 40-pixel-wide label starts at x 30,
            // with its baseline at markerHeight plus markerPadding, 106 pixels.
            canvas.drawText(text, (markerWidth - textBounds.width()) / 2, markerHeight + markerPadding, p);

            return markerBitmap;
        } catch (Exception e) {
        	return null;
        }
    }
	
	private void initMap() {
		if (map == null) {
			// getMap can return null; then a toast is shown and map stays null, so the later map
			// calls in onCreate throw and are caught, leaving the map unconfigured.
			map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (map == null) {
				Toast.makeText(getApplicationContext(), "Sorry! unable to create maps", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private LatLng getDefaultLatLng() {
		// Fallback coordinates used when location 0 or its coordinates cannot be read; if only the
		// longitude fails, the latitude read before it is kept.
		double latitude = 30, longitude = 50;
		try {
			latitude = MyLocation.locations.getLocation(0).latitude.doubleValue();
			longitude = MyLocation.locations.getLocation(0).longitude.doubleValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	    return new LatLng(latitude, longitude); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.forecast_map);

        adHelper = AdFactory.create(this, AppConfig.getAdAppId(this), AppConfig.getAdUnitId(this), AppConfig.getAdProvider());
        // finish() does not end onCreate, so the map is still set up when the ad helper is not
        // ready.
        if (!adHelper.isReady()) {
        	finish();
        }
        adHelper.loadAd();
        tracker = new AnalyticsHelper();

		try {
        	initMap();
        	map.setMapType(mapType);
            map.setMyLocationEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(false);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setCompassEnabled(true);
            map.getUiSettings().setScrollGesturesEnabled(true);
            map.getUiSettings().setRotateGesturesEnabled(true);
            map.getUiSettings().setZoomGesturesEnabled(true);
            map.getUiSettings().setZoomControlsEnabled(true);
            map.getUiSettings().setCompassEnabled(true);

            boolean isMetric = AppHolder.getInstance().isCelsius();
            String temperatureSuffix;
            if (isMetric) temperatureSuffix = "C"; else temperatureSuffix = "F";

            for (int i = 0; i < MyLocation.locations.count(); i++) {
            	// Each location has its own try block, so one without weather data is skipped and
            	// the remaining markers are still added.
            	try {
					DefaultLocation loc = MyLocation.locations.getLocation(i);
					WeatherData data = loc.weatherData;

	                // The icon's day or night variant comes from coordinates and timezone, while
	                // the snippet below uses sunrise and sunset times, so the two are computed
	                // independently.
	                int icon_id = WeatherIcons.getIconResId(data.getCurrent().condition, DayNightCalculator.isNightAt(loc.latitude.doubleValue(), loc.longitude.doubleValue(), loc.timezone));
	                int temperature = WeatherUtils.convertTemperature(data.getCurrent().temperature, isMetric);
	                
	                // Compute medium temperature here
	                if (temperature == -1000) {
	                	// When convertTemperature returns -1000 the marker shows the mean of the
	                	// first daily high and low instead, e.g. 21 and 10 give (int) 31 / 2 = 15.
	                	temperature = (int) (data.getFirstDailyForecast().high + data.getFirstDailyForecast().low) / 2;
	                }
					boolean isNight = DayNightCalculator.isNightBySunTimes(data.getCurrent().sunrise, data.getCurrent().sunset, loc.timezone);
		            String temperatureText = String.valueOf(temperature) + "°" + temperatureSuffix;

		            // The first location, i == 0, gets the selected stroke colour, matching the
		            // camera target from getDefaultLatLng.
		            map.addMarker(new MarkerOptions()
		                    .position(new LatLng(loc.latitude, loc.longitude))
		                    .title(loc.locationName)
		                    .snippet(WeatherUtils.getConditionText(data, isNight))
		                    .alpha(1.0f)
	                        .icon(BitmapDescriptorFactory.fromBitmap(createMarkerIcon(icon_id, temperatureText, i == 0)))
		            );
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
            }

            // Move the camera to my default location
            //
            LatLng myLocation = getDefaultLatLng();
            // Zoom 4 gives a wide view centred on the first saved location, or on the fallback
            // coordinates.
            CameraPosition cameraPosition = new CameraPosition.Builder().target(myLocation).zoom(4.0f).build();
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	@Override
	public void onDestroy() {
		if (adHelper != null) {
			adHelper.onDestroy(this);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (adHelper != null) {
			adHelper.onResume(this);
		}
        // initMap only fetches the map while it is still null, so repeated resumes keep the
        // markers added in onCreate.
        initMap();
	}

	@Override
	public void onStart() {
		super.onStart();
		if (adHelper != null) {
			// onStart and onResume both call adHelper.onResume, and onStop is the only place that
			// calls onPause.
			adHelper.onResume(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (adHelper != null) {
			adHelper.onPause(this);
		}
	}
}
