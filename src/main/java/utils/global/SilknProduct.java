/*
 * Serializable product record built from database values, plus lookup by id. The constructor turns
 * null strings into empty strings and the int isBle into a boolean. For Jackson, a product is
 * written as its id alone and read back by looking that id up through DBManager after two variant
 * ids are mapped to a shared id.
 */
package utils.global;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

import utils.consts.IntentExtras;

public class SilknProduct implements Serializable
{
	private static final long serialVersionUID = 8427078260008181028L;
	
	/**
	 * Column names listed in the same order as the constructor's parameters.
	 */
	public enum eSilknProductsColumns
	{
		ProductId,
		CategoryId,
		ProductName,
		ProductTitle,
		ProductDescription,
		ProductImage,
		ProductImage_Small,
		BuyUrl,
		DisplayMode,
		TextColor,
		ProductLogo,
		IsBle
	}

	public enum eDisplayMode
	{
		ProductsList,
		ProductsListAndSilknDeviceSelect,
		SilknDeviceSelect
	}
	
	private int mProductId;
	private int mCategoryId;
	private String mProductName;
	private String mProductTitle;
	private String mProductDescription;
	private String mProductImage;
	private String mProductImageSmall;
	/**
	 * Held as an int, as is mDisplayMode, which is not stored as an eDisplayMode value.
	 */
	private int mBuyUrl;
	private int mDisplayMode;
	private String mTextColor;
	private String mProductLogo;

	// a marker to know if it's BLE device or not
	private boolean mIsBle;

	public SilknProduct(int productId, int productCategoryId, String productName, String productTitle, String productDescription, String productImage, String productImageSmall, int buyUrl, int displayMode, String textColor, String productLogo, int isBle)
	{
		mProductId = productId;
		mCategoryId = productCategoryId;
		mProductName = (productName == null) ? "" : productName;
		mProductTitle = (productTitle == null) ? "" : productTitle;
		mProductDescription = (productDescription == null) ? "" : productDescription;
		mProductImage = (productImage == null) ? "" : productImage;
		mProductImageSmall = (productImageSmall == null) ? "" : productImageSmall;
		mBuyUrl = buyUrl;
		mDisplayMode = displayMode;
		mTextColor = (textColor == null) ? "" : textColor;
		mProductLogo = (productLogo == null) ? "" : productLogo;
		// Only exactly 1 means BLE; 0, 2 or any other value gives false.
		mIsBle = (isBle == 1);
	}
	
	/**
	 * Makes Jackson write the whole product as this id, e.g. product 5 becomes 5; no other field
	 * appears in the JSON.
	 */
	@JsonValue	
	public int getProductId()
	{
		return mProductId;
	}
	
	public int getCategoryId()
	{
		return mCategoryId;
	}
	
	public String getProductName()
	{
		return mProductName;
	}
	
	public String getProductTitle()
	{
		return mProductTitle;
	}
	
	public String getProductDescription()
	{
		return mProductDescription;
	}
	
	public String getProductImage()
	{
		return mProductImage;
	}
	
	public String getProductImageSmall()
	{
		return mProductImageSmall;
	}
	
	public int getBuyUrl()
	{
		return mBuyUrl;
	}
	
	public int getDisplayMode()
	{
		return mDisplayMode;
	}
	
	public String getTextColor()
	{
		return mTextColor;
	}
	
	public String getProductLogo()
	{
		return mProductLogo;
	}
	
	public boolean isBle()
	{
		return mIsBle;
	}
	
	/**
	 * Fields come from the database, not the JSON. With no current user, or a user without a
	 * language, the default language id is used; the application instance must already exist or
	 * this throws.
	 */
	@JsonCreator
	public static SilknProduct fromProductIdOrNull(int productId)
	{
		return DBManager.getSilknProductById((SilknApplication.getInstance().getCurrentUser() != null && SilknApplication.getInstance().getCurrentUser().getLanguage() != null) ? SilknApplication.getInstance().getCurrentUser().getLanguage().getLanguageId() : DBManager.sf_DEFAULT_LANGUAGE_ID, getAlternativeSilknProductIdIfNeeded(productId));
	}
	
	public static SilknProduct fromProductIdOrNull(int languageId, int productId)
	{
		// Same lookup with a caller-chosen language, skipping the user check and the application
		// instance.
		return DBManager.getSilknProductById(languageId, getAlternativeSilknProductIdIfNeeded(productId));
	}
	
	// products 7 and 8 are looked up as product 4
	private static int getAlternativeSilknProductIdIfNeeded(int silknProductId)
	{
		// All other ids pass through unchanged, and both lookups go through this, so the database
		// is never queried with the two variant ids.
		return ((silknProductId == IntentExtras.SILKN_GLIDE_EXPRESS_FOR_WOMEN_ID) || (silknProductId == IntentExtras.SILKN_GLIDE_EXPRESS_FOR_MEN_ID)) ? IntentExtras.SILKN_GLIDE_EXPRESS_ID : silknProductId;
	}
}
