/*
 * Holds one body part's treatment record, built from a database row and written to JSON with
 * Jackson. The constructor turns the row's raw values into typed fields: date strings are parsed
 * by Utils, 0/non-0 ints become booleans and the status ordinal becomes an eBodyPartStatus. For
 * JSON, most fields are written under their @JsonProperty names. The two Date fields are hidden
 * and replaced by private getters that format them in the server date format, and the status is
 * written as its ordinal. The nested enums map body-part ids to drawable and string resources and
 * name the row's columns.
 */
package utils.global;

import android.content.Context;
import android.content.res.Configuration;

import com.ewavemobile.silkn.R;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;
import java.util.Date;

import utils.Utils;

public class BodyPart implements Serializable
{
	/**
	 * Each constant's ordinal is the id taken by the resolve methods below, so reordering or
	 * inserting constants changes what every id resolves to.
	 */
	public enum eBodyParts
	{
		Unknown, Face, Back, Chest, UnderArms, Arms, BikiniLine, UpperLegs, LowerLegs, Stomach;
		
		public static int resolveBodyPartColorResourceById(int id)
		{
			int result = 0;
			
			// id indexes values() directly, so it must lie in 0..9 and any other value throws
			// ArrayIndexOutOfBoundsException; Unknown (0) matches no case and returns 0.
			eBodyParts bodyPart = eBodyParts.values()[id];
			switch(bodyPart)
			{
				case Face:		result = R.drawable.shape_face;			break;
				case Back:		result = R.drawable.shape_back;			break;
				case Chest:		result = R.drawable.shape_chest;		break;
				case UnderArms:	result = R.drawable.shape_under_arms;	break;
				case Arms:		result = R.drawable.shape_arms;			break;
				case BikiniLine:result = R.drawable.shape_bikini_lines;	break;
				case UpperLegs:	result = R.drawable.shape_upper_legs;	break;
				case LowerLegs:	result = R.drawable.shape_lower_legs;	break;
				case Stomach:	result = R.drawable.shape_stomach;		break;
			}

			return result;
		}

		public static String resolveBodyPartStringResourceById(int id, Context context)
		{
			// Defaults to replacing newlines, so a label split over two lines comes back on one.
			return resolveBodyPartStringResourceById(id, true, context);
		}

		public static String resolveBodyPartStringResourceById(int id, boolean replaceNewlinesWithSpaces, Context context)
		{
			String result = "";

			// Same bounds rule as the color lookup: id must be a valid ordinal or values() throws.
			eBodyParts bodyPart = eBodyParts.values()[id];
			int bodyPartStringResourceId = 0;
			switch (bodyPart)
			{
				case Face:		bodyPartStringResourceId = R.string.Face;			break;
				case Back:		bodyPartStringResourceId = R.string.Back;			break;
				case Chest:		bodyPartStringResourceId = R.string.Chest;			break;
				case UnderArms:	bodyPartStringResourceId = R.string.UnderArms;		break;
				case Arms:		bodyPartStringResourceId = R.string.Arms;			break;
				case BikiniLine:bodyPartStringResourceId = R.string.BikiniLine;		break;
				case UpperLegs:	bodyPartStringResourceId = R.string.UpperLegs;		break;
				case LowerLegs:	bodyPartStringResourceId = R.string.LowerLegs;		break;
				case Stomach:	bodyPartStringResourceId = R.string.Stomach;		break;
			}

			// Unknown leaves the id at 0, so the method returns "" without reading resources or
			// touching context.
			if (bodyPartStringResourceId > 0)
			{
				Configuration conf = new Configuration();
				result = context.getResources().getString(bodyPartStringResourceId);

				if (replaceNewlinesWithSpaces)
				{
					// For example, "A\nB" becomes "A B".
					result = result.replace("\n", " ");
				}
			}

			return result;
		}
	}
	
	/**
	 * Names the row's columns in the same order as the constructor's parameters.
	 */
	public enum eBodyPartColumns
	{
		BodyPartId, SkinToneId, HairColorId, TreatmentsCount, PreviousTreatmentDate, NextTreatmentDate, EnergyLevelId, TestsCount, IsSevereSideEffects, Status, IsTreatmentSuspended, IsSevereDiscomfort;
	}

	public enum eBodyPartStatus
	{
		Undefined, Defined, DefinedNoSummary, Blocked, Done;

		/**
		 * Jackson writes a status as its ordinal, so Blocked becomes 3.
		 */
		@JsonValue
		public int ordinalValue()
		{
			return ordinal();
		}

		/**
		 * Reads an ordinal back; an out-of-range value such as -1 or 5 gives Undefined instead of
		 * throwing.
		 */
		@JsonCreator
		public static eBodyPartStatus fromOrdinalValueOrDefault(int ordinal)
		{
			eBodyPartStatus result = Undefined;
			if (ordinal >= 0 && ordinal < eBodyPartStatus.values().length)
			{
				result = eBodyPartStatus.values()[ordinal];
			}
			return result;
		}
	}

	@JsonProperty("BodyPartId")
	private int mBodyPartId;
	@JsonProperty("SkinToneId")
	private int mSkinToneId;
	@JsonProperty("HairColorId")
	private int mHairColorId;
	@JsonProperty("TreatmentsCount")
	private int mTreatmentsCount;
	/**
	 * The Date fields are kept out of JSON here and written through the string getters below
	 * instead.
	 */
	@JsonIgnore
	private Date mPreviousTreatmentDate;
	@JsonIgnore
	private Date mNextTreatmentDate = null;
	
