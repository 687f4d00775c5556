/*
 * Shows a PDF bundled in the app's assets with the barteksc PDFView, taking the asset path from
 * the fragment arguments.
 */
package ui.fragments;

import android.view.View;
import android.widget.LinearLayout;

import com.ewavemobile.silkn.R;
import com.github.barteksc.pdfviewer.PDFView;

public class PdfViewFrag extends ABaseFragment{

	@Override
	protected View setMyContentView() {
		View root = getActivity().getLayoutInflater().inflate(R.layout.pdf_layout, null);
		((LinearLayout)root).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		return root;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The arguments must be present; the file is reloaded on every start.
		String pdfPath = getArguments().getString("pdfdpfdf");
		PDFView pdfView = (PDFView) getView().findViewById(R.id.pdfView);
		pdfView.fromAsset(pdfPath).load();
	}

}
