/*
 * Runs a list of ImageHeaderParser objects in order over one image source and returns the first
 * answer that is not the "no answer" value: -1 for the int queries and ImageType.UNKNOWN for the
 * type queries. The two callback interfaces let d and h share one loop for every source kind. The
 * wrappers for InputStream, ByteBuffer and ParcelFileDescriptorRewinder sources each prepare the
 * source once, then call each parser and restore the source position in a finally block, so every
 * parser starts from the same place even if an earlier one threw. A null stream or buffer yields
 * the "no answer" value without calling any parser.
 */
package com.bumptech.glide.load;

import pool.PermissionDeniedException;

import stream.BufferedStreamWrapper;

import com.bumptech.glide.load.ImageHeaderParser.ImageType;
import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import util.ByteBufferUtils;

public abstract class a_2 {
    /**
     * Adapter that asks one parser for an int result; d treats -1 as "this parser had no answer".
     */
    public interface g_2 {
        int a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    public interface h_2 {
        ImageType a(ImageHeaderParser imageHeaderParser) throws IOException;
    }

    /**
     * Stops at the first parser that returns anything other than -1; for example, results -1, 90
     * and 180 give 90, and the third parser is never called. An empty list, or one where every
     * parser returns -1, gives -1, and an IOException from a parser ends the loop and propagates.
     */
    public static int d(List<ImageHeaderParser> list, g_2 parserIntCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            int parse = parserIntCallback.a(list.get(i));
            if (parse != -1) {
                return parse;
            }
        }
        return -1;
    }

    /**
     * Same first-match loop as d, using UNKNOWN as the value that makes it move on to the next
     * parser.
     */
    public static ImageType h(List<ImageHeaderParser> list, h_2 parserTypeCallback) throws IOException {
        int size = list.size();
        for (int i = 0; i < size; i++) {
            ImageType parseType = parserTypeCallback.a(list.get(i));
            if (parseType != ImageType.UNKNOWN) {
                return parseType;
            }
        }
        return ImageType.UNKNOWN;
    }

    public static int b(final List<ImageHeaderParser> list, InputStream inputStream, final PermissionDeniedException permissionDeniedException) throws IOException {
        if (inputStream == null) {
            return -1;
        }
        // A stream without mark support is wrapped first, because each parser's reset() needs a
        // mark to return to.
        if (!inputStream.markSupported()) {
            inputStream = new BufferedStreamWrapper(inputStream, permissionDeniedException);
        }
        // The mark's read limit is 5,242,880 bytes (5 × 1024 × 1024); per the InputStream
        // contract, a parser that reads past that may leave reset() unable to go back, and that
        // IOException propagates.
        inputStream.mark(5242880);
        final InputStream resettableStream = inputStream;
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.d(resettableStream, permissionDeniedException);
                } finally {
                    // Reset in finally so the next parser starts at the marked position even after
                    // this one throws.
                    resettableStream.reset();
                }
            }
        });
    }

    public static int c(final List<ImageHeaderParser> list, final ByteBuffer byteBuffer, final PermissionDeniedException permissionDeniedException) throws IOException {
        if (byteBuffer == null) {
            return -1;
        }
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.b(byteBuffer, permissionDeniedException);
                } finally {
                    // Called after every parser, whether it returned or threw, before the loop
                    // moves on.
                    ByteBufferUtils.rewind(byteBuffer);
                }
            }
        });
    }

    public static int a(final List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final PermissionDeniedException permissionDeniedException) throws IOException {
        return d(list, new g_2() {
            @Override
            public int a(ImageHeaderParser imageHeaderParser) throws IOException {
                BufferedStreamWrapper bufferedStreamWrapper = null;
                try {
                    // Each parser gets a new FileInputStream over the descriptor; such a stream
                    // shares the descriptor's file offset, so reads here move the position that
                    // the following parsers see.
                    bufferedStreamWrapper = new BufferedStreamWrapper(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), permissionDeniedException);
                    return imageHeaderParser.d(bufferedStreamWrapper, permissionDeniedException);
                } finally {
                    // The null check covers a failure while building the stream, in which case
                    // there is nothing to release.
                    if (bufferedStreamWrapper != null) {
                        bufferedStreamWrapper.release();
                    }
                    // Rewind the descriptor again so the next parser starts from the beginning.
                    parcelFileDescriptorRewinder.a();
                }
            }
        });
    }

    /**
     * Type counterpart of b: the same wrapping, mark and per-parser reset, with UNKNOWN in place
     * of -1.
     */
    public static ImageType f(final List<ImageHeaderParser> list, InputStream inputStream, final PermissionDeniedException permissionDeniedException) throws IOException {
        if (inputStream == null) {
            return ImageType.UNKNOWN;
        }
        if (!inputStream.markSupported()) {
            inputStream = new BufferedStreamWrapper(inputStream, permissionDeniedException);
        }
        inputStream.mark(5242880);
        final InputStream resettableStream = inputStream;
        return h(list, new h_2() {
            @Override
            public ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.c(resettableStream);
                } finally {
                    resettableStream.reset();
                }
            }
        });
    }

    /**
     * Unlike c, this passes no PermissionDeniedException to the parser.
     */
    public static ImageType g(final List<ImageHeaderParser> list, final ByteBuffer byteBuffer) throws IOException {
        if (byteBuffer == null) {
            return ImageType.UNKNOWN;
        }
        return h(list, new h_2() {
            @Override
            public ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                try {
                    return imageHeaderParser.a(byteBuffer);
                } finally {
                    ByteBufferUtils.rewind(byteBuffer);
                }
            }
        });
    }

    /**
     * Type counterpart of a: one new wrapped stream per parser, released in finally, and the
     * rewinder is called again after each attempt.
     */
    public static ImageType e(final List<ImageHeaderParser> list, final ParcelFileDescriptorRewinder parcelFileDescriptorRewinder, final PermissionDeniedException permissionDeniedException) throws IOException {
        return h(list, new h_2() {
            @Override
            public ImageType a(ImageHeaderParser imageHeaderParser) throws IOException {
                BufferedStreamWrapper bufferedStreamWrapper = null;
                try {
                    bufferedStreamWrapper = new BufferedStreamWrapper(new FileInputStream(parcelFileDescriptorRewinder.a().getFileDescriptor()), permissionDeniedException);
                    return imageHeaderParser.c(bufferedStreamWrapper);
                } finally {
                    if (bufferedStreamWrapper != null) {
                        bufferedStreamWrapper.release();
                    }
                    // Rewind the descriptor again so the next parser starts from the beginning.
                    parcelFileDescriptorRewinder.a();
                }
            }
        });
    }
}
