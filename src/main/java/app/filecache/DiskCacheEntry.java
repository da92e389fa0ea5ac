/*
 * Copies an upstream okio Source into a file while FileSource readers stream the same bytes, and
 * open reloads a finished file later. The layout is a 32-byte header, then the data bytes, then
 * the metadata. create writes a dirty header, commit adds the metadata and a clean header, and
 * open accepts only the clean one. Readers share upstreamPos, a recent-bytes tail and a
 * one-fetcher slot under the entry's monitor, so one reader pulls upstream while the others wait
 * or read behind it.
 */
package app.filecache;

import okio.Source;
import okio.Buffer;
import okio.Timeout;
import okio.ByteString;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import text.codec.XorCodec;

final class DiskCacheEntry {
    private static final int STATE_FETCH = 1;
    private static final int STATE_CACHED = 2;
    /**
     * The two longs fill 16 of the 32 header bytes, so each magic must encode to 16 bytes, or
     * writeHeader throws.
     */
    static final ByteString cleanMagic = ByteString.encodeUtf8(XorCodec.xorDecodeToString(new byte[]{}, ""));
    /**
     * Written by create, so a file that never committed fails open.
     */
    static final ByteString dirtyMagic = ByteString.encodeUtf8(XorCodec.xorDecodeToString(new byte[]{}, ""));
    // Magic prefix, then the upstream length and the metadata length.
    private static final long HEADER_SIZE = 32L;
    /**
     * Nulled when the last FileSource closes; newSource and isClosed test for that.
     */
    RandomAccessFile file;
    /**
     * The thread fetching from upstream, or null; only one fetches at a time.
     */
    Thread upstreamReader;
    Source upstream;
    /**
     * Set after commit, or from the start when there is no upstream.
     */
    boolean complete;
    /**
     * The file closes when this count drops back to zero.
     */
    int sourceCount;
    /**
     * Length of the data written to the file so far; readers that reach it must wait or fetch.
     */
    long upstreamPos;
    /**
     * Upper limit for each upstream read and for cacheBuffer. It is 0 for entries from open, which
     * never fetch.
     */
    final long bufferMaxSize;
    final Buffer upstreamBuffer = new Buffer();
    /**
     * The newest upstream bytes, ending at upstreamPos; readers close behind the fetcher copy from
     * here instead of reading the file.
     */
    final Buffer cacheBuffer = new Buffer();
    private final ByteString metadata;

    private DiskCacheEntry(RandomAccessFile file, Source upstream, long upstreamPos, ByteString metadata, long bufferMaxSize) {
        this.file = file;
        this.upstream = upstream;
        this.complete = upstream == null;
        this.upstreamPos = upstreamPos;
        this.metadata = metadata;
        this.bufferMaxSize = bufferMaxSize;
    }

