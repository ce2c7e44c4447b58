/*
 * Fetches current weather and a daily forecast for the device's position and sends them to the
 * watch as a DataMap, doing one poll for each start intent that carries the poll action.
 * onStartCommand picks a location source: custom coordinates, a fix stored less than a minute ago,
 * or a chain of location lookups. Each lookup hands off to the next after a 10 second timeout or a
 * failure, and the chain ends at the last stored coordinates. Once coordinates exist, an optional
 * reverse geocode fills in the place name, then the preferred weather provider is queried, falling
 * back through the other providers on error. The fields requestInFlight, lastLocation and
 * foundProvider are shared by all these callbacks and gate each step, so only one network request
 * runs at a time and the first location and the first successful result win; sending the data
 * stops the service.
 */
package com.solradex.watchfaceglobals.service;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.solradex.watchfaceglobals.MobileMessenger;
import com.solradex.watchfaceglobals.R;
import com.solradex.watchfaceglobals.forecast.DailyForecast;
import com.solradex.watchfaceglobals.weather.WeatherProvider;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.wearable.DataMap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollWeatherService extends PollWeatherServiceBase {
	/**
	 * Keys appended to the request URLs; the three weather keys are replaced with *** before a URL
	 * is logged.
	 */
	private static final String GOOGLE_MAPS_API_KEY = "YOUR_GOOGLE_MAPS_API_KEY";
	private static final String DARK_SKY_API_KEY = "YOUR_DARK_SKY_API_KEY";
	private static final String OPEN_WEATHER_API_KEY = "YOUR_OPEN_WEATHER_API_KEY";
	private static final String APIXU_API_KEY = "YOUR_APIXU_API_KEY";

	/**
	 * Copied from weatherProvider in onStartCommand and passed to logEvent at the begin and
	 * complete events of each poll.
	 */
	protected String providerName = "";
	/**
	 * Preferred provider; fetchWeather starts with it, and fallBackToNextProvider uses it to tell
	 * when the cycle has come back round.
	 */
	protected WeatherProvider weatherProvider = WeatherProvider.DARK_SKY;
	/**
	 * Created in onCreate; receives the finished DataMap and the missing-permission notice.
	 */
	protected WeatherDataSink dataSink;

	protected boolean useCustomLocation = false;
	/**
	 * Read from preferences as strings; 0 in either one means no custom location has been set.
	 */
	protected double customLatitude = 0, customLongitude = 0;

	/**
	 * Obtained anew on each poll in onStartCommand; the callback is kept so the timeout and the
	 * first result can unregister it.
	 */
	private FusedLocationProviderClient fusedLocationClient;
	private LocationCallback fusedLocationCallback = null;

	/**
	 * Platform location service, used once the fused client gives no fix in time.
	 */
	private LocationManager locationManager;
	private LocationListener locationListener;

	/**
	 * First fix of the current poll. Every timeout runnable checks it for null before moving on,
	 * and onLocationFound keeps the first one and ignores later fixes.
	 */
	private Location lastLocation = null;
	/**
	 * Created on the thread that builds the service and used to post the 10 second timeouts;
	 * onDestroy clears everything posted to it.
	 */
	private Handler handler = new Handler();

	/**
	 * Set only after data is sent, so a late location result or fallback then stops the service
	 * instead of polling again.
	 */
	private WeatherProvider foundProvider = null;

	/**
	 * Coordinates used by every request URL; loaded from the stored last fix, then replaced by a
	 * custom location or a new fix.
	 */
	private double latitude = 0, longitude = 0;

	/**
	 * Counts provider fallbacks since the last fetchWeather call, which resets it to 0.
	 */
	private int fallbackAttempts = 0;
	/**
	 * requestInFlight is true from queuing a Volley request until its callback runs;
	 * locationFetchFailed tells the fused last-location timeout that onFailure has already moved
	 * on.
	 */
	private boolean requestInFlight = false, locationFetchFailed;

	/**
	 * Weather fields use -1 (or null) for not set; sendWeatherToWearable sends them as strings, so
	 * an unset double arrives as -1.0.
	 */
	private String locationName = null, weatherDescription = null;
	private int weatherId = -1;
	private double temperature = -1, windSpeed = -1, windDirection = -1,
			precipProbability = -1, dewPoint = -1, humidity = -1, visibility = -1,
			cloudCover = -1, pressure = -1, ozone = -1;
	private long weatherTime = -1;

	private double moonPhase = -1;
	private long sunrise = -1, sunset = -1;
	private double temperatureHigh = -1, temperatureLow = -1;
	/**
	 * Forecast days after today, in the order a provider returns them; sendWeatherToWearable
	 * numbers them from Day0.
	 */
	private List<DailyForecast> dailyForecasts = new ArrayList<>();

	@Override
	protected String lastUpdateKey() {
		return "lastWeatherUpdate";
	}

	/**
	 * Maps a Dark Sky icon name, or a word from its summary, to an integer id; anything not listed
	 * gives -1, which fetchDarkSky treats as a miss. Matching is exact and case-sensitive, so
	 * "Rain" returns -1 while "rain" returns 10.
	 */
	private int iconToWeatherId(String icon) {
		switch (icon) {
			case "clear-night":
				return 2;
			case "rain":
				return 10;
			case "snow":
				return 11;
			case "sleet":
				return 12;
			case "wind":
				return 13;
			case "fog":
				return 20;
			case "cloudy":
				return 21;
			case "partly-cloudy-day":
				return 22;
			case "partly-cloudy-night":
				return 23;
			case "hail":
				return 30;
			case "thunderstorm":
				return 31;
			case "tornado":
				return 32;
			case "clear-day":
			case "clear":
				return 1;
		}
		return -1;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Weather goes to the watch on the same path as the settings.
		dataSink = new WeatherDataSink() {
			@Override
			public void sendDataMap(DataMap dataMap) {
				MobileMessenger.sendDataMap(PollWeatherService.this, "com.example.omegawatchface.mobile", dataMap);
			}

			@Override
			public void onLocationPermissionMissing() {
				// Only shows a toast; onStartCommand stops the service right after calling this.
				showMessage(R.string.location_permission_missing);
			}
		};
	}

	@Override
	public void onDestroy() {
		// Drops pending location timeouts so none of them can start a new lookup after the service
		// is gone.
		handler.removeCallbacksAndMessages(null);
		try {
			// The filter accepts every request, so this cancels everything in the shared queue,
			// not only this service's requests; a failure is logged and does not block
			// super.onDestroy.
			VolleySingleton.getRequestQueue(this).cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
		} catch (Exception e) {
			Log.e("PollWeatherServiceBase", "Error: Unable to stop volley queue: " + e.getMessage());
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or any other action skips the poll and goes straight to the base class.
		if (intent != null && intent.getAction() != null
				&& intent.getAction().equals("com.example.omegawatchface.action.poll_weather")) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			Resources res = getResources();
			// A stored name that is not a WeatherProvider constant throws
			// IllegalArgumentException; the default is then used and written back, so the next
			// poll reads a valid value.
			try {
				weatherProvider = WeatherProvider.valueOf(
						prefs.getString(
								res.getString(R.string.weather_provider_key),
								res.getString(R.string.weather_provider_default)));
			} catch (IllegalArgumentException e) {
				weatherProvider = WeatherProvider.valueOf(res.getString(R.string.weather_provider_default));
				prefs.edit().putString(res.getString(R.string.weather_provider_key),
						res.getString(R.string.weather_provider_default)).apply();
			}
			useCustomLocation = prefs.getBoolean(res.getString(R.string.use_custom_location_key), false);
			// Coordinates are stored as strings; a value that is not a number makes parseDouble
			// throw.
			customLatitude = Double.parseDouble(prefs.getString("customLatitude", "0"));
			customLongitude = Double.parseDouble(prefs.getString("customLongitude", "0"));

			// appDataSP holds the last fix written by onLocationFound; before any fix the
			// coordinates read as 0 and the time as -1.
			SharedPreferences sp = this.getSharedPreferences("appDataSP", MODE_PRIVATE);
			latitude = Double.parseDouble(sp.getString("lastLatitude", "0"));
			longitude = Double.parseDouble(sp.getString("lastLongitude", "0"));
			long locationTime = Long.parseLong(sp.getString("lastLocationTime", "-1"));

			providerName = weatherProvider.toString();

			// Reset on each poll so the timeouts and onLocationFound treat this run as having no
			// fix yet.
			lastLocation = null;
			fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

			if (useCustomLocation) {
				// Either coordinate at the default 0 counts as unset, and the poll ends with a
				// message.
				if (customLatitude == 0 || customLongitude == 0) {
					showMessage(R.string.custom_location_unknown);
					stopSelf();
				} else {
					latitude = customLatitude;
					longitude = customLongitude;
					// Custom coordinates skip every location lookup; reverseGeocode always goes on
					// to fetchWeather, whatever its outcome.
					reverseGeocode(customLatitude, customLongitude);
				}
			} else {
				// Reuses the stored fix if it is under 60000 ms old: a stored time of 100000 and a
				// current time of 150000 give 160000 > 150000, so no lookup runs. The default -1
				// never passes, since -1 + 60000 is far in the past.
				if (locationTime + (60 * 1000) > System.currentTimeMillis()) {
					Log.d("PollWeatherServiceBase", "Location found within past minute");
					fetchWeather();
				} else if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					// Without fine-location permission no lookup is tried at all.
					dataSink.onLocationPermissionMissing();
					stopSelf();
				} else {
					// Starts the chain: fused updates, then LocationManager updates, then the
					// fused last location, then LocationManager last known locations, then stored
					// coordinates.
					requestFusedLocation();
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * First location step: asks the fused provider for low-power updates and gives it 10 seconds.
	 * A fix goes to onLocationFound; if none comes, the timeout unregisters the callback and moves
	 * on to LocationManager updates. Without a client it moves there at once.
	 */
	private void requestFusedLocation() {
		if (fusedLocationClient == null) {
			Log.d("PollWeatherServiceBase", "FLPC is null");
			requestLocationManagerUpdates();
			return;
		}

		// Posted before the updates are registered, so the deadline counts from the request; it
		// acts only if no fix has arrived, so a fix that arrives first turns it into a no-op.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (lastLocation == null) {
					Log.d("PollWeatherServiceBase", "FLPC time exceeded, trying location manager.");
					try {
						fusedLocationClient.removeLocationUpdates(fusedLocationCallback);
					} catch (Exception e) {
						Log.d("PollWeatherServiceBase", e.getMessage());
					}
					requestLocationManagerUpdates();
				}
			}
		}, 10000); // 10 second fail

		Log.d("PollWeatherServiceBase", "Finding location from FLPC");
		LocationRequest request = new LocationRequest();
		// Asks for updates every 5 s and accepts them as often as every 2.5 s.
		request.setInterval(5000L);
		request.setFastestInterval(2500L);
		request.setPriority(LocationRequest.PRIORITY_LOW_POWER);

		fusedLocationCallback = new LocationCallback() {
			@Override
			public void onLocationAvailability(LocationAvailability locationAvailability) {
				Log.d("PollWeatherServiceBase", locationAvailability.isLocationAvailable() ?
						"Location is available for FLPC" : "Location is unavailable for FLPC");
				super.onLocationAvailability(locationAvailability);
			}

			@Override
			public void onLocationResult(LocationResult locationResult) {
				if (locationResult != null) {
					// Takes the first non-null location in the batch and unregisters before
					// handing it on, so no later batch reaches onLocationFound.
					for (Location location : locationResult.getLocations()) {
						if (location == null) {
							Log.d("PollWeatherServiceBase", "Location from FLPC is null");
							// don't break, look for others
						} else {
							Log.d("PollWeatherServiceBase", "Location found from FLPC.");
							fusedLocationClient.removeLocationUpdates(fusedLocationCallback);
							onLocationFound(location);
							return;
						}
					}
				} else {
					Log.d("PollWeatherServiceBase", "LocationResult from FLPC is null");
				}
				// Reached when the batch had no usable fix; the updates stay registered until a
				// fix arrives or the timeout fires.
				Log.d("PollWeatherServiceBase", "No known location for FLPC, will try again or timeout.");
			}
		};
		fusedLocationClient.requestLocationUpdates(request, fusedLocationCallback, Looper.getMainLooper());
		// getMainLooper() will run location callback on main thread
	}

	/**
	 * Looks up a place name for the coordinates with the Google geocoding JSON API, then calls
	 * fetchWeather on success, on a parse failure and on a network error alike, so a missing name
	 * never blocks the weather. requestInFlight is cleared before each fetchWeather call because
	 * fetchWeather returns early while it is set.
	 */
	private void reverseGeocode(double latitude, double longitude) {
		String getUrl = "https://maps.googleapis.com/maps/api/geocode/json?"
				+ "latlng=" + String.valueOf(latitude) + "," + String.valueOf(longitude)
				+ "&key=" + GOOGLE_MAPS_API_KEY;

		// Request a JSON response from the provided URL
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				getUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.d("PollWeatherServiceBase", "Received location JSON object");
							Log.d("PollWeatherServiceBase", "Object is " + response.toString());

							// Picks the first result typed locality, or else the first result
							// typed political. Results [A: political], [B: locality] give B;
							// results [A: political], [C: political] give A, because the null
							// check keeps the first political match.
							JSONArray results = response.getJSONArray("results");
							String newLocationName = null;

							for (int i = 0; i < results.length(); i++) {
								JSONObject locationObject = results.getJSONObject(i);

								String locationAddress = locationObject.getString("formatted_address");
								JSONArray types = locationObject.getJSONArray("types");
								Log.d("PollWeatherServiceBase", "Found location name: " + locationAddress);

								boolean done = false;
								for (int j = 0; j < types.length(); j++) {
									if (types.getString(j).equals("locality")) {
										Log.d("PollWeatherServiceBase", "Found location matches best type");
										newLocationName = locationAddress;
										done = true;
										break;
									} else if (newLocationName == null && types.getString(j).equals("political")) {
										Log.d("PollWeatherServiceBase", "Found location matches secondary type");
										newLocationName = locationAddress;
									}
								}
								// Stops scanning further results once a locality has been found.
								if (done) {
									break;
								}
							}

							// May stay null if no result matched; sendWeatherToWearable sends it
							// as it is.
							locationName = newLocationName;

							requestInFlight = false;
							fetchWeather();
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("PollWeatherServiceBase", "JSON error: " + e.getMessage());

							requestInFlight = false;
							fetchWeather();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				error.printStackTrace();
				Log.e("PollWeatherServiceBase", "Volley error: " + error.getMessage());
				Log.e("PollWeatherServiceBase", error.toString());

				requestInFlight = false;
				fetchWeather();
			}
		});

		// Set before queuing so onLocationFound and fetchWeather see the request as pending.
		requestInFlight = true;
		// 15000 ms initial timeout, up to 3 retries and Volley's default backoff multiplier; every
		// request in this class uses the same policy.
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.addToRequestQueue(jsonObjectRequest, this);
	}

	/**
	 * Logs the string and shows it as a toast, long when it is over 40 characters, short
	 * otherwise.
	 */
	private void showMessage(int messageId) {
		String message = getResources().getString(messageId);
		Log.w("PollWeatherServiceBase", message);
		Toast.makeText(this, message, message.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * Records the first fix of the poll and stores it with the current time, which lets a poll
	 * within the next minute skip the lookups. A later fix leaves the coordinates unchanged but
	 * still passes through the checks below.
	 */
	private void onLocationFound(Location location) {
		if (lastLocation != null) {
			Log.d("PollWeatherServiceBase", "Location already found");
		} else {
			lastLocation = location;
			latitude = location.getLatitude();
			longitude = location.getLongitude();

			SharedPreferences.Editor sp = this.getSharedPreferences("appDataSP", MODE_PRIVATE).edit();
			sp.putString("lastLatitude", String.valueOf(latitude));
			sp.putString("lastLongitude", String.valueOf(longitude));
			sp.putString("lastLocationTime", String.valueOf(System.currentTimeMillis()));
			sp.apply();
		}

		// A pending request means weather, or a geocode that leads to it, is already on its way,
		// so starting another would duplicate it.
		if (requestInFlight) {
			Log.d("PollWeatherServiceBase", "Another Volley request is already in place");
			return;
		} else if (foundProvider != null) {
			Log.d("PollWeatherServiceBase", "Weather already found");
			stopSelf();
			return;
		}
		// Geocodes only while no name is known; a name kept from an earlier poll of the same
		// service instance is reused.
		if (locationName == null) {
			reverseGeocode(latitude, longitude);
		} else {
			fetchWeather();
		}
	}

	/**
	 * Chooses the next provider after currentProvider failed, cycling Dark Sky to APIXU to
	 * OpenWeatherMap and back to Dark Sky, and stops just before the cycle would return to the
	 * preferred provider. With DARK_SKY preferred: Dark Sky fails, so APIXU is tried; it fails, so
	 * OpenWeatherMap is tried; it fails, and since the next would be DARK_SKY the service stops.
	 * Each provider is therefore tried once per poll.
	 */
	private void fallBackToNextProvider(WeatherProvider currentProvider) {
		Log.d("PollWeatherServiceBase", "Getting backup weather after " + currentProvider.toString() + " failure");
		Log.d("PollWeatherServiceBase", "Default provider is " + weatherProvider.toString());

		// Caps the fallbacks per poll at the number of provider constants; fetchWeather resets the
		// count.
		if (fallbackAttempts == WeatherProvider.values().length) {
			stopSelf();
			return;
		} else {
			fallbackAttempts++;
		}

		// A result was already sent or another request is pending; in both cases no new request is
		// started here.
		if (foundProvider != null) {
			Log.d("PollWeatherServiceBase", "Weather already found");
		} else if (requestInFlight) {
			Log.d("PollWeatherServiceBase", "Another Volley request is already in place");
		} else if (currentProvider == WeatherProvider.DARK_SKY && weatherProvider != WeatherProvider.APIXU) {
			fetchApixu();
		} else if (currentProvider == WeatherProvider.APIXU && weatherProvider != WeatherProvider.OPEN_WEATHER_MAP) {
			fetchOpenWeatherCurrent();
		} else if (currentProvider == WeatherProvider.OPEN_WEATHER_MAP && weatherProvider != WeatherProvider.DARK_SKY) {
			fetchDarkSky();
		} else {
			stopSelf();
		}
	}

	/**
	 * Logs the Volley error subtype, then, if the server replied, the stack trace, the HTTP status
	 * and the body decoded as UTF-8. NoConnectionError is a subclass of NetworkError in Volley, so
	 * it is checked first to log the more specific name.
	 */
	private static void logVolleyError(final VolleyError error) {
		if (error instanceof TimeoutError) {
			Log.e("PollWeatherServiceBase", "TimeoutError");
		} else if (error instanceof NoConnectionError) {
			Log.e("PollWeatherServiceBase", "NoConnectionError");
		} else if (error instanceof AuthFailureError) {
			Log.e("PollWeatherServiceBase", "AuthFailureError");
		} else if (error instanceof ServerError) {
			Log.e("PollWeatherServiceBase", "ServerError");
		} else if (error instanceof NetworkError) {
			Log.e("PollWeatherServiceBase", "NetworkError");
		} else if (error instanceof ParseError) {
			Log.e("PollWeatherServiceBase", "ParseError");
		}

		// Errors without a network response, such as most timeouts and connection failures, have
		// no status or body to log.
		if (error == null || error.networkResponse == null) {
			Log.e("PollWeatherServiceBase", "Error is null");
			return;
		}

		Log.e("PollWeatherServiceBase", "Volley error: " + error.getMessage());
		error.printStackTrace();
		StringWriter errors = new StringWriter();
		error.printStackTrace(new PrintWriter(errors));
		Log.e("PollWeatherServiceBase", errors.toString());
		Log.e("PollWeatherServiceBase", "Network response status code: " + String.valueOf(error.networkResponse.statusCode));
		try {
			Log.e("PollWeatherServiceBase", "Volley error body: " + new String(error.networkResponse.data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.e("PollWeatherServiceBase", "Unable to parse volley network response: " + e.getMessage());
		}
	}

	/**
	 * Flattens the current fields and the forecast list into string entries, sends them through
	 * dataSink, records the provider as found and stops the service. This is the only place
	 * foundProvider is set.
	 */
	private void sendWeatherToWearable(WeatherProvider dataSource) {
		DataMap dataMap = new DataMap();

		dataMap.putString("weather_source", dataSource.name());

		dataMap.putString("lastLocationName", locationName);
		dataMap.putString("weather_description", weatherDescription);
		// Times are epoch milliseconds; -1 means unknown.
		dataMap.putString("weather_time", String.valueOf(weatherTime));
		dataMap.putString("weather_id", String.valueOf(weatherId));

		// in Kelvins
		dataMap.putString("temperature", String.valueOf(temperature));
		dataMap.putString("weather_low", String.valueOf(temperatureLow));
		dataMap.putString("weather_high", String.valueOf(temperatureHigh));

		dataMap.putString("sunrise", String.valueOf(sunrise));
		dataMap.putString("sunset", String.valueOf(sunset));
		dataMap.putString("wind_direction", String.valueOf(windDirection));
		dataMap.putString("wind_speed", String.valueOf(windSpeed));
		dataMap.putString("pressure", String.valueOf(pressure));
		dataMap.putString("humidity", String.valueOf(humidity));
		dataMap.putString("dewPoint", String.valueOf(dewPoint));
		dataMap.putString("cloudCover", String.valueOf(cloudCover));
		dataMap.putString("ozone", String.valueOf(ozone));

		dataMap.putString("precipProbability", String.valueOf(precipProbability));
		dataMap.putString("moonPhase", String.valueOf(moonPhase));
		dataMap.putString("visibility", String.valueOf(visibility));

		// Each forecast day gets the same keys with a numbered suffix, Day0 for the first list
		// entry.
		int i = 0;
		for (; i < dailyForecasts.size(); i++) {
			DailyForecast dailyForecast = dailyForecasts.get(i);

			String day = "Day" + String.valueOf(i);
			dataMap.putString("weather_id" + day, String.valueOf(dailyForecast.weatherId));
			dataMap.putString("weather_time" + day, String.valueOf(dailyForecast.time));
			dataMap.putString("weather_low" + day, String.valueOf(dailyForecast.temperatureLow));
			dataMap.putString("weather_high" + day, String.valueOf(dailyForecast.temperatureHigh));
			dataMap.putString("weather_description" + day, dailyForecast.description);
		}

		// After the loop i equals the list size, so one extra day with -1 values and a null
		// description follows the last real day and marks the end; with 3 forecasts it is Day3.
		String day = "Day" + String.valueOf(i);
		dataMap.putString("weather_id" + day, "-1");
		dataMap.putString("weather_time" + day, "-1");
		dataMap.putString("weather_low" + day, "-1");
		dataMap.putString("weather_high" + day, "-1");
		dataMap.putString("weather_description" + day, null);

		dataMap.putString("lastLatitude", String.valueOf(latitude));
		dataMap.putString("lastLongitude", String.valueOf(longitude));

		// Records when this map was built, in epoch milliseconds.
		dataMap.putString("weather_last_update", String.valueOf(System.currentTimeMillis()));

		// Inherited hook, run just before the map is sent.
		beforeSendData();
		dataSink.sendDataMap(dataMap);
		logEvent("PollWeatherServiceBase", "polling_weather", providerName, "polling_complete", "", true);

		// Set after sending, so a late location callback reaching onLocationFound stops the
		// service instead of fetching again.
		foundProvider = dataSource;
		stopSelf();
	}

	/**
	 * Second location step: registers for LocationManager updates on the best enabled provider
	 * with fine accuracy, with a 10 second timeout that unregisters and moves on to the fused last
	 * location. With no manager, or with no enabled provider, it moves on at once and shows a
	 * toast in the latter case.
	 */
	private void requestLocationManagerUpdates() {
		if (locationManager == null) {
			Log.d("PollWeatherServiceBase", "LocationManager is null");
			requestFusedLastLocation();
			return;
		}

		List<String> providers = locationManager.getProviders(true);
		if (providers.size() == 0) {
			Log.d("PollWeatherServiceBase", "No providers enabled");
			showMessage(R.string.location_services_disabled);
			requestFusedLastLocation();
			return;
		}

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (lastLocation == null) {
					Log.d("PollWeatherServiceBase", "LocationManager time exceeded, trying FLPC last location.");
					try {
						locationManager.removeUpdates(locationListener);
					} catch (Exception e) {
						Log.d("PollWeatherServiceBase", e.getMessage());
					}
					requestFusedLastLocation();
				}
			}
		}, 10000); // 10 second fail

		Log.d("PollWeatherServiceBase", "Requesting updates from LocationManager");
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		// With enabledOnly set to true the choice is made among enabled providers; the empty check
		// above means at least one exists.
		String provider = locationManager.getBestProvider(criteria, true);
		Log.d("PollWeatherServiceBase", "Best provider: " + provider);

		locationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (location != null) {
					Log.d("PollWeatherServiceBase", "LocationManager found location");
					// Unregisters on the first non-null fix, so this listener calls
					// onLocationFound only once.
					locationManager.removeUpdates(this);
					onLocationFound(location);
				} else {
					Log.d("PollWeatherServiceBase", "LocationManager found location is null");
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
				Log.d("PollWeatherServiceBase", "Status changed " + provider + ": " + String.valueOf(status));
			}

			@Override
			public void onProviderEnabled(String provider) {
				Log.d("PollWeatherServiceBase", "Provider " + provider + " enabled");
			}

			@Override
			public void onProviderDisabled(String provider) {
				Log.e("PollWeatherServiceBase", "Error: provider " + provider + " is not enabled");
			}
		};
		// Updates at most every 5000 ms and 1000 m, delivered on the main looper like the fused
		// callbacks and the timeouts.
		locationManager.requestLocationUpdates(
				provider, 5000, 1000,
				locationListener, Looper.getMainLooper());
	}

	/**
	 * Third step: asks the fused client for its cached last location. A non-null result goes to
	 * onLocationFound; a null result waits for the timeout; a failed task moves straight to the
	 * LocationManager cache.
	 */
	private void requestFusedLastLocation() {
		if (fusedLocationClient == null) {
			Log.d("PollWeatherServiceBase", "FLPC is null");
			requestLastKnownLocation();
			return;
		}

		// Reset on each call and set in onFailure, so the timeout does not start
		// requestLastKnownLocation a second time after a failure has already done so.
		locationFetchFailed = false;
		Log.d("PollWeatherServiceBase", "Requesting last known location from FLPC");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (lastLocation == null && !locationFetchFailed) {
					Log.d("PollWeatherServiceBase", "FLPC LastLocation time exceeded, trying LocationManager last location.");
					requestLastKnownLocation();
				}
			}
		}, 10000); // 10 second fail

		fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
			@Override
			public void onSuccess(Location location) {
				// Got last known location. In some rare situations this can be null.
				if (location == null) {
					Log.d("PollWeatherServiceBase", "Last known location for FLPC is null, will try again or timeout.");
				} else {
					Log.d("PollWeatherServiceBase", "Last known location found from FLPC.");
					onLocationFound(location);
				}
			}
		}).addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				locationFetchFailed = true;
				Log.d("PollWeatherServiceBase", "getLastLocation() failed for FLPC, trying location manager.");
				requestLastKnownLocation();
			}
		});
	}

	/**
	 * Fourth step: checks the cached fix of each enabled LocationManager provider in list order
	 * and uses the first non-null one; if there is none, it falls back to the stored coordinates.
	 */
	private void requestLastKnownLocation() {
		if (locationManager == null) {
			Log.d("PollWeatherServiceBase", "Location manager is null");
			fallbackToStoredLocation();
			return;
		}

		List<String> providers = locationManager.getProviders(true);
		// Local variable, separate from the lastLocation field; the field is set only by
		// onLocationFound.
		Location lastLocation;
		for (String provider : providers) {
			lastLocation = locationManager.getLastKnownLocation(provider);

			if (lastLocation == null) {
				Log.d("PollWeatherServiceBase", "No last known location for " + provider);
			} else {
				Log.d("PollWeatherServiceBase", "Found last location from LocationManager provider " + provider);
				onLocationFound(lastLocation);
				return;
			}
		}

		Log.d("PollWeatherServiceBase", "No providers have last known location");
		fallbackToStoredLocation();
	}

	/**
	 * Last step: uses the coordinates loaded from appDataSP in onStartCommand, however old they
	 * are, or stops if either one is still 0.
	 */
	private void fallbackToStoredLocation() {
		if (longitude != 0 && latitude != 0) {
			fetchWeather();
		} else {
			Log.d("PollWeatherServiceBase", "Location unknown");
			stopSelf();
		}
	}

	/**
	 * Starts the preferred provider's request and resets the fallback count for this attempt. It
	 * returns early while any request is pending, so callers must clear requestInFlight first. A
	 * value not listed goes to Dark Sky through the default branch.
	 */
	private void fetchWeather() {
		// Logged before the in-flight check, so a call that returns early still logs a begin
		// event.
		logEvent("PollWeatherServiceBase", "polling_weather", providerName, "polling_begin", "", true);
		fallbackAttempts = 0;
		if (requestInFlight) {
			Log.d("PollWeatherServiceBase", "Another Volley request is already in place");
			return;
		}
		switch (weatherProvider) {
			case APIXU:
				fetchApixu();
				break;
			case OPEN_WEATHER_MAP:
				fetchOpenWeatherCurrent();
				break;
			case DARK_SKY:
			default:
				fetchDarkSky();
				break;
		}
	}

	/**
	 * Requests current conditions and daily data from Dark Sky with units=si, then converts
	 * temperatures from Celsius to Kelvin by adding 273.15 and times from seconds to milliseconds.
	 * The first daily entry supplies today's sun, moon and high/low; later entries become
	 * forecasts. A missing field throws JSONException and moves to the next provider.
	 */
	private void fetchDarkSky() {
		// %.4f with Locale.US always gives a dot and four decimals, so 51.50735 becomes 51.5074
		// even where the device locale writes a comma.
		String getUrl = "https://api.darksky.net/forecast/" + DARK_SKY_API_KEY + "/"
				+ String.format(Locale.US, "%.4f", latitude) + ","
				+ String.format(Locale.US, "%.4f", longitude)
				+ "?exclude=minutely,hourly,alerts,flags&units=si";

		Log.d("PollWeatherServiceBase", "Get url is " + getUrl.replace(DARK_SKY_API_KEY, "***"));

		// Request a JSON response from the provided URL
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				getUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.d("PollWeatherServiceBase", "Received JSON object");
							Log.d("PollWeatherServiceBase", "Object is " + response.toString());

							JSONObject current = response.getJSONObject("currently");
							weatherDescription = current.getString("summary");
							String icon = current.getString("icon");
							weatherId = iconToWeatherId(icon);
							// For an unknown icon, tries each word of the summary lower-cased: for
							// "Light Rain" the word "light" gives -1 and "rain" gives 10. If no
							// word matches, weatherId stays -1.
							if (weatherId == -1) {
								Log.w("PollWeatherServiceBase", "Bad dark sky icon: " + icon);
								String[] split = weatherDescription.split(" ");
								for (String s : split) {
									weatherId = iconToWeatherId(s.toLowerCase());
									if (weatherId > -1) {
										break;
									}
								}
							}

							// 20 °C becomes 293.15 K.
							temperature = current.getDouble("temperature") + 273.15;
							windSpeed = current.getDouble("windSpeed") / 3.6;
							windDirection = current.getDouble("windBearing");
							precipProbability = current.getDouble("precipProbability");
							dewPoint = current.getDouble("dewPoint") + 273.15;
							humidity = current.getDouble("humidity");
							visibility = current.getDouble("visibility");
							cloudCover = current.getDouble("cloudCover");
							pressure = current.getDouble("pressure");
							ozone = current.getDouble("ozone");
							// Epoch seconds times 1000 give milliseconds.
							weatherTime = current.getLong("time") * 1000;

							JSONObject daily = response.getJSONObject("daily");
							JSONArray dailyArray = daily.getJSONArray("data");
							JSONObject dailyToday = dailyArray.getJSONObject(0);

							moonPhase = dailyToday.getDouble("moonPhase");
							sunrise = dailyToday.getLong("sunriseTime") * 1000;
							sunset = dailyToday.getLong("sunsetTime") * 1000;
							temperatureHigh = dailyToday.getDouble("temperatureMax") + 273.15;
							temperatureLow = dailyToday.getDouble("temperatureMin") + 273.15;

							for (int i = 1; i < dailyArray.length(); i++) {
								DailyForecast dailyForecast = new DailyForecast();
								JSONObject day = dailyArray.getJSONObject(i);
								dailyForecast.time = day.getLong("time") * 1000;
								dailyForecast.temperatureHigh = day.getDouble("temperatureMax") + 273.15;
								dailyForecast.temperatureLow = day.getDouble("temperatureMin") + 273.15;
								dailyForecast.description = day.getString("summary");
								String forecastIcon = day.getString("icon");
								dailyForecast.weatherId = iconToWeatherId(forecastIcon);
								dailyForecasts.add(dailyForecast);
							}

							requestInFlight = false;
							sendWeatherToWearable(WeatherProvider.DARK_SKY);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("PollWeatherServiceBase", "JSON error: " + e.getMessage());

							requestInFlight = false;
							fallBackToNextProvider(WeatherProvider.DARK_SKY);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				logVolleyError(error);

				requestInFlight = false;
				fallBackToNextProvider(WeatherProvider.DARK_SKY);
			}
		});
		requestInFlight = true;
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.addToRequestQueue(jsonObjectRequest, this);
	}

	/**
	 * Requests OpenWeatherMap current conditions; on success it chains to
	 * fetchOpenWeatherForecast, which sends the data, and on failure it falls back to the next
	 * provider. No units parameter is sent and no offset is added, so temperatures are stored as
	 * the service returns them.
	 */
	private void fetchOpenWeatherCurrent() {
		String getUrl = "https://api.openweathermap.org/data/2.5/weather?"
				+ "lat=" + String.valueOf(latitude)
				+ "&lon=" + String.valueOf(longitude)
				+ "&APPID=" + OPEN_WEATHER_API_KEY;

		Log.d("PollWeatherServiceBase", "Get url is " + getUrl.replace(OPEN_WEATHER_API_KEY, "***"));

		// Request a JSON response from the provided URL
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				getUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.d("PollWeatherServiceBase", "Received JSON object");
							Log.d("PollWeatherServiceBase", "Object is " + response.toString());

							JSONObject main = response.getJSONObject("main");
							temperature = main.getDouble("temp");
							temperatureHigh = main.getDouble("temp_max");
							temperatureLow = main.getDouble("temp_min");
							humidity = main.getDouble("humidity");
							pressure = main.getDouble("pressure");

							JSONArray weatherArray = response.getJSONArray("weather");
							JSONObject weather = weatherArray.getJSONObject(0);
							weatherDescription = weather.getString("main");
							weatherId = weather.getInt("id");

							JSONObject wind = response.getJSONObject("wind");
							windSpeed = wind.getDouble("speed");
							windDirection = wind.getDouble("deg");

							JSONObject clouds = response.getJSONObject("clouds");
							cloudCover = clouds.getInt("all") / 100.0; // in discrete percentages, make continuous

							JSONObject sys = response.getJSONObject("sys");
							sunrise = sys.getLong("sunrise") * 1000;
							sunset = sys.getLong("sunset") * 1000;

							weatherTime = response.getLong("dt") * 1000;

							// Cleared before chaining, because fetchOpenWeatherForecast sets it
							// again for its own request.
							requestInFlight = false;
							// don't _yet_ send weather, still need forecast
							fetchOpenWeatherForecast();
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("PollWeatherServiceBase", "JSON error: " + e.getMessage());

							requestInFlight = false;
							fallBackToNextProvider(WeatherProvider.OPEN_WEATHER_MAP);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				logVolleyError(error);

				requestInFlight = false;
				fallBackToNextProvider(WeatherProvider.OPEN_WEATHER_MAP);
			}
		});
		requestInFlight = true;
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.addToRequestQueue(jsonObjectRequest, this);
	}

	/**
	 * Requests the OpenWeatherMap forecast list and folds its entries into days. Every outcome
	 * here sends the data, parse and network errors included, since the current conditions are
	 * already filled in; forecasts added before an error are kept.
	 */
	private void fetchOpenWeatherForecast() {
		String getUrl = "https://api.openweathermap.org/data/2.5/forecast?"
				+ "lat=" + String.valueOf(latitude)
				+ "&lon=" + String.valueOf(longitude)
				+ "&APPID=" + OPEN_WEATHER_API_KEY;

		Log.d("PollWeatherServiceBase", "Get url is " + getUrl.replace(OPEN_WEATHER_API_KEY, "***"));

		// Request a JSON response from the provided URL
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				getUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.d("PollWeatherServiceBase", "Received JSON object");
							Log.d("PollWeatherServiceBase", "Object is " + response.toString());

							JSONArray list = response.getJSONArray("list");

							// today holds the day being accumulated, starting at the current time;
							// maxTemp and minTemp collect its extremes across entries.
							Calendar today = Calendar.getInstance();
							Calendar weatherDay = Calendar.getInstance();
							// Start values that the first compared temperature replaces.
							double maxTemp = Integer.MIN_VALUE;
							double minTemp = Integer.MAX_VALUE;
							int len = list.length();
							// Starts at index 1, so the first list entry is not read.
							for (int i = 1; i < len; i++) {
								DailyForecast dailyForecast = new DailyForecast();
								JSONObject day = list.getJSONObject(i);
								JSONObject main = day.getJSONObject("main");

								long dt = day.getLong("dt") * 1000;
								weatherDay.setTimeInMillis(dt);

								// Entries on the same calendar day as today widen its high and
								// low. An entry on a later day closes the day: the forecast gets
								// today's time and extremes but the weather id and description of
								// that closing entry, and today moves to the entry's time. The
								// final day in the list is never closed, so it is not added.
								if (weatherDay.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
									double tempMax = main.getDouble("temp_max");
									maxTemp = tempMax > maxTemp ? tempMax : maxTemp;
									double tempMin = main.getDouble("temp_min");
									minTemp = tempMin < minTemp ? tempMin : minTemp;
								} else {
									dailyForecast.time = today.getTimeInMillis();
									dailyForecast.temperatureHigh = maxTemp;
									dailyForecast.temperatureLow = minTemp;

									JSONArray weatherArray = day.getJSONArray("weather");
									JSONObject weather = weatherArray.getJSONObject(0);
									dailyForecast.weatherId = weather.getInt("id");
									dailyForecast.description = weather.getString("main");

									dailyForecasts.add(dailyForecast);

									today.setTimeInMillis(dt);
									maxTemp = Integer.MIN_VALUE;
									minTemp = Integer.MAX_VALUE;
								}
							}

							requestInFlight = false;
							sendWeatherToWearable(WeatherProvider.OPEN_WEATHER_MAP);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("PollWeatherServiceBase", "JSON error: " + e.getMessage());

							requestInFlight = false;
							sendWeatherToWearable(WeatherProvider.OPEN_WEATHER_MAP);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				logVolleyError(error);

				requestInFlight = false;
				sendWeatherToWearable(WeatherProvider.OPEN_WEATHER_MAP);
			}
		});
		requestInFlight = true;
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.addToRequestQueue(jsonObjectRequest, this);
	}

	/**
	 * Requests five days from APIXU. The first day gives today's high/low, dew point and sun
	 * times, and the rest become forecasts. Celsius values get 273.15 added and wind_kph is
	 * divided by 3.6, so 36 becomes 10. Errors fall back to the next provider.
	 */
	private void fetchApixu() {
		String getUrl = "https://api.apixu.com/v1/forecast.json?days=5&"
				+ "q="
				+ String.format(Locale.US, "%.4f", latitude) + ","
				+ String.format(Locale.US, "%.4f", longitude)
				+ "&key=" + APIXU_API_KEY;

		Log.d("PollWeatherServiceBase", "Get url is " + getUrl.replace(APIXU_API_KEY, "***"));

		// Request a JSON response from the provided URL
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
				getUrl, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.d("PollWeatherServiceBase", "Received JSON object");
							Log.d("PollWeatherServiceBase", "Object is " + response.toString());

							JSONObject current = response.getJSONObject("current");
							temperature = current.getDouble("temp_c") + 273.15;
							windSpeed = current.getDouble("wind_kph") / 3.6;
							windDirection = current.getInt("wind_degree");
							visibility = current.getDouble("vis_km");
							humidity = current.getInt("humidity");
							pressure = current.getDouble("pressure_mb");
							cloudCover = current.getDouble("cloud");

							weatherTime = current.getLong("last_updated_epoch") * 1000;

							JSONObject condition = current.getJSONObject("condition");
							weatherId = condition.getInt("code");
							weatherDescription = condition.getString("text");

							JSONObject forecast = response.getJSONObject("forecast");
							JSONArray forecastArray = forecast.getJSONArray("forecastday");
							JSONObject today = forecastArray.getJSONObject(0);

							JSONObject day = today.getJSONObject("day");
							temperatureHigh = day.getInt("maxtemp_c") + 273.15;
							temperatureLow = day.getInt("mintemp_c") + 273.15;

							JSONArray todayHourForecast = today.getJSONArray("hour");
							// getting hours since midnight is the same as the index in hourForecast
							JSONObject hour = todayHourForecast.getJSONObject(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
							// At 14:30 local time this reads hour entry 14.
							dewPoint = hour.getDouble("dewpoint_c") + 273.15;

							// Parses 12-hour strings such as 06:45 AM; a string that fails to
							// parse leaves -1 for that time.
							SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.US);
							Calendar calendar = Calendar.getInstance(Locale.getDefault());
							JSONObject astro = today.getJSONObject("astro");
							String sunriseTime = astro.getString("sunrise");
							try {
								Date sunriseDate = sdf.parse(sunriseTime);
								calendar.setTime(sunriseDate);
								sunrise = calendar.getTime().getTime();
							} catch (ParseException e) {
								sunrise = -1;
							}
							String sunsetTime = astro.getString("sunset");
							try {
								Date sunsetDate = sdf.parse(sunsetTime);
								calendar.setTime(sunsetDate);
								sunset = calendar.getTime().getTime();
							} catch (ParseException e) {
								sunset = -1;
							}

							// Entries after index 0 become forecasts; date_epoch is in seconds.
							for (int i = 1; i < forecastArray.length(); i++) {
								DailyForecast dailyForecast = new DailyForecast();
								JSONObject forecastDay = forecastArray.getJSONObject(i);

								dailyForecast.time = forecastDay.getLong("date_epoch") * 1000;

								JSONObject forecastDayDay = forecastDay.getJSONObject("day");
								dailyForecast.temperatureHigh = forecastDayDay.getInt("maxtemp_c") + 273.15;
								dailyForecast.temperatureLow = forecastDayDay.getInt("mintemp_c") + 273.15;

								JSONObject dayWeather = forecastDayDay.getJSONObject("condition");
								dailyForecast.weatherId = dayWeather.getInt("code");
								dailyForecast.description = dayWeather.getString("text");

								dailyForecasts.add(dailyForecast);
							}

							requestInFlight = false;
							sendWeatherToWearable(WeatherProvider.APIXU);
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("PollWeatherServiceBase", "JSON error: " + e.getMessage());

							requestInFlight = false;
							fallBackToNextProvider(WeatherProvider.APIXU);
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				logVolleyError(error);

				requestInFlight = false;
				fallBackToNextProvider(WeatherProvider.APIXU);
			}
		});
		requestInFlight = true;
		jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		VolleySingleton.addToRequestQueue(jsonObjectRequest, this);
	}
}
