/*
 * Parses one WebVTT document from a byte range into timed cues. parse checks the header and skips
 * the header's trailing lines, then uses peekBlockType to classify each following block without
 * consuming it. NOTE blocks are skipped, STYLE blocks feed WebvttCssParser, and other blocks go to
 * WebvttCueParser along with the styles collected so far. The cues are wrapped in a WebvttSubtitle
 * and converted to timed output through LegacySubtitleUtil.
 */
package webvtt;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.text.LegacySubtitleUtil;
import androidx.media3.extractor.text.SubtitleParser;
import androidx.media3.extractor.text.webvtt.WebvttCueInfo;
import androidx.media3.extractor.text.webvtt.WebvttCueParser;
import androidx.media3.extractor.text.webvtt.WebvttParserUtil;

import java.util.ArrayList;
import java.util.List;

public final class WebvttParser implements SubtitleParser {

    private static final int BLOCK_TYPE_UNKNOWN = -1;
    private static final int BLOCK_TYPE_EOF = 0;
    private static final int BLOCK_TYPE_COMMENT = 1;
    private static final int BLOCK_TYPE_STYLE = 2;
    private static final int BLOCK_TYPE_CUE = 3;

    public final ParsableByteArray parserBuffer;
    public final WebvttCssParser styleParser;

    public WebvttParser() {
        parserBuffer = new ParsableByteArray();
        styleParser = new WebvttCssParser();
    }

    @Override
    public void parse(
            byte[] data,
            int offset,
            int length,
            SubtitleParser.OutputOptions outputOptions,
            Consumer output) {
        // The buffer limit is offset + length and reading starts at offset, so only the requested
        // range is parsed. Example: offset 10 and length 50 read bytes 10 to 59.
        parserBuffer.reset(data, offset + length);
        parserBuffer.setPosition(offset);

        List styles = new ArrayList<>();

        try {
            WebvttParserUtil.validateWebvttHeaderLine(parserBuffer);
        } catch (ParserException e) {
            // A bad header surfaces as an IllegalArgumentException wrapping the ParserException.
            throw new IllegalArgumentException(e);
        }

        // Consume the lines after the header.
        while (!TextUtils.isEmpty(parserBuffer.readLine())) {}

        List<WebvttCueInfo> rawCues = new ArrayList<>();
        int blockType;
        while ((blockType = peekBlockType(parserBuffer)) != BLOCK_TYPE_EOF) {
            if (blockType == BLOCK_TYPE_COMMENT) {
                skipBlock(parserBuffer);
            } else if (blockType == BLOCK_TYPE_STYLE) {
                // Styles must come before any cue, because each cue is parsed with only the styles
                // gathered up to that point.
                if (!rawCues.isEmpty()) {
                    throw new IllegalArgumentException(
                            "A style block was found after the first cue.");
                }
                parserBuffer.readLine(); // Consume the STYLE line.
                styles.addAll(styleParser.parseBlock(parserBuffer));
            } else if (blockType == BLOCK_TYPE_CUE) {
                @Nullable WebvttCueInfo cue = WebvttCueParser.parseCue(parserBuffer, styles);
                // Cues that parseCue returns as null are dropped.
                if (cue != null) {
                    rawCues.add(cue);
                }
            }
        }

        WebvttSubtitle subtitle = new WebvttSubtitle(rawCues);
        LegacySubtitleUtil.toCuesWithTiming(subtitle, outputOptions, output);
    }

    @Override
    public int getCueReplacementBehavior() {
        return Format.CUE_REPLACEMENT_BEHAVIOR_MERGE;
    }

    public static int peekBlockType(ParsableByteArray parserBuffer) {
        int position = 0;
        @Nullable String line = null;
        int blockType = BLOCK_TYPE_UNKNOWN;

        // Each branch sets a type other than UNKNOWN, so the loop body runs once. An empty line
        // matches none of the tests and is classed as CUE, and any line starting with NOTE counts
        // as a comment.
        while (blockType == BLOCK_TYPE_UNKNOWN) {
            position = parserBuffer.getPosition();
            line = parserBuffer.readLine();
            if (line == null) {
                blockType = BLOCK_TYPE_EOF;
            } else if ("STYLE".equals(line)) {
                // Line is start of STYLE block
                blockType = BLOCK_TYPE_STYLE;
            } else if (line.startsWith("NOTE")) {
                // Line is start of COMMENT block
                blockType = BLOCK_TYPE_COMMENT;
            } else {
                // Line is start of CUE
                blockType = BLOCK_TYPE_CUE;
            }
        }

        // Rewinding to the line's start leaves the block for the caller to read, which is why
        // parse consumes the STYLE line itself.
        parserBuffer.setPosition(position);
        return blockType;
    }

    /**
     * Skips to just after the next empty line (or EOF).
     */
    public static void skipBlock(ParsableByteArray parserBuffer) {
        while (!TextUtils.isEmpty(parserBuffer.readLine())) {}
    }
}
