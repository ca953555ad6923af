import static org.junit.Assert.*;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class NTPDFGenTest extends MainRunning {
    private final NTPDFGen pdf = new NTPDFGen();

    private static byte[] utf16(String s) {
        return s.getBytes(StandardCharsets.UTF_16LE);
    }

    @Test
    public void exportsPagesOfShapesAndText() throws IOException {
        assertFalse(pdf.NTPDFGenInit()); // no licence key ships; the export runs all the same
        byte[] name = utf16("score.pdf");
        pdf.NTPDFGenSetFilename(name, name.length);
        // A4 in tenths of a millimetre, drawn in 1000 x 1414 target units
        pdf.NTPDFGenCreatePDF(2100, 2970, 1000, 1414);
        pdf.NTPDFGenAddThickLine(100, 100, 900, 100, 10);
        pdf.NTPDFGenAddTriangle(100, 200, 200, 200, 150, 300);
        pdf.NTPDFGenAddQuad(300, 200, 400, 200, 400, 300, 300, 300);
        // The font the caller names is a copy of one the machine has (Debian's fonts-dejavu-core)
        Files.copy(Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSansMono.ttf"),
                new File(main.getFilesDir(), "NTFont.ttf").toPath());
        byte[] font = utf16("NTFont.ttf");
        pdf.NTPDFGenSetFont(font, font.length);
        pdf.NTPDFGenSetFontSize(4800, 160);
        byte[] text = utf16("Allegro");
        pdf.NTPDFGenAddString(text, text.length, 100, 500);
        pdf.NTPDFGenCreatePage();
        pdf.NTPDFGenAddThickLine(0, 0, 1000, 1414, 1);
        pdf.NTPDFGenClosePDF();

        PdfReader reader = new PdfReader(new File(main.getFilesDir(), "score.pdf").getPath());
        assertEquals(2, reader.getNumberOfPages());
        assertEquals("Allegro", PdfTextExtractor.getTextFromPage(reader, 1));
        // y runs down from the top; 1 target unit is 0.5953 points
        String page = new String(reader.getPageContent(1), StandardCharsets.ISO_8859_1);
        assertTrue(page.contains("59.53 782.35 m\n535.75 782.35 l\n5.95 w\nS"));
        assertTrue(page.contains("59.53 722.81 m\n119.06 722.81 l\n89.29 663.27 l\nh\nf"));
        assertTrue(page.contains("178.58 722.81 m\n238.11 722.81 l\n238.11 663.27 l\n178.58 663.27 l\nh\nf"));
        assertTrue(page.contains("59.53 544.19 Td\n/F1 30 Tf"));

        // DejaVu Sans Mono at 30 points: 7 advances of 0.602 em; ascent plus descent
        assertEquals(212, pdf.NTPDFGenStringWidth(text, text.length));
        assertEquals(49, pdf.NTPDFGenStringHeight(text, text.length));
    }

    @Test
    public void refusesAFileItCannotOpenAndKeepsPagesValidWithoutTheFont() throws IOException {
        byte[] name = utf16("missing/score.pdf");
        pdf.NTPDFGenSetFilename(name, name.length);
        assertFalse(pdf.NTPDFGenCreatePDF(2100, 2970, 1000, 1414));

        name = utf16("score.pdf");
        pdf.NTPDFGenSetFilename(name, name.length);
        assertTrue(pdf.NTPDFGenCreatePDF(2100, 2970, 1000, 1414));
        byte[] font = utf16("Missing.ttf");
        pdf.NTPDFGenSetFont(font, font.length);
        byte[] text = utf16("Allegro");
        pdf.NTPDFGenAddString(text, text.length, 100, 500);
        pdf.NTPDFGenAddThickLine(100, 100, 900, 100, 10);
        pdf.NTPDFGenClosePDF();
        String page = new String(new PdfReader(new File(main.getFilesDir(), "score.pdf").getPath()).getPageContent(1),
                StandardCharsets.ISO_8859_1);
        assertTrue(page.contains("ET\nQ\nq")); // the text block and its state end before the line
    }
}
