// Stand-in for com.bravalia.ad.cn_oaid.OAIDException (the maker's ad SDK): OAID lookup failure (unchecked).
package com.bravalia.ad.cn_oaid;

public class OAIDException extends RuntimeException {
    public OAIDException(String message) {
        super(message);
    }
}
