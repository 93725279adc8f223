/**
 * Stand-in for the Baidu location SDK's LocationClient: not the real SDK; there is no location
 * device. After start() it reports the position given by the system property ycwy.location
 * ("lat,lon") to its listeners on the main thread, once, or every scan span (1000 ms or more) until
 * stop(); when the property is unset it reports nothing.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            String position = System.getProperty("ycwy.location");
            if (position != null) {
                String[] latLon = position.split(",");
                BDLocation location = new BDLocation(Double.parseDouble(latLon[0].trim()), Double.parseDouble(latLon[1].trim()));
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stop() {
        handler.removeCallbacks(report);
    }
}
