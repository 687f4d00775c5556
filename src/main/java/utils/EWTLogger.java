/*
 * Wraps android.util.Log with debug and error output behind two compile-time switches. A null
 * message is dropped, a null tag becomes an empty string, and each message gets an arrow prefix so
 * these lines stand out in logcat.
 */
package utils;

import android.util.Log;

public class EWTLogger
{
    private static final boolean ENABLE_ERROR_LOGS = true;
    private static final boolean ENABLE_LOGS = true;

    public static void 

    print(String pTag, String message)
    {
        if(ENABLE_LOGS && message != null)
        {   if(pTag == null)
        {
            pTag = "";
        }
            Log.d(pTag, "  ==========> " + message);
        }


    }

    /**
     * Logs with an empty tag through the two-argument print.
     */
    public static void print(String message)
    {
        print("",message);
    }

    public static void printError(String pTag, String message)
    {
        if(ENABLE_ERROR_LOGS && message != null)
        {
            if(pTag == null)
            {
                pTag = "";
            }

            Log.e(pTag, " !!!  ==========> " + message);
        }
    }

}
