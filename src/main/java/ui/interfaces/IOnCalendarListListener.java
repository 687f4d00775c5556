/*
 * Callback for starting a Treatment chosen from a calendar list; Parcelable only, not
 * Serializable.
 */
package ui.interfaces;

import android.os.Parcelable;

import utils.global.Treatment;

public interface IOnCalendarListListener extends Parcelable {
    void onStartClick(Treatment treatment);
}
