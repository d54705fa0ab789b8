// Stand-in for ExoPlayer's CryptoInfo (ExoPlayer is not served): the encryption data of an input buffer
// (unnamed/ByteBufferHolder); nothing here decrypts.
package com.google.android.exoplayer2.decoder;

public final class CryptoInfo {
}
