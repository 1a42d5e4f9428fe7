/*
 * Wraps a Media3 MediaExtractorCompat so callers can open a media source and read its track
 * formats. The expected order is construction, then open with a URI, then getTrackCount and
 * getTrackFormat, and release when done. Each method forwards directly to the one extractor
 * instance held in the field.
 */
package app.inspector;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;

import androidx.media3.common.MediaLibraryInfo;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.inspector.MediaExtractorCompat;

import java.io.IOException;
import java.util.Map;

public final class MediaInspector {
	static {
		// Runs once when the class loads, adding this module name to Media3's list of registered
		// modules.
		MediaLibraryInfo.registerModule("media3.inspector");
	}

	public final MediaExtractorCompat inspector;

	/**
	 * Uses Media3's default extractors and a DefaultDataSource factory built from the given
	 * context.
	 */
	public MediaInspector(Context context) {
		this(new DefaultExtractorsFactory(), new DefaultDataSource.Factory(context));
	}

	public MediaInspector(ExtractorsFactory extractorsFactory, DataSource.Factory dataSourceFactory) {
		inspector = new MediaExtractorCompat(extractorsFactory, dataSourceFactory);
	}

	/**
	 * Must be called before the track queries, which read the tracks found here; reading failures
	 * surface as IOException.
	 */
	public void open(Context context, Uri uri, Map<String, String> headers) throws IOException {
		inspector.setDataSource(context, uri, headers);
	}

	public int getTrackCount() {
		return inspector.getTrackCount();
	}

	/**
	 * Valid indexes run from 0 to getTrackCount() minus one.
	 */
	public MediaFormat getTrackFormat(int index) {
		return inspector.getTrackFormat(index);
	}

	/**
	 * Frees the extractor's resources; the other methods then act on a released extractor.
	 */
	public void release() {
		inspector.release();
	}
}
