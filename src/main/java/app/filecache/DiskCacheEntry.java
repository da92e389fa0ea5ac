package app.filecache;

import gr.a_2;
import gr.k_2;
import gr.n_2;
import gr.o_2;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import text.codec.XorCodec;

final class DiskCacheEntry {
    private static final int STATE_FETCH = 1;
    private static final int STATE_CACHED = 2;
    static final o_2 cleanMagic = o_2.jT(XorCodec.xorDecodeToString(new byte[]{}, ""));
    static final o_2 dirtyMagic = o_2.jT(XorCodec.xorDecodeToString(new byte[]{}, ""));
    // Magic prefix, then the upstream length and the metadata length.
    private static final long HEADER_SIZE = 32L;
    RandomAccessFile file;
    Thread upstreamReader;
    a_2 upstream;
    boolean complete;
    int sourceCount;
    long upstreamPos;
    final long bufferMaxSize;
    final k_2 upstreamBuffer = new k_2();
    final k_2 cacheBuffer = new k_2();
    private final o_2 metadata;

    private DiskCacheEntry(RandomAccessFile file, a_2 upstream, long upstreamPos, o_2 metadata, long bufferMaxSize) {
        this.file = file;
        this.upstream = upstream;
        this.complete = upstream == null;
        this.upstreamPos = upstreamPos;
        this.metadata = metadata;
        this.bufferMaxSize = bufferMaxSize;
    }

    public static DiskCacheEntry create(File file, a_2 upstream, o_2 metadata, long bufferMaxSize) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, XorCodec.xorDecodeToString(new byte[]{}, ""));

        DiskCacheEntry entry = new DiskCacheEntry(raf, upstream, 0, metadata, bufferMaxSize);
        raf.setLength(0);
        entry.writeHeader(dirtyMagic, -1L, -1L);
        return entry;
    }

    public static DiskCacheEntry open(File file) throws IOException {
        RandomAccessFile raf = new RandomAccessFile(file, XorCodec.xorDecodeToString(new byte[]{}, ""));
        ChannelIo channelIo = new ChannelIo(raf.getChannel());
        k_2 buffer = new k_2();
        channelIo.readTo(0L, buffer, HEADER_SIZE);

        o_2 magic = buffer.aF(cleanMagic.size());
        if (!magic.equals(cleanMagic)) {
            throw new IOException(XorCodec.xorDecodeToString(new byte[]{}, ""));
        } else {
            long upstreamPos = buffer.readLong();
            long metadataLength = buffer.readLong();
            k_2 metadataBuffer = new k_2();
            channelIo.readTo(HEADER_SIZE + upstreamPos, metadataBuffer, metadataLength);
            o_2 metadata = metadataBuffer.gb();
            return new DiskCacheEntry(raf, null, upstreamPos, metadata, 0L);
        }
    }

    private void writeHeader(o_2 magic, long upstreamSize, long metadataSize) throws IOException {
        k_2 buffer = new k_2();
        buffer.g(magic);
        buffer.aG(upstreamSize);
        buffer.aG(metadataSize);
        if (buffer.size() != DiskCacheEntry.HEADER_SIZE) {
            throw new IllegalArgumentException();
        }

        new ChannelIo(file.getChannel()).writeFrom(0L, buffer, DiskCacheEntry.HEADER_SIZE);
    }

    private void writeMetadata(long upstreamSize) throws IOException {
        k_2 buffer = new k_2();
        buffer.g(metadata);
        new ChannelIo(file.getChannel()).writeFrom(HEADER_SIZE + upstreamSize, buffer, metadata.size());
    }

    void commit(long upstreamSize) throws IOException {
        writeMetadata(upstreamSize);
        file.getChannel().force(false);
        writeHeader(cleanMagic, upstreamSize, metadata.size());
        file.getChannel().force(false);
        synchronized (this) {
            complete = true;
        }

        v.a_2.closeQuietly(upstream);
        upstream = null;
    }

    boolean isClosed() {
        return file == null;
    }

    public o_2 getMetadata() {
        return metadata;
    }

    public a_2 newSource() {
        synchronized (this) {
            if (file == null) return null;
            sourceCount++;
        }
        return new FileSource();
    }


    class FileSource implements a_2 {
        private long position;
        private ChannelIo channel;
        private final n_2 timeout = new n_2();

        {
            channel = new ChannelIo(file.getChannel());
        }

        @Override
        public long b(k_2 sink, long byteCount) throws IOException {
            if (channel == null)
                throw new IllegalStateException(XorCodec.xorDecodeToString(new byte[]{}, ""));
            int state;
            long upstreamPos;
            synchronized (DiskCacheEntry.this) {
                while (true) {
                    upstreamPos = DiskCacheEntry.this.upstreamPos;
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

                    long cacheOff = upstreamPos - cacheBuffer.size();
                    if (this.position < cacheOff) {
                        state = STATE_CACHED;
                        break;
                    } else {
                        long byteCountCached = Math.min(byteCount, upstreamPos - this.position);
                        cacheBuffer.a(sink, this.position - cacheOff, byteCountCached);
                        this.position += byteCountCached;
                        return byteCountCached;
                    }
                }
            }

            long nread;
            if (state == STATE_CACHED) {
                nread = Math.min(byteCount, upstreamPos - position);
                channel.readTo(HEADER_SIZE + position, sink, nread);
                position += nread;
                return nread;
            }

            try {
                long upstreamBytesRead = upstream.b(upstreamBuffer, bufferMaxSize);
                if (upstreamBytesRead == -1L) {
                    commit(upstreamPos);
                    return -1L;
                }

                nread = Math.min(upstreamBytesRead, byteCount);
                upstreamBuffer.a(sink, 0L, nread);
                this.position += nread;
                channel.writeFrom(DiskCacheEntry.HEADER_SIZE + upstreamPos, upstreamBuffer.aco(), upstreamBytesRead);
                synchronized (DiskCacheEntry.this) {
                    cacheBuffer.a(upstreamBuffer, upstreamBytesRead);
                    if (cacheBuffer.size() > bufferMaxSize) {
                        cacheBuffer.skip(cacheBuffer.size() - bufferMaxSize);
                    }

                    upstreamPos += upstreamBytesRead;
                    DiskCacheEntry.this.upstreamPos = upstreamPos;
                }
            } finally {
                synchronized (DiskCacheEntry.this) {
                    upstreamReader = null;
                    DiskCacheEntry.this.notifyAll();
                }
            }

            return nread;
        }

        @Override
        public n_2 cU() {
            return timeout;
        }

        @Override
        public void close() throws IOException {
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
                v.a_2.closeQuietly(fileToClose);
            }
        }
    }
}
