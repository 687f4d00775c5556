package services.objects.response;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A whole SQLite database file, base64 encoded, with its version.
 */
public class DbObject {

    @JsonProperty("DbFile")
    private String mDbFile;

    @JsonProperty("Version")
    private int mVersion;

    public String getDbFile() {
        return mDbFile;
    }

    public int getVersion() {
        return mVersion;
    }
}
