/*
 * Holds parsed WebVTT cues and answers timing queries over them. The constructor records each
 * cue's start and end in eventTimesUs in cue order, plus a sorted copy in sortedTimesUs. The
 * event-index methods use the sorted copy, while getCues scans the unsorted pairs alongside the
 * cue list.
 */
package webvtt;

import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Util;
import androidx.media3.extractor.text.Subtitle;
import androidx.media3.extractor.text.webvtt.WebvttCueInfo;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class WebvttSubtitle implements Subtitle {

    public final List<WebvttCueInfo> cues;
    public final long[] eventTimesUs;
    public final long[] sortedTimesUs;

    public WebvttSubtitle(List<WebvttCueInfo> cueList) {
        cues = Collections.unmodifiableList(new ArrayList<>(cueList));
        // Entry 2i is cue i's start and 2i+1 is its end, so the array lines up with cues by index.
        // Example: cues [0,2000) and [1000,3000) give [0,2000,1000,3000], sorted to
        // [0,1000,2000,3000].
        eventTimesUs = new long[cueList.size() * 2];

        for (int i = 0; i < cueList.size(); i++) {
            WebvttCueInfo cue = cueList.get(i);
            int timeIndex = i * 2;
            eventTimesUs[timeIndex] = cue.startTimeUs;
            eventTimesUs[timeIndex + 1] = cue.endTimeUs;
        }

        sortedTimesUs = Arrays.copyOf(eventTimesUs, eventTimesUs.length);
        Arrays.sort(sortedTimesUs);
    }

    @Override
    public int getNextEventTimeIndex(long timeUs) {
        // With inclusive false, this finds the first time strictly above timeUs; at 1000 in the
        // example that is index 2, and past the last time the search returns the length, which
        // maps to -1.
        int index = Util.binarySearchCeil(sortedTimesUs, timeUs, false, false);
        return index < sortedTimesUs.length ? index : -1;
    }

    @Override
    public List<Cue> getCues(long timeUs) {
        List<Cue> result = new ArrayList<>();
        List<WebvttCueInfo> carryOverCues = new ArrayList<>();

        for (int i = 0; i < cues.size(); i++) {
            // A cue is active from its start, inclusive, to its end, exclusive.
            if (eventTimesUs[i * 2] <= timeUs && timeUs < eventTimesUs[i * 2 + 1]) {
                WebvttCueInfo cueInfo = cues.get(i);
                // Cues without a line position are stacked in start time order below.
                if (cueInfo.cue.line == Cue.DIMEN_UNSET) {
                    carryOverCues.add(cueInfo);
                } else {
                    result.add(cueInfo.cue);
                }
            }
        }

        Collections.sort(carryOverCues, (left, right) -> Long.compare(left.startTimeUs, right.startTimeUs));
        for (int i = 0; i < carryOverCues.size(); i++) {
            // The earliest unpositioned cue gets line -1 and later ones get -2, -3 and so on; the
            // sort is stable, so cues with equal starts keep cue order.
            result.add(carryOverCues.get(i).cue.buildUpon().setLine(-1 - i, Cue.LINE_TYPE_NUMBER).build());
        }

        return result;
    }

    @Override
    public long getEventTime(int index) {
        Preconditions.checkArgument(index >= 0);
        Preconditions.checkArgument(index < sortedTimesUs.length);
        return sortedTimesUs[index];
    }

    @Override
    public int getEventTimeCount() {
        return sortedTimesUs.length;
    }
}
