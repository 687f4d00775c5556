/*
 * Holds one IP address, which Jackson serializes under the IPAddress key.
 */
package services.objects.request;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RequestCountryByIp {

    @JsonProperty("IPAddress")
    private String mIPAddress;

    public RequestCountryByIp(String IPaddress) {
        this.mIPAddress = IPaddress;
    }
}
