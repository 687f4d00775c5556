package services.objects.response;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ResponseDataBases extends Response<ResponseDataBases.DataBases> {

    /**
     * The public (Silkn) database and the user's database; either may be absent.
     */
    public static class DataBases {

        @JsonProperty("SilknDB")
        private DbObject mSilknDB;

        @JsonProperty("UserDB")
        private DbObject mUserDB;

        public DbObject getSilknDB() {
            return mSilknDB;
        }

        public DbObject getUserDB() {
            return mUserDB;
        }
    }
}
