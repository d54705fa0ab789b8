/*
 * Finds byte positions in an Ogg stream for a target granule position, driven by repeated readPage
 * calls from an extractor. A non-negative result from readPage is a byte position for the caller
 * to move to before calling again. A result of -(g + 2) reports that the seek ended at granule g,
 * and -1 means nothing is pending. The constructor either takes the total granule count from a
 * stream that is a single page, or starts by jumping near the end to read the last page's granule.
 * startSeek then resets the window that getNextSeekPosition narrows by interpolation.
 */
package unnamed;

import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.ogg.OggPageHeader;
import com.google.android.exoplayer2.extractor.ogg.StreamReader;
import com.google.android.exoplayer2.util.Assertions;

import java.io.EOFException;
import java.io.IOException;

/* Seeks in an Ogg stream. */
final class OggSeeker implements com.google.android.exoplayer2.extractor.ogg.OggSeeker {

    private static final int STATE_SEEK_TO_END = 0;
    private static final int STATE_READ_LAST_PAGE = 1;
    private static final int STATE_SEEK = 2;
    private static final int STATE_IDLE = 3;

    private static final long MAX_PAGE_SIZE = 65307;
    /**
     * Windows narrower than this many bytes end the narrowing: the search then reads pages forward
     * from start instead of guessing again.
     */
    private static final long MATCH_BYTE_RANGE = 100000;

    private final OggPageHeader pageHeader = new OggPageHeader();
    private final StreamReader positionMapper;

    private final long endPosition;
    private final long startPosition;

    /**
     * Granule of the stream's last page. It stays 0 until known, and createSeekMap returns null
     * while it is 0.
     */
    private long totalGranules;

    private int state;
    /**
     * start and end bound the current search window in bytes, and granuleOfStart and granuleOfEnd
     * are the granules at its edges; resetSeekState sets them and getNextSeekPosition narrows
     * them.
     */
    private long start;
    private long end;
    private long positionBeforeSeekToEnd;
    private long targetGranule;
    private long granuleOfStart;
    private long granuleOfEnd;

    @Override
    public SeekMap getSeekMap() {
        return createSeekMap();
    }

    public OggSeeker(
            long startPosition,
            long endPosition,
            StreamReader positionMapper,
            int firstPayloadPageSize,
            long firstPayloadPageGranulePosition) {
        // Requires a non-empty byte range that starts at 0 or later.
        Assertions.checkArgument(startPosition >= 0 && endPosition > startPosition);
        this.positionMapper = positionMapper;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        // A stream whose first payload page spans every byte from startPosition to endPosition is
        // a single page, so that page's granule is the total and no trip to the end is needed.
        if (firstPayloadPageSize == endPosition - startPosition) {
            this.totalGranules = firstPayloadPageGranulePosition;
            state = STATE_IDLE;
        } else {
            state = STATE_SEEK_TO_END;
        }
    }

    @Override
    public long readPage(ExtractorInput input) throws IOException, InterruptedException {
        switch (state) {
            case STATE_SEEK_TO_END: {
                // Remembered so the caller can be sent back here once the last page has been read.
                positionBeforeSeekToEnd = input.getPosition();
                state = STATE_READ_LAST_PAGE;
                // With endPosition 500000 the search starts at 434693. If the input already stands
                // at or past that point, the last granule is read from where it stands, within
                // this same call.
                long lastPageSearchPosition = endPosition - MAX_PAGE_SIZE;
                if (lastPageSearchPosition > positionBeforeSeekToEnd) {
                    return lastPageSearchPosition;
                }
                break;
            }
            case STATE_READ_LAST_PAGE:
                break;
            case STATE_SEEK: {
                long currentGranule = 0;
                if (targetGranule != 0) {
                    long position = getNextSeekPosition(targetGranule, input);
                    if (position >= 0) {
                        return position;
                    }
                    // A negative result carries the granule of the page just passed, so -1002
                    // decodes to 1000. findPagePosition then walks forward from there to the first
                    // page at or past the target.
                    currentGranule = findPagePosition(input, targetGranule, -(position + 2));
                }
                state = STATE_IDLE;
                // Encodes the reached granule g as -(g + 2): g = 0 gives -2, so the result never
                // collides with -1 or with a byte position. A target of 0 finishes at once with
                // -2.
                return -(currentGranule + 2);
            }
            case STATE_IDLE:
                return -1;
            default:
                throw new IllegalStateException();
        }
        totalGranules = findLastGranule(input);
        state = STATE_IDLE;
        // Returning the saved position sends the caller back to where reading stood before the
        // jump to the end.
        return positionBeforeSeekToEnd;
    }

