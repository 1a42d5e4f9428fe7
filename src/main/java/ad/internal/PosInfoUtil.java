/*
 * Sets each given PosInfoBean's expand value to the FunctionConfig entry for its platform; passing
 * no arguments does nothing, and a null element throws.
 */
package ad.internal;

import com.bravalia.ad.api.FunctionConfig;
import com.bravalia.ad.api.bean.PosInfoBean;

public abstract class PosInfoUtil {
    public static void fillExpand(PosInfoBean... posInfoList) {
        for (PosInfoBean posInfo : posInfoList) {
            FunctionConfig fc = FunctionConfig.instance();
            posInfo.setExpand(fc.getExpand(posInfo.getPosPlatform()));
        }
    }
}
