/*
 * Read-only record of one pulse row: pulse and region ids, a treatment-count range and a minimum
 * and maximum pulse count. A column enum lists them in constructor order, and the ranges are
 * stored as given, with no check that From is below To or Min below Max.
 */
package utils.global;

public class Pulse
{

	public enum ePulseColumns
	{
		PulseId, RegionId, TreatmentCountFrom, TreatmentCountTo, PulseCountMin, PulseCountMax;
	}

	private int	mPulseId;
	private int	mRegionId;
	private int	mTreatmentCountFrom;
	private int	mTreatmentCountTo;
	private int	mPulseCountMin;
	private int	mPulseCountMax;

	public Pulse(int pulseId, int regionId, int treatmentCountFrom, int treatmentCountTo, int pulseCountMin, int pulseCountMax)
	{
		mPulseId = pulseId;
		mRegionId = regionId;
		mTreatmentCountFrom = treatmentCountFrom;
		mTreatmentCountTo = treatmentCountTo;
		mPulseCountMin = pulseCountMin;
		mPulseCountMax = pulseCountMax;
	}

	public int getPulseId()
	{
		return mPulseId;
	}

	public int getRegionId()
	{
		return mRegionId;
	}

	public int getTreatmentCountFrom()
	{
		return mTreatmentCountFrom;
	}

	public int getTreatmentCountTo()
	{
		return mTreatmentCountTo;
	}

	public int getPulseCountMin()
	{
		return mPulseCountMin;
	}

	public int getPulseCountMax()
	{
		return mPulseCountMax;
	}

}
