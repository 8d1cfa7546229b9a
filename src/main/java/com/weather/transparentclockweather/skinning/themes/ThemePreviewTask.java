/*
 * Defers one theme row's binding while the list scrolls. The constructor raises the adapter's
 * loadingCount, the background step only posts bindView back to the UI thread, and onPostExecute
 * lowers the count again.
 */
package com.weather.transparentclockweather.skinning.themes;

import android.os.AsyncTask;

final class ThemePreviewTask extends AsyncTask<Object, Object, Object>{
    final ThemeAdapter adapter;
	ThemeViewHolder holder;
	int position;
	
	public ThemePreviewTask(ThemeAdapter adapter, ThemeViewHolder holder, int pos){
		this.adapter = adapter;
		this.holder = holder;
		this.position = pos;
		adapter.loadingCount++;
	}

	@Override
	protected Object doInBackground(Object... params) {
		adapter.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {				
				adapter.bindView(holder, position);
			}
		});	
		return "";
	}

	protected void onPostExecute(Object result) {
		adapter.loadingCount--;			
	}
}
