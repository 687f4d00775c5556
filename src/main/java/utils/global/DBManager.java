package utils.global;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import services.objects.response.DbObject;

import utils.PreferencesUtils;
import utils.Utils;

public class DBManager
{
	/**
	 * Language id that getLanguageById and getLanguageByLocaleOrDefault query a second time when
	 * their first lookup does not yield exactly one row.
	 */
	public static final int sf_DEFAULT_LANGUAGE_ID = 1;
	/**
	 * Country id that getDefaultCountry passes to getCountryById, so that lookup still yields null
	 * unless exactly one translated row matches for the given language.
	 */
	public static final int sf_DEFAULT_COUNTRY_ID = 23;

	/**
	 * Joins each country with its translated name for one language, with the language id filled in
	 * by String.format. The ORDER BY appends the enum constant's name, so the list is sorted by
	 * the translated Country alias. A country without a Countries_tr row in that language is left
	 * out.
	 */
	private static final String sf_ALL_COUNTRIES_QUERY =
		"SELECT Countries.CountryId AS CountryId, SupportEmail, SupportPhone, SupportURL, " +
		"SupportTitle, Countries_tr.Country AS Country " +
		"FROM Countries, Countries_tr " +
		"WHERE Countries.CountryId == Countries_tr.CountryId AND Countries_tr.LanguageId == %s " +
		"ORDER BY " + Country.eCountryColumns.Country;

	/**
	 * Same join as the list query, narrowed to one country; the two %s slots take the language id
	 * and then the country id, in that order.
	 */
	private static final String sf_COUNTRY_BY_ID_QUERY =
		"SELECT Countries.CountryId AS CountryId, SupportEmail, SupportPhone, SupportURL, " +
		"SupportTitle, Countries_tr.Country AS Country " +
		"FROM Countries, Countries_tr " +
		"WHERE Countries.CountryId == Countries_tr.CountryId AND Countries_tr.LanguageId == %s " +
		"AND Countries.CountryId == %s";

	/**
	 * Sorted by the language name column, whose text comes from the enum constant's name.
	 */
	private static final String sf_ALL_LANGUAGES_QUERY =
		"SELECT * FROM Languages ORDER BY " + Language.eLanguageColumns.LanguageName;

	/**
	 * The id is formatted into the text; the callers use a result only when it yields one row.
	 */
	private static final String sf_LANGUAGE_BY_ID_QUERY =
		"SELECT * FROM Languages WHERE LanguageId == %s";

	/**
	 * The language code is bound as a ? argument instead of being formatted into the text, so the
	 * code string needs no quoting.
	 */
	private static final String sf_LANGUAGE_BY_TAG_QUERY =
		"SELECT * FROM Languages WHERE LanguageCode == ?";

	/**
	 * Lists products whose DisplayMode equals the ordinal of one of two enum constants, so the
	 * stored DisplayMode numbers must follow the enum's declaration order. Reordering those
	 * constants would change which products appear. Rows are joined with their translation in the
	 * formatted language id and sorted by CategoryId.
	 */
	private static final String sf_ALL_SILKN_PRODUCTS_ORDER_BY_CATEGORY_QUERY =
		"SELECT Products.ProductId AS ProductId, CategoryId, Products_tr.ProductName " +
			"AS ProductName, Products_tr.ProductTitle AS ProductTitle, ProductImage, ProductImage_Small, BuyUrl, " +
			"Products_tr.ProductDescription AS ProductDescription, DisplayMode, TextColor, ProductLogo, IsBle " +
			" FROM Products, Products_tr " +
			"WHERE DisplayMode IN ("+ SilknProduct.eDisplayMode.ProductsList.ordinal()+", " +
			SilknProduct.eDisplayMode.ProductsListAndSilknDeviceSelect.ordinal() + " ) " +
			"AND Products.ProductId == Products_tr.ProductId AND Products_tr.LanguageId == %s " +
			"ORDER BY CategoryId";

	/**
	 * Same column list as the category-ordered query, but the DisplayMode filter takes the
	 * device-selection ordinals and there is no ORDER BY, so rows come in whatever order SQLite
	 * returns them.
	 */
	private static final String sf_ALL_SILKN_PRODUCTS_FOR_SELECTION_QUERY =
		"SELECT Products.ProductId AS ProductId, CategoryId, Products_tr.ProductName " +
			"AS ProductName, Products_tr.ProductTitle AS ProductTitle, ProductImage, ProductImage_Small, BuyUrl, " +
			"Products_tr.ProductDescription AS ProductDescription, DisplayMode, TextColor, ProductLogo, IsBle " +
			" FROM Products, Products_tr " +
			"WHERE DisplayMode IN ("+ SilknProduct.eDisplayMode.SilknDeviceSelect.ordinal()+", " +
			SilknProduct.eDisplayMode.ProductsListAndSilknDeviceSelect.ordinal() + " ) " +
			"AND Products.ProductId == Products_tr.ProductId AND Products_tr.LanguageId == %s";

	/**
	 * Single-product lookup with no DisplayMode filter, so any product with a translation in the
	 * language can be found; the slots are the language id, then the product id.
	 */
	private static final String sf_SILKN_PRODUCT_BY_ID_QUERY =
		"SELECT Products.ProductId AS ProductId, CategoryId, Products_tr.ProductName " +
			"AS ProductName, Products_tr.ProductTitle AS ProductTitle, ProductImage, ProductImage_Small, BuyUrl, " +
			"Products_tr.ProductDescription AS ProductDescription, DisplayMode, TextColor, ProductLogo, IsBle " +
			" FROM Products, Products_tr " +
			"WHERE Products.ProductId == Products_tr.ProductId AND Products_tr.LanguageId == %s " +
			"AND Products.ProductId == %s " +
			"ORDER BY CategoryId";

	/**
	 * Identical to the query above except that IsBle is missing from the select list; the by-id
	 * product lookup runs it when the first query throws.
	 */
	private static final String sf_SILKN_PRODUCT_BY_ID_QUERY_OLD =
			"SELECT Products.ProductId AS ProductId, CategoryId, Products_tr.ProductName " +
					"AS ProductName, Products_tr.ProductTitle AS ProductTitle, ProductImage, ProductImage_Small, BuyUrl, " +
					"Products_tr.ProductDescription AS ProductDescription, DisplayMode, TextColor, ProductLogo" +
					" FROM Products, Products_tr " +
					"WHERE Products.ProductId == Products_tr.ProductId AND Products_tr.LanguageId == %s " +
					"AND Products.ProductId == %s " +
					"ORDER BY CategoryId";

	/**
	 * Joins each category with its translated name. CategoryOrder is selected but not used for
	 * ordering, so rows come in SQLite's order.
	 */
	private static final String sf_ALL_PRODUCTS_CATEGORIES_ORDER_BY_CATEGORY_QUERY =
		"SELECT Categories.CategoryId AS CategoryId, Categories_tr.CategoryName, Categories.CategoryOrder " +
			"FROM Categories, Categories_tr " +
			"WHERE Categories.CategoryId == Categories_tr.CategoryId AND Categories_tr.LanguageId == %s";

	/**
	 * No language join: energy rows carry numbers only, and they come ordered by Skin.
	 */
	private static final String sf_ALL_ENERGY_LEVELS_ORDER_BY_SKIN_QUERY =
		"SELECT * FROM Energy ORDER BY Skin";

