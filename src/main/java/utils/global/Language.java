/*
 * Describes a language in two ways. The eLanguages enum pairs locale-style constants with display
 * names. A Language object holds a database row of id, code and name. Jackson writes a Language as
 * its id and rebuilds one from an id through DBManager.getLanguageById.
 */
package utils.global;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.io.Serializable;

public class Language implements Serializable {
    private static final long serialVersionUID = -192559573842766855L;
    public enum eLanguages
    {
        /**
         * Constant order sets the ordinal ids that isIdInArray checks; BLANK takes ordinal 0 and
         * has an empty name.
         */
        BLANK("") , en_US("English"), fr_FR("French (Europe)"), fr_CA("French (CA)"),
        nl_NL("Dutch"), es_ES("Spanish (Europe)"), es_US("Spanish (America)"),
        pt_PT("Portuguese (Europe)"), pt_BR("Portuguese (America)"),
        el_GR("Greek"), it_IT("Italian"), nb_NO("Norwegian"), fi_FI("Finnish"),
        sv_SE("Swedish"), da_DK("Danish"), ru_RU("Russian"), de_DE("German"),
        bg_BG("Bulgarian"), hu_HU("Hungarian"), ro_RO("Romanian"), cs_CZ("Czech"),
        sl_SI("Slovenian"), pl_PL("Polish"), tr_TR("Turkish"), iw_IL("Hebrew"),
        ar("Arabic"), zh_TW("Chinese (traditional)"), zh_CN("Chinese (simplified)"),
        ja_JP("Japanese"), ko_KR("Korean"), sk_SK("slovak");

        private String columnName;

        private eLanguages(String columnName)
        {
            this.columnName = columnName;
        }

        public String getColumnName()
        {
            return this.columnName;
        }

        /**
         * Scans source linearly, comparing id with each item's ordinal; an empty array gives
         * false, and id 1 is found in any array containing en_US.
         */
        public static boolean isIdInArray(int id , eLanguages[] source)
        {
            boolean result = false;
            for(eLanguages item : source)
            {
                if(item.ordinal() == id)
                {
                    result = true;
                    break;
                }
            }
            
            return result;
        }
    }

    public enum eLanguageColumns
    {
        LanguageId , LanguageCode , LanguageName;
    }

    private int mLanguageId;
    private String mLanguageCode;
    private String mLanguageName;


    public Language (int languageId , String languageCode , String languageName)
    {
        mLanguageId = languageId;
        mLanguageCode = languageCode;
        mLanguageName = languageName;
    }

    @JsonValue
    public int getLanguageId()
    {
        return mLanguageId;
    }

    public String getLanguageCode()
    {
        return mLanguageCode;
    }

    public String getLanguageName()
    {
        return mLanguageName;
    }

    /**
     * The returned object comes from the database, so code and name reflect the stored row for
     * that id.
     */
    @JsonCreator
    public static Language createLanguageFromIdOrDefault(int id)
    {
        return DBManager.getLanguageById(id);
    }
}
