/*
 * Wraps a FileChannel to move exact byte counts between okio Buffers and absolute file positions.
 * It loops because a single transfer call may move fewer bytes than asked.
 */
package app.filecache;

import okio.Buffer;

import java.io.IOException;
import java.nio.channels.FileChannel;

final class ChannelIo {
    private final FileChannel channel;

    ChannelIo(FileChannel channel) {
        this.channel = channel;
    }

    /**
     * byteCount must lie in 0..source.size(). The bytes are consumed from source, and the
     * channel's own position is left unchanged.
     */
    public void writeFrom(long pos, Buffer source, long byteCount) throws IOException {
        if (byteCount >= 0L && byteCount <= source.size()) {
            while (byteCount > 0L) {
                long bytesWritten = channel.transferFrom(source, pos, byteCount);
                pos += bytesWritten;
                byteCount -= bytesWritten;
            }

        } else {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Appends byteCount bytes that start at pos to sink. Zero returns at once and a negative count
     * throws.
     */
    public void readTo(long pos, Buffer sink, long byteCount) throws IOException {
        if (byteCount < 0L) {
            throw new IndexOutOfBoundsException();
        } else {
            while (byteCount > 0L) {
                long nread = channel.transferTo(pos, byteCount, sink);
                pos += nread;
                byteCount -= nread;
            }

        }
    }
}