	/**
	 * The slot is the language id; only discomfort levels that have a translation in that language
	 * are returned, ordered by id.
	 */
	private static final String sf_ALL_DISCOMFORT_LEVELS_QUERY =
			"SELECT Discomforts.DiscomfortId AS DiscomfortId, Discomforts_tr.Discomfort " +
	"FROM Discomforts, Discomforts_tr " +
	"WHERE Discomforts.DiscomfortId == Discomforts_tr.DiscomfortId AND Discomforts_tr.LanguageId == %s " +
	"ORDER BY DiscomfortId";

	/**
	 * The join matches SideEffects.EffectId against the differently named
	 * SideEffects_tr.SideEffectId column; the slot is the language id.
	 */
	private static final String sf_ALL_SIDE_EFFECTS_QUERY =
		"SELECT SideEffects.EffectId AS EffectId, SideEffects_tr.SideEffect " +
			"FROM SideEffects, SideEffects_tr " +
			"WHERE SideEffects.EffectId == SideEffects_tr.SideEffectId AND SideEffects_tr.LanguageId == %s " +
			"ORDER BY EffectId";

	/**
	 * The slots are the country id, then the product id; getBuyUrlById needs exactly one matching
	 * row.
	 */
	private static final String sf_BUY_URL_BY_COUNTRY_ID_AND_PRODUCT_ID_QUERY =
		"SELECT * FROM BuyNowUrl WHERE CountryId == %s AND ProductId == %s";

	/**
	 * Takes the region id, then the hair id twice, so a row matches when the hair id lies in its
	 * inclusive HairFrom to HairTo range. For example, (2, 3) yields RegionId == 2 AND HairFrom <=
	 * 3 AND HairTo >= 3.
	 */
	private static final String sf_TREATMENT_INTERVAL_BY_REGION_ID_AND_HAIR_ID_ORDER_BY_ORDER_ID_QUERY =
		"SELECT * FROM Intervals " +
			"WHERE RegionId == %s AND HairFrom <= %s AND HairTo >= %s " +
			"ORDER BY OrderId";

	/**
	 * Same inclusive range pattern on treatment counts: region 4 with count 5 matches a row whose
	 * TreatmentCountFrom is at most 5 and whose TreatmentCountTo is at least 5.
	 */
	private static final String sf_PULSE_BY_REGION_ID_AND_TREATMENT_COUNT_QUERY =
		"SELECT * FROM Pulses " +
			"WHERE RegionId == %s AND TreatmentCountFrom <= %s AND TreatmentCountTo >= %s";

	/**
	 * The serial number is bound as a ? argument; the result is used only to see whether any row
	 * exists.
	 */
	private static final String sf_GET_TCHIBO_INFINITY_DEVICE =
			"SELECT * FROM TchiboInfinity " +
			"WHERE SerialNo = ? ";

