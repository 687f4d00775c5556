/*
 * Calendar day shown in the diary, stored as day, month and year plus a today flag that starts
 * false and is set by callers. The month is compared as 1-based, as isOfDate shows. equals and
 * hashCode depend on the date alone, so two instances for the same day are equal whatever their
 * flag.
 */
package utils.global;

import java.util.Calendar;

import utils.Utils;

public class DiaryDayDate 
{
	private int mDayOfMonth;
	private int mMonth;
	private int mYear;
	
	private boolean mIsToday;
	
	public DiaryDayDate(int dayOfMonth, int month, int year)
	{
		mDayOfMonth = dayOfMonth;
		mMonth = month;
		mYear = year;
		
		mIsToday = false;
	}
	
	public int getDayOfMonth()
	{
		return mDayOfMonth;
	}
	
	public int getMonth()
	{
		return mMonth;
	}

	public int getYear()
	{
		return mYear;
	}
	
	public boolean isToday()
	{
		return mIsToday;
	}
	
	public void setIsToday(boolean isToday)
	{
		mIsToday = isToday;
	}
	
	public String getDayDateInDbFormat()
	{
		String result = null;
		
		try
		{
			// Joins the year with the month and day, each passed to Utils.padStringWithZeroLeft
			// with width 2; if anything throws, the exception is dropped and null is returned.
			result = String.valueOf(mYear) + Utils.padStringWithZeroLeft(String.valueOf(mMonth), 2) + Utils.padStringWithZeroLeft(String.valueOf(mDayOfMonth), 2);
		}
		catch (Exception e)
		{
			
		}
		
		return result;
	}
	
	public boolean isOfThisMonthAndYear(int month, int year)
	{
		return (mMonth == month & mYear == year);
	}
	
	public boolean isOfDate(Calendar dateCal)
	{
		boolean result = false;
		
		if (dateCal != null)
		{
			// Calendar.MONTH counts from 0, hence the +1 before comparing with the stored month.
			result = (dateCal.get(Calendar.DAY_OF_MONTH) == mDayOfMonth & dateCal.get(Calendar.MONTH) + 1 == mMonth) & dateCal.get(Calendar.YEAR) == mYear;
		}
		
		return result;
	}
	
	@Override
	public boolean equals(Object other)
	{
		boolean result = false;
		
		if (other != null && other instanceof DiaryDayDate)
		{
			DiaryDayDate otherDdd = (DiaryDayDate)other;
			result = (otherDdd.getDayOfMonth() == mDayOfMonth & otherDdd.getMonth() == mMonth) & otherDdd.getYear() == mYear;
		}
		
		return result;
	}
	
	@Override
	public int hashCode()
	{
		// Equal dates give equal hashes, matching equals; for 2020-05-07 it is (2020*13+5)*32+7 =
		// 840487.
		return (mYear * 13 + mMonth) * 32 + mDayOfMonth;
	}
	
}
