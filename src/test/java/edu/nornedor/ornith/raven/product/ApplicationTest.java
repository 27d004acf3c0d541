/*
 * Tests Application.newerVersion, which reads a version from a properties feed at a URI and gives
 * it back only when it is later than the given version, otherwise null. Each feed is a one-line
 * file in a temporary folder, passed as a file URI.
 */
package edu.nornedor.ornith.raven.product;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationTest {

    @TempDir
    Path dir;

    private String feed(String version) throws IOException {
        // writeString returns the path it wrote, so the feed's file URI is built straight from it.
        return Files.writeString(dir.resolve("feed.properties"), "version=" + version).toUri().toString();
    }

    @Test
    void onlyANumericallyLaterVersionIsNewer() throws IOException {
        // Parts compare as numbers: 10 beats 9 in the second part, though "1.10" sorts before
        // "1.9" as text.
        assertEquals("1.10.0", Application.newerVersion(feed("1.10.0"), "1.9.0"));
        // 8 is less than 9 in the second part, so the 12 in the third part does not matter.
        assertNull(Application.newerVersion(feed("1.8.12"), "1.9.0"));
        // Missing parts count as 0.
        assertNull(Application.newerVersion(feed("1.9"), "1.9.0"));
        // The build's own version reads as a version, and a feed with it is up to date.
        assertNull(Application.newerVersion(feed(Application.getVersion()), Application.getVersion()));
    }

    @Test
    void anUnreadableFeedFails() {
        // A missing file fails with IOException, while a version that is not numbers fails with
        // IllegalArgumentException.
        assertThrows(IOException.class,
                () -> Application.newerVersion(dir.resolve("missing").toUri().toString(), "1.0.0"));
        assertThrows(IllegalArgumentException.class, () -> Application.newerVersion(feed("latest"), "1.0.0"));
    }
}
