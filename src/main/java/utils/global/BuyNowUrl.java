/*
 * Read-only row tying a buy-now id to a country id, a product id and a purchase URL.
 */
package utils.global;

public class BuyNowUrl
{

	public enum eBuyNowUrlColumns
	{
		BuyNowId, CountryId, ProductId, BuyUrl;
	}

	private int		BuyNowId;
	private int		CountryId;
	private int		ProductId;
	private String	BuyUrl;

	public BuyNowUrl(int buyNowId, int countryId, int productId, String buyUrl)
	{
		BuyNowId = buyNowId;
		CountryId = countryId;
		ProductId = productId;
		// A null URL is stored as "", so getBuyUrl never returns null.
		BuyUrl = buyUrl != null ? buyUrl : "";
	}

	public int getBuyNowId()
	{
		return BuyNowId;
	}

	public int getCountryId()
	{
		return CountryId;
	}
	
	public int getProductId()
	{
		return ProductId;
	}

	public String getBuyUrl()
	{
		return BuyUrl;
	}

}
