package unnamed;

/**
 * Listener for track changes and source information.
 */
public interface PlaybackListener {

    void onTrackChanged(com.google.android.exoplayer2.util.rgasIg trackGroups, SectionInfo root,
                        SectionReader.Chunk mediaSource);

    void onSourceInfo(com.google.android.exoplayer2.util.dzAiYI displayInfo);
}