    @Override
    public long startSeek(long timeUs) {
        // Seeking is refused while the total granule count is still being found, because
        // STATE_SEEK_TO_END and STATE_READ_LAST_PAGE fail this check.
        Assertions.checkArgument(state == STATE_IDLE || state == STATE_SEEK);
        // Time 0 maps straight to granule 0 without asking positionMapper.
        targetGranule = timeUs != 0 ? positionMapper.convertTimeToGranule(timeUs) : 0;
        state = STATE_SEEK;
        resetSeekState();
        return targetGranule;
    }

    public OggSeekMap createSeekMap() {
        return totalGranules != 0 ? new OggSeekMap() : null;
    }

    public void resetSeekState() {
        start = startPosition;
        end = endPosition;
        granuleOfStart = 0;
        granuleOfEnd = totalGranules;
    }

    /**
     * Each call reads the next page header at or after the input's position and narrows the window
     * around targetGranule. It returns either a byte position to try next or -(granule + 2) once a
     * fitting page is reached.
     */
    public long getNextSeekPosition(long targetGranule, ExtractorInput input) throws IOException, InterruptedException {
        if (start == end) {
            return -(granuleOfStart + 2);
        }

        long initialPosition = input.getPosition();
        // No page was found before end. If the search began at start, the window holds no page at
        // all; otherwise the caller is sent back to start.
        if (!findCapturePattern(input, end)) {
            if (start == initialPosition) {
                throw new IOException("No ogg page can be found.");
            }
            return start;
        }

        pageHeader.populate(input, false);
        // populate only peeks, so after the peek reset the input still stands at the page's first
        // byte; pageSize is then used to skip the page or to step back over it.
        input.resetPeekPosition();

        long granuleDistance = targetGranule - pageHeader.granulePosition;
        int pageSize = pageHeader.headerSize + pageHeader.bodySize;
        // A page whose granule lies from 0 to 72000 below the target is accepted: it is skipped,
        // leaving the input just after it.
        if (0 <= granuleDistance && granuleDistance <= 72 * 1000) {
            // Seeked to the correct page.
            input.skipFully(pageSize);
            return -(pageHeader.granulePosition + 2);
        } else {
            if (granuleDistance < 0) {
                // The target lies before this page, so the position where this search began
                // becomes the new end.
                end = initialPosition;
                granuleOfEnd = pageHeader.granulePosition;
            } else {
                start = input.getPosition() + pageSize;
                granuleOfStart = pageHeader.granulePosition;
                // With end 300000, start 250000 and pageSize 4000, the sum 54000 is below
                // MATCH_BYTE_RANGE, so the page is skipped and its granule returned.
                if ((end - start + pageSize) < MATCH_BYTE_RANGE) {
                    // We are close with the target granule.
                    input.skipFully(pageSize);
                    return -(granuleOfStart + 2);
                }
            }
        }

        if (end - start < MATCH_BYTE_RANGE) {
            // Collapsing end onto start makes the next call stop at its first check, returning
            // granuleOfStart.
            end = start;
            return start;
        }

        // The offset is two page sizes when moving back and one when moving forward. With position
        // 400000, pageSize 4000, granuleDistance 100000 and a 600000-byte window spanning 1200000
        // granules, the guess is 400000 - 4000 + 50000 = 446000.
        long offset = pageSize * (granuleDistance <= 0 ? 2L : 1L);
        // Estimate the position to seek using linear interpolation.
        long nextPosition = input.getPosition()
                - offset
                + (granuleDistance * (end - start) / (granuleOfEnd - granuleOfStart));
        // Keep the position within [start, end).
        return Math.min(Math.max(nextPosition, start), end - 1);
    }

