// Part of the Baidu Map/Location stand-ins (no SDK counterpart): the small table of places the
// reverse geocoder, the place search and the location client answer from (BD-09 coordinates).
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public final class PlaceTable {
    /** Farthest distance at which the nearest place still gives the address of a point. */
    public static final double MAX_ADDRESS_DISTANCE = 30_000;

    public static final class Place {
        public final String uid, name, province, city, district, town, street, streetNumber;
        public final int adcode;
        public final LatLng location;

        Place(String uid, String name, String province, String city, String district, String town,
              String street, String streetNumber, int adcode, double lat, double lng) {
            this.uid = uid;
            this.name = name;
            this.province = province;
            this.city = city;
            this.district = district;
            this.town = town;
            this.street = street;
            this.streetNumber = streetNumber;
            this.adcode = adcode;
            this.location = new LatLng(lat, lng);
        }

        public String address() {
            return province + (city.equals(province) ? "" : city) + district + street + streetNumber;
        }

        public PoiInfo toPoiInfo(LatLng from) {
            PoiInfo info = new PoiInfo();
            info.uid = uid;
            info.name = name;
            info.address = address();
            info.city = city;
            info.area = district;
            info.location = location;
            if (from != null) info.distance = (int) Math.round(DistanceUtil.getDistance(from, location));
            return info;
        }
    }

    public static final List<Place> PLACES = List.of(
        new Place("bj-001", "天安门广场", "北京市", "北京市", "东城区", "东华门街道", "东长安街", "", 110101, 39.909187, 116.403963),
        new Place("bj-002", "故宫博物院", "北京市", "北京市", "东城区", "东华门街道", "景山前街", "4号", 110101, 39.924091, 116.403414),
        new Place("bj-003", "王府井步行街", "北京市", "北京市", "东城区", "王府井大街", "王府井大街", "", 110101, 39.917536, 116.418494),
        new Place("bj-004", "北京站", "北京市", "北京市", "东城区", "建国门街道", "毛家湾胡同", "甲13号", 110101, 39.909639, 116.433952),
        new Place("bj-005", "国家大剧院", "北京市", "北京市", "西城区", "西长安街街道", "西长安街", "2号", 110102, 39.910545, 116.396086),
        new Place("bj-006", "北京西站", "北京市", "北京市", "丰台区", "太平桥街道", "莲花池东路", "118号", 110106, 39.901731, 116.328025),
        new Place("bj-007", "中关村广场", "北京市", "北京市", "海淀区", "中关村街道", "中关村大街", "27号", 110108, 39.989383, 116.322049),
        new Place("sh-001", "外滩", "上海市", "上海市", "黄浦区", "外滩街道", "中山东一路", "", 310101, 31.245105, 121.497856),
        new Place("sh-002", "东方明珠", "上海市", "上海市", "浦东新区", "陆家嘴街道", "世纪大道", "1号", 310115, 31.245414, 121.506379),
        new Place("sh-003", "上海站", "上海市", "上海市", "静安区", "天目西路街道", "秣陵路", "303号", 310106, 31.255891, 121.462466),
        new Place("sh-004", "人民广场", "上海市", "上海市", "黄浦区", "南京东路街道", "人民大道", "120号", 310101, 31.237875, 121.482079),
        new Place("gz-001", "广州塔", "广东省", "广州市", "海珠区", "赤岗街道", "阅江西路", "222号", 440105, 23.112223, 113.331084),
        new Place("gz-002", "广州南站", "广东省", "广州市", "番禺区", "钟村街道", "石兴大道", "", 440113, 22.994751, 113.276836)
    );

    private PlaceTable() {}

    /** The nearest place within MAX_ADDRESS_DISTANCE, or null. */
    public static Place nearest(LatLng point) {
        Place best = null;
        // With this cap, a point more than 30 km from all 13 places gets null, so the geocoder
        // reports RESULT_NOT_FOUND and the location client fills only the address parts its file
        // gives, where the SDK geocodes points from its server data.
        double bestDistance = MAX_ADDRESS_DISTANCE;
        for (Place place : PLACES) {
            double d = DistanceUtil.getDistance(point, place.location);
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Places within radius metres of point, nearest first, at most limit of them. */
    public static List<PoiInfo> within(LatLng point, int radius, int limit) {
        List<PoiInfo> result = new ArrayList<>();
        for (Place place : PLACES) {
            PoiInfo info = place.toPoiInfo(point);
            if (info.distance <= radius) result.add(info);
        }
        result.sort(Comparator.comparingInt(p -> p.distance));
        return result.size() > limit ? new ArrayList<>(result.subList(0, limit)) : result;
    }

    /** Places whose name contains keyword, in the city if one is given ("北京" matches "北京市"). */
    public static List<PoiInfo> byKeyword(String city, String keyword) {
        List<PoiInfo> result = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) return result;
        String wanted = city == null ? "" : city.trim();
        for (Place place : PLACES) {
            boolean inCity = wanted.isEmpty() || place.city.startsWith(wanted) || wanted.startsWith(place.city);
            // A plain substring test over 13 fixed names, where the SDK searches its server's
            // place data.
            if (inCity && place.name.contains(keyword.trim())) result.add(place.toPoiInfo(null));
        }
        return result;
    }

    /** The error a search answers with before looking at the table: SDK not set up, or no key. */
    public static SearchResult.ERRORNO setupError() {
        if (!SDKInitializer.isInitialized()) return SearchResult.ERRORNO.PERMISSION_UNFINISHED;
        String key = SDKInitializer.getApiKey();
        if (key == null || key.trim().isEmpty()) return SearchResult.ERRORNO.KEY_ERROR;
        return null;
    }
}
