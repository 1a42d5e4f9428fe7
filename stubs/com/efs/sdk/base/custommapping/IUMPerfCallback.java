// Stand-in for com.efs.sdk.base.custommapping.IUMPerfCallback (Umeng APM 2.x, not served; the
// served apm 1.x lacks it): callback for performance events.
package com.efs.sdk.base.custommapping;

public interface IUMPerfCallback {
    enum PerfType { PERF_TYPE_LAUNCH, PERF_TYPE_PAGE }

    void onCallback(PerfType type);
}
