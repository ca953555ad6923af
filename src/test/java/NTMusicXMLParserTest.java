/*
 * Checks NTMusicXMLParser's paths: a score path is prefixed with Main's files folder, and an asset
 * is copied there on the first request only.
 */
import static org.junit.Assert.*;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class NTMusicXMLParserTest extends MainRunning {
    @Test
    public void givesFullPathsAndCopiesAssetsOnce() throws IOException {
        NTMusicXMLParser parser = new NTMusicXMLParser();
        assertEquals(main.getFilesDir() + "/scores/a.xml", parser.NTMusicXMLParserFullPath("/scores/a.xml"));

        File copy = new File(main.getFilesDir(), "demo.xml");
        assertEquals(copy.getPath(), parser.NTMusicXMLParserAssetPath("demo.xml"));
        assertEquals("<?xml version=\"1.0\"?><score-partwise/>\n", new String(Files.readAllBytes(copy.toPath())));

        // Overwriting the copy shows that the second request keeps it rather than copying the
        // asset again.
        Files.write(copy.toPath(), "edited".getBytes());
        parser.NTMusicXMLParserAssetPath("demo.xml");
        assertEquals("edited", new String(Files.readAllBytes(copy.toPath())));
    }
}
