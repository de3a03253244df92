// Stand-in for PDFView (no renderer): shows the name of the opened PDF file and its page count, counted from the file.
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends TextView {

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    // the viewing options change nothing in this text-only stand-in
    public class Configurator {

        private final File file;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator showMinimap(boolean show) {
            return this;
        }

        public Configurator swipeVertical(boolean vertical) {
            return this;
        }

        /**
         * Nothing is rendered: the whole file is read and '/Type /Page' matches are counted, with
         * \b keeping /Pages out, so SchoolServer's generated PDFs read 2 pages.
         */
        public void load() {
            try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
                byte[] bytes = new byte[(int) in.length()];
                in.readFully(bytes);
                Matcher page = Pattern.compile("/Type\\s*/Page\\b").matcher(new String(bytes, "ISO-8859-1"));
                int pages = 0;
                while (page.find()) pages++;
                setText(file.getName() + "\n" + pages + " sayfa");
            } catch (IOException e) {
                setText(file.getName() + "\nPDF açılamadı");
            }
        }
    }
}
