/*
 * Callback for a selected SilknProduct; Serializable and Parcelable, so an implementation can be
 * placed in a Bundle.
 */
package ui.interfaces;

import android.os.Parcelable;

import java.io.Serializable;

import utils.global.SilknProduct;

public interface IOnSilknProductListener extends Serializable, Parcelable {
    void onSelectSilknProduct(SilknProduct silknProduct);
}
