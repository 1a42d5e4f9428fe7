// Stand-in for com.baidu.location.LocationClient (Baidu Location SDK). The phone's fix is a device:
// start() delivers, on the main thread, one fix read from the properties file named by the system
// property "baidu.location.fix" (latitude, longitude, optional altitude, radius and address parts:
// province, city, district, town, street, streetNumber, adcode). Coordinates are taken to be in the
// option's coordinate type. Address parts the file leaves out, and the POI list, come from the
// nearest places of the stand-ins' table (mapapi.search.core.PlaceTable) when the option asks for
// them. With no setting, or an unreadable one, the fix fails with TypeServerCheckKeyError (505).
// No network.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    public static final String FIX_PROPERTY = "baidu.location.fix";

    private static boolean agreePrivacy;
    private static String key;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public static void setAgreePrivacy(boolean agree) {
        agreePrivacy = agree;
    }

    public static void setKey(String k) {
        key = k;
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option == null ? new LocationClientOption() : option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        BDLocation fix = readFix(option);
        handler.post(() -> {
            if (!started) return;
            for (BDAbstractLocationListener l : listeners) l.onReceiveLocation(fix);
        });
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    private static BDLocation readFix(LocationClientOption option) {
        BDLocation location = new BDLocation();
        location.setTimeStamp(System.currentTimeMillis());
        location.setCoorType(option.coorType);
        String path = System.getProperty(FIX_PROPERTY);
        Properties p = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            p.load(in);
            location.setLatitude(Double.parseDouble(p.getProperty("latitude").trim()));
            location.setLongitude(Double.parseDouble(p.getProperty("longitude").trim()));
        } catch (IOException | RuntimeException e) {
            location.setLocType(BDLocation.TypeServerCheckKeyError);
            return location;
        }
        location.setLocType(option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation);
        location.setRadius(Float.parseFloat(p.getProperty("radius", "10").trim()));
        String altitude = p.getProperty("altitude");
        if (option.needAltitude && altitude != null && !altitude.trim().isEmpty()) {
            location.setAltitude(Double.parseDouble(altitude.trim()));
        }
        LatLng point = new LatLng(location.getLatitude(), location.getLongitude());
        if (option.needAddress) {
            PlaceTable.Place near = PlaceTable.nearest(point);
            location.setAddr(new Address.Builder()
                    .province(p.getProperty("province", near == null ? null : near.province))
                    .city(p.getProperty("city", near == null ? null : near.city))
                    .district(p.getProperty("district", near == null ? null : near.district))
                    .town(p.getProperty("town", near == null ? null : near.town))
                    .street(p.getProperty("street", near == null ? null : near.street))
                    .streetNumber(p.getProperty("streetNumber", near == null ? null : near.streetNumber))
                    .adcode(p.getProperty("adcode", near == null ? null : String.valueOf(near.adcode)))
                    .build());
            if (near != null) location.setLocationDescribe("在" + near.name + "附近");
        }
        if (option.needPoiList) {
            List<Poi> pois = new ArrayList<>();
            for (PoiInfo info : PlaceTable.within(point, 1000, 10)) {
                pois.add(new Poi(info.uid, info.name, 1.0, "", info.address));
            }
            location.setPoiList(pois);
        }
        return location;
    }
}
