/*
 * Runs one weather-alert check for a stored location and posts a notification when an hour within
 * the next six has an alert-enabled condition. checkInBackground counts the task with beginTask,
 * arms a three-second AlertTimeoutTask watchdog, then calls checkAlerts, which holds a static lock
 * while it scans today's hourly entries from the next hour onward. The static lastAlertHour and
 * lastAlertTime, with the last condition kept by AppHolder, are shared by all instances so the
 * same hour and condition is not announced twice. endTask runs in onCancelled, or in onPostExecute
 * when the task was not cancelled, and both cancel the watchdog timer.
 */
package com.weather.weather.alerts;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.weather.astronomy.DayNightCalculator;
import com.weather.location.MyLocation;
import com.weather.transparentclockweather.R;
import com.weather.utilities.NotificationHelper;
import com.weather.utilities.SoundPlayer;
import com.weather.weather.Constants;
import com.weather.weather.LayoutIds;
import com.weather.weather.ViewIds;
import com.weather.weather.WeatherCondition;
import com.weather.weather.WeatherUtils;
import com.weather.weather.model.DayForecast;
import com.weather.weather.model.HourlyEntry;
import com.weather.weather.model.WeatherData;
import com.weather.weather.icons.WeatherIcons;
import com.weather.weather.support.AppHolder;
import com.weather.weather.support.ForecastType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;

public final class AlertCheckTask extends AsyncTask {
	/**
	 * Hour of the entry last announced, -1 before any alert; static, so every task instance
	 * compares against it.
	 */
	public static int lastAlertHour = -1;
	/**
	 * Time the last notification was posted; written only after a notification is sent.
	 */
	public static Calendar lastAlertTime = null;
	/**
	 * Serializes checkAlerts across threads, because the check reads and then writes the static
	 * alert state.
	 */
	private static Object LOCK = new Object();
	/**
	 * Watchdog timer armed in checkInBackground; cancelled in onCancelled and onPostExecute.
	 */
	Timer timer;

	/**
	 * Reference to this task that AlertTimeoutTask uses to cancel it.
	 */
	AsyncTask self = null;
	private Context context = null;
	private Class activityClass = null;
	private int locationIndex = 0;
	/**
	 * Set to true by AlertTimeoutTask after it cancels the task.
	 */
	boolean cancelled = false;

	public AlertCheckTask(Context context, Class activityClass, int locationIndex) {
		this.context = context;
		this.activityClass = activityClass;
		this.locationIndex = locationIndex;
		this.self = this;
	}

