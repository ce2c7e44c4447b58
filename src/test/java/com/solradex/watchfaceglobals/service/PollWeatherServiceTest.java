/*
 * Runs PollWeatherService against scripted HTTP replies from FakeHttp and checks the DataMap it
 * hands to its data sink. serve runs before each test, records every requested URL and answers
 * geocoding, Dark Sky, Apixu and OpenWeatherMap URLs with fixed JSON, giving a 500 to any URL that
 * contains the text in failing. start writes the weather preferences, creates the service, swaps
 * its dataSink for a recorder and starts it; awaitSent then pumps the main looper until one
 * DataMap arrives. The tests check which URLs were hit and in what order, provider fallback,
 * location sources and how forecast days are built.
 */
package com.solradex.watchfaceglobals.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.*;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.google.android.gms.wearable.DataMap;
import com.solradex.watchfaceglobals.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PollWeatherServiceTest {
    /**
     * Temperatures are expected in kelvin, so Celsius inputs are checked as value plus K: Dark
     * Sky's 20 is expected as 293.15.
     */
    private static final double K = 273.15;
    /**
     * URLs are added by whichever thread opens the connection while the test thread reads them,
     * hence a concurrent list.
     */
    private final List<String> urls = new CopyOnWriteArrayList<>();
    private final List<DataMap> sent = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final Intent intent = new Intent("com.example.omegawatchface.action.poll_weather");
    private int permissionMissing;
    /**
     * failing is matched as a substring of each URL. forecast is the body for OpenWeatherMap
     * forecast URLs and stays null, which means a 500, unless a test sets it.
     */
    private String failing = "none", forecast;

    @Before
    public void serve() {
        FakeHttp.serve(u -> {
            urls.add(u);
            // The geocode reply puts the requested latlng into the locality's address, so the
            // expected location name shows which coordinates were looked up; the first result,
            // which lacks the locality type, is not the one expected.
            String s = u.contains(failing) ? null
                    : u.contains("geocode") ? "{'results':[{'formatted_address':'County','types':['political']},{'formatted_address':'Town "
                    + u.replaceAll(".*latlng=([^&]*).*", "$1") + "','types':['political','locality']}]}"
                    : u.contains("darksky") ? "{'currently':{'summary':'Light Rain','icon':'rain','temperature':20,'windSpeed':36,'windBearing':270,"
                    + "'precipProbability':0,'dewPoint':0,'humidity':0,'visibility':0,'cloudCover':0,'pressure':0,'ozone':0,'time':1500000000},"
                    + "'daily':{'data':[{'moonPhase':0,'sunriseTime':0,'sunsetTime':0,'temperatureMax':25,'temperatureMin':15},"
                    + "{'time':1500076800,'temperatureMax':22,'temperatureMin':12,'summary':'Cloudy all day','icon':'cloudy'}]}}"
                    : u.contains("apixu") ? "{'current':{'temp_c':11,'wind_kph':18,'wind_degree':90,'vis_km':0,'humidity':0,'pressure_mb':0,"
                    + "'cloud':0,'last_updated_epoch':0,'condition':{'code':1183,'text':'Light rain'}},'forecast':{'forecastday':[{'day':"
                    + "{'maxtemp_c':0,'mintemp_c':0},'hour':[" + String.join(",", Collections.nCopies(24, "{'dewpoint_c':0}")) + "],"
                    + "'astro':{'sunrise':'06:45 AM','sunset':'08:30 PM'}},{'date_epoch':0,'day':{'maxtemp_c':15,'mintemp_c':7,"
                    + "'condition':{'code':1000,'text':'Sunny'}}}]}}"
                    : u.contains("/weather?") ? "{'main':{'temp':280,'temp_max':0,'temp_min':0,'humidity':0,'pressure':0},"
                    + "'weather':[{'main':'Clouds','id':803}],'wind':{'speed':4,'deg':200},'clouds':{'all':0},'sys':{'sunrise':0,'sunset':0},'dt':0}"
                    : u.contains("/forecast?") ? forecast : null;
            // The JSON is written with single quotes and converted to double quotes here; a null
            // body stays null and becomes a 500.
            return s == null ? null : s.replace('\'', '"');
        });
    }

    private void start(String provider, String customLat) {
        // useCustomLocation is true only when a latitude is given; the longitude is fixed, so the
        // requests differ only in latitude.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("weatherProvider", provider)
                .putBoolean("useCustomLocation", customLat != null).putString("customLatitude", customLat)
                .putString("customLongitude", "-122.3321").commit();
        PollWeatherService service = Robolectric.buildService(PollWeatherService.class, intent).create().get();
        // The sink is swapped after create and before onStartCommand, so every DataMap and
        // permission callback lands in this test's fields.
        service.dataSink = new WeatherDataSink() {
            public void sendDataMap(DataMap dataMap) {
                sent.add(dataMap);
            }

            public void onLocationPermissionMissing() {
                permissionMissing++;
            }
        };
        service.onStartCommand(intent, 0, 1);
    }

    private DataMap awaitSent() throws InterruptedException {
        // The loop runs at most 200 rounds of 50 ms, about 10 s; each round runs main-looper work
        // so callbacks posted from background work can deliver the DataMap.
        for (int i = 0; i < 200 && sent.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // Exactly one DataMap is required, so a duplicate send fails the test.
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    private static void eq(double expected, DataMap m, String key) {
        // DataMap values are stored as strings and are parsed here before comparing.
        assertEquals(key, expected, Double.parseDouble(m.getString(key)), 1e-9);
    }

    private static void endsAt(DataMap m, int day) {
        // A day with id -1 and no description marks the end of the forecast, and no later day may
        // follow it.
        assertEquals("-1", m.getString("weather_idDay" + day));
        assertNull(m.getString("weather_descriptionDay" + day));
        assertFalse(m.containsKey("weather_idDay" + (day + 1)));
    }

    @Test
    public void customLocationIsGeocodedThenDarkSkyWeatherIsSent() throws Exception {
        start("DARK_SKY", "47.6062");
        DataMap m = awaitSent();
        assertEquals(2, urls.size());
        assertTrue(urls.get(0).startsWith("https://maps.googleapis.com/maps/api/geocode/json?latlng=47.6062,-122.3321&"));
        assertTrue(urls.get(1), urls.get(1).startsWith("https://api.darksky.net/forecast/") && urls.get(1).contains("/47.6062,-122.3321?"));
        assertEquals("DARK_SKY", m.getString("weather_source"));
        assertEquals("Town 47.6062,-122.3321", m.getString("lastLocationName"));
        eq(20 + K, m, "temperature");
        // Dark Sky's windSpeed of 36 is expected as 10, the same figure divided by 3.6, while the
        // bearing of 270 passes through unchanged.
        eq(10, m, "wind_speed");
        eq(270, m, "wind_direction");
        // Day0 comes from the second daily entry; its time of 1500076800 is given in seconds and
        // is expected in milliseconds.
        assertEquals("Cloudy all day", m.getString("weather_descriptionDay0"));
        assertEquals("1500076800000", m.getString("weather_timeDay0"));
        eq(22 + K, m, "weather_highDay0");
        endsAt(m, 1);
    }

    @Test
    public void failingDarkSkyFallsBackToApixu() throws Exception {
        failing = "darksky";
        start("DARK_SKY", "47.6062");
        DataMap m = awaitSent();
        // Three requests are made: the geocode, the failed Dark Sky call, then Apixu with the same
        // coordinates, so the location is looked up only once.
        assertEquals(3, urls.size());
        assertTrue(urls.get(1).contains("darksky"));
        assertTrue(urls.get(2), urls.get(2).contains("apixu.com/v1/forecast.json?days=5&q=47.6062,-122.3321&"));
        assertEquals("APIXU", m.getString("weather_source"));
        eq(11 + K, m, "temperature");
        // Apixu's Day0 is taken from the second forecastday, whose condition text is Sunny.
        assertEquals("Sunny", m.getString("weather_descriptionDay0"));
        endsAt(m, 1);
    }

    @Test
    public void failedFusedLocationFallsThroughToLocationManager() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start("DARK_SKY", null);
        // Main-looper time moves 11 s ahead before any fix exists; the test relies on this letting
        // the fused-location attempt lapse so that LocationManager's GPS provider supplies the
        // location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12.5);
        location.setLongitude(34.25);
        shadowOf(lm).simulateLocation(location);
        DataMap m = awaitSent();
        assertTrue(urls.get(0), urls.get(0).contains("latlng=12.5,34.25&"));
        // The geocode request carries the coordinates as given, while the Dark Sky request formats
        // them with four decimals.
        assertTrue(urls.get(1), urls.get(1).contains("/12.5000,34.2500?"));
        assertEquals("Town 12.5,34.25", m.getString("lastLocationName"));
        assertEquals("34.25", m.getString("lastLongitude"));
    }

    @Test
    public void missingPermissionOrCustomLocationSendsNothing() throws Exception {
        // A custom latitude of 0 is reported by a toast as an unknown custom location.
        start("DARK_SKY", "0");
        assertEquals(app.getString(R.string.custom_location_unknown), ShadowToast.getTextOfLatestToast());
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start("DARK_SKY", null);
        assertEquals(1, permissionMissing);
        // The sleep and idle give any background request time to run before checking that nothing
        // was fetched or sent.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(urls.isEmpty());
        assertTrue(sent.isEmpty());
    }

    private static String at(Calendar base, int day, int hour) {
        // The clone leaves base unchanged; minutes and seconds stay those of base, and the result
        // is in epoch seconds as the forecast JSON expects.
        Calendar c = (Calendar) base.clone();
        c.add(Calendar.DAY_OF_YEAR, day);
        c.set(Calendar.HOUR_OF_DAY, hour);
        return String.valueOf(c.getTimeInMillis() / 1000);
    }

    private static String entry(String dt, int max, int min, int id, String main) {
        return "{'dt':" + dt + ",'main':{'temp_max':" + max + ",'temp_min':" + min + "},'weather':[{'id':" + id + ",'main':'" + main + "'}]}";
    }

    @Test
    public void openWeatherMapForecastFoldsEntriesByDay() throws Exception {
        Calendar base = Calendar.getInstance();
        String day1 = at(base, 1, 9);
        // Today's 6:00 entry carries the extreme values 999 and 1, so folding it in would show a
        // high of 999 and a low of 1; the expected 295 and 280 are the extremes of the 12:00 and
        // 15:00 entries only.
        forecast = "{'list':[" + String.join(",", entry(at(base, 0, 6), 999, 1, 1, "Skipped"),
                entry(at(base, 0, 12), 290, 280, 2, "A"), entry(at(base, 0, 15), 295, 285, 3, "B"),
                entry(day1, 300, 270, 500, "Rain"), entry(at(base, 1, 12), 299, 279, 4, "C"),
                entry(at(base, 2, 9), 288, 277, 800, "Clear"), entry(at(base, 2, 12), 289, 276, 5, "D")) + "]}";
        // Taken before start so that Day0's time, expected to be the current time, can be bounded
        // from both sides.
        long before = Calendar.getInstance().getTimeInMillis();
        start("OPEN_WEATHER_MAP", "47.6062");
        DataMap m = awaitSent();
        assertEquals("OPEN_WEATHER_MAP", m.getString("weather_source"));
        // Day0: today's entries after index 0 fold; the next day's first entry gives the weather; time is now.
        long t0 = Long.parseLong(m.getString("weather_timeDay0"));
        assertTrue(before <= t0 && t0 <= Calendar.getInstance().getTimeInMillis());
        eq(295, m, "weather_highDay0");
        eq(280, m, "weather_lowDay0");
        assertEquals("500", m.getString("weather_idDay0"));
        assertEquals("Rain", m.getString("weather_descriptionDay0"));
        // Day1 starts at that first entry, whose own temperatures are not folded in.
        assertEquals(day1 + "000", m.getString("weather_timeDay1"));
        // A high of 299 and a low of 279 are the 12:00 entry's own values; the 9:00 entry's 300
        // and 270 would otherwise win.
        eq(299, m, "weather_highDay1");
        eq(279, m, "weather_lowDay1");
        // Day1's weather, id 800 Clear, comes from the first entry of the day after, just as Day0
        // took Rain from Day1's first entry.
        assertEquals("800", m.getString("weather_idDay1"));
        assertEquals("Clear", m.getString("weather_descriptionDay1"));
        // No entry closes the last day: not emitted.
        endsAt(m, 2);
    }
}
