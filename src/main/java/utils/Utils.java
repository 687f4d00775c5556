/*
 * Static helpers for an Android app. They check input, build intents for web, dial, mail and PDF
 * viewing, and convert between dates and strings using fixed patterns and the English locale. They
 * also measure calendar-day, hour and minute gaps, convert strings and numbers, and check network
 * reachability. The class keeps no mutable state of its own; the file, package, asset and network
 * helpers reach the system through the application singleton rather than a passed context. Each
 * date-difference method truncates both inputs to its unit and then steps a Calendar forward.
 * checkInternetConnectivity first asks isConnectionAvailable and only then probes over HTTP on a
 * new thread.
 */
package utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.android.volley.error.NoConnectionError;
import com.android.volley.error.VolleyError;
import com.ewavemobile.silkn.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import ui.dialog.SilknDialog;
import ui.interfaces.IConnectionListener;

import utils.global.SilknApplication;

public class Utils
{

    private static String sf_ANDROID_RESOURCE = "android.resource://";
    /**
     * URI scheme handed to Uri.fromParts in getEmailIntent, so the address becomes the
     * scheme-specific part of a mailto URI.
     */
    private static String sf_MAIL_TO          = "mailto";

    /**
     * The compact DB pattern gives eight digits with no separators; the server patterns below use
     * dashes and, for date-and-time, a 24-hour clock.
     */
    private static String sf_DB_DATE_FORMAT                      = "yyyyMMdd";
    private static String sf_MONTH_AND_DAY_FORMAT                = "MMM dd";
    private static String sf_MONTH_AND_YEAR_DISPLAY_FORMAT       = "MMMM yyyy";
    private static String sf_PDF_SUFFIX                          = ".pdf";
    /**
     * With this pattern, 1234567 formats as "1,234,567"; the grouping character actually printed
     * follows the default locale's symbols.
     */
    private static final String sf_COMMA_SEPARATED_INT_FORMAT    = "#,###,###";
    private static final String UTF_8_ENCODING                   = "utf-8";
    /**
     * Public and shared by the minute helpers below; every hours-to-minutes conversion in this
     * class goes through it.
     */
    public static int sf_MINUTES_IN_HOUR                         = 60;
    private static String sf_SERVER_DB_DATE_FORMAT               = "yyyy-MM-dd";
    private static String sf_SERVER_DB_DATE_AND_TIME_FORMAT      = "yyyy-MM-dd HH:mm:ss";

    //==========================================================================================================
    // <editor-fold desc="Misc">
    //==========================================================================================================
    public static boolean isValidEmail(CharSequence a_Target)
    {
        // TextUtils.isEmpty guards null and "", so the pattern matcher never sees a null.
        return !TextUtils.isEmpty(a_Target) && Patterns.EMAIL_ADDRESS.matcher(a_Target).matches();
    }

    /**
     * Shows a toast.
     *
     * @param a_Context The context.
     * @param a_Message The message to display.
     */
    public static void makeToast(Context a_Context, String a_Message)
    {
        Toast.makeText(a_Context, a_Message, Toast.LENGTH_LONG).show();
    }

    public static void makeToast(Context a_Context, int a_MessageResId)
    {
        // Resolves the resource through the given context, then delegates to the String overload
        // so both show a long toast.
        makeToast(a_Context, a_Context.getString(a_MessageResId));
    }



    /**
     * Returns null for null or empty input, so callers must check before starting an activity.
     */
    public static Intent getUrlIntent(String a_Url)
    {
        Intent i_UrlIntent = null;

        if (!TextUtils.isEmpty(a_Url))
        {
            String i_Url = a_Url;
            if (!i_Url.startsWith("http://") && !i_Url.startsWith("https://"))
            {
                i_Url = "http://" + a_Url;
            }

            // ACTION_VIEW lets the system choose a handler for the URI; no package is targeted.
            i_UrlIntent = new Intent(Intent.ACTION_VIEW);
            i_UrlIntent.setData(Uri.parse(i_Url));
        }

        return i_UrlIntent;
    }

    /**
     * ACTION_DIAL only fills in the number in a dialer; it does not place the call. Null is
     * returned for empty input.
     */
    public static Intent getPhoneIntent(String a_Phone)
    {
        Intent i_Intent = null;

        if (!TextUtils.isEmpty(a_Phone))
        {
            Uri i_Uri = Uri.parse("tel:" + a_Phone);
            i_Intent = new Intent(Intent.ACTION_DIAL, i_Uri);
        }

        return i_Intent;
    }

