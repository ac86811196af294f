/*
 * Keeps the PDF path in the arguments. onStart opens the file and a renderer and shows page 0, and
 * each button click opens the next or previous page. onStop closes the page, then the renderer,
 * then the file. Only one page is open at a time, because PdfRenderer refuses a second open page.
 */
package com.dradetor.mobile.utils.pdfrendererbasic;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dradetor.mobile.hospital.shutien.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows a local PDF file one page at a time, with buttons to the previous and the next page.
 */
public class PdfRendererBasicFragment extends Fragment implements View.OnClickListener {
    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;
    private PdfRenderer.Page currentPage;
    private ImageView imageView;
    private Button buttonPrevious;
    private Button buttonNext;

    /** The form the FragmentManager uses to restore it; the file stays in the arguments. */
    public PdfRendererBasicFragment() {
    }

    /**
     * Arguments survive when the fragment is rebuilt, unlike fields, so the path is still there
     * for onStart.
     */
    public PdfRendererBasicFragment(String filePath) {
        Bundle arguments = new Bundle();
        arguments.putString("filePath", filePath);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_pdf_renderer_basic, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = view.findViewById(R.id.image);
        buttonPrevious = view.findViewById(R.id.previous);
        buttonNext = view.findViewById(R.id.next);
        buttonPrevious.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // requireArguments throws IllegalStateException when no arguments were set.
        String filePath = requireArguments().getString("filePath");
        try {
            // A missing or unreadable file is logged and nothing is shown. currentPage then stays
            // null, so taps are ignored.
            fileDescriptor = ParcelFileDescriptor.open(new File(filePath), ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);
            showPage(0);
        } catch (IOException e) {
            Log.d("PdfRendererBasic", "cannot open " + filePath + ": " + e.getMessage());
        }
    }

    @Override
    public void onStop() {
        try {
            // The page must be closed before the renderer, which refuses to close while a page is
            // open.
            if (currentPage != null) currentPage.close();
            if (pdfRenderer != null) pdfRenderer.close();
            if (fileDescriptor != null) fileDescriptor.close();
        } catch (IOException e) {
            Log.d("PdfRendererBasic", e.getMessage());
        }
        // Cleared so that taps after a stop are ignored, and the next onStart starts fresh.
        currentPage = null;
        pdfRenderer = null;
        super.onStop();
    }

    private void showPage(int index) {
        // The renderer allows one open page, so the old one is closed before openPage.
        if (currentPage != null) currentPage.close();
        currentPage = pdfRenderer.openPage(index);
        // The page's width and height are in points, at 1/72 inch, so the bitmap has one pixel per
        // point.
        Bitmap bitmap = Bitmap.createBitmap(currentPage.getWidth(), currentPage.getHeight(), Bitmap.Config.ARGB_8888);
        // A null clip and null transform render the whole page scaled to fill the bitmap.
        currentPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        imageView.setImageBitmap(bitmap);
        // For 3 pages at index 2, Previous is on and Next is off, since 3 < 3 is false; this keeps
        // onClick inside 0 to pageCount - 1.
        buttonPrevious.setEnabled(index > 0);
        buttonNext.setEnabled(index + 1 < pdfRenderer.getPageCount());
    }

    @Override
    public void onClick(View view) {
        if (currentPage == null) return;
        // Only the two buttons are registered, so any id other than next means the previous page.
        showPage(currentPage.getIndex() + (view.getId() == R.id.next ? 1 : -1));
    }
}
