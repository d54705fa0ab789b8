/*
 * Decodes a GIF stream into a GifDrawableResource. The whole stream is read into a byte array, a
 * header parser and a frame decoder are borrowed from pools, the header is parsed and the first
 * frame is decoded. A GifDrawable is then built from the header, the bytes and that first frame.
 * Both pooled objects are released in a finally block, so they go back to their pools on success,
 * on a null result and on exceptions. Unless pools are passed in, every instance shares the same
 * static pools, whose methods are synchronized.
 */
package com.bumptech.glide.load.resource.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

import unnamed.GifDecoder;
import unnamed.GifHeader;
import unnamed.GifHeaderParser;
import unnamed.PoolFactory;
import unnamed.UnitTransformation;

public class GifResourceDecoder implements ResourceDecoder<InputStream, GifDrawable> {
    private static final GifHeaderParserPool defaultParserPool = new GifHeaderParserPool();
    private static final GifDecoderPool defaultDecoderPool = new GifDecoderPool();

    private final Context context;
    private final BitmapPool bitmapPool;
    private final GifBitmapProvider bitmapProvider;
    private final GifHeaderParserPool parserPool;
    private final GifDecoderPool decoderPool;

    public GifResourceDecoder(Context context, BitmapPool bitmapPool) {
        this(context, bitmapPool, defaultParserPool, defaultDecoderPool);
    }

    GifResourceDecoder(Context context, BitmapPool bitmapPool, GifHeaderParserPool parserPool, GifDecoderPool decoderPool) {
        this.context = context;
        this.bitmapPool = bitmapPool;
        this.decoderPool = decoderPool;
        // There is one provider per decoder instance, shared by the pooled decoders it creates and
        // by every GifDrawable it builds.
        this.bitmapProvider = new GifBitmapProvider(bitmapPool);
        this.parserPool = parserPool;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public GifDrawableResource decode(InputStream source, int width, int height) {
        byte[] data = readStream(source);
        GifHeaderParser parser = parserPool.obtain(data);
        GifDecoder decoder = decoderPool.obtain(bitmapProvider);
        try {
            return decodeFromData(data, width, height, parser, decoder);
        } finally {
            parserPool.release(parser);
            decoderPool.release(decoder);
        }
    }

    private GifDrawableResource decodeFromData(byte[] data, int width, int height, GifHeaderParser parser,
            GifDecoder decoder) {
        Bitmap firstFrame;
        Transformation<Bitmap> unitTransformation;
        GifDrawable gifDrawable;
        final GifHeader header = parser.parseHeader();
        // A header with no frames or a non-OK status yields null instead of a resource, before any
        // frame is decoded.
        if (header.getNumFrames() <= 0 || header.getStatus() != GifDecoder.STATUS_OK) {
            return null;
        }

        firstFrame = decodeFirstFrame(decoder, header, data);
        if (firstFrame == null) {
            return null;
        }
        // Drawables start with the unit transformation, and a GifDrawableTransformation can later
        // set a different frame transformation on them.
        unitTransformation = UnitTransformation.get();

        gifDrawable = new GifDrawable(context, bitmapProvider, bitmapPool, unitTransformation, width,
                height, header, data, firstFrame);
        return new GifDrawableResource(gifDrawable);
    }

    private Bitmap decodeFirstFrame(GifDecoder decoder, GifHeader header, byte[] data) {
        // Data must be set before advancing, and the frame is taken after exactly one advance,
        // which gives the first frame. A null frame makes the caller return null.
        decoder.setData(header, data);
        decoder.advance();
        return decoder.getNextFrame();
    }

    private static byte[] readStream(InputStream is) {
        byte[] result = null;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(16384);
        try {
            byte[] buf = new byte[16384];
            int n;
            while ((n = is.read(buf)) != -1) {
                buffer.write(buf, 0, n);
            }
            buffer.flush();
        } catch (IOException e) {
            Log.w("GifResourceDecoder", "Error reading data from stream", e);
        }
        result = buffer.toByteArray();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getId() {
        return "";
    }

    static class GifHeaderParserPool {
        private final Queue<GifHeaderParser> pool = PoolFactory.createQueue(0);

        public synchronized GifHeaderParser obtain(byte[] data) {
            GifHeaderParser result = pool.poll();
            if (result == null) {
                result = new GifHeaderParser();
            }
            return result.setData(data);
        }

        public synchronized void release(GifHeaderParser parser) {
            // The parser is cleared before it goes back on the queue, and obtain sets new data
            // every time, so a reused parser always starts from fresh data.
            parser.clear();
            pool.offer(parser);
        }
    }

    static class GifDecoderPool {
        private final Queue<GifDecoder> pool = PoolFactory.createQueue(0);

        /**
         * The provider is used only when a new decoder is created; a reused decoder keeps the
         * provider it was built with.
         */
        public synchronized GifDecoder obtain(GifDecoder.BitmapProvider bitmapProvider) {
            GifDecoder result = pool.poll();
            if (result == null) {
                result = new GifDecoder(bitmapProvider);
            }
            return result;
        }

        public synchronized void release(GifDecoder decoder) {
            decoder.clear();
            pool.offer(decoder);
        }
    }
}
