package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location client (a device service, not served). {@link #start()} takes the newest
 * last known location from Android's LocationManager, resolves its city with Android's Geocoder (off the main
 * thread) and delivers one {@link BDLocation} to the registered listeners on the main thread, unless
 * {@link #stop()} came first. Without a fix, or without the location permission, the city is null.
 */
public class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * Ignored in this stub, unlike Baidu's client, where the option sets how locating runs, such
     * as its interval.
     */
    public void setLocOption(LocationClientOption option) {
    }

    /**
     * Delivers one fix per call; Baidu's client, given a scan interval, keeps sending fixes until
     * stopped.
     */
    public void start() {
        started = true;
        new Thread(() -> {
            BDLocation fix = locate();
            main.post(() -> {
                if (started) {
                    for (BDLocationListener listener : new ArrayList<>(listeners)) {
                        listener.onReceiveLocation(fix);
                    }
                }
            });
        }, "LocationClient").start();
    }

    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        Location newest = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            }
        } catch (SecurityException noPermission) {
            return new BDLocation(null);
        }
        if (newest == null) {
            return new BDLocation(null);
        }
        String city = null;
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                city = addresses.get(0).getLocality();
            }
        } catch (IOException | IllegalArgumentException noAddress) {
            city = null;
        }
        return new BDLocation(city);
    }
}
