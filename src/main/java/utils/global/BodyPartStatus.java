/*
 * Read-only pair of a status id and its description, both kept as strings; the column enum names
 * them in constructor order.
 */
package utils.global;

public class BodyPartStatus 
{
	public enum eBodyPartStatusColumns
	{
		StatusId, StatusDescription;
	}
	
	private String mStatusId;
	private String mStatusDescription;
	
	
	public BodyPartStatus(String statusId, String statusDescription) 
	{
		mStatusId = statusId;
		mStatusDescription = statusDescription;
	}


	public String getStatusId()
	{
		return mStatusId;
	}


	public String getStatusDescription()
	{
		return mStatusDescription;
	}
	
}
