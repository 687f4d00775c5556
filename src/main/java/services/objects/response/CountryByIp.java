/*
 * The content of the country-by-IP reply: the country id the server found.
 */
package services.objects.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CountryByIp {

    @JsonProperty("CountryId")
    private int mCountryId;

    public int getCountryId() {
        return mCountryId;
    }
}
