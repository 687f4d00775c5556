/*
 * Callback for a selected Country; Serializable and Parcelable, so an implementation can be put in
 * a Bundle.
 */
package ui.interfaces;

import android.os.Parcelable;

import java.io.Serializable;

import utils.global.Country;

public interface ISelectCountryListener extends Serializable, Parcelable {
    void onSelectCountry(Country country);
}
