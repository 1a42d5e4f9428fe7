// Stand-in for ad.webtask.AdScheduler (the maker's ad SDK): its error reporter has no server here,
// so a report is only written to the log.
package ad.webtask;

import com.bravalia.ad.util.ALog;

public class AdScheduler {
    private static final AdScheduler INSTANCE = new AdScheduler();

    public final ErrorReporter errorReporter = new ErrorReporter();

    public static AdScheduler getInstance() {
        return INSTANCE;
    }

    public static class ErrorReporter {
        public void errorReport(String report) {
            ALog.e("AdScheduler", report);
        }
    }
}
