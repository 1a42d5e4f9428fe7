/*
 * Parses binary table sections into Metadata holding AppInfoTable entries. decode checks the first
 * byte of the buffer and, on a match, hands the whole buffer to parseSection. parseSection walks
 * fixed-width header fields, then a loop of entries, each with a nested loop of tag-length items.
 * An entry yields an AppInfoTable only when it carries both a tag 2 item with protocol 3 and a tag
 * 21 item, whose two strings are joined. A section with no such entry decodes to null.
 */
package app.parser;

import androidx.annotation.Nullable;
import androidx.media3.common.Metadata;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.SimpleMetadataDecoder;
import androidx.media3.extractor.metadata.dvbsi.AppInfoTable;
import androidx.media3.extractor.metadata.dvbsi.AppInfoTableDecoder;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Decodes sections whose first byte is 0x74 into metadata entries.
 */
public final class SectionMetadataDecoder extends SimpleMetadataDecoder {

  @Override
  @Nullable
  public Metadata decode(MetadataInputBuffer input, ByteBuffer buffer) {
    // Only sections starting with 0x74 (ascii 't') are parsed
    if (buffer.get() == (byte) AppInfoTableDecoder.APPLICATION_INFORMATION_TABLE_ID) {
      // buffer.get() consumed the first byte, but the bit array is built over the backing array
      // from its start, so parseSection reads that byte again as part of its header.
      return parseSection(new ParsableBitArray(buffer.array(), buffer.limit()));
    }

    // Any other first byte gives null, meaning no metadata for this buffer.
    return null;
  }

  @Nullable
  public static Metadata parseSection(ParsableBitArray sectionData) {
    // The first 8 of these skipped bits are the table id byte checked in decode; the next 4
    // precede the 12-bit section length.
    sectionData.skipBits(12);

    int sectionLength = sectionData.readBits(12);
    // After 24 bits the position is byte 3, so a section length of 100 gives dataEnd = 3 + 100 - 4
    // = 99, leaving the section's last 4 bytes out of the entry loop.
    int dataEnd = sectionData.getBytePosition() + sectionLength - 4;

    sectionData.skipBits(44);

    // 44 skipped bits plus these 12 end on a byte boundary at byte 10, which keeps the byte-based
    // skip that follows aligned.
    int descriptorLoopLength = sectionData.readBits(12);
    sectionData.skipBytes(descriptorLoopLength);
    sectionData.skipBits(16);

    var metadataEntries = new ArrayList();
    while(sectionData.getBytePosition() < dataEnd) {
      // Each entry has a 9-byte header: 48 skipped bits, an 8-bit control code, 4 skipped bits and a
      // 12-bit byte count of its tag items.
      sectionData.skipBits(48);

      int controlCode = sectionData.readBits(8);

      sectionData.skipBits(4);

      // Counts bytes of tag items, so sectionNumberEnd is a byte position; the 72 header bits
      // leave the reader byte-aligned.
      int sectionNumberLength = sectionData.readBits(12);
      int sectionNumberEnd = sectionData.getBytePosition() + sectionNumberLength;

      @Nullable String urlBase = null;
      @Nullable String urlExtension = null;

      // Tag 2 with protocol 3 gives the first part of the value, tag 21 the second part
      while (sectionData.getBytePosition() < sectionNumberEnd) {
        int tag = sectionData.readBits(8);
        int length = sectionData.readBits(8);
        // end is the byte just past this item's payload, whatever the case below reads from it.
        int end = sectionData.getBytePosition() + length;

        switch (tag) {
          case 2:
            int protocolId = sectionData.readBits(16);
            sectionData.skipBits(8);

            if (protocolId == 3) {
              while (sectionData.getBytePosition() < end) {
                int nameLength = sectionData.readBits(8);
                // Within one item, a later name replaces an earlier one, so the last name read is
                // the one kept.
                urlBase = sectionData.readBytesAsString(nameLength, StandardCharsets.US_ASCII);

                int urlExtensionCount = sectionData.readBits(8);

                for (int i = 0; i < urlExtensionCount; i++) {
                  int urlExtensionLength = sectionData.readBits(8);

                  // Only the lengths are read; these strings never reach the result.
                  sectionData.skipBytes(urlExtensionLength);
                }
              }
            }

            break;
          case 21:
            urlExtension = sectionData.readBytesAsString(length, StandardCharsets.US_ASCII);
            break;
          default:
            break;
        }

        // end is a byte position, so multiplying by 8 gives the bit position; the jump skips any
        // bytes a case left unread, so unknown tags never shift where the next item starts.
        sectionData.setPosition(end * 8);
      }

      // Realigns to the entry's declared end, so the next entry's header is read from the right
      // byte even if the items over- or under-ran.
      sectionData.setPosition(sectionNumberEnd * 8);

      // Example: items giving the strings ab and cd add an entry with value abcd; if either is
      // missing, the entry is dropped even though its control code was read.
      if (urlBase != null && urlExtension != null) {
        metadataEntries.add(new AppInfoTable(controlCode, urlBase + urlExtension));
      }
    }

    // An empty list gives null rather than an empty Metadata.
    if (metadataEntries.isEmpty()) {
      return null;
    }

    return new Metadata(metadataEntries);
  }
}