    /**
     * Whole-stream linear estimate used by OggSeekMap. With startPosition 0, endPosition 1000000,
     * totalGranules 2000000, granuleDistance 500000 and offset 30000 it gives 250000 - 30000 =
     * 220000, clamped to [startPosition, endPosition - 1]. The map exists only when totalGranules
     * is non-zero, so the divisor is non-zero there.
     */
    private long getEstimatedPosition(long position, long granuleDistance, long offset) {
        position += (granuleDistance * (endPosition - startPosition) / totalGranules)
                - offset;
        if (position < startPosition) {
            position = startPosition;
        }
        if (position >= endPosition) {
            position = endPosition - 1;
        }
        return position;
    }

    void ensureCapturePattern(ExtractorInput input) throws IOException, InterruptedException {
        if (!findCapturePattern(input, endPosition)) {
            throw new EOFException();
        }
    }

    /**
     * Scans forward for the bytes 'O', 'g', 'g', 'S' in peeks of up to 2048 bytes; on a match the
     * input is moved to the 'O' and true is returned. limit is raised by 3, capped at endPosition,
     * so a pattern starting just before limit is still read whole. False means fewer than 4 bytes
     * remain before that bound.
     */
    boolean findCapturePattern(ExtractorInput input, long limit)
            throws IOException, InterruptedException {
        limit = Math.min(limit + 3, endPosition);
        byte[] buffer = new byte[2048];
        int peekLength = buffer.length;
        while (true) {
            if (input.getPosition() + peekLength > limit) {
                // Make sure to not peek beyond the end of the input.
                peekLength = (int) (limit - input.getPosition());
                if (peekLength < 4) {
                    return false;
                }
            }
            input.peekAllowEnd(buffer, 0, peekLength, false);
            for (int i = 0; i < peekLength - 3; i++) {
                if (buffer[i] == 'O'
                        && buffer[i + 1] == 'g'
                        && buffer[i + 2] == 'g'
                        && buffer[i + 3] == 'S') {
                    input.skipFully(i);
                    return true;
                }
            }
            // Skip all but the last 3 bytes, in case the pattern started in those bytes.
            input.skipFully(peekLength - 3);
        }
    }

    /**
     * Throws EOFException when no page exists from the current position to endPosition.
     */
    long findLastGranule(ExtractorInput input) throws IOException, InterruptedException {
        ensureCapturePattern(input);

        // Clearing the header drops any end flag left over from an earlier read, so the walk below
        // reads at least one page.
        pageHeader.reset();
        // Walks page by page until a page has bit 0x04 set in its type or endPosition is reached.
        // The last header's granule position is the result.
        while ((pageHeader.type & 0x04) != 0x04 && input.getPosition() < endPosition) {
            pageHeader.populate(input, false);
            input.skipFully(pageHeader.headerSize + pageHeader.bodySize);
        }

        return pageHeader.granulePosition;
    }

    /**
     * Stops at the first page whose granule is at or past targetGranule, leaving the input at that
     * page's start, and returns the granule of the last page passed, or foundGranule if none was
     * passed. For target 5000 and pages 3000, 4500 and 6000, it skips two pages and returns 4500.
     */
    long findPagePosition(ExtractorInput input, long targetGranule, long foundGranule)
            throws IOException, InterruptedException {
        pageHeader.populate(input, false);
        while (pageHeader.granulePosition < targetGranule) {
            input.skipFully(pageHeader.headerSize + pageHeader.bodySize);
            foundGranule = pageHeader.granulePosition;
            pageHeader.populate(input, false);
        }
        input.resetPeekPosition();
        return foundGranule;
    }

    /**
     * Created by createSeekMap only while totalGranules is non-zero, and it reads totalGranules
     * again on every call.
     */
    private class OggSeekMap implements SeekMap {

        @Override
        public long applyDelta(long timeUs) {
            // Time 0 maps to startPosition directly; any other time uses the whole-stream estimate
            // with a fixed offset of 30000.
            if (timeUs == 0) {
                return startPosition;
            }
            long targetGranule = positionMapper.convertTimeToGranule(timeUs);
            return getEstimatedPosition(
                    startPosition, targetGranule, 30000);
        }

        @Override
        public long getValue() {
            // The stream duration comes from converting the last page's granule to time.
            return positionMapper.convertGranuleToTime(totalGranules);
        }

        @Override
        public boolean isExpired() {
            return true;
        }
    }

}
