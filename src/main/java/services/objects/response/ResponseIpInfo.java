package services.objects.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The IP-lookup reply; only the caller's address is read.
 */
public class ResponseIpInfo {

    @JsonProperty("ip")
    private String mIp;

    public String getIp() {
        return mIp;
    }
}
