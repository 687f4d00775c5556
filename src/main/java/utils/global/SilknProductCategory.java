/*
 * Holds one product category: id, display name and sort order, fixed at construction with no
 * setters. eSilknProductCategoryColumns names the three matching columns.
 */
package utils.global;

public class SilknProductCategory
{
    public enum eSilknProductCategoryColumns
	{
		CategoryId,
		CategoryName,
		CategoryOrder
	}

	public enum eSilknProductCategory
	{
		BLANK,
		HairRemoval,
		BodyCare,
		FacialCare,
		Therapy
	}

	private int mCategoryId;
	private String mCategoryName;
	private int mCategoryOrder;

	public SilknProductCategory(int productCategoryId, String productCategoryName, int productCategoryOrder)
	{
		mCategoryId = productCategoryId;
		// A null name becomes an empty string, so getCategoryName never returns null.
		mCategoryName = (productCategoryName == null) ? "" : productCategoryName;
		mCategoryOrder = productCategoryOrder;
	}

	public int getCategoryId()
	{
		return mCategoryId;
	}
	
	public String getCategoryName()
	{
		return mCategoryName;
	}
	
	public int getCategoryOrder()
	{
		return mCategoryOrder;
	}
}