    /**
     * Truncates the file and writes a dirty header with -1 lengths before any data arrives.
     */
    public static DiskCacheEntry create(File file, Source upstream, ByteString metadata, long bufferMaxSize) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, XorCodec.xorDecodeToString(new byte[]{}, ""));

        DiskCacheEntry entry = new DiskCacheEntry(raf, upstream, 0, metadata, bufferMaxSize);
        raf.setLength(0);
        entry.writeHeader(dirtyMagic, -1L, -1L);
        return entry;
    }

    /**
     * Closes the file and throws if the clean magic is missing. Otherwise it reads the metadata
     * that follows the data; for example, data of 1000 bytes and metadata of 20 bytes gives file
     * bytes 1032 to 1051.
     */
    public static DiskCacheEntry open(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, XorCodec.xorDecodeToString(new byte[]{}, ""));
        ChannelIo channelIo = new ChannelIo(raf.getChannel());
        Buffer buffer = new Buffer();
        channelIo.readTo(0L, buffer, HEADER_SIZE);

        ByteString magic = buffer.readByteString(cleanMagic.size());
        if (!magic.equals(cleanMagic)) {
            raf.close();
            throw new IOException(XorCodec.xorDecodeToString(new byte[]{}, ""));
        } else {
            long upstreamPos = buffer.readLong();
            long metadataLength = buffer.readLong();
            Buffer metadataBuffer = new Buffer();
            channelIo.readTo(HEADER_SIZE + upstreamPos, metadataBuffer, metadataLength);
            ByteString metadata = metadataBuffer.readByteString();
            return new DiskCacheEntry(raf, null, upstreamPos, metadata, 0L);
        }
    }

    private void writeHeader(ByteString magic, long upstreamSize, long metadataSize) throws IOException {
        Buffer buffer = new Buffer();
        buffer.write(magic);
        buffer.writeLong(upstreamSize);
        buffer.writeLong(metadataSize);
        // Guards the fixed 32-byte layout, which readers rely on.
        if (buffer.size() != DiskCacheEntry.HEADER_SIZE) {
            throw new IllegalArgumentException();
        }

        new ChannelIo(file.getChannel()).writeFrom(0L, buffer, DiskCacheEntry.HEADER_SIZE);
    }

    private void writeMetadata(long upstreamSize) throws IOException {
        Buffer buffer = new Buffer();
        buffer.write(metadata);
        new ChannelIo(file.getChannel()).writeFrom(HEADER_SIZE + upstreamSize, buffer, metadata.size());
    }

    /**
     * Order matters: the metadata is forced to disk before the clean header, and the header before
     * complete is set. A crash in between leaves the dirty magic, which open rejects.
     */
    void commit(long upstreamSize) throws IOException {
        writeMetadata(upstreamSize);
        file.getChannel().force(false);
        writeHeader(cleanMagic, upstreamSize, metadata.size());
        file.getChannel().force(false);
        synchronized (this) {
            complete = true;
        }

        okhttp3.internal.Util.closeQuietly(upstream);
        upstream = null;
    }

    boolean isClosed() {
        return file == null;
    }

    public ByteString getMetadata() {
        return metadata;
    }

    /**
     * Returns null once the file is closed; otherwise it counts the new reader so the file stays
     * open for it.
     */
    public Source newSource() {
        synchronized (this) {
            if (file == null) return null;
            sourceCount++;
        }
        return new FileSource();
    }


    class FileSource implements Source {
        private long position;
        private ChannelIo channel;
        private final Timeout timeout = new Timeout();

        {
            channel = new ChannelIo(file.getChannel());
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            if (channel == null)
                throw new IllegalStateException(XorCodec.xorDecodeToString(new byte[]{}, ""));
            int state;
            long upstreamPos;
            synchronized (DiskCacheEntry.this) {
                // Waiting releases the lock, and each pass re-reads upstreamPos after the
                // fetcher's notifyAll.
                while (true) {
                    upstreamPos = DiskCacheEntry.this.upstreamPos;
                    // At the end of the written data: return end of stream if complete, wait if
                    // another thread is fetching, and otherwise claim the fetch slot.
                    if (this.position == upstreamPos) {
                        if (complete) {
                            return -1L;
                        } else if (upstreamReader != null) {
                            timeout.waitUntilNotified(DiskCacheEntry.this);
                            continue;
                        } else {
                            upstreamReader = Thread.currentThread();
                            state = STATE_FETCH;
                            break;
                        }
                    }

                    // cacheOff is the data offset where cacheBuffer begins. Example: with
                    // upstreamPos 1000 and 300 cached bytes it is 700, so position 500 reads the
                    // file, and position 800 copies up to 200 bytes from cache offset 100.
                    long cacheOff = upstreamPos - cacheBuffer.size();
                    if (this.position < cacheOff) {
                        state = STATE_CACHED;
                        break;
                    } else {
                        long byteCountCached = Math.min(byteCount, upstreamPos - this.position);
                        cacheBuffer.copyTo(sink, this.position - cacheOff, byteCountCached);
                        this.position += byteCountCached;
                        return byteCountCached;
                    }
                }
            }

            long nread;
            // Reads the file outside the lock, limited to bytes already published, so it never
            // passes upstreamPos.
            if (state == STATE_CACHED) {
                nread = Math.min(byteCount, upstreamPos - position);
                channel.readTo(HEADER_SIZE + position, sink, nread);
                position += nread;
                return nread;
            }

            try {
                long upstreamBytesRead = upstream.read(upstreamBuffer, bufferMaxSize);
                // An exhausted upstream commits at the current length and ends this reader's
                // stream.
                if (upstreamBytesRead == -1L) {
                    commit(upstreamPos);
                    return -1L;
                }

                // The caller gets at most byteCount bytes, but the file and cache get the whole
                // chunk. This reader picks up the rest from the cache or the file on its next
                // call.
                nread = Math.min(upstreamBytesRead, byteCount);
                upstreamBuffer.copyTo(sink, 0L, nread);
                this.position += nread;
                // Writes a clone because writeFrom consumes its source, and upstreamBuffer is
                // still needed for the cache.
                channel.writeFrom(DiskCacheEntry.HEADER_SIZE + upstreamPos, upstreamBuffer.clone(), upstreamBytesRead);
                synchronized (DiskCacheEntry.this) {
                    // Drains upstreamBuffer into the cache, then drops the oldest bytes. Example:
                    // with max 8192, a cache of 8000 bytes and a chunk of 500, it skips 308.
                    cacheBuffer.write(upstreamBuffer, upstreamBytesRead);
                    if (cacheBuffer.size() > bufferMaxSize) {
                        cacheBuffer.skip(cacheBuffer.size() - bufferMaxSize);
                    }

                    // Readers see the new length only after the bytes are in the file and the
                    // cache.
                    upstreamPos += upstreamBytesRead;
                    DiskCacheEntry.this.upstreamPos = upstreamPos;
                }
            } finally {
                // Runs even when upstream or commit throws, so the fetch slot is freed and a
                // waiter can take it over.
                synchronized (DiskCacheEntry.this) {
                    upstreamReader = null;
                    DiskCacheEntry.this.notifyAll();
                }
            }

            return nread;
        }

        @Override
        public Timeout timeout() {
            return timeout;
        }

        @Override
        public void close() throws IOException {
            // Nulling the channel makes a later close a no-op and a later read throw.
            if (channel == null) return;
            channel = null;
            RandomAccessFile fileToClose = null;
            synchronized (DiskCacheEntry.this) {
                --sourceCount;
                if (sourceCount == 0) {
                    fileToClose = file;
                    file = null;
                }
            }

            if (fileToClose != null) {
                okhttp3.internal.Util.closeQuietly(fileToClose);
            }
        }
    }
}
