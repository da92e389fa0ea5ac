/*
 * Plain JUnit in a temporary folder. DiskCacheEntry.create throws and leaves no file behind, and
 * open throws on a file of 40 zero bytes. ChannelIo copies bytes between okio Buffers and a file
 * channel at given offsets. Its tests trace file contents and buffer remainders, and show that bad
 * byte counts change neither.
 */
package app.filecache;

import static org.junit.Assert.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import okio.Buffer;
import okio.ByteString;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskCacheEntryTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void hiddenFileModeStopsCreateAndOpen() throws Exception {
        File file = new File(tmp.getRoot(), "entry");
        assertThrows(IllegalArgumentException.class,
                () -> DiskCacheEntry.create(file, new Buffer(), ByteString.encodeUtf8("meta"), 64));
        assertFalse(file.exists());
        Files.write(file.toPath(), new byte[40]);
        assertThrows(IllegalArgumentException.class, () -> DiskCacheEntry.open(file));
    }

    @Test
    public void channelTransfers() throws Exception {
        try (RandomAccessFile raf = new RandomAccessFile(tmp.newFile(), "rw")) {
            ChannelIo io = new ChannelIo(raf.getChannel());
            // "abcd" goes at offset 0, then the first 5 bytes of "hello world" at offset 4. The
            // file becomes "abcdhello" (9 bytes), and the source keeps " world".
            io.writeFrom(0, new Buffer().writeUtf8("abcd"), 4);
            Buffer source = new Buffer().writeUtf8("hello world");
            io.writeFrom(4, source, 5);
            assertEquals(" world", source.readUtf8());
            assertEquals(9, raf.length());

            Buffer sink = new Buffer().writeUtf8(">");
            // Six bytes read from offset 2 are "cdhell", appended after the ">" already in the
            // sink.
            io.readTo(2, sink, 6);
            assertEquals(">cdhell", sink.readUtf8());

            Buffer two = new Buffer().writeUtf8("xy");
            // A count larger than the buffer's 2 bytes, or a negative count, is rejected. Neither
            // the buffer nor the file length changes.
            assertThrows(IndexOutOfBoundsException.class, () -> io.writeFrom(0, two, 3));
            assertThrows(IndexOutOfBoundsException.class, () -> io.writeFrom(0, two, -1));
            assertThrows(IndexOutOfBoundsException.class, () -> io.readTo(0, sink, -1));
            assertEquals(2, two.size());
            assertEquals(9, raf.length());
        }
    }
}
