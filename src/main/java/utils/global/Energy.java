/*
 * Serializable, read-only record of one energy row: an id, a skin value, two test values and a
 * start and maximum level. A column enum lists them in constructor order, and values are stored as
 * given, with no range checks.
 */
package utils.global;

import java.io.Serializable;

public class Energy implements Serializable
{

	public enum eEnergyColumns
	{
		EnergyId, Skin, Test1, Test2, StartLevel, MaxLevel;
	}

	private int		mEnergyId;
	private int		mSkin;
	private int		mTest1;
	private int		mTest2;
	private int		mStartLevel;
	private int		mMaxLevel;

	private static final long serialVersionUID = -2420705184477452617L;

	public Energy(int energyId, int skin, int test1, int test2, int startLevel, int maxLevel)
	{
		mEnergyId = energyId;
		mSkin = skin;
		mTest1 = test1;
		mTest2 = test2;
		mStartLevel = startLevel;
		mMaxLevel = maxLevel;
	}

	public int getEnergyId()
	{
		return mEnergyId;
	}

	public int getSkin()
	{
		return mSkin;
	}

	public int getTest1()
	{
		return mTest1;
	}

	public int getTest2()
	{
		return mTest2;
	}

	public int getStartLevel()
	{
		return mStartLevel;
	}

	public int getMaxLevel()
	{
		return mMaxLevel;
	}

}