    /**
     * Returns null unless isValidEmail accepts the address; subject and body are attached only
     * when non-empty.
     */
    public static Intent getEmailIntent(String a_Address, String a_Subject, String a_Body)
    {
	    Intent i_Intent     = null;

        if (Utils.isValidEmail(a_Address))
        {
            Intent i_IntentImpl = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(sf_MAIL_TO, a_Address, null));

            //=== set params
            if (!TextUtils.isEmpty(a_Subject))
            {
                i_IntentImpl.putExtra(Intent.EXTRA_SUBJECT, a_Subject);
            }

            if (!TextUtils.isEmpty(a_Body))
            {
                i_IntentImpl.putExtra(Intent.EXTRA_TEXT, a_Body);
            }

            // A null chooser title lets the platform use its default while still forcing the user
            // to pick a mail app.
            i_Intent = Intent.createChooser(i_IntentImpl, null);
        }

	    return i_Intent;
    }

    public static Date convertStringInDbFormatToDate(String a_DateStr)
    {
        // Expects eight digits in year, month, day order.
        return convertStringInFormatToDate(a_DateStr, sf_DB_DATE_FORMAT);
    }

    /**
     * Reads what convertDateToStringInServerDbFormat writes.
     */
    public static Date convertStringInServerDbFormatToDate(String a_DateStr)
    {
        // Both this method and its writer use "yyyy-MM-dd" with Locale.ENGLISH, so a formatted
        // date parses back to midnight of the same day.
        return convertStringInFormatToDate(a_DateStr, sf_SERVER_DB_DATE_FORMAT);
    }

    private static Date convertStringInFormatToDate(String a_DateStr, String a_DateFormat)
    {
        Date i_DateRes;

        try
        {
            // Any parse failure, including null, returns null. Locale.ENGLISH keeps parsing the
            // same whatever the device locale is.
            SimpleDateFormat i_DateFormat = new SimpleDateFormat(a_DateFormat, Locale.ENGLISH);
            // SimpleDateFormat is lenient by default, so an out-of-range month or day rolls into
            // the next unit instead of failing, and parse reads only the leading text that fits
            // the pattern.
            i_DateRes = i_DateFormat.parse(a_DateStr);
        }
        catch (Exception a_ParseException)
        {
            i_DateRes = null;
        }

        return i_DateRes;
    }

    public static String convertDateToStringInDbFormat(Date a_Date)
    {
        return convertDateToStringInFormat(a_Date, sf_DB_DATE_FORMAT);
    }

    public static String convertDateToStringInServerDbFormat(Date a_Date)
    {
        return convertDateToStringInFormat(a_Date, sf_SERVER_DB_DATE_FORMAT);
    }

    public static String convertDateAndTimeToStringInServerDbFormat(Date a_Date)
    {
        return convertDateToStringInFormat(a_Date, sf_SERVER_DB_DATE_AND_TIME_FORMAT);
    }

    public static String convertDateToStringInMonthAndDayFromat(Date a_Date)
    {
        return convertDateToStringInFormat(a_Date, sf_MONTH_AND_DAY_FORMAT);
    }

    public static String convertDateToStringInMonthAndYearDisplayFormat(Date a_Date)
    {
        return convertDateToStringInFormat(a_Date, sf_MONTH_AND_YEAR_DISPLAY_FORMAT);
    }

    /**
     * Shared by every formatting helper above; any exception, such as a bad pattern, is logged and
     * turned into a null result.
     */
    public static String convertDateToStringInFormat(Date a_Date, String a_DateFormat)
    {
        String i_DateString;
        try
        {
            // A new formatter is built per call; SimpleDateFormat keeps internal state, so one
            // instance is not shared across threads.
            SimpleDateFormat i_DateFormat = new SimpleDateFormat(a_DateFormat, Locale.ENGLISH);
            i_DateString = i_DateFormat.format(a_Date);
        }
        catch (Exception a_ParseException)
        {
            a_ParseException.printStackTrace();
            i_DateString = null;
        }

        return i_DateString;
    }

    /**
     * Clears the time of day in the default time zone so only the calendar day counts: 09:00 and
     * 23:00 on the same day compare as 0. If either argument is null it returns -2, which
     * getDaysDifference treats as a null marker.
     */
    public static int compareDatesOnly(Date a_LhsDate, Date a_RhsDate)
    {

        int i_Result;

        if (a_LhsDate != null && a_RhsDate != null)
        {
            Calendar i_LhsCalendar = Calendar.getInstance();
            i_LhsCalendar.setTime(a_LhsDate);
            i_LhsCalendar.set(Calendar.HOUR_OF_DAY, 0);
            i_LhsCalendar.set(Calendar.MINUTE, 0);
            i_LhsCalendar.set(Calendar.SECOND, 0);
            i_LhsCalendar.set(Calendar.MILLISECOND, 0);

            Calendar i_RhsCalendar = Calendar.getInstance();
            i_RhsCalendar.setTime(a_RhsDate);
            i_RhsCalendar.set(Calendar.HOUR_OF_DAY, 0);
            i_RhsCalendar.set(Calendar.MINUTE, 0);
            i_RhsCalendar.set(Calendar.SECOND, 0);
            i_RhsCalendar.set(Calendar.MILLISECOND, 0);

            i_Result = i_LhsCalendar.compareTo(i_RhsCalendar);
        }
        else
        {
            i_Result = -2;
        }
        return i_Result;
    }

    /**
     * Zeroes only seconds and milliseconds, so 10:15:05 and 10:15:59 on the same day compare equal
     * while 10:15 and 10:16 do not; -2 again marks a null argument.
     */
    public static int compareDatesHoursAndMinutes(Date a_LhsDate, Date a_RhsDate)
    {

        int i_Result;

        if (a_LhsDate != null && a_RhsDate != null)
        {
            Calendar i_LhsCalendar = Calendar.getInstance();
            i_LhsCalendar.setTime(a_LhsDate);
            i_LhsCalendar.set(Calendar.SECOND, 0);
            i_LhsCalendar.set(Calendar.MILLISECOND, 0);

            Calendar i_RhsCalendar = Calendar.getInstance();
            i_RhsCalendar.setTime(a_RhsDate);
            i_RhsCalendar.set(Calendar.SECOND, 0);
            i_RhsCalendar.set(Calendar.MILLISECOND, 0);

            i_Result = i_LhsCalendar.compareTo(i_RhsCalendar);
        }
        else
        {
            i_Result = -2;
        }
        return i_Result;
    }
    
    /**
     * Counts whole calendar days from lhs to rhs, signed: negative when lhs is later. Null input
     * or the same calendar day gives 0. For example, lhs at 23:00 on some day and rhs at 01:00 two
     * days later truncate to midnights two days apart, so the loop runs twice and returns 2;
     * swapping them returns -2.
     */
    public static int getDaysDifference(Date a_LhsDate, Date a_RhsDate)
    {
        int i_DaysCount = 0;

        int i_DatesCompareSign = compareDatesOnly(a_LhsDate, a_RhsDate);
        // -2 (a null argument) and 0 (same day) both skip the loop and leave the count at 0.
        if (i_DatesCompareSign != -2 && i_DatesCompareSign != 0)
        {
            Calendar i_LhsCalendar = Calendar.getInstance();
            i_LhsCalendar.setTime(a_LhsDate);
            i_LhsCalendar.set(Calendar.HOUR_OF_DAY, 0);
            i_LhsCalendar.set(Calendar.MINUTE, 0);
            i_LhsCalendar.set(Calendar.SECOND, 0);
            i_LhsCalendar.set(Calendar.MILLISECOND, 0);

            Calendar i_RhsCalendar = Calendar.getInstance();
            i_RhsCalendar.setTime(a_RhsDate);
            i_RhsCalendar.set(Calendar.HOUR_OF_DAY, 0);
            i_RhsCalendar.set(Calendar.MINUTE, 0);
            i_RhsCalendar.set(Calendar.SECOND, 0);
            i_RhsCalendar.set(Calendar.MILLISECOND, 0);

            // The loop always walks from the earlier midnight to the later one; the sign is
            // applied afterwards.
            boolean i_Reverse = i_DatesCompareSign > 0;
            //=== Reverse params
            Calendar i_CloneDate = (Calendar) (i_Reverse ? i_RhsCalendar.clone() : i_LhsCalendar.clone());
            // One day per iteration, so the cost grows with the gap; adding DAY_OF_MONTH lets
            // Calendar carry into the next month and year.
            while (i_CloneDate.before(i_Reverse ? i_LhsCalendar : i_RhsCalendar))
            {
                i_CloneDate.add(Calendar.DAY_OF_MONTH, 1);
                ++i_DaysCount;
            }

            if (i_Reverse)
            {
                i_DaysCount *= -1;
            }
        }

        return i_DaysCount;
    }

    /**
     * Signed count of hour boundaries between the inputs after minutes and seconds are cleared, so
     * 10:59 to 11:01 gives 1 and 11:01 to 10:59 gives -1; a null argument gives 0.
     */
    public static int getTimeDifferenceInHours(Date a_LhsDate, Date a_RhsDate)
    {
        int i_HoursCount = 0;

        if (a_LhsDate != null && a_RhsDate != null)
        {
            Calendar i_LhsCalendar = Calendar.getInstance();
            i_LhsCalendar.setTime(a_LhsDate);
            i_LhsCalendar.set(Calendar.MINUTE, 0);
            i_LhsCalendar.set(Calendar.SECOND, 0);
            i_LhsCalendar.set(Calendar.MILLISECOND, 0);

            Calendar i_RhsCalendar = Calendar.getInstance();
            i_RhsCalendar.setTime(a_RhsDate);
            i_RhsCalendar.set(Calendar.MINUTE, 0);
            i_RhsCalendar.set(Calendar.SECOND, 0);
            i_RhsCalendar.set(Calendar.MILLISECOND, 0);

            // Decides the direction after truncation, so two times in the same hour compare equal
            // and the loop never runs.
            boolean i_Reverse = i_LhsCalendar.compareTo(i_RhsCalendar) > 0;
            //=== Reverse params
            Calendar i_CloneDate = (Calendar) (i_Reverse ? i_RhsCalendar.clone() : i_LhsCalendar.clone());
            while (i_CloneDate.before(i_Reverse ? i_LhsCalendar : i_RhsCalendar))
            {
                i_CloneDate.add(Calendar.HOUR_OF_DAY, 1);
                ++i_HoursCount;
            }

            if (i_Reverse)
            {
                i_HoursCount *= -1;
            }
        }

        return i_HoursCount;
    }

    /**
     * Signed minute difference after clearing seconds. It steps whole hours until it reaches or
     * passes the target, backs off one hour, then steps single minutes. For 10:00 to 12:45 the
     * hour loop stops at 13:00 with 180, steps back to 12:00 with 120, then adds 45 minutes for
     * 165.
     */
    public static int getTimeDifferenceInMinutes(Date a_LhsDate, Date a_RhsDate)
    {
        int i_MintuesCount = 0;

        if (a_LhsDate != null && a_RhsDate != null)
        {
            Calendar i_LhsCalendar = Calendar.getInstance();
            i_LhsCalendar.setTime(a_LhsDate);
            i_LhsCalendar.set(Calendar.SECOND, 0);
            i_LhsCalendar.set(Calendar.MILLISECOND, 0);

            Calendar i_RhsCalendar = Calendar.getInstance();
            i_RhsCalendar.setTime(a_RhsDate);
            i_RhsCalendar.set(Calendar.SECOND, 0);
            i_RhsCalendar.set(Calendar.MILLISECOND, 0);

            boolean i_Reverse = i_LhsCalendar.compareTo(i_RhsCalendar) > 0;
            //=== Reverse params
            Calendar i_CloneDate = (Calendar) (i_Reverse ? i_RhsCalendar.clone() : i_LhsCalendar.clone());
            while (i_CloneDate.before(i_Reverse ? i_LhsCalendar : i_RhsCalendar))
            {
                i_CloneDate.add(Calendar.HOUR_OF_DAY, 1);
                i_MintuesCount += sf_MINUTES_IN_HOUR;
            }

            // Undoes the last hour step so the minute loop starts at or before the target; for an
            // exact two-hour gap it backs off to 60 and then adds 60 single minutes, still giving
            // 120.
            if (i_MintuesCount > 0)
            {
                i_CloneDate.add(Calendar.HOUR_OF_DAY, -1);
                i_MintuesCount -= sf_MINUTES_IN_HOUR;
            }

            // At most 60 iterations remain here, because the clone now sits within one hour of the
            // target.
            while (i_CloneDate.before(i_Reverse ? i_LhsCalendar : i_RhsCalendar))
            {
                i_CloneDate.add(Calendar.MINUTE, 1);
                ++i_MintuesCount;
            }

            // Like the other difference helpers, the magnitude is counted from earlier to later
            // and negated when lhs came first in time but compared greater.
            if (i_Reverse)
            {
                i_MintuesCount *= -1;
            }
        }

        return i_MintuesCount;
    }
    // </editor-fold>

    //==========================================================================================================
    // <editor-fold desc="String helpers">
    //==========================================================================================================
    /**
     * Pads a string with zeros to the left, e.g. "7" -> "0007".
     *
     * @param a_String The string to pad.
     * @param a_Size   The requested string size.
     *
     * @return The padded string.
     */
    public static String padStringWithZeroLeft(String a_String, int a_Size)
    {
        // Right-justifies to width a_Size with spaces and then turns every space into '0', so
        // spaces already inside the string also become zeros ("a b" at size 4 gives "0a0b"), and a
        // string at least a_Size long is returned unpadded.
        String i_SizeFormat = "%" + a_Size + "s";
        return String.format(i_SizeFormat, a_String).replace(' ', '0');
    }

    /**
     * Finds a resource ID of the specified class by its name.
     *
     * @param a_Name  The resource name.
     * @param a_Class The resource class.
     *
     * @return The resource ID.
     */
    public static int getResId(String a_Name, Class<?> a_Class)
    {
        int i_ResId = 0;

        try
        {
            Field i_Field = a_Class.getField(a_Name);

            try
            {
                // A null receiver is passed because only static fields are looked up here.
                i_ResId = i_Field.getInt(null);
            }
            catch (Exception a_IllegalAccessException)
            {
                a_IllegalAccessException.printStackTrace();
            }
        }
        catch (Exception a_NoSuchFieldException)
        {
            a_NoSuchFieldException.printStackTrace();
        }

        return i_ResId;
    }

    /**
     * Strips any directory part using the platform file separator, then the text after the last
     * dot: "dir/archive.tar.gz" gives "archive.tar", and ".hidden" gives "".
     */
    public static String removeFileExtension(String a_String)
    {
        //=== First, remove path if provided.
        String i_String = a_String;
        int i_LastIdx = a_String.lastIndexOf(System.getProperty("file.separator"));
        if (i_LastIdx != -1)
        {
            i_String = i_String.substring(i_LastIdx + 1);
        }

        //=== Then remove extension.
        i_LastIdx = i_String.lastIndexOf(".");
        if (i_LastIdx == -1)
        {
            return i_String;
        }
        return i_String.substring(0, i_LastIdx);
    }
    // </editor-fold>

    //==========================================================================================================
    // <editor-fold desc="Time converters">
    //==========================================================================================================
    public static int convertHoursAndMinutesToMinutes(int a_Hours, int a_Minutes)
    {
        // Example: 2 hours and 15 minutes give 135.
        return sf_MINUTES_IN_HOUR * a_Hours + a_Minutes;
    }

    /**
     * Returns {hours, minutes}: 135 gives {2, 15}. Java's division and remainder truncate toward
     * zero, so -75 gives {-1, -15}.
     */
    public static int[] convertMinutesToHoursAndMinutes(int a_Minutes)
    {
        int i_Hours = a_Minutes / sf_MINUTES_IN_HOUR;
        int i_Minutes = a_Minutes % sf_MINUTES_IN_HOUR;
        int[] i_ResultArray = new int[2];
        i_ResultArray[0] = i_Hours;
        i_ResultArray[1] = i_Minutes;
        return i_ResultArray;
    }
    
    /**
     * Null, empty or non-numeric text and values outside the int range are logged and mapped to 0,
     * so a real 0 cannot be told apart from a failed parse.
     */
    public static int parseStringToIntOrDefault(String a_Value)
    {
        int i_Res;

        try
        {
            i_Res = Integer.parseInt(a_Value);
        }
        catch (Exception a_NumberFormatException)
        {
            a_NumberFormatException.printStackTrace();
            i_Res = 0;
        }

        return i_Res;
    }

    /**
     * Same rule as the int version but with the long range; any failure returns 0.
     */
    public static long parseStringToLongOrDefault(String a_Value)
    {
        long i_Res;

        try
        {
            i_Res = Long.parseLong(a_Value);
        }
        catch (Exception a_NumberFormatException)
        {
            a_NumberFormatException.printStackTrace();
            i_Res = 0;
        }

        return i_Res;
    }
    // </editor-fold>

    public static Locale convertLanguageCodeToLocaleOrNull(String a_LanguageCode)
    {
        Locale i_Locale = null;

        if (!TextUtils.isEmpty(a_LanguageCode))
        {
            String i_Language = a_LanguageCode;
            String i_Country = "";
            String[] i_SplittedCode = a_LanguageCode.split("_");
            if (i_SplittedCode.length == 2 && !TextUtils.isEmpty(i_SplittedCode[0]) && !TextUtils.isEmpty(i_SplittedCode[1]))
            {
                i_Language = i_SplittedCode[0];
                i_Country = i_SplittedCode[1];
            }
            i_Locale = new Locale(i_Language, i_Country);
        }

        return i_Locale;
    }

    /**
     * Uses the locale's name in its own language, so a locale whose script is written right to
     * left yields a first character with right-to-left directionality.
     */
    public static boolean isLocaleRTL(Locale a_Locale)
    {
        //=== Checks the direction of the first character of the locale's own display name.
        int i_Dir = Character.getDirectionality(a_Locale.getDisplayName(a_Locale).charAt(0));
        return i_Dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || i_Dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC;
    }

    public static void openPdfFromAsset(Context a_Context, String a_FileName)
    {
        // The suffix test is case-insensitive, so ".PDF" is also accepted; anything else, or a
        // null context, does nothing.
        if (a_Context != null && !TextUtils.isEmpty(a_FileName) && a_FileName.toLowerCase().endsWith(sf_PDF_SUFFIX))
        {
            try
            {
                // Copies the bundled asset into the app's internal files directory under the same
                // name, replacing any earlier copy, so a viewer app gets a real file path.
                File i_OutputFile = new File(SilknApplication.getInstance().getFilesDir(), a_FileName);
                InputStream i_InputStream = SilknApplication.getInstance().getAssets().open(a_FileName);
                OutputStream i_OutputStream = new BufferedOutputStream(new FileOutputStream(i_OutputFile));
                byte[] i_Buffer = new byte[1024];

                int i_BytesRead;

                // Copies in 1 KB chunks until read returns -1 at end of stream; only the bytes
                // actually read are written.
                while ((i_BytesRead = i_InputStream.read(i_Buffer)) != -1)
                {
                    i_OutputStream.write(i_Buffer, 0, i_BytesRead);
                }

                i_InputStream.close();
                // Flushing before close pushes the buffered tail to disk before the viewer is
                // launched.
                i_OutputStream.flush();
                i_OutputStream.close();

                String i_FilePath = "file://" + SilknApplication.getInstance().getFilesDir() + File.separator + a_FileName;

                Intent i_Intent = new Intent(Intent.ACTION_VIEW);
                i_Intent.setDataAndType(Uri.parse(i_FilePath), "application/pdf");
                // NO_HISTORY keeps the viewer activity off the back stack once the user leaves it.
                i_Intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                Intent i_Chooser = Intent.createChooser(i_Intent, null);
                a_Context.startActivity(i_Chooser);
            }
            catch (Exception a_Exception)
            {
                a_Exception.printStackTrace();
            }
        }
    }

    /**
     * Starts ACTION_VIEW for the URI and logs instead of throwing if no activity can handle it;
     * null context or empty URI does nothing.
     */
    public static void tryStartActionView(Context a_Context, String a_Uri)
    {
        if (a_Context != null && !TextUtils.isEmpty(a_Uri))
        {
            try
            {
                a_Context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(a_Uri)));
            }
            catch (Exception a_Exception)
            {
                a_Exception.printStackTrace();
            }
        }
    }

    /**
     * Returns the versionName from the package manager, or "" if the lookup throws.
     */
    public static String getApplicationVersion()
    {
        String i_VersionName = "";
        try
        {
            i_VersionName = SilknApplication.getInstance().getPackageManager().getPackageInfo(SilknApplication.getInstance().getPackageName(), 0).versionName;
        }
        catch (Exception a_NameNotFoundException)
        {
            a_NameNotFoundException.printStackTrace();
        }

        return i_VersionName;
    }

    /**
     * The only rule enforced is non-empty; there is no length or character check.
     */
    public static boolean isPasswordValid(String a_Password)
    {
        return !TextUtils.isEmpty(a_Password);
    }

    public static boolean isPasswordValid(String a_Password, String a_PasswordConfirm)
    {
        // Both fields must be non-empty and equal character for character.
        return !TextUtils.isEmpty(a_Password) && !TextUtils.isEmpty(a_PasswordConfirm) && a_Password.equals(a_PasswordConfirm);
    }

    /**
     * Uses the error's message when it has one and otherwise the generic error string. The dialog
     * is built with a single OK button and a null listener but not shown, so the caller must show
     * it.
     */
    public static SilknDialog createFormattedServerErrorDialog(Context a_Context, VolleyError a_ServerError)
    {
        String i_ErrorMessage = SilknApplication.getInstance().getString(R.string.error);

        if (a_ServerError != null && a_ServerError.getMessage() != null)
        {
            i_ErrorMessage = a_ServerError.getMessage();
        }

        SilknDialog i_Dialog = new SilknDialog(a_Context).setMessage(i_ErrorMessage).setNegativeButton(R.string.ok, null);

        return i_Dialog;
    }

    public static String formatIntToCommaSeparatedString(int a_Value)
    {
        DecimalFormat i_Formatter = new DecimalFormat(sf_COMMA_SEPARATED_INT_FORMAT);

        return i_Formatter.format(a_Value);
    }

    public static boolean isConnectionAvailable()
    {
        // This only reports whether the system has an active network marked connected; it does not
        // prove the internet is reachable, which is why checkInternetConnectivity also probes.
        ConnectivityManager i_CM = (ConnectivityManager) SilknApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i_ActiveNetwork = i_CM.getActiveNetworkInfo();
        boolean isConnected = i_ActiveNetwork != null && i_ActiveNetwork.isConnected();

        return isConnected;
    }

    /**
     * With no active network, onFail runs at once on the caller's thread with a NoConnectionError.
     * Otherwise an HTTP probe runs on a new thread and either callback fires on that background
     * thread, so listeners that touch UI must switch threads themselves.
     */
    public static void checkInternetConnectivity(final IConnectionListener a_Listener)
    {
        if (a_Listener != null)
        {
            if (isConnectionAvailable())
            {
                new Thread(
                        new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                boolean i_CanConnect;

                                try
                                {
                                    // The probe address comes from a system property, with a fixed
                                    // default when it is not set.
                                    URL i_Url = new URL(System.getProperty("silkn.connectivityUrl", "https://www.google.com/"));
                                    HttpURLConnection i_HttpURLConnection = (HttpURLConnection) i_Url.openConnection();
                                    i_HttpURLConnection.setConnectTimeout(1500);
                                    i_HttpURLConnection.setRequestMethod("GET");
                                    i_HttpURLConnection.setRequestProperty("Connection", "close");
                                    i_HttpURLConnection.connect();
                                    // Any 2xx or 3xx status counts as reachable; a timeout, I/O
                                    // error or 4xx/5xx leads to onFail with a plain Exception.
                                    i_CanConnect = i_HttpURLConnection.getResponseCode() >= 200 && i_HttpURLConnection.getResponseCode() < 400;
                                    i_HttpURLConnection.disconnect();
                                }
                                catch (Exception i_Exception)
                                {
                                    i_Exception.printStackTrace();
                                    i_CanConnect = false;
                                }

                                if (i_CanConnect)
                                {
                                    // An empty byte array is passed only to satisfy the listener
                                    // signature; no response body is read.
                                    a_Listener.onSuccess(new byte[0]);
                                }
                                else
                                {
                                    a_Listener.onFail(new Exception());
                                }
                            }
                        }
                ).start();
            }
            else
            {
                a_Listener.onFail(new NoConnectionError());
            }
        }
    }

    /**
     * URLEncoder encodes for form data, turning spaces into "+"; the replace makes them "%20" so
     * "a b" becomes "a%20b". A literal "+" is already encoded as "%2B" and is not affected. Any
     * exception leaves the result "".
     */
    public static String encodeStringToUrl(String a_String)
    {
        String i_EncodedString = "";

        try
        {
            i_EncodedString = URLEncoder.encode(a_String, UTF_8_ENCODING).replace("+", "%20");
        }
        catch (Exception i_Exception)
        {
        }

        return i_EncodedString;
    }
}
