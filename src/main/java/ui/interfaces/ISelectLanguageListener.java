/*
 * Callback for a selected Language; Serializable and Parcelable, so an implementation can be put
 * in a Bundle.
 */
package ui.interfaces;

import android.os.Parcelable;

import java.io.Serializable;

import utils.global.Language;

public interface ISelectLanguageListener extends Serializable, Parcelable {
    void onSelectLanguage(Language language);
}
