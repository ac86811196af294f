/*
 * Shows a PDF whose path arrives in the launching intent by hosting a PdfRendererBasicFragment in
 * the container view, titled and themed from the TITLE_STRING extra.
 */
package com.dradetor.mobile.hospital.shutien.home.Function.Other;

import android.os.Bundle;

import com.dradetor.mobile.hospital.shutien.Library.Common.FMActivate;
import com.dradetor.mobile.hospital.shutien.R;
import com.dradetor.mobile.utils.pdfrendererbasic.PdfRendererBasicFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PDFViewer extends FMActivate {

    public static final String TITLE_STRING = "title string";
    public static final String FILE_PATH = "file path";

    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String functionTitle = getIntent().getStringExtra(TITLE_STRING);
        setContentView(R.layout.common_pdf);
        setFunctionTheme(functionTitle);

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            filePath = getIntent().getStringExtra(FILE_PATH);
            filePath = filePath.replaceAll("\n", "");
            // Newlines are stripped before URL-decoding as UTF-8, so for example %20 becomes a
            // space; if decoding throws, the stripped value is kept.
            try {
                filePath = URLDecoder.decode(filePath, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if(filePath != null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.container, new PdfRendererBasicFragment(filePath))
                        .commitNow();

            }
        }
    }
}
