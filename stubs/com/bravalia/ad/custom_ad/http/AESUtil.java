// Stand-in for com.bravalia.ad.custom_ad.http.AESUtil (the maker's ad SDK): only base64Decode is used.
package com.bravalia.ad.custom_ad.http;

import android.util.Base64;

public class AESUtil {
    public static byte[] base64Decode(String s) {
        return Base64.decode(s, Base64.DEFAULT);
    }
}
