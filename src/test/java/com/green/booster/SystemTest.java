/*
 * Calls the native methods of com.green.booster.System directly, on Linux, with no Android
 * runtime. exec is checked against a shell exit status, and getABI against the JVM's os.arch.
 * sendfd and jniclose are checked through a real Unix domain socket and the /proc/self/fd entry of
 * a descriptor taken from a FileInputStream.
 */
package com.green.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import org.junit.Test;

/** The native helpers of {@link System} (libsystem.so), used as a caller uses them. */
public class SystemTest {

    @Test
    public void execReturnsExitStatusAndAbiMatchesMachine() {
        assertEquals(0, System.exec("true"));
        assertEquals(3, System.exec("exit 3"));
        String arch = java.lang.System.getProperty("os.arch");
        // Maps the JVM's architecture name to an Android ABI name; on any other architecture
        // getABI is expected to return null.
        String abi = arch.equals("amd64") || arch.equals("x86_64") ? "x86_64"
                : arch.equals("aarch64") ? "arm64-v8a" : null;
        assertEquals(abi, System.getABI());
    }

    @Test
    public void sendfdPassesDescriptorAndJnicloseClosesIt() throws Exception {
        Path dir = Files.createTempDirectory("sendfd");
        Path file = Files.createTempFile(dir, "fd", ".txt");
        Path sock = dir.resolve("l.sock");
        // No socket exists at that path, so sendfd must report -1 before any descriptor matters.
        assertEquals(-1, System.sendfd(0, dir.resolve("nobody.sock").toString()));

        // The descriptor is detached from its stream, so closing the stream does not close it;
        // otherwise the /proc check after jniclose would prove nothing.
        int fd = takeFd(new FileInputStream(file.toFile()));
        Path fdLink = Paths.get("/proc/self/fd/" + fd);
        assertTrue(Files.exists(fdLink, LinkOption.NOFOLLOW_LINKS));
        try (ServerSocketChannel server = ServerSocketChannel.open(StandardProtocolFamily.UNIX)) {
            server.bind(UnixDomainSocketAddress.of(sock));
            assertEquals(0, System.sendfd(fd, sock.toString()));
            try (SocketChannel peer = server.accept()) {
                // sendfd's message carries exactly one data byte, which the accepted peer reads.
                assertEquals(1, peer.read(ByteBuffer.allocate(4)));
            }
        }
        System.jniclose(fd);
        assertFalse(Files.exists(fdLink, LinkOption.NOFOLLOW_LINKS));
        Files.delete(sock);
        Files.delete(file);
        Files.delete(dir);
    }

    /** The stream's raw descriptor, handed over: the stream forgets it, so only jniclose closes it. */
    private static int takeFd(FileInputStream in) throws Exception {
        // Reflection into FileDescriptor's private fd field; unless the java.io package is opened
        // to the test, setAccessible throws InaccessibleObjectException.
        Field field = FileDescriptor.class.getDeclaredField("fd");
        field.setAccessible(true);
        FileDescriptor d = in.getFD();
        int fd = field.getInt(d);
        // -1 marks the FileDescriptor invalid, so in.close() leaves the real descriptor open.
        field.setInt(d, -1);
        in.close();
        return fd;
    }
}
