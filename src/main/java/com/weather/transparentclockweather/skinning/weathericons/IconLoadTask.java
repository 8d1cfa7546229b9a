/*
 * Defers binding one list row: the constructor raises the adapter's pendingLoads, doInBackground
 * only posts bindRow back to the UI thread, and onPostExecute lowers the count again.
 */
package com.weather.transparentclockweather.skinning.weathericons;

import android.os.AsyncTask;

final class IconLoadTask extends AsyncTask
{
	final WeatherIconsAdapter adapter;
	IconViewHolder holder;
	int position;

	public IconLoadTask(WeatherIconsAdapter adapter, IconViewHolder holder, int position)
	{
		super();
		this.adapter = adapter;
		this.holder = holder;
		this.position = position;
		++adapter.pendingLoads;
	}

	@Override
	protected Object doInBackground(final Object[] params)
	{
		// execute code on ui thread
		adapter.activity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				adapter.bindRow(holder, position);
			}
		});

		return "";
	}

	@Override
	protected void onPostExecute(Object result)
	{
		--adapter.pendingLoads;
	}
}
