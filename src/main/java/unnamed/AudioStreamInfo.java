/*
 * Package-private holder for audio stream parameters, with no behavior of its own.
 */
package unnamed;

class AudioStreamInfo
{
    int channelCount;
    int sampleRate;
    int bitrate;
    boolean isVariable;
    int frameSize;
    int codecId;
    int[] offsets;
    int headerSize;
    int padding;
    int profile;
    boolean hasCrc;
}
