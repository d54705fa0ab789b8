/*
 * Holds one encoded packet's keyframe flag, sequence number and payload bytes in final fields set
 * by the constructor.
 */
package unnamed;

/**
 * 封装的编码包
 */
public final class EncodedPacket {

  public final boolean keyFrame;
  public final int sequence;
  public final byte[] payload;

  public EncodedPacket(boolean keyFrame, int sequence, byte[] payload) {
    this.keyFrame = keyFrame;
    this.sequence = sequence;
    this.payload = payload;
  }
}
