/*
 * Pairs a position id given at construction with an optional extra string that stays null until
 * setExtra is called. Both fields are public and can also be written directly.
 */
package ad.internal;

public class AdSlotInfo {
    public String posId;
    public String extra;

    public AdSlotInfo(String posId) {
        this.posId = posId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getPosId() {
        return posId;
    }

}
