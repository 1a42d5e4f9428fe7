/*
 * Decodes an ICY metadata block into an IcyInfo. decodeText turns the bytes into text, trying
 * UTF-8 first and ISO-8859-1 second, and always rewinds the buffer so that decode can then copy
 * every byte into the raw array. decode scans the text for key='value'; entries and keeps only
 * StreamTitle and StreamUrl, matching the keys without regard to ASCII case.
 */
package app.stream.icy;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.SimpleMetadataDecoder;
import androidx.media3.extractor.metadata.icy.IcyInfo;

import com.google.common.base.Ascii;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses ICY-style key='value'; pairs from a metadata block into an IcyInfo that always keeps
 * the raw bytes.
 */
public final class IcyMetadataParser extends SimpleMetadataDecoder {
  /**
   * Lazy groups make each match stop at the first quote-semicolon after a key, so
   * StreamTitle='A';StreamUrl='u'; gives two matches, (StreamTitle, A) and (StreamUrl, u); DOTALL
   * lets keys and values span line breaks.
   */
  public static final Pattern keyValuePattern =
      Pattern.compile("(.+?)='(.*?)';", Pattern.DOTALL);

  /**
   * Both decoders are reused across calls and reset after each use, so a finished or failed decode
   * leaves no state behind for the next one.
   */
  public final CharsetDecoder utf8Decoder = StandardCharsets.UTF_8.newDecoder();
  public final CharsetDecoder latin1Decoder = StandardCharsets.ISO_8859_1.newDecoder();

  @Override
  public Metadata decode(MetadataInputBuffer request, ByteBuffer buffer) {
    String content = decodeText(buffer);

    // decodeText has rewound the buffer, so this reads from position 0 up to the limit and copies
    // the whole block.
    byte[] rawBytes = new byte[buffer.limit()];
    buffer.get(rawBytes);

    // When neither charset decodes the text, the raw bytes are still kept, with no title or URL.
    if (content == null) {
      return new Metadata(new IcyInfo(rawBytes, null, null));
    }

    Matcher matcher = keyValuePattern.matcher(content);

    int pos = 0;
    String streamTitle = null;
    String streamUrl = null;

    // find(pos) resumes the search after the previous match. Keys other than the two below are
    // skipped, and a repeated key keeps its last value.
    while (matcher.find(pos)) {
      String key = matcher.group(1);
      String value = matcher.group(2);

      if (key != null) {
        switch (Ascii.toLowerCase(key)) {
          case "streamtitle":
            streamTitle = value;
            break;
          case "streamurl":
            streamUrl = value;
            break;
        }
      }

      pos = matcher.end();
    }

    return new Metadata(new IcyInfo(rawBytes, streamTitle, streamUrl));
  }

  public final String decodeText(ByteBuffer buffer) {
    String result = null;

    try {
      result = utf8Decoder.decode(buffer).toString();
    } catch (CharacterCodingException utf8Error) {
      // Fall back to ISO-8859-1 when the data is not valid UTF-8
      utf8Decoder.reset();
      ((Buffer) buffer).rewind();

      try {
        result = latin1Decoder.decode(buffer).toString();
      } catch (CharacterCodingException latin1Error) {
        // Ignore
      } finally {
        latin1Decoder.reset();
      }
    } finally {
      // Runs on both success and failure, so the caller always gets the buffer back at position 0.
      utf8Decoder.reset();
      ((Buffer) buffer).rewind();
    }

    return result;
  }
}
