/*
 * The reply envelope whose content is a CountryByIp holding the country id.
 */
package services.objects.response;

public class ResponseCountryByIp extends Response<CountryByIp> {
}