	@JsonProperty("EnergyLevelId")
	private int mEnergyLevelId;
	@JsonProperty("TestsCount")
	private int mTestsCount;
	@JsonProperty("IsSevereSideEffects")
	private boolean mIsSevereSideEffects;
	@JsonProperty("Status")
	private eBodyPartStatus mStatus;
	@JsonProperty("IsTreatmentSuspended")
	private boolean mIsTreatmentSuspended;
	@JsonProperty("IsSevereDiscomfort")
	private boolean mIsSevereDiscomfort;
	
	private static final long serialVersionUID = -1456206357161518898L;

	/**
	 * Booleans arrive as ints, where any non-zero value means true, and both dates arrive as
	 * strings in the database format.
	 */
	public BodyPart(int			bodyPartId,
					int 		skinToneId,
					int 		hairColorId,
					int 		treatmentsCount,
					String 		prevTreatmentDate,
					String 		nextTreatmentDate,
					int 		energyLevelId,
					int 		testsCount,
					int			isSevereSideEffects,
					int			status,
					int			IsTreatmentSuspended,
					int			IsSevereDiscomfort)
	{
		mBodyPartId = bodyPartId;
		mSkinToneId = skinToneId;
		mHairColorId = hairColorId;
		mTreatmentsCount = treatmentsCount;
		mPreviousTreatmentDate = Utils.convertStringInDbFormatToDate(prevTreatmentDate);
		mNextTreatmentDate = Utils.convertStringInDbFormatToDate(nextTreatmentDate);
		mEnergyLevelId = energyLevelId;
		mTestsCount = testsCount;
		mIsSevereSideEffects = isSevereSideEffects != 0;

		// Same fallback as fromOrdinalValueOrDefault: a status of 7, for instance, becomes
		// Undefined.
		if (status >= 0 && status < eBodyPartStatus.values().length)
		{
			mStatus = eBodyPartStatus.values()[status];
		}
		else
		{
			mStatus = eBodyPartStatus.Undefined;
		}

		mIsTreatmentSuspended = (IsTreatmentSuspended != 0);
		mIsSevereDiscomfort = (IsSevereDiscomfort != 0);
	}

	/**
	 * Private, but the annotation makes Jackson emit it as the PreviousTreatmentDate property,
	 * formatted for the server.
	 */
	@JsonProperty("PreviousTreatmentDate")
	private String getPreviousDateInServerFormat()
	{
		return Utils.convertDateToStringInServerDbFormat(mPreviousTreatmentDate);
	}

	@JsonProperty("NextTreatmentDate")
	private String getNextDateInServerFormat()
	{
		return Utils.convertDateToStringInServerDbFormat(mNextTreatmentDate);
	}

	@JsonIgnore
	public int getBodyPartId() { return mBodyPartId; }

	@JsonIgnore
	public eBodyPartStatus getStatus()
	{
		return mStatus;
	}

	@JsonIgnore
	public void setStatus(eBodyPartStatus status)
	{
		mStatus = status;
	}

	@JsonIgnore
	public int getSkinToneId()
	{
		return mSkinToneId;
	}
	
	@JsonIgnore
	public int getHairColorId()
	{
		return mHairColorId;
	}
	
	@JsonIgnore
	public int getTreatmentsCount()
	{
		return mTreatmentsCount;
	}

	/**
	 * A count of 3, for example, gives "4".
	 */
	@JsonIgnore
	public String getTreatmentsCountPlusOneString()
	{
		return String.valueOf(mTreatmentsCount +1);
	}
	
	@JsonIgnore
	public String getTreatmentsCountString()
	{
		return String.valueOf(mTreatmentsCount);
	}
	
	@JsonIgnore
	public Date getPreviousTreatmentDate()
	{
		return mPreviousTreatmentDate;
	}
	
	@JsonIgnore
	public Date getNextTreatmentDate()
	{
		return mNextTreatmentDate;
	}

	@JsonIgnore
	public int getEnergyLevelId()
	{
		return mEnergyLevelId;
	}

	@JsonIgnore
	public String getEnergyLevelIdString()
	{
		return String.valueOf(mEnergyLevelId);
	}

	@JsonIgnore
	public int getTestsCount()
	{
		return mTestsCount;
	}

	@JsonIgnore
	public boolean isSevereSideEffect()
	{
		return mIsSevereSideEffects;
	}

	@JsonIgnore
	public boolean isSevereDiscomfort()
	{
		return mIsSevereDiscomfort;
	}

	@JsonIgnore
	public boolean isTreatmentSuspended()
	{
		return mIsTreatmentSuspended;
	}

	@JsonIgnore
	public void setSkinToneId(int skinToneId)
	{
		mSkinToneId = skinToneId;
	}
	
	@JsonIgnore
	public void setHairColorId(int hairColorId)
	{
		mHairColorId = hairColorId;
	}
	
	@JsonIgnore
	public void setTreatmentsCount(int treatmentsCount)
	{
		mTreatmentsCount = treatmentsCount;
	}
	
	@JsonIgnore
	public void setPreviousTreatmentDate(Date previousTreatmentDate)
	{
		mPreviousTreatmentDate = previousTreatmentDate;
	}
	
	@JsonIgnore
	public void setNextTreatmentDate(Date nextTreatmentDate)
	{
		mNextTreatmentDate = nextTreatmentDate;
	}

	@JsonIgnore
	public void setEnergyLevelId(int energyLevelId)
	{
		mEnergyLevelId = energyLevelId;
	}
	
	@JsonIgnore
	public void setIsSevereSideEffect(boolean isSevereSideEffects)
	{
		mIsSevereSideEffects = isSevereSideEffects;
	}
	
	/**
	 * Checks only skin tone, hair color and next date: both ids must be positive and the date must
	 * be set, while previous date, counts and status are not looked at.
	 */
	@JsonIgnore
	public boolean isAllValuesValid()
	{
		return mSkinToneId > 0 && mHairColorId > 0 && mNextTreatmentDate != null;
	}

}
