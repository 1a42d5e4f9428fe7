// Stand-in for com.beizi.fusion.BeiZis (BeiZi ad SDK): keeps the transfer-protocol setting; the
// stand-in loads no ads.
package com.beizi.fusion;

public class BeiZis {
    private static volatile boolean transferProtocol;

    public static void setTransferProtocol(boolean https) {
        transferProtocol = https;
    }

    public static boolean isTransferProtocol() {
        return transferProtocol;
    }
}
