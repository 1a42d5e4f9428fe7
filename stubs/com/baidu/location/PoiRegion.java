// Stand-in for com.baidu.location.PoiRegion (Baidu Location SDK): the area a fix lies in.
package com.baidu.location;

public class PoiRegion {
    private final String name;

    public PoiRegion(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