	/**
	 * Returns the Pulse row whose treatment-count range contains treatmentCount for the region. It
	 * returns null when no row or more than one row matches, so overlapping ranges in the table
	 * make the lookup yield nothing.
	 */
	public static Pulse getPulseForRegionAndTreatmentCount(int regionId, int treatmentCount)
	{
		// treatmentCount is passed twice to fill both bounds of the range check.
		String query = String.format(sf_PULSE_BY_REGION_ID_AND_TREATMENT_COUNT_QUERY, regionId, treatmentCount, treatmentCount);
		Pulse toReturn = null;

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			// The getCount check turns both the empty case and the ambiguous case into a null
			// result.
			if(!cursor.isAfterLast() && cursor.getCount() == 1)
			{
				// Columns are found by the enum constants' names, so each of those names must
				// equal a column name in the table.
				int pulseId = cursor.getInt(cursor.getColumnIndex(Pulse.ePulseColumns.PulseId.name()));
				int regionID = cursor.getInt(cursor.getColumnIndex(Pulse.ePulseColumns.RegionId.name()));
				int treatmentCountFrom = cursor.getInt(cursor.getColumnIndex(Pulse.ePulseColumns.TreatmentCountFrom.name()));
				int treatmentCountTo = cursor.getInt(cursor.getColumnIndex(Pulse.ePulseColumns.TreatmentCountTo.name()));
				int pulseCountMin = cursor.getInt(cursor.getColumnIndex(Pulse.ePulseColumns.PulseCountMin.name()));
				int pulseCountMax = cursor.getInt(cursor.getColumnIndex(Pulse.ePulseColumns.PulseCountMax.name()));

				toReturn = new Pulse(pulseId, regionID, treatmentCountFrom, treatmentCountTo, pulseCountMin, pulseCountMax);
			}

			cursor.close();
		}
		catch (Exception e)
		{
			// Any failure ends here, including a null database handle from openDatabase that makes
			// rawQuery throw, and the method then returns null.
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Returns every interval for the region whose hair range contains hairId, in OrderId order.
	 * The list is empty when nothing matches or the query fails, and may be partial if reading a
	 * later row fails.
	 */
	public static ArrayList<Interval> getAllTreatmentIntervalsForRegionIdAndHairId(int regionId, int hairId)
	{
		String query = String.format(sf_TREATMENT_INTERVAL_BY_REGION_ID_AND_HAIR_ID_ORDER_BY_ORDER_ID_QUERY, regionId, hairId, hairId);
		ArrayList<Interval> toReturn = new ArrayList<>();

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			// moveToFirst on an empty cursor leaves it after the last row, so this loop also
			// handles zero rows without a separate check.
			while(!cursor.isAfterLast())
			{
				int rowId = cursor.getInt(cursor.getColumnIndex(Interval.eIntervalColumns.RowId.name()));
				int regionID = cursor.getInt(cursor.getColumnIndex(Interval.eIntervalColumns.RegionId.name()));
				int days = cursor.getInt(cursor.getColumnIndex(Interval.eIntervalColumns.Days.name()));
				int amount = cursor.getInt(cursor.getColumnIndex(Interval.eIntervalColumns.Amount.name()));
				int hairFrom = cursor.getInt(cursor.getColumnIndex(Interval.eIntervalColumns.HairFrom.name()));
				int hairTo = cursor.getInt(cursor.getColumnIndex(Interval.eIntervalColumns.HairTo.name()));
				int orderId = cursor.getInt(cursor.getColumnIndex(Interval.eIntervalColumns.OrderId.name()));

				Interval temp = new Interval(rowId, regionID, days, amount, hairFrom, hairTo, orderId);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Returns the translated side effects for one language, ordered by id; the list is empty when
	 * the language has no translations or the query fails.
	 */
	public static ArrayList<SideEffects> getAllSideEffects(int languageId)
	{
		ArrayList<SideEffects> toReturn = new ArrayList<>();
		String query = String.format(sf_ALL_SIDE_EFFECTS_QUERY, languageId);

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int effectId = cursor.getInt(cursor.getColumnIndex(SideEffects.eSideEffectsColumns.EffectId.name()));
				String effect = cursor.getString(cursor.getColumnIndex(SideEffects.eSideEffectsColumns.SideEffect.name()));

				SideEffects temp = new SideEffects(effectId, effect);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Reads the whole Energy table ordered by Skin; there is no language argument because the rows
	 * hold numbers only.
	 */
	public static ArrayList<Energy> getAllEnergyLevelsOrderBySkinId()
	{
		ArrayList<Energy> toReturn = new ArrayList<>();
		String query = sf_ALL_ENERGY_LEVELS_ORDER_BY_SKIN_QUERY;

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int energyId = cursor.getInt(cursor.getColumnIndex(Energy.eEnergyColumns.EnergyId.name()));
				int skin = cursor.getInt(cursor.getColumnIndex(Energy.eEnergyColumns.Skin.name()));
				int test1 = cursor.getInt(cursor.getColumnIndex(Energy.eEnergyColumns.Test1.name()));
				int test2 = cursor.getInt(cursor.getColumnIndex(Energy.eEnergyColumns.Test2.name()));
				int startLevel = cursor.getInt(cursor.getColumnIndex(Energy.eEnergyColumns.StartLevel.name()));
				int maxLevel = cursor.getInt(cursor.getColumnIndex(Energy.eEnergyColumns.MaxLevel.name()));

				Energy temp = new Energy(energyId, skin, test1, test2, startLevel, maxLevel);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}


	/**
	 * Returns the translated discomfort levels for one language in id order; the list is empty
	 * when nothing matches or the query fails.
	 */
	public static ArrayList<Discomfort> getAllDiscomfortLevels(int languageId)
	{
		ArrayList<Discomfort> toReturn = new ArrayList<>();
		String query = String.format(sf_ALL_DISCOMFORT_LEVELS_QUERY, languageId);

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int discomfortId = cursor.getInt(cursor.getColumnIndex(Discomfort.eDiscomfortColumns.DiscomfortId.name()));
				String discomfort = cursor.getString(cursor.getColumnIndex(Discomfort.eDiscomfortColumns.Discomfort.name()));

				Discomfort temp = new Discomfort(discomfortId, discomfort);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Looks up one product by id in a language, trying the query that includes IsBle first and
	 * falling back to the query without it. Returns null unless exactly one row matches.
	 */
	public static SilknProduct getSilknProductById(int languageId, int productId)
	{
		String query = String.format(sf_SILKN_PRODUCT_BY_ID_QUERY, languageId, productId);
		SilknProduct toReturn = null;

		Cursor cursor=null;
		try
		{
			// If this throws, the catch retries with the query that lacks IsBle; a failure in that
			// retry is not caught here and propagates to the caller.
			cursor = GetSilknInstance().rawQuery(query, null);
		}
		catch (Exception e)
		{
			// older databases have no IsBle column
			query = String.format(sf_SILKN_PRODUCT_BY_ID_QUERY_OLD, languageId, productId);
			cursor = GetSilknInstance().rawQuery(query, null);
		}
		try
		{

			cursor.moveToFirst();
			if(!cursor.isAfterLast() && cursor.getCount() == 1)
			{
				int productID = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductId.name()));
				int categoryId = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.CategoryId.name()));
				String productName = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductName.name()));
				String productTitle = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductTitle.name()));
				String description = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductDescription.name()));
				String image = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductImage.name()));
				String imageSmall = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductImage_Small.name()));
				int buyUrl = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.BuyUrl.name()));
				int displayMode = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.DisplayMode.name()));
				String textColor = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.TextColor.name()));
				String logo = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductLogo.name()));
				// Defaults to 0 so that a result row without IsBle still builds a product.
				// getColumnIndex returns -1 for a missing column and getInt then throws, which the
				// inner catch absorbs.
				int isBle = 0;
				try
				{
					isBle = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.IsBle.name()));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}


				// isBle holds the stored number, or 0 when the column could not be read.
				toReturn = new SilknProduct(productID, categoryId, productName, productTitle, description, image, imageSmall, buyUrl, displayMode, textColor, logo, isBle);
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Returns the buy link for a country and product pair, or null when there is no row, more than
	 * one row, or the query fails.
	 */
	public static BuyNowUrl getBuyUrlById(int countryId, int productId)
	{
		String query = String.format(sf_BUY_URL_BY_COUNTRY_ID_AND_PRODUCT_ID_QUERY, countryId, productId);
		BuyNowUrl toReturn = null;

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			if(!cursor.isAfterLast() && cursor.getCount() == 1)
			{
				int buyNowId = cursor.getInt(cursor.getColumnIndex(BuyNowUrl.eBuyNowUrlColumns.BuyNowId.name()));
				int country = cursor.getInt(cursor.getColumnIndex(BuyNowUrl.eBuyNowUrlColumns.CountryId.name()));
				int pId = cursor.getInt(cursor.getColumnIndex(BuyNowUrl.eBuyNowUrlColumns.ProductId.name()));
				String buyUrl = cursor.getString(cursor.getColumnIndex(BuyNowUrl.eBuyNowUrlColumns.BuyUrl.name()));

				toReturn = new BuyNowUrl(buyNowId, country, pId, buyUrl);
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Delegates with the fixed default country id, so it returns null in the same cases as
	 * getCountryById.
	 */
	public static Country getDefaultCountry(int languageId)
	{
		return getCountryById(languageId, sf_DEFAULT_COUNTRY_ID);
	}

	/**
	 * Returns the country with its translated name and support contact fields, or null unless
	 * exactly one joined row matches.
	 */
	public static Country getCountryById(int languageId, int countryId)
	{
		String query = String.format(sf_COUNTRY_BY_ID_QUERY, languageId, countryId);
		Country toReturn = null;

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			if(!cursor.isAfterLast() && cursor.getCount() == 1)
			{
				int countryID = cursor.getInt(cursor.getColumnIndex(Country.eCountryColumns.CountryId.name()));
				String supportPhone = cursor.getString(cursor.getColumnIndex(Country.eCountryColumns.SupportPhone.name()));
				String supportUrl= cursor.getString(cursor.getColumnIndex(Country.eCountryColumns.SupportURL.name()));
				String supportTitle = cursor.getString(cursor.getColumnIndex(Country.eCountryColumns.SupportTitle.name()));
				String country = cursor.getString(cursor.getColumnIndex(Country.eCountryColumns.Country.name()));
				String supportEmail = cursor.getString(cursor.getColumnIndex(Country.eCountryColumns.SupportEmail.name()));

				// The constructor order differs from the select order: id, phone, URL, title,
				// name, then email.
				toReturn = new Country(countryID, supportPhone, supportUrl, supportTitle, country, supportEmail);
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Returns all countries that have a translation in the language, sorted by translated name;
	 * the list is empty if the query fails.
	 */
	public static ArrayList<Country> getAllCountries(int languageId)
	{
		String query = String.format(sf_ALL_COUNTRIES_QUERY, languageId);
		ArrayList<Country> toReturn = new ArrayList<>();

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int countryId = cursor.getInt(cursor.getColumnIndex(Country.eCountryColumns.CountryId.name()));
				String supportPhone = cursor.getString(cursor.getColumnIndex(Country.eCountryColumns.SupportPhone.name()));
				String supportUrl= cursor.getString(cursor.getColumnIndex(Country.eCountryColumns.SupportURL.name()));
				String supportTitle = cursor.getString(cursor.getColumnIndex(Country.eCountryColumns.SupportTitle.name()));
				String country = cursor.getString(cursor.getColumnIndex(Country.eCountryColumns.Country.name()));
				String supportEmail = cursor.getString(cursor.getColumnIndex(Country.eCountryColumns.SupportEmail.name()));

				Country temp = new Country(countryId, supportPhone, supportUrl, supportTitle, country, supportEmail);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Returns every row of Languages sorted by name; the list is empty if the query fails.
	 */
	public static ArrayList<Language> getAllLanguages()
	{
		String query = sf_ALL_LANGUAGES_QUERY;
		ArrayList<Language> toReturn = new ArrayList<>();

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int languageId = cursor.getInt(cursor.getColumnIndex(Language.eLanguageColumns.LanguageId.name()));
				String languageCode = cursor.getString(cursor.getColumnIndex(Language.eLanguageColumns.LanguageCode.name()));
				String languageName = cursor.getString(cursor.getColumnIndex(Language.eLanguageColumns.LanguageName.name()));

				Language temp = new Language(languageId, languageCode, languageName);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Returns the language with this id, or the default language when the id does not match
	 * exactly one row. It returns null only if the default lookup also finds no single row or a
	 * query throws.
	 */
	public static Language getLanguageById(int languageId)
	{
		String query = String.format(sf_LANGUAGE_BY_ID_QUERY, languageId);
		Language toReturn = null;

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			if(!cursor.isAfterLast() && cursor.getCount() == 1)
			{
				int langId = cursor.getInt(cursor.getColumnIndex(Language.eLanguageColumns.LanguageId.name()));
				String languageCode = cursor.getString(cursor.getColumnIndex(Language.eLanguageColumns.LanguageCode.name()));
				String languageName = cursor.getString(cursor.getColumnIndex(Language.eLanguageColumns.LanguageName.name()));

				toReturn = new Language(langId, languageCode, languageName);
			}
			else
			{
				// The first cursor is closed before the variable is reused for the default lookup,
				// so the close after the if/else only closes the second one.
				cursor.close();
				// Example: an id absent from the table, say 99, leads to a second query formatted
				// with sf_DEFAULT_LANGUAGE_ID.
				query = String.format(sf_LANGUAGE_BY_ID_QUERY, sf_DEFAULT_LANGUAGE_ID);
				cursor = GetSilknInstance().rawQuery(query, null);
				cursor.moveToFirst();
				if(!cursor.isAfterLast() && cursor.getCount() == 1)
				{
					int langId = cursor.getInt(cursor.getColumnIndex(Language.eLanguageColumns.LanguageId.name()));
					String languageCode = cursor.getString(cursor.getColumnIndex(Language.eLanguageColumns.LanguageCode.name()));
					String languageName = cursor.getString(cursor.getColumnIndex(Language.eLanguageColumns.LanguageName.name()));

					toReturn = new Language(langId, languageCode, languageName);
				}
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Finds a language by its LanguageCode, falling back to the default language id. The code must
	 * equal the stored text exactly, because SQLite compares the bound string as given.
	 */
	public static Language getLanguageByLocaleOrDefault(String locale)
	{
		String query = sf_LANGUAGE_BY_TAG_QUERY;
		Language toReturn = null;

		try
		{
			// String.valueOf turns a null locale into the text "null", so a null argument is bound
			// as that word rather than as SQL NULL.
			Cursor cursor = GetSilknInstance().rawQuery(query, new String[]{ String.valueOf(locale) });
			cursor.moveToFirst();
			if(!cursor.isAfterLast() && cursor.getCount() == 1)
			{
				int langId = cursor.getInt(cursor.getColumnIndex(Language.eLanguageColumns.LanguageId.name()));
				String languageCode = cursor.getString(cursor.getColumnIndex(Language.eLanguageColumns.LanguageCode.name()));
				String languageName = cursor.getString(cursor.getColumnIndex(Language.eLanguageColumns.LanguageName.name()));

				toReturn = new Language(langId, languageCode, languageName);
			}
			else
			{
				// Same fallback as getLanguageById: close the first cursor, then query by the
				// default id.
				cursor.close();
				query = String.format(sf_LANGUAGE_BY_ID_QUERY, sf_DEFAULT_LANGUAGE_ID);
				cursor = GetSilknInstance().rawQuery(query, null);
				cursor.moveToFirst();
				if(!cursor.isAfterLast() && cursor.getCount() == 1)
				{
					int langId = cursor.getInt(cursor.getColumnIndex(Language.eLanguageColumns.LanguageId.name()));
					String languageCode = cursor.getString(cursor.getColumnIndex(Language.eLanguageColumns.LanguageCode.name()));
					String languageName = cursor.getString(cursor.getColumnIndex(Language.eLanguageColumns.LanguageName.name()));

					toReturn = new Language(langId, languageCode, languageName);
				}
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Returns the products whose display mode allows device selection, in the given language.
	 * IsBle is in the select list, so on a database without that column the query itself throws
	 * and the result is an empty list; there is no fallback query here.
	 */
	public static ArrayList<SilknProduct> getAllSilknProductsForSelection(int languageId)
	{
		String query = String.format(sf_ALL_SILKN_PRODUCTS_FOR_SELECTION_QUERY, languageId);
		ArrayList<SilknProduct> toReturn = new ArrayList<>();

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int productID = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductId.name()));
				int categoryId = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.CategoryId.name()));
				String productName = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductName.name()));
				String productTitle = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductTitle.name()));
				String description = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductDescription.name()));
				String image = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductImage.name()));
				String imageSmall = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductImage_Small.name()));
				int buyUrl = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.BuyUrl.name()));
				int displayMode = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.DisplayMode.name()));
				String textColor = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.TextColor.name()));
				String logo = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductLogo.name()));
				int isBle = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.IsBle.name()));

				SilknProduct temp = new SilknProduct(productID, categoryId, productName, productTitle, description, image, imageSmall, buyUrl, displayMode, textColor, logo, isBle);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}


	/**
	 * Returns the products shown in the products list for a language, ordered by CategoryId, with
	 * the same row mapping and the same IsBle column requirement as the selection list.
	 */
	public static ArrayList<SilknProduct> getAllSilknProductsOrderByCategory(int languageId)
	{
		String query = String.format(sf_ALL_SILKN_PRODUCTS_ORDER_BY_CATEGORY_QUERY, languageId);
		ArrayList<SilknProduct> toReturn = new ArrayList<>();

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int productID = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductId.name()));
				int categoryId = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.CategoryId.name()));
				String productName = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductName.name()));
				String productTitle = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductTitle.name()));
				String description = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductDescription.name()));
				String image = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductImage.name()));
				String imageSmall = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductImage_Small.name()));
				int buyUrl = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.BuyUrl.name()));
				int displayMode = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.DisplayMode.name()));
				String textColor = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.TextColor.name()));
				String logo = cursor.getString(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.ProductLogo.name()));
				int isBle = cursor.getInt(cursor.getColumnIndex(SilknProduct.eSilknProductsColumns.IsBle.name()));

				SilknProduct temp = new SilknProduct(productID, categoryId, productName, productTitle, description, image, imageSmall, buyUrl, displayMode, textColor, logo, isBle);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Returns every category translated into the language, in the order SQLite yields the rows,
	 * with CategoryOrder copied into each object.
	 */
	public static ArrayList<SilknProductCategory> getAllSilknProductsCategoriesOrderById(int languageId)
	{
		String query = String.format(sf_ALL_PRODUCTS_CATEGORIES_ORDER_BY_CATEGORY_QUERY, languageId);
		ArrayList<SilknProductCategory> toReturn = new ArrayList<>();

		try
		{
			Cursor cursor = GetSilknInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int categoryId = cursor.getInt(cursor.getColumnIndex(SilknProductCategory.eSilknProductCategoryColumns.CategoryId.name()));
				String categoryName = cursor.getString(cursor.getColumnIndex(SilknProductCategory.eSilknProductCategoryColumns.CategoryName.name()));
				int categoryOrder = cursor.getInt(cursor.getColumnIndex(SilknProductCategory.eSilknProductCategoryColumns.CategoryOrder.name()));
				SilknProductCategory temp = new SilknProductCategory(categoryId, categoryName, categoryOrder);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Cached handle to the user database; it stays null until GetUserInstance first opens the file
	 * successfully, and updateUserDb resets it to null.
	 */
	private static SQLiteDatabase mDatabaseUser = null;
	private static final String DB_NAME_USER = "user";

	/**
	 * Opens the user database on first use and reuses the handle afterwards. Because openDatabase
	 * returns null on failure and the field stays null, each later call tries to open the file
	 * again.
	 */
	private static synchronized SQLiteDatabase GetUserInstance()
	{
		if (mDatabaseUser == null)
		{
			mDatabaseUser = openDatabase(DB_NAME_USER);
		}

		return mDatabaseUser;
	}

	/**
	 * Ordered by BodyPartId so that the returned list follows id order.
	 */
	private static final String sf_GET_ALL_BODY_PARTS = "SELECT * FROM BODY_PARTS ORDER BY " + BodyPart.eBodyPartColumns.BodyPartId.name();
	private static final String sf_TABLE_BODY_PARTS = "BODY_PARTS";
	/**
	 * Returns true when the serial number has at least one row in the reference database's serial
	 * table. Returns false for a null or empty serial, when there is no row, or when the query
	 * fails.
	 */
	public static boolean IsInfinityDeviceIsTchibo(String serialNumber)
	{
		boolean toReturn = false;
		if(!TextUtils.isEmpty(serialNumber))
		{
			try
			{
				String query = sf_GET_TCHIBO_INFINITY_DEVICE;
				// No moveToFirst is needed because only the row count is read.
				Cursor cursor = GetSilknInstance().rawQuery(query, new String[]{ serialNumber });

				if(cursor.getCount() > 0)
				{
					toReturn = true;
				}

				cursor.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return toReturn;
	}
	/**
	 * Reads every row of BODY_PARTS from the user database in id order; the list is empty if the
	 * query fails.
	 */
	public static ArrayList<BodyPart> getAllBodyParts()
	{
		ArrayList<BodyPart> toReturn = new ArrayList<>();
		String query = sf_GET_ALL_BODY_PARTS;

		try
		{
			Cursor cursor = GetUserInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int bodyPartId = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.BodyPartId.name()));
				int skinTone = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.SkinToneId.name()));
				int hairColor = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.HairColorId.name()));
				int treatmentCount = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.TreatmentsCount.name()));
				// Both treatment dates are read as the stored text, not parsed here.
				String prevTreatment = cursor.getString(cursor.getColumnIndex(BodyPart.eBodyPartColumns.PreviousTreatmentDate.name()));
				String nextTreatment = cursor.getString(cursor.getColumnIndex(BodyPart.eBodyPartColumns.NextTreatmentDate.name()));
				int energyLevel = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.EnergyLevelId.name()));
				int testsCount = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.TestsCount.name()));
				int isSevereSideEffects = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.IsSevereSideEffects.name()));
				int status = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.Status.name()));
				int isTreatmentSuspended = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.IsTreatmentSuspended.name()));
				// IsSevereDiscomfort exists in BODY_PARTS but not in the userOld BodyParts table,
				// where getAllOldBodyParts passes 0 instead.
				int isSevereDiscomfort = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.IsSevereDiscomfort.name()));

				BodyPart temp = new BodyPart(bodyPartId, skinTone, hairColor, treatmentCount, prevTreatment, nextTreatment, energyLevel, testsCount, isSevereSideEffects, status, isTreatmentSuspended, isSevereDiscomfort);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	private static final String sf_TABLE_TREATMENTS = "TREATMENTS";
	private static final String sf_GET_ALL_TREATMENTS = "SELECT * FROM TREATMENTS";

	/**
	 * Reads every TREATMENTS row in table order. TreatmentNumber is read inside its own try, so a
	 * row that cannot supply it gets 0 instead of stopping the loop.
	 */
	public static ArrayList<Treatment> getAllTreatments()
	{
		ArrayList<Treatment> toReturn = new ArrayList<>();
		String query = sf_GET_ALL_TREATMENTS;

		try
		{
			Cursor cursor = GetUserInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int treatmentId = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentId.name()));
				String treatmentDate = cursor.getString(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentDate.name()));
				int treatmentBodyPartId = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentBodyPartId.name()));
				int treatmentStatus = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentStatus.name()));
				// The calendar event id is read as a long, matching the Treatment constructor.
				long eventId = cursor.getLong(cursor.getColumnIndex(Treatment.eTreatmentColumns.DeviceCalendarEventId.name()));
				int treatmentNumber = 0;
				try
				{
					// If the column is missing, the index is -1 and getInt throws, which leaves
					// treatmentNumber at 0 for this row.
					treatmentNumber = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentNumber.name()));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

				Treatment temp = new Treatment(treatmentId, treatmentDate, treatmentBodyPartId, treatmentStatus, eventId, treatmentNumber);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Uses the enum ordinal as the BodyPartId, so the eBodyParts declaration order must match the
	 * ids stored in BODY_PARTS.
	 */
	public static BodyPart getBodyPartById(BodyPart.eBodyParts bp)
	{
		return getBodyPartById(bp.ordinal());
	}

	/**
	 * The slot is the body part id.
	 */
	private static final String sf_GET_BODY_PART_DATA_BY_ID = "SELECT * FROM BODY_PARTS WHERE " + BodyPart.eBodyPartColumns.BodyPartId.name() + " == %s";
	/**
	 * The slots are the status ordinal, then the body part id.
	 */
	private static final String sf_UPDATE_STATUS = "UPDATE BODY_PARTS SET " + BodyPart.eBodyPartColumns.Status.name() + " = %s  WHERE " + BodyPart.eBodyPartColumns.BodyPartId.name() + " == %s";
	/**
	 * Stores the status as its enum ordinal, so reordering eBodyPartStatus would change the
	 * meaning of stored rows. No exception is caught here, so a failure reaches the caller.
	 */
	public static void setBodyPartStatusById(int bodyPartId, BodyPart.eBodyPartStatus status)
	{
		String queryUpdate = String.format(sf_UPDATE_STATUS, status.ordinal(), bodyPartId);
		GetUserInstance().execSQL(queryUpdate);
	}

	/**
	 * Stores what a test's summary chose: the energy level and the severe flag.
	 */
	public static void setBodyPartTestResultById(int bodyPartId, int energyLevelId, boolean isSevereSideEffect)
	{
		// The values are bound as arguments and the flag is stored as 1 or 0. For example, (3, 5,
		// true) sets EnergyLevelId to 5 and IsSevereSideEffects to 1 on body part 3.
		GetUserInstance().execSQL("UPDATE BODY_PARTS SET " + BodyPart.eBodyPartColumns.EnergyLevelId.name() + " = ?, "
				+ BodyPart.eBodyPartColumns.IsSevereSideEffects.name() + " = ? WHERE " + BodyPart.eBodyPartColumns.BodyPartId.name() + " = ?",
				new Object[] {energyLevelId, isSevereSideEffect ? 1 : 0, bodyPartId});
	}

	/**
	 * Returns the BODY_PARTS row with this id, or null when there is no row, more than one row, or
	 * a failure.
	 */
	public static BodyPart getBodyPartById(int bodyPartId)
	{
		String query = String.format(sf_GET_BODY_PART_DATA_BY_ID, bodyPartId);
		BodyPart toReturn = null;

		try
		{
			Cursor cursor = GetUserInstance().rawQuery(query, null);
			cursor.moveToFirst();
			if(!cursor.isAfterLast() && cursor.getCount() == 1)
			{
				int bp = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.BodyPartId.name()));
				int skinTone = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.SkinToneId.name()));
				int hairColor = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.HairColorId.name()));
				int treatmentCount = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.TreatmentsCount.name()));
				String prevTreatment = cursor.getString(cursor.getColumnIndex(BodyPart.eBodyPartColumns.PreviousTreatmentDate.name()));
				String nextTreatment = cursor.getString(cursor.getColumnIndex(BodyPart.eBodyPartColumns.NextTreatmentDate.name()));
				int energyLevel = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.EnergyLevelId.name()));
				int testsCount = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.TestsCount.name()));
				int isSevereSideEffects = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.IsSevereSideEffects.name()));
				int status = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.Status.name()));
				int isTreatmentSuspended = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.IsTreatmentSuspended.name()));
				int isSevereDiscomfort = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.IsSevereDiscomfort.name()));

				toReturn = new BodyPart(bp, skinTone, hairColor, treatmentCount, prevTreatment, nextTreatment, energyLevel, testsCount, isSevereSideEffects, status, isTreatmentSuspended, isSevereDiscomfort);
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * The slots are the body part id, then the NotTreated ordinal. Rows are sorted by the date
	 * column as stored, so their order follows how the stored dates sort.
	 */
	private static final String sf_GET_UNTREATED_TREATMENT_BY_BODY_PART_ID =
	"SELECT * FROM TREATMENTS " +
			"WHERE " + Treatment.eTreatmentColumns.TreatmentBodyPartId.name() + " == %s " +
			"AND " + Treatment.eTreatmentColumns.TreatmentStatus.name() + " == %s " +
			"ORDER BY " + Treatment.eTreatmentColumns.TreatmentDate.name();

	/**
	 * Returns the not-yet-treated treatments of one body part, sorted by the date column. Unlike
	 * getAllTreatments, a missing TreatmentNumber column here ends the loop instead of defaulting
	 * to 0.
	 */
	public static ArrayList<Treatment> getAllUntreatedTreatmentsForBodyPartId(int bodyPartId)
	{
		// The status filter uses the ordinal of NotTreated, matching statuses stored as enum
		// ordinals.
		String query = String.format(sf_GET_UNTREATED_TREATMENT_BY_BODY_PART_ID, bodyPartId, Treatment.eTreatmentStatus.NotTreated.ordinal());
		ArrayList<Treatment>toReturn = new ArrayList<>();

		try
		{
			Cursor cursor = GetUserInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int treatmentId = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentId.name()));
				String treatmentDate = cursor.getString(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentDate.name()));
				int treatmentBodyPartId = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentBodyPartId.name()));
				int treatmentStatus = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentStatus.name()));
				long eventId = cursor.getLong(cursor.getColumnIndex(Treatment.eTreatmentColumns.DeviceCalendarEventId.name()));
				int treatmentNumber = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentNumber.name()));

				Treatment temp = new Treatment(treatmentId, treatmentDate, treatmentBodyPartId, treatmentStatus, eventId, treatmentNumber);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}


	/**
	 * Same as the per-body-part query, without the body part filter.
	 */
	private static final String sf_GET_UNTREATED_TREATMENT =
			"SELECT * FROM TREATMENTS " +
					"WHERE " + Treatment.eTreatmentColumns.TreatmentStatus.name() + " == %s " +
					"ORDER BY " + Treatment.eTreatmentColumns.TreatmentDate.name();

	/**
	 * Returns the not-treated treatments of all body parts, sorted by the date column; the list is
	 * empty if the query fails.
	 */
	public static ArrayList<Treatment> getAllUntreatedTreatments()
	{
		String query = String.format(sf_GET_UNTREATED_TREATMENT, Treatment.eTreatmentStatus.NotTreated.ordinal());
		ArrayList<Treatment>toReturn = new ArrayList<>();

		try
		{
			Cursor cursor = GetUserInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int treatmentId = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentId.name()));
				String treatmentDate = cursor.getString(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentDate.name()));
				int treatmentBodyPartId = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentBodyPartId.name()));
				int treatmentStatus = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentStatus.name()));
				long eventId = cursor.getLong(cursor.getColumnIndex(Treatment.eTreatmentColumns.DeviceCalendarEventId.name()));
				int treatmentNumber = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentNumber.name()));

				Treatment temp = new Treatment(treatmentId, treatmentDate, treatmentBodyPartId, treatmentStatus, eventId, treatmentNumber);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * The slot takes the date text built by Utils.convertDateToStringInDbFormat.
	 */
	private static final String sf_GET_TREATMENTS_FROM_DATE = "SELECT * FROM TREATMENTS WHERE " + Treatment.eTreatmentColumns.TreatmentDate.name() + " >= %s ";
	/**
	 * Groups the treatments dated on or after startFromDate by their exact date text; a null date
	 * returns an empty map without querying. Each list keeps cursor order, and the HashMap itself
	 * has no defined key order.
	 */
	public static HashMap<String, ArrayList<Treatment>> getAllTreatmentsFromDate(Date startFromDate)
	{
		HashMap<String, ArrayList<Treatment>> toReturn = new HashMap<>();
		if(startFromDate != null)
		{
			String dateString = Utils.convertDateToStringInDbFormat(startFromDate);
			String query = String.format(sf_GET_TREATMENTS_FROM_DATE, dateString);

			try
			{
				Cursor cursor = GetUserInstance().rawQuery(query, null);
				cursor.moveToFirst();
				while(!cursor.isAfterLast())
				{
					int treatmentId = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentId.name()));
					String treatmentDate = cursor.getString(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentDate.name()));
					int treatmentBodyPartId = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentBodyPartId.name()));
					int treatmentStatus = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentStatus.name()));
					long eventId = cursor.getLong(cursor.getColumnIndex(Treatment.eTreatmentColumns.DeviceCalendarEventId.name()));
					int treatmentNumber = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentNumber.name()));

					Treatment temp = new Treatment(treatmentId, treatmentDate, treatmentBodyPartId, treatmentStatus, eventId, treatmentNumber);

					// group treatments by date
					if(toReturn.get(treatmentDate) == null)
					{
						// A list is created the first time a date key is seen; later rows with the
						// same text, such as two treatments on one day, are appended to that list.
						ArrayList<Treatment> tempy = new ArrayList<>();
						toReturn.put(treatmentDate, tempy);
					}
					ArrayList<Treatment> toAdd = toReturn.get(treatmentDate);
					toAdd.add(temp);

					cursor.moveToNext();
				}

				cursor.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return toReturn;
	}

	/**
	 * Same grouping by exact date text as getAllTreatmentsFromDate, applied to the whole
	 * TREATMENTS table.
	 */
	public static HashMap<String, ArrayList<Treatment>> getAllTreatmentsInHashMap()
	{
		HashMap<String, ArrayList<Treatment>> toReturn = new HashMap<>();
		String query = sf_GET_ALL_TREATMENTS;

		try
		{
			Cursor cursor = GetUserInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int treatmentId = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentId.name()));
				String treatmentDate = cursor.getString(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentDate.name()));
				int treatmentBodyPartId = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentBodyPartId.name()));
				int treatmentStatus = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentStatus.name()));
				long eventId = cursor.getLong(cursor.getColumnIndex(Treatment.eTreatmentColumns.DeviceCalendarEventId.name()));
				int treatmentNumber = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentNumber.name()));

				Treatment temp = new Treatment(treatmentId, treatmentDate, treatmentBodyPartId, treatmentStatus, eventId, treatmentNumber);

				// group treatments by date
				if(toReturn.get(treatmentDate) == null)
				{
					ArrayList<Treatment> tempy = new ArrayList<>();
					toReturn.put(treatmentDate, tempy);
				}
				ArrayList<Treatment> toAdd = toReturn.get(treatmentDate);
				toAdd.add(temp);

				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	/**
	 * Returns true as soon as any body part has a severe side effect or severe discomfort. Returns
	 * false for an empty table, and also when getAllBodyParts fails and yields an empty list.
	 */
	public static boolean isAnyBodyPartHasSevereSideEffect()
	{
		boolean toReturn = false;

		List<BodyPart> bodyParts = DBManager.getAllBodyParts();

		for (BodyPart i_BodyPart : bodyParts)
		{
			if(i_BodyPart.isSevereSideEffect() || i_BodyPart.isSevereDiscomfort())
			{
				toReturn = true;
				break;
			}
		}

		return toReturn;
	}

	/**
	 * Reports whether the named database can be opened read-write, closing the probe handle at
	 * once. It opens its own handle and leaves the cached static handles untouched.
	 */
	private static boolean isDBExists(String dbName)
	{
		SQLiteDatabase checkDB = null;

		try
		{
			checkDB = openDatabase(dbName);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (checkDB != null)
			{
				checkDB.close();
			}

		}

		// checkDB keeps its reference after close, so a successful open yields true.
		return checkDB != null;
	}

	/**
	 * Resolves the name inside the application context's database directory; the file does not
	 * need to exist.
	 */
	private static File getDBFile(String dbName)
	{
		Context context = SilknApplication.getInstance();

		return context.getDatabasePath(dbName);
	}

	/**
	 * Returns null for a null or empty name, otherwise the absolute path.
	 */
	private static String getDBFilePath(String dbName)
	{
		String result = null;

		if(!TextUtils.isEmpty(dbName))
		{
			result = getDBFile(dbName).getAbsolutePath();
		}

		return result;
	}

	/**
	 * Opens an existing file read-write with no cursor factory. Any failure, such as a missing
	 * file, gives null; callers that use the handle then fail inside their own catch blocks.
	 */
	private static synchronized SQLiteDatabase openDatabase(String dbName)
	{
		SQLiteDatabase result = null;

		try
		{
			result = SQLiteDatabase.openDatabase(getDBFilePath(dbName), null, SQLiteDatabase.OPEN_READWRITE);
		}
		catch (Exception e){}

		return result;
	}

	/**
	 * Writes the decoded Base64 payload over the named database file. Only the two names used by
	 * the update methods are accepted, so any other name, or an empty name or payload, returns
	 * false without touching the disk.
	 */
	private static boolean convertBase64ToSqlite(String dbName, String base64EncodedString)
	{
		boolean result = false;

		if(!TextUtils.isEmpty(dbName) && !TextUtils.isEmpty(base64EncodedString) &&
				(dbName.equals(DB_NAME_SILKN) || dbName.equals(DB_NAME_USER)))
		{

			try
			{
				File output = getDBFile(dbName);

				if(!output.exists())
				{
					// Creates the databases directory when the file is absent, because
					// FileOutputStream does not create parent directories.
					output.getParentFile().mkdirs();
				}

				byte[] bytesFromBase64 = Base64.decode(base64EncodedString, Base64.DEFAULT);
				InputStream input = new ByteArrayInputStream(bytesFromBase64);
				// FileOutputStream replaces the file's contents, so the previous database is gone
				// once writing begins; a failure partway through leaves a partly written file and
				// returns false.
				OutputStream os = new FileOutputStream( output );
				// Copies the data in 1024-byte chunks; read returns -1 once the array is used up,
				// which ends the loop.
				byte[] b = new byte[1024];
				int length;

				while( ( length = input.read( b ) ) > 0 )
				{
					os.write(b, 0, length );
				}

				os.flush();
				os.close();
				input.close();

				result = true;
			}

			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Deletes the user database file; returns true only if File.delete succeeded.
	 */
	public static boolean deleteUserDb()
	{
		boolean result = false;

		try
		{
			File dbFile = new File(getDBFilePath(DB_NAME_USER));
			result = dbFile.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Cached handle to the reference database, filled by the getter below and cleared by
	 * updateSilknDbIfNeeded.
	 */
	private static SQLiteDatabase mDatabaseSilkn;
	private static final String DB_NAME_SILKN = "silkn";

	/**
	 * Lazily opens and caches the reference database. As with the user getter, a failed open
	 * leaves the field null, so the next call tries again.
	 */
	private static synchronized SQLiteDatabase GetSilknInstance()
	{
		if (mDatabaseSilkn == null)
		{
			mDatabaseSilkn = openDatabase(DB_NAME_SILKN);
		}

		return mDatabaseSilkn;
	}

	/**
	 * Deletes the reference database file; returns true only if the file was removed.
	 */
	private static boolean deleteSilknDb()
	{
		boolean result = false;

		try
		{
			File dbFile = new File(getDBFilePath(DB_NAME_SILKN));
			result = dbFile.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Replaces the reference database with the payload of any non-null DbObject, with no version
	 * comparison made here. Null input returns true and changes nothing.
	 */
	public static boolean updateSilknDbIfNeeded(DbObject dbObject)
	{
		boolean result = true;

		if (dbObject != null)
		{
			if (mDatabaseSilkn != null)
			{
				// The handle is closed and cleared before the file is rewritten, so the next query
				// opens the new file instead of using a handle to the replaced one.
				mDatabaseSilkn.close();
			}

			mDatabaseSilkn = null;
			// The version is saved only after a successful write, so a failed write keeps the
			// previously stored version.
			result = convertBase64ToSqlite(DB_NAME_SILKN, dbObject.getDbFile());
			if (result)
			{
				PreferencesUtils.setSilknDbLastVersion(dbObject.getVersion());
			}
		}

		return result;
	}

	/**
	 * Replaces the user database from a non-null DbObject; null input returns true and changes
	 * nothing.
	 */
	public static boolean updateUserDb(DbObject dbObject)
	{
		boolean result = true;

		if (dbObject != null)
		{
			if (mDatabaseUser != null)
			{
				mDatabaseUser.close();
			}

			// Clearing the field makes GetUserInstance open the new file on its next call.
			mDatabaseUser = null;
			result = convertBase64ToSqlite(DB_NAME_USER, dbObject.getDbFile());

			// The version is recorded in preferences and on the current user only when the file
			// was written, so a failed update is not recorded as current.
			if (result)
				PreferencesUtils.setUserDbLastVersion(dbObject.getVersion());
			// The current user's DbVersion is updated only when a user is loaded; migrateOldDb
			// checks this same value.
			if(result && SilknApplication.getInstance().getCurrentUser() != null)
			{
				SilknApplication.getInstance().getCurrentUser().setDbVersion(dbObject.getVersion());
			}
		}

		return result;
	}

	/**
	 * Cached handle to the userOld copy that the readers at the end of the class use.
	 */
	private static SQLiteDatabase mDatabaseUserOld = null;
	private static final String DB_NAME_USER_OLD = "userOld";

	/**
	 * Lazily opens userOld; the field stays null, and opening is retried on each call, for as long
	 * as the file cannot be opened.
	 */
	private static synchronized SQLiteDatabase GetUserOldInstance()
	{
		if (mDatabaseUserOld == null)
		{
			mDatabaseUserOld = openDatabase(DB_NAME_USER_OLD);
		}

		return mDatabaseUserOld;
	}

	/**
	 * Deletes the userOld file; returns true only when the file was removed.
	 */
	public static boolean deleteUserDbOld()
	{
		boolean result = false;

		try
		{
			File dbFile = new File(getDBFilePath(DB_NAME_USER_OLD));
			result = dbFile.delete();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Copies the user database file to userOld byte for byte. It does this only when userOld
	 * cannot be opened yet, a current user exists, and that user's DbVersion is 0 or less;
	 * otherwise it does nothing. Failures are printed and swallowed.
	 */
	public static void migrateOldDb()
	{
		// isUserDbOldExists opens and closes a probe handle, so this condition passes only while
		// userOld is missing or cannot be opened.
		if(!isUserDbOldExists() && SilknApplication.getInstance().getCurrentUser() != null
				&& SilknApplication.getInstance().getCurrentUser().getDbVersion() <= 0)
		{
			try
			{
				// keep a copy of the current user database as the old one
				InputStream input = new FileInputStream(getDBFile(DB_NAME_USER));
				OutputStream os = new FileOutputStream( getDBFile(DB_NAME_USER_OLD) );
				byte[] b = new byte[1024];
				int length;

				while( ( length = input.read( b ) ) > 0 )
				{
					os.write(b, 0, length );
				}

				os.flush();
				os.close();
				input.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when userOld opens read-write.
	 */
	public static boolean isUserDbOldExists(){
		return isDBExists(DB_NAME_USER_OLD);
	}

	/**
	 * Reads the table named BodyParts rather than BODY_PARTS, ordered by id.
	 */
	private static final String sf_GET_ALL_BODY_PARTS_OLD = "SELECT * FROM BodyParts ORDER BY " + BodyPart.eBodyPartColumns.BodyPartId.name();
	private static final String sf_TABLE_BODY_PARTS_OLD = "BodyParts";
	/**
	 * The userOld table spells the severe flag without the trailing s that the enum column name
	 * has, so it is looked up by this literal.
	 */
	private static final String IS_SEVERE_SIDE_EFFECT_COLUMN = "IsSevereSideEffect";

	/**
	 * Reads body parts from userOld and sets IsSevereDiscomfort to 0 for each row, since that
	 * table has no such column; the list is empty if the query fails.
	 */
	public static ArrayList<BodyPart> getAllOldBodyParts()
	{
		ArrayList<BodyPart> toReturn = new ArrayList<>();
		String query = sf_GET_ALL_BODY_PARTS_OLD;

		try
		{
			Cursor cursor = GetUserOldInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				int bodyPartId = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.BodyPartId.name()));
				int skinTone = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.SkinToneId.name()));
				int hairColor = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.HairColorId.name()));
				int treatmentCount = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.TreatmentsCount.name()));
				String prevTreatment = cursor.getString(cursor.getColumnIndex(BodyPart.eBodyPartColumns.PreviousTreatmentDate.name()));
				String nextTreatment = cursor.getString(cursor.getColumnIndex(BodyPart.eBodyPartColumns.NextTreatmentDate.name()));
				int energyLevel = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.EnergyLevelId.name()));
				int testsCount = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.TestsCount.name()));
				int isSevereSideEffects = cursor.getInt(cursor.getColumnIndex(IS_SEVERE_SIDE_EFFECT_COLUMN));
				int status = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.Status.name()));
				int isTreatmentSuspended = cursor.getInt(cursor.getColumnIndex(BodyPart.eBodyPartColumns.IsTreatmentSuspended.name()));

				BodyPart temp = new BodyPart(bodyPartId, skinTone, hairColor, treatmentCount, prevTreatment, nextTreatment, energyLevel, testsCount, isSevereSideEffects, status, isTreatmentSuspended, 0);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

	private static final String sf_TABLE_TREATMENTS_OLD = "Treatments";
	/**
	 * Sorted by body part and then by date text, so the treatments of one body part arrive
	 * together in date order; the fallback numbering in getAllOldTreatments depends on that
	 * grouping.
	 */
	private static final String sf_GET_ALL_TREATMENTS_OLD = "SELECT * FROM Treatments ORDER BY " + Treatment.eTreatmentColumns.TreatmentBodyPartId + ", " + Treatment.eTreatmentColumns.TreatmentDate;

	/**
	 * Reads treatments from userOld. Each one gets id 0, and when TreatmentNumber is missing, the
	 * numbers continue from the body part's stored TreatmentsCount.
	 */
	public static ArrayList<Treatment> getAllOldTreatments()
	{
		// get all old body parts
		ArrayList<BodyPart> bodyParts = getAllOldBodyParts();
		ArrayList<Treatment> toReturn = new ArrayList<>();
		String query = sf_GET_ALL_TREATMENTS_OLD;
		// currentBodyPartId starts at 0, so the first row that needs numbering always loads a
		// starting count.
		int currentBodyPartId = 0;
		int currentTreatmentsCounter = 0;

		try
		{
			Cursor cursor = GetUserOldInstance().rawQuery(query, null);
			cursor.moveToFirst();
			while(!cursor.isAfterLast())
			{
				// Every returned treatment has id 0.
				int treatmentId = 0;
				String treatmentDate = cursor.getString(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentDate.name()));
				int treatmentBodyPartId = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentBodyPartId.name()));
				int treatmentStatus = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentStatus.name()));
				long eventId = cursor.getLong(cursor.getColumnIndex(Treatment.eTreatmentColumns.DeviceCalendarEventId.name()));
				int treatmentNumber;

				try
				{
					treatmentNumber = cursor.getInt(cursor.getColumnIndex(Treatment.eTreatmentColumns.TreatmentNumber.name()));
				}
				catch (Exception e)
				{
					// the TreatmentNumber column doesn't exist, so number treatments per body part
					if(currentBodyPartId != treatmentBodyPartId)
					{
						currentBodyPartId = treatmentBodyPartId;
						// Takes the body part at index id minus 1, which requires the userOld body
						// part ids to run 1, 2, 3 and so on in the id-ordered list. Example: body
						// part 2 with TreatmentsCount 3 gives its treatments the numbers 4, 5, 6
						// in date order. An index outside the list throws out of this catch and
						// ends the read at the outer catch.
						currentTreatmentsCounter = bodyParts.get(currentBodyPartId - 1).getTreatmentsCount();
					}

					currentTreatmentsCounter++;
					treatmentNumber = currentTreatmentsCounter;
				}

				Treatment temp = new Treatment(treatmentId, treatmentDate, treatmentBodyPartId, treatmentStatus, eventId, treatmentNumber);
				toReturn.add(temp);
				cursor.moveToNext();
			}

			cursor.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return toReturn;
	}

}
