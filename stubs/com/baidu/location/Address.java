// Stand-in for com.baidu.location.Address (Baidu Location SDK): the address parts of a fix.
package com.baidu.location;

public final class Address {
    public final String province;
    public final String city;
    public final String district;
    public final String town;
    public final String street;
    public final String streetNumber;
    public final String adcode;
    public final String address;

    private Address(Builder b) {
        province = b.province;
        city = b.city;
        district = b.district;
        town = b.town;
        street = b.street;
        streetNumber = b.streetNumber;
        adcode = b.adcode;
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{province, city, district, street, streetNumber}) {
            if (part != null && !part.isEmpty() && sb.indexOf(part) < 0) sb.append(part);
        }
        address = sb.toString();
    }

    public static class Builder {
        private String province, city, district, town, street, streetNumber, adcode;

        public Builder province(String v) { province = v; return this; }
        public Builder city(String v) { city = v; return this; }
        public Builder district(String v) { district = v; return this; }
        public Builder town(String v) { town = v; return this; }
        public Builder street(String v) { street = v; return this; }
        public Builder streetNumber(String v) { streetNumber = v; return this; }
        public Builder adcode(String v) { adcode = v; return this; }

        public Address build() {
            return new Address(this);
        }
    }
}
