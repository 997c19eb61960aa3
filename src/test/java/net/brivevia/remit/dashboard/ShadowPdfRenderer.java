/*
 * Parses the PDF bytes once, at construction, into a list of page sizes that every other method
 * reads. A page opened through openPage is built by reflection, so that its shadow, ShadowPage,
 * runs. ShadowPage finds its size by extracting the renderer's shadow and indexing into that same
 * list. For this reason a renderer whose constructor threw has no pages to open. ReportJobTest
 * installs both shadows through its @Config so the app's PDF guide can be opened under
 * Robolectric.
 */
package net.brivevia.remit.dashboard;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Robolectric has no PdfRenderer (Android's needs its native PDF library). This one reads the file:
 * it must be a PDF whose cross-reference table points at its objects; each page object gives a
 * page with its MediaBox size, and rendering paints the page white.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * Lazy and DOTALL, so each match spans exactly one "N 0 obj … endobj" object, even across
     * lines. Only generation 0 objects match.
     */
    private static final Pattern OBJECT = Pattern.compile("(\\d+) 0 obj(.*?)endobj", Pattern.DOTALL);
    /**
     * Accepts only a box anchored at 0 0 with whole-number corners; "/MediaBox [0 0 612 792]"
     * gives width 612 and height 792.
     */
    private static final Pattern BOX = Pattern.compile("/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)\\s*]");

    /**
     * The renderer being shadowed; it is handed to the Page constructor so that each page's shadow
     * can reach this instance's page list.
     */
    @RealObject
    private PdfRenderer real;
    /**
     * One {width, height} pair per page object, in the order the objects appear in the file;
     * openPage indexes into it.
     */
    private final List<int[]> pages = new ArrayList<>();

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        // ISO-8859-1 on the next line maps each byte to exactly one char, so string offsets equal
        // the byte offsets written in the xref table.
        byte[] bytes = new FileInputStream(input.getFileDescriptor()).readAllBytes();
        String pdf = new String(bytes, StandardCharsets.ISO_8859_1);
        // The startxref offset must be the last thing in the file, followed only by %%EOF and
        // trailing whitespace.
        Matcher xref = Pattern.compile("startxref\\s+(\\d+)\\s+%%EOF\\s*$").matcher(pdf);
        // Besides the header check, the startxref offset has to land exactly on the "xref"
        // keyword.
        if (!pdf.startsWith("%PDF-1.") || !xref.find() || !pdf.startsWith("xref", Integer.parseInt(xref.group(1)))) {
            throw new IOException("not a PDF");
        }
        // Matches only in-use ("n") entries with generation 00000 and a 10-digit offset, searching
        // from the xref table onward.
        Matcher entry = Pattern.compile("(\\d{10}) 00000 n").matcher(pdf.substring(Integer.parseInt(xref.group(1))));
        // The k-th in-use entry must point at text starting "k 0 obj", counting from 1. For
        // example, if the second entry's offset lands on "3 0 obj", the file is rejected.
        for (int number = 1; entry.find(); number++) {
            if (!pdf.startsWith(number + " 0 obj", Integer.parseInt(entry.group(1)))) throw new IOException("bad xref entry " + number);
        }
        Matcher object = OBJECT.matcher(pdf);
        while (object.find()) {
            // "/Type /Page" qualifies an object as a page, but the (?!s) lookahead excludes
            // "/Pages", the page tree node.
            if (!object.group(2).matches("(?s).*/Type\\s*/Page\\b(?!s).*")) continue;
            Matcher box = BOX.matcher(object.group(2));
            if (!box.find()) throw new IOException("page without MediaBox");
            pages.add(new int[]{Integer.parseInt(box.group(1)), Integer.parseInt(box.group(2))});
        }
        // A file that passes every structural check but has no page object is still rejected.
        if (pages.isEmpty()) throw new IOException("no pages");
    }

    @Implementation
    protected int getPageCount() {
        return pages.size();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Index range check over the parsed pages; for example, with 2 pages, index 2 or -1
        // throws.
        if (index < 0 || index >= pages.size()) throw new IllegalArgumentException("Invalid page index");
        // Calls the Page constructor reflectively so that Robolectric routes it to
        // ShadowPage.__constructor__ with this renderer and the index.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
    }

    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private int[] size;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.index = index;
            // Shares the renderer's int[] for this index, so the width and height come from that
            // page's MediaBox.
            size = ((ShadowPdfRenderer) Shadow.extract(renderer)).pages.get(index);
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return size[0];
        }

        @Implementation
        protected int getHeight() {
            return size[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int mode) {
            // Ignores clip, transform and mode and fills the whole destination bitmap with white.
            destination.eraseColor(Color.WHITE);
        }

        @Implementation
        protected void close() {
        }
    }
}
