/*
 * A base fragment for the body package that supplies no content view of its own.
 */
package ui.fragments.body;

import android.view.View;

import ui.fragments.ABaseFragment;

public class ATreatmentBaseFragment extends ABaseFragment{

	@Override
	protected View setMyContentView() {
		return null;
	}


}
