/*
 * Read-only record of one interval row: row and region ids, days, amount, a hair from/to pair and
 * an order id. The column enum lists them in constructor order, and values are stored as given,
 * with no check that HairFrom is below HairTo.
 */
package utils.global;

public class Interval 
{
	public enum eIntervalColumns
	{
		RowId, RegionId, Days, Amount, HairFrom, HairTo, OrderId;
	}
	
	private int mRowId;
	private int mRegionId;
	private int mDays;
	private int mAmount;
	private int mHairFrom;
	private int mHairTo;
	private int mOrderId;
	
	
	public Interval(int rowId, int regionId, int days, int amount, int hairFrom, int hairTo, int orderId) 
	{
		mRowId = rowId;
		mRegionId = regionId;
		mDays = days;
		mAmount = amount;
		mHairFrom = hairFrom;
		mHairTo = hairTo;
		mOrderId = orderId;
	}


	public int getRowId()
	{
		return mRowId;
	}


	public int getRegionId()
	{
		return mRegionId;
	}


	public int getDays()
	{
		return mDays;
	}


	public int getAmount()
	{
		return mAmount;
	}


	public int getHairFrom()
	{
		return mHairFrom;
	}


	public int getHairTo()
	{
		return mHairTo;
	}


	public int getOrderId()
	{
		return mOrderId;
	}

}
