// Stand-in for com.bytedance.msdk.adapter.beizi.BeiZiInitManager (Pangle's BeiZi adapter): keeps the
// privacy controller handed to the adapter.
package com.bytedance.msdk.adapter.beizi;

import com.beizi.fusion.BeiZiCustomController;

public class BeiZiInitManager {
    private static final BeiZiInitManager INSTANCE = new BeiZiInitManager();
    private volatile BeiZiCustomController customController;

    public static BeiZiInitManager getInstance() {
        return INSTANCE;
    }

    public void setCustomController(BeiZiCustomController controller) {
        this.customController = controller;
    }

    public BeiZiCustomController getCustomController() {
        return customController;
    }
}
