/*
 * Treatment record that moves between the local database, the server's JSON and Android parcels.
 * The date is held as a Date: one constructor parses it from a database-format string, while JSON
 * reads and writes it as a server-format string through a separate getter and setter. Status
 * travels as its ordinal, and unknown ordinals fall back to NotTreated. writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package utils.global;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.Date;

import utils.Utils;

public class Treatment implements Parcelable
{
	public enum eTreatmentStatus
	{
		NotTreated,
		Treated;

		/**
		 * The JSON value is the constant's position, so reordering or inserting constants changes
		 * what existing data means.
		 */
		@JsonValue
		public int ordinalValue()
		{
			return ordinal();
		}

		@JsonCreator
		public static eTreatmentStatus fromOrdinalValueOrDefault(int ordinalValue)
		{
			// E.g. 1 gives Treated, while 2 or -1 gives NotTreated instead of failing.
			return ((ordinalValue >= 0) && (ordinalValue < values().length)) ? values()[ordinalValue] : NotTreated;
		}
	}

	/**
	 * EnergyLevelId, DiscomfortId and SideEffectId are not set by either value constructor; those
	 * fields stay 0 unless filled from JSON or a parcel.
	 */
	public enum eTreatmentColumns
	{
		TreatmentId,
		TreatmentDate,
		TreatmentBodyPartId,
		TreatmentStatus,
		DeviceCalendarEventId,
		TreatmentNumber,
		EnergyLevelId,
		DiscomfortId,
		SideEffectId
	}

	@JsonProperty("treatmentId")
	private int mTreatmentId;
	/**
	 * Defaults to -1 only for the no-argument constructor; both value constructors overwrite it.
	 */
	@JsonProperty("deviceCalendarEventId")
	private long mDeviceCalendarEventId = -1;

	@JsonProperty("treatmentNumber")
	private int mTreatmentNumber;
	/**
	 * The date is excluded as a field and written and read instead through
	 * getTreatmentDateInServerFormat() and setTreatmentDateInServerFormat() under "treatmentDate".
	 */
	@JsonIgnore
	private Date mTreatmentDate;
	@JsonProperty("treatmentBodyPartId")
	private int mTreatmentBodyPartId;

	@JsonProperty("treatmentStatus")
	private eTreatmentStatus mTreatedStatus;

	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@JsonProperty("appUserId")
	private int mAppUserId;
	@JsonProperty("energyLevelId")
	private int mEnergyLevelId;
	@JsonProperty("discomfortId")
	private int mDiscomfortId;
	/**
	 * The JSON key is sideEffectsId, plural, while the column is SideEffectId.
	 */
	@JsonProperty("sideEffectsId")
	private int mSideEffectId;
	@JsonProperty("deviceId")
	private int mDeviceId;

	public Treatment(int treatmentId, String treatmentDate, int treatmentBodyPartId, int treatmentStatus, long deviceCalendarEventId, int treatmentNumber)
	{
		mTreatmentId = treatmentId;
		mTreatmentDate = Utils.convertStringInDbFormatToDate(treatmentDate);
		mTreatmentBodyPartId = treatmentBodyPartId;
		// Status comes from the raw stored int, with the same out-of-range fallback as JSON.
		mTreatedStatus = eTreatmentStatus.fromOrdinalValueOrDefault(treatmentStatus);
		mDeviceCalendarEventId = deviceCalendarEventId;

		mTreatmentNumber = treatmentNumber;
	}

	public Treatment(int treatmentId, Date treatmentDate, int treatmentBodyPartId, eTreatmentStatus treatmentStatus, long deviceCalendarEventId, int treatmentNumber)
	{
		mTreatmentId = treatmentId;
		mTreatmentDate = treatmentDate;
		mTreatmentBodyPartId = treatmentBodyPartId;
		// Passed through as is, so null is possible here; the parcel code handles that case.
		mTreatedStatus = treatmentStatus;
		mDeviceCalendarEventId = deviceCalendarEventId;
		mTreatmentNumber = treatmentNumber;
	}

	public Treatment()
	{
	}

	public int getTreatmentId()
	{
		return mTreatmentId;
	}

	public Date getTreatmentDate()
	{
		return mTreatmentDate;
	}

	public int getTreatmentBodyPartId()
	{
		return mTreatmentBodyPartId;
	}

    public long getDeviceCalendarEventId()
    {
        return mDeviceCalendarEventId;
    }
    
    public void setDeviceCalendarEventId(long deviceCalendarEventId)
    {
    	mDeviceCalendarEventId = deviceCalendarEventId;
    }

	public int getTreatmentNumber()
	{
		return mTreatmentNumber;
	}
	
	public eTreatmentStatus getTreatedStatus()
	{
		return mTreatedStatus;
	}

	@JsonProperty("treatmentDate")
	public String getTreatmentDateInServerFormat()
	{
		return Utils.convertDateToStringInServerDbFormat(mTreatmentDate);
	}

	@JsonProperty("treatmentDate")
	public void setTreatmentDateInServerFormat(String treatmentDate)
	{
		mTreatmentDate = Utils.convertStringInServerDbFormatToDate(treatmentDate);
	}


	protected Treatment(Parcel in) {
		mAppUserId = in.readInt();
		mTreatmentId = in.readInt();
		long treatmentDateMillis = in.readLong();
		// -1 is the marker writeToParcel uses for a null date.
		mTreatmentDate = treatmentDateMillis == -1 ? null : new Date(treatmentDateMillis);
		mTreatmentBodyPartId = in.readInt();
		int treatedStatusOrdinal = in.readInt();
		// Indexes values() directly, which holds because the value was written from a real ordinal
		// or as -1.
		mTreatedStatus = treatedStatusOrdinal == -1 ? null : eTreatmentStatus.values()[treatedStatusOrdinal];
		mDeviceCalendarEventId = in.readLong();
		mTreatmentNumber = in.readInt();
        mEnergyLevelId = in.readInt();
        mDiscomfortId = in.readInt();
        mSideEffectId = in.readInt();
        mDeviceId = in.readInt();
	}

	public static final Creator<Treatment> CREATOR = new Creator<Treatment>() {
		@Override
		public Treatment createFromParcel(Parcel in) {
			return new Treatment(in);
		}

		@Override
		public Treatment[] newArray(int size) {
			return new Treatment[size];
		}
	};

	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match the Parcel constructor field by field; a new field has to be added at
		// the same place in both.
		dest.writeInt(mAppUserId);
		dest.writeInt(mTreatmentId);
		dest.writeLong(mTreatmentDate != null ? mTreatmentDate.getTime() : -1);
		dest.writeInt(mTreatmentBodyPartId);
		dest.writeInt(mTreatedStatus == null ? -1 : mTreatedStatus.ordinal());
		dest.writeLong(mDeviceCalendarEventId);
		dest.writeInt(mTreatmentNumber);
        dest.writeInt(mEnergyLevelId);
        dest.writeInt(mDiscomfortId);
        dest.writeInt(mSideEffectId);
        dest.writeInt(mDeviceId);
	}
}
