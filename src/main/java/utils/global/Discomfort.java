/*
 * Read-only pair of a discomfort id and its description text, with a column enum naming both in
 * constructor order.
 */
package utils.global;

public class Discomfort
{

	public enum eDiscomfortColumns
	{
		DiscomfortId, Discomfort;
	}
	
	private int mDiscomfortId;
	private String mDiscomfortDescription;
	
	
	public Discomfort(int discomfortId, String discomfortDescription) 
	{
		mDiscomfortId = discomfortId;
		mDiscomfortDescription = discomfortDescription;
	}


	public int getDiscomfortId()
	{
		return mDiscomfortId;
	}


	public String getDiscomfortDescription()
	{
		return mDiscomfortDescription;
	}
	
}