	/**
	 * Joins today's forecast date, parsed with the pattern yyMMdd, to the entry hour padded to two
	 * digits, so hour 7 adds "07:00". If parsing fails the calendar keeps the current time.
	 * Example: first entry hour 22, entry hour 1, so 1 < 22 and one day is added.
	 */
	private static Calendar buildAlertTime(WeatherData weatherData,
			int hourIndex) {
		ArrayList<HourlyEntry> hours = weatherData.getDayForecast(0).getHours();
		int hour = hours.get(hourIndex).hour;

		String date = weatherData.getDayForecast(0).date;

		String dateTime = "" + date + " "
				+ ((hour < 10) ? "0" : "") + hour + ":00";

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyMMdd HH:mm", Locale.getDefault());
		try {
			calendar.setTime(dateFormat.parse(dateTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// an hour earlier than the first entry belongs to the next day
		if (hour < hours.get(0).hour) {
			calendar.add(Calendar.DATE, 1);
		}
		return calendar;
	}

	/**
	 * Needs an AppHolder instance with alerts enabled and loaded locations, otherwise it does
	 * nothing. Any exception in the scan, such as an index past today's hours, is printed and ends
	 * the check without a notification.
	 */
	private static void checkAlerts(Context context, Class activityClass, int locationIndex) {

		synchronized (LOCK) {
			if (AppHolder.getInstance() != null && AppHolder.getInstance().areAlertsEnabled()) {
				AppHolder.getInstance().log("[alr] checking for alerts");
				if (MyLocation.locations != null) {
					WeatherData weatherData = MyLocation.locations.getLocation(
							locationIndex).weatherData;
					DayForecast today = weatherData.getDayForecast(0);
					int hourIndex = WeatherUtils.findHourIndex(weatherData,
							locationIndex);
					WeatherCondition condition = WeatherCondition.UNAVAILABLE;
					int localHour = WeatherUtils.getLocalHour(locationIndex);
					try {
						// Starts from the following entry when the found one is not later than the
						// local hour: local hour 14 and entry hour 14 begin the scan at the next
						// entry.
						if (today.hours.get(hourIndex).hour <= localHour) {
							++hourIndex;
						}
						WeatherCondition lastCondition;
						if (AppHolder.getInstance() != null) {
							lastCondition = AppHolder.getInstance()
									.getLastCondition();
						} else {
							lastCondition = WeatherCondition.UNAVAILABLE;
						}
						for (int index = hourIndex; index < today.hours.size(); index++) {
							condition = today.hours
									.get(index).condition;
							int hour = today.hours.get(index).hour;
							// Hours past midnight are lifted by 24 so the look-ahead stays
							// positive: local 22 and entry 1 give 25, a difference of 3.
							if (hour < localHour) {
								hour += 24;
							}
							// only look up to six hours ahead
							if (hour - localHour > 6) {
								AppHolder.getInstance().log(
										"[alr] past lookahead time, exiting...");
								// Leaving the window resets the stored condition to UNAVAILABLE.
								setCurrentCondition(WeatherCondition.UNAVAILABLE);
								break;
							}
							int labelIndex = condition.labelIndex;
							// An hour qualifies only when its key from conditionKey is enabled and
							// its condition differs from the current one.
							if (AppHolder.getInstance().isAlertEnabled(
									ConditionListLoader.conditionKey(labelIndex))
									&& condition != weatherData.getCurrent().condition) {
								// The same hour with the same condition as the last alert ends the
								// scan with no notification.
								if ((hour == lastAlertHour)
										&& (condition == lastCondition)) {
									AppHolder
											.getInstance()
											.log("[alr] alert already reported, exiting...");
									break;
								}
								AppHolder.getInstance().log(
										"[alr] Condition is in alerts, lastAlertHour = "
												+ lastAlertHour);
								// A notification needs both a new condition and a new hour; if
								// only one matches the last alert, the loop goes on to the next
								// hour.
								if ((condition != lastCondition)
										&& (today.hours
												.get(index).hour != lastAlertHour)) {
									String conditionText = WeatherUtils.getHourConditionText(weatherData.getDayForecast(0).getHour(index), false).trim();
									// Blank condition text skips the notification, but the break
									// below still ends the scan.
									if (!(conditionText == null ? "" : conditionText).equals("")) {
										try {
											AppHolder.getInstance();
											// A failure to play the sound is printed and does not
											// stop the notification.
											SoundPlayer.play(context, R.raw.weather_alert);
										} catch (Exception e) {
											e.printStackTrace();
										}
										HourlyEntry hourlyEntry = weatherData.getDayForecast(0).getHour(index);

										Calendar sunrise = weatherData.getCurrent().sunrise;
										// The hour is rounded to the nearest one (6:45 gives 7) and
										// capped at 23.
										int sunriseHour = sunrise.get(Calendar.HOUR_OF_DAY);
										if (sunrise.get(Calendar.MINUTE) > 30) {
											sunriseHour++;
										}
										if (sunriseHour >= 24) {
											sunriseHour--;
										}
										Calendar sunset = weatherData.getCurrent().sunset;
										int sunsetHour = sunset.get(Calendar.HOUR_OF_DAY);
										if (sunset.get(Calendar.MINUTE) > 30) {
											sunsetHour++;
										}
										if (sunsetHour >= 24) {
											sunsetHour--;
										}
										// Decides whether the night or day icon variant is used
										// for the entry hour.
										boolean isNight = DayNightCalculator.isNightHour(hourlyEntry.hour, sunriseHour, sunsetHour);
										int smallIcon = Constants.alertSmallIcon;
										int iconResId = WeatherIcons.getIconResId(hourlyEntry.condition, isNight);
										String entryText = WeatherUtils.getHourConditionText(hourlyEntry, false);
										String hourText = hourlyEntry.hour + ":00";
										Calendar alertTime = buildAlertTime(weatherData, index);

										// Hour text followed by the entry date in the app's date
										// format; it fills both the ticker and the time line.
										String ticker = hourText
												+ " "
												+ DateFormat
														.format(AppHolder.getInstance()
																.getDateFormat(),
																alertTime)
														.toString();
										RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutIds.alertNotification);
										remoteViews.setImageViewResource(ViewIds.alertIcon, iconResId);
										// The icon is set but not shown.
										remoteViews.setViewVisibility(ViewIds.alertIcon, View.GONE);
										remoteViews.setTextViewText(ViewIds.alertCondition, entryText);
										remoteViews.setTextViewText(ViewIds.alertTime, ticker);

										String details = "";
										if (!details.equals("")) {
											remoteViews.setTextViewText(ViewIds.alertDetails, details);
										} else {
											remoteViews.setViewVisibility(ViewIds.alertDetails, View.GONE);
										}
										Intent intent = new Intent(context, activityClass);
										// An existing activity instance is reused.
										intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
										// These extras tell the opened activity which location and
										// forecast type to show.
										intent.putExtra("location_index", locationIndex);
										intent.putExtra("forecast_type",
												ForecastType.CurrentForecast);
										// Request code 0 with FLAG_UPDATE_CURRENT makes each alert
										// replace the extras of the previous pending intent.
										PendingIntent pendingIntent = PendingIntent
												.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
										NotificationCompat.Builder builder = new NotificationCompat.Builder(
												context, NotificationHelper.channel(context)).setSmallIcon(smallIcon).setTicker(ticker)
												.setAutoCancel(true).setContent(remoteViews)
												.setContentIntent(pendingIntent);
										NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
										// Notification id 0, so a new alert replaces the one
										// already shown instead of adding another.
										notificationManager.notify(0,
												builder.build());
										// Records the condition, hour and time so later checks
										// skip this same alert.
										setCurrentCondition(condition);
										lastAlertHour = today.hours
												.get(index).hour;
										lastAlertTime = Calendar.getInstance();
										AppHolder.getInstance().log(
												"[alr] Setting lastAlertHour to "
														+ lastAlertHour);
									}
									// Ends the scan at the first qualifying hour whether or not a
									// notification was posted.
									break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return;
		}
	}

	/**
	 * Passes the condition to the app interface; does nothing when no instance is set.
	 */
	private static void setCurrentCondition(WeatherCondition weatherCondition) {
		if (AppHolder.getInstance() != null) {
			AppHolder.getInstance().setCondition(weatherCondition);
		}
	}

	/**
	 * Runs the check on the calling thread and always returns an empty string. If beginTask
	 * throws, for example with no AppHolder instance, the error is printed and neither the
	 * watchdog nor the check starts.
	 */
	protected final String checkInBackground() {
		try {
			AppHolder.getInstance().beginTask();
			this.timer = new Timer();
			this.timer.schedule(new AlertTimeoutTask(this), 3000L);
			checkAlerts(this.context, this.activityClass, this.locationIndex);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		// Runs on the AsyncTask worker thread.
		return checkInBackground();
	}

	@Override
	protected final void onCancelled() {
		super.onCancelled();
		if (AppHolder.getInstance() != null) {
			AppHolder.getInstance().log("[alr] task cancelled...");
			AppHolder.getInstance().endTask();
		}
		// The watchdog's thread ends with the task, as in onPostExecute.
		if (this.timer != null) {
			this.timer.cancel();
		}
	}

	@Override
	protected final void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A cancelled task has already called endTask in onCancelled, so it is not called twice.
		if (!isCancelled()) {
			if (AppHolder.getInstance() != null) {
				AppHolder.getInstance().endTask();
			}
		}
		if (this.timer != null) {
			this.timer.cancel();
		}
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}
}
