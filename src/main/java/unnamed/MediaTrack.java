/*
 * Immutable description of one media track: its IDs, timescales, duration, format, sample
 * description entries and edit list. All fields are final and set once by the constructor.
 */
package unnamed;

import com.google.android.exoplayer2.Format;

public final class MediaTrack {

  public final int id;
  public final int type;
  public final long timescale;
  public final long movieTimescale;
  public final long durationUs;
  public final Format format;
  public final int sampleTransformation;
  /**
   * The constructor stores this array and both edit list arrays as given, without copying them.
   * Changes made to them later through another reference show up here.
   */
  public final EncodedPacket[] sampleDescriptionEntries;
  public final int nalUnitLengthFieldLength;

  /**
   * Read together with editListMediaTimes, which is passed alongside it and stored the same way.
   */
  public final long[] editListDurations;
  public final long[] editListMediaTimes;

  public MediaTrack(int id, int type, long timescale, long movieTimescale,
      long durationUs, Format format, int sampleTransformation,
      EncodedPacket[] sampleDescriptionEntries, int nalUnitLengthFieldLength,
      long[] editListDurations, long[] editListMediaTimes) {
    this.id = id;
    this.type = type;
    this.timescale = timescale;
    this.movieTimescale = movieTimescale;
    this.durationUs = durationUs;
    this.format = format;
    this.sampleTransformation = sampleTransformation;
    this.sampleDescriptionEntries = sampleDescriptionEntries;
    this.nalUnitLengthFieldLength = nalUnitLengthFieldLength;
    this.editListDurations = editListDurations;
    this.editListMediaTimes = editListMediaTimes;
  }

}
