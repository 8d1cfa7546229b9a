package com.weather.transparentclockweather;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.weather.ads.AdBase;
import com.weather.ads.AdFactory;
import com.weather.transparentclockweather.support.AppConfig;

import java.util.Collections;
import java.util.List;

/**
 * Lists launcher apps sorted by name. The picked app's package and class are saved under
 * preference keys passed in by the caller.
 */
public class ApplicationSelectionActivity extends ActivityBase implements View.OnClickListener, Runnable 
{
    /**
     * These hold preference keys, not values, read from the al_package and al_class extras. They
     * are static, so all instances share them.
     */
    static String packageExtra = "",classExtra = "";
	List apps;

	ProgressDialog progressDialog;
	AppListAdapter adapter = null;
	
	private AdBase adsController = null;

	/**
	 * Runs on the main thread after run() has loaded the list on a worker thread. It closes the
	 * loading dialog and attaches the adapter.
	 */
	private Handler handler = new Handler()
	{  
    	@Override 
    	public void handleMessage(Message msg)
    	{
    		try
    		{
    			// dismiss progress dialog
    			if(progressDialog != null)
    				progressDialog.dismiss();
    	    	
    			ListView appList;
    			
    	    	// update application list
    			appList = (ListView) findViewById(R.id.list);
    	    	appList.setAdapter(adapter);
    	    	appList.setOnItemClickListener(itemClickListener);
    	    	
    	    	appList.setOnScrollListener(new AbsListView.OnScrollListener() 
    	    	{				
    	    		@Override
    	    		public void onScrollStateChanged(AbsListView view, int scrollState) 
    	    		{
    	    			if (adapter != null)
    	    			{
    						// enabled is set while the list is moving and cleared once it stops,
    						// and the redraw then rebuilds the visible rows.
    						if (scrollState != SCROLL_STATE_IDLE)
    						{
    	    					adapter.enabled = true; 
    						} 
    						else
    						{
    	    					adapter.enabled = false;
    							// refresh list when scrolling is finished
    							adapter.notifyDataSetChanged();
    						}
    					}
    				}
    				
    				@Override
    				public void onScroll(AbsListView view, int firstVisibleItem,
    						int visibleItemCount, int totalItemCount) 
    				{
    				}
    			});
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		    		
    	} 
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() 
    {
    	@Override
    	public void onItemClick(AdapterView parent, View v, int position, long id) 
    	{
    		// position indexes apps directly, which matches the list because the adapter was built
    		// from the same sorted list.
    		final ResolveInfo app = (ResolveInfo)apps.get(position);

    		// save application to widget preferences
    		WidgetSettings.preferences.putString(packageExtra, app.activityInfo.packageName);    		
    		WidgetSettings.preferences.putString(classExtra, app.activityInfo.name);

    		finish();
    	}
	};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);

    	// Retrieve the intent extras
    	Bundle bundle = getIntent().getExtras();
    	// Both extras must be supplied by the caller, since getExtras() is used without a null
    	// check.
    	packageExtra = bundle.getString("al_package");
    	classExtra = bundle.getString("al_class");

        // display the activity layout
        setContentView(R.layout.applications);

        setToolbarTitle(getResources().getString(R.string.application_selection_name));
        
    	// ads
		adsController = AdFactory.create(this, AppConfig.getAdAppId(this), AppConfig.getAdUnitId(this), AppConfig.getAdProvider());
        if(!adsController.isReady())
        {
        	finish();
        }
         
        // load ad
        adsController.loadAd();
        
		// ** display 'loading' dialog and start loading application data
		progressDialog = ProgressDialog.show(
					this, 
					getResources().getString(R.string.msg_loading_applications),
					getResources().getString(R.string.msg_please_wait));
				
		// ** set the thread to run
		Thread thread = new Thread(this);          	
		// Loading runs off the main thread, and the handler dismisses the dialog when it is done.
		thread.start();
    }

    @Override
    public void onDestroy()
    {
    	if(this.adsController != null)
    	{
    		this.adsController.onDestroy(this);
    	}

   		super.onDestroy();
   	}

    /**
     * Leaving the screen empties the app list and adapter and finishes the activity, so coming
     * back always starts a fresh load. Each step has its own try block, so a null list or adapter
     * does not stop the steps after it. It waits for a load still running in run(), so the two
     * threads never touch the list at once.
     */
    @Override
    public synchronized void onPause()
    {
    	super.onPause();
  		
        try
		{
			for (Object o : apps)
			{
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        
        try
        {
	        apps.clear();
	        apps = null;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        
        try
        {
			try
			{
				for (Object o : adapter.items)
				{
				}

				adapter.items.clear();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
	        	        
			adapter.clear();
			adapter = null;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        }
        
        System.gc();
        
        finish();
    }
    
  	@Override
  	public void onStart()
  	{
  		super.onStart();

  		// resume single ad
        if(this.adsController != null)
        	this.adsController.onResume(this);
  	}

  	@Override
	public void onStop()
  	{
  		super.onStop();

  		// pause single ad
  		if(this.adsController != null && this.adsController != null)
  		{
  			this.adsController.onPause(this);
  		}
   	}

	@Override
	public void onClick(View v) 
	{
	}

	@Override
	public synchronized void run() 
	{
		Intent packageIntent = new Intent(Intent.ACTION_MAIN);
        packageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        apps = getPackageManager().queryIntentActivities(packageIntent, 0);
 		// Sorting by display label keeps the list alphabetical, and the adapter and click handler
 		// both rely on this order.
 		Collections.sort(apps, new ResolveInfo.DisplayNameComparator(getPackageManager()));

 		// The adapter is built here on the worker thread and handed to the ListView only inside
 		// the handler.
 		if (adapter == null)
			adapter = new AppListAdapter(this, getPackageManager(), apps);
 		
		// send message to main thread, to indicate data retrieval has finished
		//..ensure we call all UI object on the main thread only!
		handler.sendEmptyMessage(0);
	}
}
