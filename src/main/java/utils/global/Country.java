/*
 * Read-only country record holding a country's name and its support phone, URL, title and email.
 * Jackson writes a Country as its id alone. When it reads one back, it looks the id up through
 * DBManager, so a round trip yields the database's row rather than the serialized values.
 */
package utils.global;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public class Country implements Serializable
{

	public enum eCountryColumns
	{
		CountryId, SupportPhone, SupportURL, SupportTitle, Country, SupportEmail;
	}

	private int		mCountryId;
	private String	mSupportPhone;
	private String	mSupportUrl;
	private String	mSupportTitle;
	private String	mCountryName;
	private String	mSupportEmail;

	private static final long serialVersionUID = 3386190020867080324L;

	public Country(int countryId, String supportPhone, String supportUrl, String supportTitle, String country, String supportEmail)
	{
		mCountryId = countryId;
		// Each null string becomes "", so none of the string getters returns null.
		mSupportPhone = supportPhone != null ? supportPhone : "";
		mSupportUrl = supportUrl != null ? supportUrl : "";
		mSupportTitle = supportTitle != null ? supportTitle : "";
		mCountryName = country != null ? country : "";
		mSupportEmail = supportEmail != null ? supportEmail : "";
	}

	/**
	 * Only the id goes into JSON; the name and support fields are not written.
	 */
	@JsonValue
	public int getId()
	{
		return mCountryId;
	}

	public String getSupportPhone()
	{
		return mSupportPhone;
	}

	public String getSupportUrl()
	{
		return mSupportUrl;
	}

	public String getSupportTitle()
	{
		return mSupportTitle;
	}

	public String getCountryName()
	{
		return mCountryName;
	}

	public String getSupportEmail()
	{
		return mSupportEmail;
	}

	@JsonCreator
	public static Country createCountryFromIdOrNull(int id)
	{
		// Uses the current user's language, or language 1 when none is set
		int languageId = SilknApplication.getInstance().getCurrentUser() != null && SilknApplication.getInstance().getCurrentUser().getLanguage() != null ? SilknApplication.getInstance().getCurrentUser().getLanguage().getLanguageId() : DBManager.sf_DEFAULT_LANGUAGE_ID;
		return DBManager.getCountryById(languageId, id);
	}
}
