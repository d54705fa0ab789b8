/*
 * Supplies one lazily created ChannelInfo whose channel and sub-channel are read from
 * ChannelReader on each call, not cached.
 */
package unnamed;

import com.st.channeltrack.ChannelInfo;

/**
 * 单例模式
 */
public class SingletonChannelInfo implements ChannelInfo {

    private SingletonChannelInfo() {}

    /**
     * volatile makes the double-checked locking sound: other threads see the reference only after
     * construction completes.
     */
    private volatile static SingletonChannelInfo instance = null;

    public static ChannelInfo getInstance() {
        // The second check inside the lock stops two threads that both passed the first from each
        // creating an instance.
        if (instance == null) {
            synchronized (SingletonChannelInfo.class) {
                if (instance == null) {
                    instance = new SingletonChannelInfo();
                }
            }
        }
        return instance;
    }

    @Override
    public String getChannel() {
        return com.st.channeltrack.ChannelReader.getChannel();
    }

    @Override
    public String getSubChannel() {
        return com.st.channeltrack.ChannelReader.getSubChannel();
    }
}
