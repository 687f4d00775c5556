/*
 * Static helpers for treatment scheduling, reminder alarms, energy-level choice, device error
 * dialogs, calendar syncing and display strings; there is no instance state. The current user
 * comes from the SilknApplication singleton and body parts and intervals from DBManager. Reminder
 * alarms are built by getReminderTimeInMilliSeconds and registered by setAlarm under request code
 * body part id plus a ReminderConsts offset. cancelReminder rebuilds those same six codes, and
 * setNewReminderNotifications cancels before it sets again. Both energy methods first call
 * isAllNeededTestDone, then pick either a test level or a treatment level from the Energy entry at
 * index skinToneId - 1.
 */
package utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.ewavemobile.silkn.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import service.notifications.receivers.OnAlarmReceiver;

import ui.activities.MainActivity;
import ui.activities.SignupActivity;
import ui.dialog.SilknDialog;

import utils.ble.objects.DeviceErrors;
import utils.ble.objects.LockUnlockDevice;
import utils.calendarManager.CalendarManager;
import utils.consts.ReminderConsts;
import utils.global.BodyPart;
import utils.global.Country;
import utils.global.DBManager;
import utils.global.Energy;
import utils.global.Interval;
import utils.global.SilknApplication;
import utils.global.Treatment;
import utils.global.User;

public class GeneralMethods
{
    /**
     * Fallback returned by both energy-level methods when a guard fails or when the tests count is
     * neither 0 nor 1 while tests are still needed.
     */
    private static final int sf_DEFAULT_ENERGY_LEVEL = 1;

    /**
     * Walks the intervals for this region and hair color, adding up their amounts, and uses the
     * days of the first interval whose running total passes the treatments count. For example,
     * intervals (amount 4, 14 days) and (amount 3, 28 days) with 5 treatments give running totals
     * 4 (not > 5) and 7 (> 5), so 28 days are added. If no total passes the count, the base date
     * is returned unchanged.
     */
    public static Calendar getCalculatedNextTreatmentDateByPreviousTreatmentDate(BodyPart bodyPart)
    {
        ArrayList<Interval> intervals = DBManager.getAllTreatmentIntervalsForRegionIdAndHairId(bodyPart.getBodyPartId(),bodyPart.getHairColorId());

        // The base date is now unless a previous treatment date exists.
        Calendar calculatedNextTreatmentDate = Calendar.getInstance();
        int intervalAmount = 0;

        if(bodyPart.getPreviousTreatmentDate() != null)		//Add days interval to the previous treatment date
        {
            calculatedNextTreatmentDate.setTime(bodyPart.getPreviousTreatmentDate());
        }

        for (Interval interval: intervals)
        {
            intervalAmount += interval.getAmount();

            if(intervalAmount > bodyPart.getTreatmentsCount()) //if user has more than current treatments amount
            {
                // Setting DAY_OF_YEAR past the year's end works because Calendar is lenient by
                // default: day 360 + 14 becomes day 9 of the next year (8 in a leap year).
                calculatedNextTreatmentDate.set(Calendar.DAY_OF_YEAR, calculatedNextTreatmentDate.get(Calendar.DAY_OF_YEAR) + interval.getDays());
                break;
            }
        }

        return calculatedNextTreatmentDate;
    }

    /**
     * Returns maleId only when a current user exists and is male; when there is no user, or the
     * user has any other gender, it returns otherGenderId.
     */
    public static int setResourceByGender(int maleId,int otherGenderId)
    {
        int resourceId = 0;

        if(SilknApplication.getInstance().getCurrentUser() != null && SilknApplication.getInstance().getCurrentUser().getGender() == User.eGender.Male) 
        {
            resourceId = maleId;
        }
        else
        {
            resourceId = otherGenderId;
        }

        return resourceId;
    }

    /************************************Treatment Reminders********************************************/
    public static void setReminder(Context pContext, BodyPart pBodyPart)
    {
        // Gives -1 when the body part has no next treatment date; the null check below keeps that
        // value from ever being scheduled.
        long reminderTimeInMilliSeconds = getReminderTimeInMilliSeconds(pBodyPart.getNextTreatmentDate());
        User user = SilknApplication.getInstance().getCurrentUser();

        //Set the reminder only if: Application's calendar is the default calendar app && there is any treatment in the calendar
        if(user.isAppCalendarType() && pBodyPart.getNextTreatmentDate() != null &&
                Utils.compareDatesHoursAndMinutes(new Date(reminderTimeInMilliSeconds), new Date()) >= 0)
        {
            // The single-alarm and repeating paths both use REMINDER_ONE for the first alarm, so
            // cancelReminder finds it either way.
            if (user.getReminderInterval() == User.eReminderInterval.None || !user.isReminderIntervals()) //set only one alarm
            {
                setAlarm(pContext, pBodyPart, reminderTimeInMilliSeconds, ReminderConsts.REMINDER_ONE, null);
            }
            else // setting repeating alarms
            {
                // The interval in milliseconds is worked out in int; for example, 30 minutes gives
                // 1,800,000 ms and alarms at 09:00, 09:30 and 10:00.
                int intervalMilliseconds = user.getReminderInterval().getValueInMinutes() * 60 * 1000;
                setAlarm(pContext, pBodyPart, reminderTimeInMilliSeconds, ReminderConsts.REMINDER_ONE, null); //Original alarm
                setAlarm(pContext, pBodyPart, reminderTimeInMilliSeconds + intervalMilliseconds, ReminderConsts.REMINDER_TWO, null);//Repeat 1
                setAlarm(pContext, pBodyPart, reminderTimeInMilliSeconds + (intervalMilliseconds * 2), ReminderConsts.REMINDER_THREE, null);//Repeat 2
            }
        }

    }

    /**
     * Registers one RTC_WAKEUP broadcast to OnAlarmReceiver carrying the note text, the body part
     * and the final request code. With a body part, the request code becomes body part id plus the
     * given offset, which is the same sum cancelReminder rebuilds. FLAG_UPDATE_CURRENT means a
     * second call with the same code replaces the extras, and AlarmManager.set with an equal
     * PendingIntent replaces the earlier alarm.
     */
    private static void setAlarm(Context pContext, BodyPart pBodyPart, long msToAlarm, int requestCode,String pNoteBody)
    {
        Intent intent = null;
        if (pBodyPart != null)
        {
            requestCode = pBodyPart.getBodyPartId() + requestCode;
        }

        intent = new Intent(pContext, OnAlarmReceiver.class);

        String text = pContext.getResources().getString(R.string.reminder_treatment_time);
        // A null note body falls back to the generic treatment-time string; the resume reminders
        // pass their own text.
        if(pNoteBody == null)
        {
            pNoteBody = text;
        }
        intent.putExtra("note_body", pNoteBody);
        intent.putExtra("BODY_PART", pBodyPart);
        intent.putExtra("UNIQUE_ID", requestCode);
        AlarmManager alarmManager = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(pContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        //The alarm is set by seconds and milliseconds
        Calendar now = Calendar.getInstance();
        // The reminder time was built from a Calendar that still holds the current second and
        // millisecond, so subtracting them lands the alarm on the whole minute. For example, if
        // now is 10:15:42.350, a 09:00 reminder carries :42.350, and removing 42,350 ms gives
        // 09:00:00.000. This also applies to the repeat alarms, since their offsets are whole
        // minutes.
        alarmManager.set(AlarmManager.RTC_WAKEUP, msToAlarm - now.get(Calendar.MILLISECOND) - now.get(Calendar.SECOND) * 1000, pendingIntent);
    }

    /**
     * Schedules the resume-after-stop reminders one week after the next treatment date, using the
     * same one-or-three alarm rule as setReminder but with the severe-side-effect request offsets
     * and the resume text. Nothing is set when there is no next treatment date, when the user is
     * not on the app calendar, or when the computed time has passed.
     */
    public static void setResumeAfterStopReminder(Context pContext, BodyPart pBodyPart)
    {
        if (pBodyPart.getNextTreatmentDate() != null)
        {

            //Add one week to next treatment date
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(pBodyPart.getNextTreatmentDate());
            calendar.add(Calendar.DAY_OF_YEAR, 7);

            long reminderTimeInMilliSeconds = getReminderTimeInMilliSeconds(calendar.getTime());

            // The current user must not be null here, since getCurrentUser() is dereferenced
            // without a check.
            if (SilknApplication.getInstance().getCurrentUser().isAppCalendarType() &&
                    Utils.compareDatesHoursAndMinutes(new Date(reminderTimeInMilliSeconds), new Date()) >= 0) //Set the reminder only if it is not in the past
            {
                User user = SilknApplication.getInstance().getCurrentUser();

                if (user.getReminderInterval() == User.eReminderInterval.None || !user.isReminderIntervals()) //set only one alarm
                {
                    setAlarm(pContext, pBodyPart, reminderTimeInMilliSeconds, ReminderConsts.REMINDER_SEVERE_SIDE_EFFECT_ONE, pContext.getString(R.string.reminderResumeTreatmentsAfterStop));
                }
                else // setting alarms
                {
                    int intervalMilliseconds = user.getReminderInterval().getValueInMinutes() * 60 * 1000;
                    setAlarm(pContext, pBodyPart, reminderTimeInMilliSeconds, ReminderConsts.REMINDER_SEVERE_SIDE_EFFECT_ONE, pContext.getString(R.string.reminderResumeTreatmentsAfterStop)); //Original alarm
                    setAlarm(pContext, pBodyPart, reminderTimeInMilliSeconds + intervalMilliseconds, ReminderConsts.REMINDER_SEVERE_SIDE_EFFECT_TWO, pContext.getString(R.string.reminderResumeTreatmentsAfterStop));//Repeat 1
                    setAlarm(pContext, pBodyPart, reminderTimeInMilliSeconds + (intervalMilliseconds * 2), ReminderConsts.REMINDER_SEVERE_SIDE_EFFECT_THREE, pContext.getString(R.string.reminderResumeTreatmentsAfterStop));//Repeat 2
                }
            }
        }

    }

    /**
     * Combines the date part of pDate with the user's reminder hour.
     * Utils.convertMinutesToHoursAndMinutes splits that stored value into hour and minute. Seconds
     * and milliseconds keep whatever the current time holds, and setAlarm strips them off. Returns
     * -1 for a null date.
     */
    private static long getReminderTimeInMilliSeconds(Date pDate)
    {
        long reminderTimeInMilliSeconds = -1;

        if(pDate != null)
        {
            int reminderHourAndMinutes[] = Utils.convertMinutesToHoursAndMinutes(SilknApplication.getInstance().getCurrentUser().getReminderHour());

            Calendar cal = Calendar.getInstance();
            cal.setTime(pDate);
            Calendar reminderTime = Calendar.getInstance();
            reminderTime.set(Calendar.HOUR_OF_DAY, reminderHourAndMinutes[0]);
            reminderTime.set(Calendar.MINUTE, reminderHourAndMinutes[1]);

            reminderTime.set(Calendar.MONTH, cal.get(Calendar.MONTH));
            reminderTime.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
            reminderTime.set(Calendar.YEAR, cal.get(Calendar.YEAR));

            reminderTimeInMilliSeconds = reminderTime.getTimeInMillis();
        }

        return reminderTimeInMilliSeconds;
    }

    /**
     * Cancels all six alarms a body part can hold, three regular and three resume. Each matching
     * PendingIntent is rebuilt from the receiver class and the same body part id plus offset sums
     * that setAlarm used. The new intent carries no extras, which is fine because PendingIntent
     * matching ignores extras. A null body part cancels nothing.
     */
    public static void cancelReminder(Context pContext, BodyPart pBodyPart)
    {
        int requestCode = 0;
        Intent intent = null;
        if (pBodyPart != null)
        {

            for (int currentLoop = 0; currentLoop < 6; currentLoop++) //Removing all backup alert (max 3 for a body part + 3 for pause resume)
            {
                switch (currentLoop)
                {
                    case 0:
                        requestCode = pBodyPart.getBodyPartId() + ReminderConsts.REMINDER_ONE;
                        break;
                    case 1:
                        requestCode = pBodyPart.getBodyPartId() + ReminderConsts.REMINDER_TWO;
                        break;
                    case 2:
                        requestCode = pBodyPart.getBodyPartId() + ReminderConsts.REMINDER_THREE;
                        break;

                    case 3:
                        requestCode = pBodyPart.getBodyPartId() + ReminderConsts.REMINDER_SEVERE_SIDE_EFFECT_ONE;
                        break;

                    case 4:
                        requestCode = pBodyPart.getBodyPartId() + ReminderConsts.REMINDER_SEVERE_SIDE_EFFECT_TWO;
                        break;

                    case 5:
                        requestCode = pBodyPart.getBodyPartId() + ReminderConsts.REMINDER_SEVERE_SIDE_EFFECT_THREE;
                        break;
                }

                intent = new Intent(pContext, OnAlarmReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(pContext, requestCode, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager alarmManager = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    /**
     * Cancels reminders for every stored body part. Any exception, including one from the database
     * read, is swallowed, so callers get no signal if this fails.
     */
    public static void cancelAllReminders()
    {
        try
        {
            ArrayList<BodyPart> allBodyParts = DBManager.getAllBodyParts();

            if(allBodyParts != null)
            {
                for (BodyPart bodyPart: allBodyParts)
                {
                    cancelReminder(SilknApplication.getInstance(), bodyPart);
                }
            }
        }
        catch (Exception e)
        {
            //No need to handle exception
        }
    }

    //Returns how many test the user needs to perform for the body part(0 - 2)
    public static int getTestsAmountNeededForSkinToneId(BodyPart pBodyPart, ArrayList<Energy> pEnergyLevels)
    {
        // -1 means no skin tone has been chosen yet.
        int testsTotal = -1;

        if (pBodyPart.getSkinToneId() > 0) //if skin tone has been chosen
        {
            testsTotal = 1; //Default: only Test1

            // The Energy list is indexed by skinToneId - 1, so it must hold at least skinToneId
            // entries. For example, skin tone 3 reads index 2; test2 > 0 gives 2, otherwise test1
            // > 0 keeps 1, and both <= 0 give 0.
            if(pEnergyLevels.get(pBodyPart.getSkinToneId() - 1).getTest2() > 0) //has Test2
            {
                testsTotal = 2;
            }
            else if(pEnergyLevels.get(pBodyPart.getSkinToneId() - 1).getTest1() <= 0) //no tests
            {
                testsTotal = 0;
            }
        }

        return testsTotal;
    }

    //Returns if the user has done all the tests needed before the first treatment
    public static boolean isAllNeededTestDone(BodyPart pBodyPart, ArrayList<Energy> pEnergyLevels)
    {
        boolean isAllNeededTestDone = true;

        if (pBodyPart.getTreatmentsCount() <= 0) //before 1st treatment does all the needed test
        {
            int testsTotal = -1;

            if (pBodyPart.getSkinToneId() > 0) //if skin tone has been chosen
            {
                testsTotal = 0; //Default: no tests

                if(pEnergyLevels.get(pBodyPart.getSkinToneId() - 1).getTest2() > 0) //has Test2
                {
                    testsTotal = 2;
                }
                else if(pEnergyLevels.get(pBodyPart.getSkinToneId() - 1).getTest1() > 0) //has Test1 but no Test2
                {
                    testsTotal = 1;
                }
            }

            if(pBodyPart.getTestsCount() < testsTotal)
            {
                isAllNeededTestDone = false;
            }
        }

        return isAllNeededTestDone;
    }

    /**
     * Picks the energy level for the coming session. Once tests are done, the first treatment uses
     * the skin tone's start level and later ones use the stored level. While tests are still
     * needed, it uses test1's level at 0 tests and test2's at 1 test. It returns the default of 1
     * if the body part or list is null, if no skin tone is set, or if any body part has a severe
     * side effect.
     */
    public static int getEnergyLevelForBodyPart(BodyPart pBodyPart, ArrayList<Energy> pEnergyLevels)
    {
        int energyLevel = sf_DEFAULT_ENERGY_LEVEL;

        if(pBodyPart != null && pEnergyLevels != null && pBodyPart.getSkinToneId() > 0 && !DBManager.isAnyBodyPartHasSevereSideEffect())
        {
            if (isAllNeededTestDone(pBodyPart, pEnergyLevels)) //Return treatment energy level
            {
                if (pBodyPart.getTreatmentsCount() == 0)
                {
                    energyLevel = pEnergyLevels.get(pBodyPart.getSkinToneId() - 1).getStartLevel();
                }
                else
                {
                    energyLevel = pBodyPart.getEnergyLevelId();
                }
            }
            else //Return correct Test Energy Level
            {
                if (pBodyPart.getTestsCount() == 0) //Return energy level of Test1
                {
                    energyLevel = pEnergyLevels.get(pBodyPart.getSkinToneId() - 1).getTest1();
                }
                else if (pBodyPart.getTestsCount() == 1) //Return energy level of Test2
                {
                    energyLevel = pEnergyLevels.get(pBodyPart.getSkinToneId() - 1).getTest2();
                }
            }
        }

        return energyLevel;
    }
	
	 /*
	Return the Energy that is passed to the body part
	after current treatment (2 things involve the choice,
	user answer to the question if he felt pain or not and
	if current treatment is the "Right Action"
	*/

    public static int getNewEnergyLevelForBodyPart(BodyPart pBodyPart, ArrayList<Energy> pEnergyLevels,
                                                   int pCurrentAnswer, int pCurrentAction)
    {
        int energyLevel = sf_DEFAULT_ENERGY_LEVEL;

        if(pBodyPart != null && pEnergyLevels != null && pBodyPart.getSkinToneId() > 0 && !DBManager.isAnyBodyPartHasSevereSideEffect())
        {
            if (isAllNeededTestDone(pBodyPart, pEnergyLevels)) //Return treatment energy level
            {
                if(pBodyPart.getEnergyLevelId() > 1 && (pCurrentAction == 5 || pCurrentAnswer== 4 )) //Decrease energy by 1
                {
                    energyLevel = pBodyPart.getEnergyLevelId() - 1;
                }
                else if (pBodyPart.getEnergyLevelId() < 5 && (pCurrentAction >= 1 && pCurrentAction <= 3) && //current action add to energy
                        (pCurrentAnswer == 1 || pCurrentAnswer == 2) && //Last answer added to energy
                        pBodyPart.getEnergyLevelId() < pEnergyLevels.get(pBodyPart.getSkinToneId() - 1).getMaxLevel() ) //Energy level is under body part max level
                {
                    energyLevel = 1 + pBodyPart.getEnergyLevelId();
                }
                else
                {
                    if (pBodyPart.getTreatmentsCount() == 0)
                    {
                        energyLevel = pEnergyLevels.get(pBodyPart.getSkinToneId() - 1).getStartLevel();
                    }
                    else
                    {
                        energyLevel = pBodyPart.getEnergyLevelId();
                    }
                }
            }
            else //Return correct Test Energy Level (currently same as getEnergyLevelForBodyPart)
            {
                if (pBodyPart.getTestsCount() == 0) //Return energy level of Test1
                {
                    energyLevel = pEnergyLevels.get(pBodyPart.getSkinToneId() - 1).getTest1();
                }
                else if (pBodyPart.getTestsCount() == 1) //Return energy level of Test2
                {
                    energyLevel = pEnergyLevels.get(pBodyPart.getSkinToneId() - 1).getTest2();
                }
            }
        }

        return energyLevel;

    }

    /**
     * Returns null, not an empty string, when the count is null or empty; otherwise it appends the
     * count after the localized treatment label with a space between.
     */
    public static String setTreatmentNumberText(String pTreatmentCount, Context pContext)
    {
        String treatmentNo = null;
        Resources resources = pContext.getResources();

        if (!TextUtils.isEmpty(pTreatmentCount))
        {
            treatmentNo = resources.getString(R.string.treatment_no_);
            treatmentNo = treatmentNo + " " + pTreatmentCount;
        }

        return treatmentNo;
    }

    /**
     * Returns an empty string when there is no context.
     */
    public static String setEnergyLevelText(Context pContext, String pEnergyLevel)
    {
        String energyText = "";
        if (pContext != null)
        {
            energyText = pContext.getResources().getString(R.string.energy_level_for_this_session_);

            energyText = energyText + " " + pEnergyLevel;
        }
        return energyText;
    }

    /**
     * Shows a non-cancelable dialog for the first device error code. It only does so when that
     * code exists, is not ERROR_NO_ERROR, has a positive message resource id, and the activity is
     * not null. The buttons' actions read getErrorCode1() again at click time, through the
     * captured final iDeviceErrors.
     */
    public static void showErrorDialog(final Activity iActivity, final DeviceErrors iDeviceErrors)
    {
        if(iDeviceErrors != null &&
                iDeviceErrors.getErrorCode1() != null && iDeviceErrors.getErrorCode1() != DeviceErrors.eDeviceError.ERROR_NO_ERROR &&
                iDeviceErrors.getErrorCode1().getErrorMessageResourceId() > 0 && iActivity != null)
        {
            int displayResourceId = iDeviceErrors.getErrorCode1().getErrorMessageResourceId();
            int positiveResourceId = iDeviceErrors.getErrorCode1().getPositiveButtonResourceId();
            int negativeResourceId = iDeviceErrors.getErrorCode1().getNegativeButtonResourceId();

            SilknDialog silknDialog = new SilknDialog(iActivity)
                    .setIsCancelable(false)
                    .setMessage(displayResourceId);

            silknDialog.setPositiveButton(positiveResourceId, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Too hot schedules a reminder in 10 minutes (600,000 ms), locks the device
                    // and returns home. Too cold schedules one in 30 minutes and locks, but stays
                    // on screen. The two stuck-button cases only dismiss. Every other error locks,
                    // opens a support email and returns home.
                    switch (iDeviceErrors.getErrorCode1())
                    {
                        case ERROR_TEMP_TOO_HIGH:
                            setReminderForDevice(iActivity,10 * 60 * 1000, ReminderConsts.REMINDER_ERROR_TEMP_TOO_HIGH);
                            lockBleDevice(iActivity);
                            setHomePage(iActivity);
                            break;
                        case ERROR_TEMP_TOO_LOW:
                            setReminderForDevice(iActivity,30 * 60 * 1000,ReminderConsts.REMINDER_ERROR_TEMP_TOO_LOW);
                            lockBleDevice(iActivity);
                            break;
                        case ERROR_TRIGGER_KEY_STUCK_IN:
                            break;
                        case ERROR_FUNCTION_BUTTON_STUCK_IN:
                            break;

                        default:
                            lockBleDevice(iActivity);
                            sendEmailToSupport(iActivity);
                            setHomePage(iActivity);
                            break;
                    }
                    dialog.dismiss();
                }
            });

            // A negative button is added only when the error defines one; only ERROR_TEMP_TOO_LOW
            // acts on it, and every other code just dismisses.
            if(negativeResourceId != 0)
            {
                silknDialog.setNegativeButton(negativeResourceId, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (iDeviceErrors.getErrorCode1())
                        {
                            case ERROR_TEMP_TOO_LOW:
                                lockBleDevice(iActivity);
                                sendEmailToSupport(iActivity);
                                setHomePage(iActivity);
                                break;

                        }
                        dialog.dismiss();
                    }
                });
            }

            silknDialog.show();
        }
    }

    /**
     * Opens an email to the user's country support address. It does nothing without an activity or
     * a country, and it expects a non-null current user.
     */
    public static void sendEmailToSupport(Activity iActivity)
    {
        Country country = null;

        if(SilknApplication.getInstance().getCurrentUser().getCountry() != null)
        {
            country = SilknApplication.getInstance().getCurrentUser().getCountry();
        }

        if(iActivity != null && country != null)
        {
            String subject = iActivity.getString(R.string.error_device_auto_mail_subject);
            String body = iActivity.getString(R.string.error_device_auto_mail_body);
            iActivity.startActivity(Utils.getEmailIntent(country.getSupportEmail(),subject,body));
        }

    }

    //Exits the treatment screen by loading the first tab of the main activity
    private static void setHomePage(Activity iActivity)
    {
        // Only MainActivity can return to its first tab; any other activity, or null, is left as
        // it is.
        if(iActivity != null && iActivity instanceof MainActivity)
        {
            ((MainActivity) iActivity).loadFirstTab();
        }

    }

    /**
     * Sends a Locked state through the BLE service of a SignupActivity or MainActivity. Nothing
     * happens if the user's product is not BLE, if the service is null, or if the activity is of
     * another type.
     */
    public static void lockBleDevice(Activity iActivity)
    {
        //Lock the ble device if the user's product is a ble product
        if(SilknApplication.getInstance().getCurrentUser() != null && SilknApplication.getInstance().getCurrentUser().getSilknProduct() != null &&
                SilknApplication.getInstance().getCurrentUser().getSilknProduct().isBle() && iActivity != null)
        {
            if(iActivity instanceof SignupActivity && ((SignupActivity) iActivity).getSilknBleService() != null)
            {
                ((SignupActivity) iActivity).getSilknBleService().setDeviceLockState(LockUnlockDevice.eLockState.Locked);
            }
            else if(iActivity instanceof MainActivity)
            {
                if(((MainActivity) iActivity).getSilknBleService() != null)
                {
                    ((MainActivity) iActivity).getSilknBleService().setDeviceLockState(LockUnlockDevice.eLockState.Locked);
                }

            }
        }

    }

    /**
     * Schedules a one-off alarm millisecondsToCall from now. The request code is uniqueId used as
     * given, with no body part offset and no BODY_PART extra, and the time is not rounded to the
     * minute. Calling again with the same uniqueId replaces the pending alarm.
     */
    public static void setReminderForDevice(Activity iActivity, int millisecondsToCall, int uniqueId)
    {
        long reminderTimeInMilliSeconds = Calendar.getInstance().getTimeInMillis() + millisecondsToCall;
        Intent intent = new Intent(iActivity, OnAlarmReceiver.class);

        String text = iActivity.getResources().getString(R.string.reminder_treatment_time);

        intent.putExtra("note_body", text);
        intent.putExtra("UNIQUE_ID", uniqueId);
        AlarmManager alarmManager = (AlarmManager) iActivity.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(iActivity, uniqueId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, reminderTimeInMilliSeconds, pendingIntent);

    }

    /**
     * Returns a new list holding the Treatment each CalendarManager call returns. If the user is
     * not on the app calendar, any existing device event (id > -1) is removed and a fresh one is
     * added; otherwise the event is removed. The current user is read again for each treatment.
     */
    public static ArrayList<Treatment> updateTreatmentsCalendarEvents(ArrayList<Treatment> iTreatments)
    {
        ArrayList<Treatment> treatmentsToReturn = new ArrayList<Treatment>();
        for (Treatment currentTreatment: iTreatments)
        {
            if (!SilknApplication.getInstance().getCurrentUser().isAppCalendarType())
            {
                if (currentTreatment.getDeviceCalendarEventId() > -1) //Event was created in device's calendar  before so we remove it
                {
                    currentTreatment = CalendarManager.removeEvent(currentTreatment);

                }
                currentTreatment = CalendarManager.addEvent(currentTreatment);
            }
            else
            {
                currentTreatment = CalendarManager.removeEvent(currentTreatment);
            }

            treatmentsToReturn.add(currentTreatment);

        }

        return treatmentsToReturn;
    }

    /**
     * Rebuilds reminders for all body parts. On the app calendar, each body part with a next date
     * is cancelled first, so older regular or resume alarms cannot linger, and then gets either a
     * resume reminder when suspended or a regular one. Body parts without a next date are left
     * untouched. Off the app calendar, every body part is cancelled. Exceptions, including a null
     * list, are only printed.
     */
    public static void setNewReminderNotifications()
    {
        try
        {
            ArrayList<BodyPart> allBodyParts = DBManager.getAllBodyParts();
            for(int i =0; i < allBodyParts.size(); i++)
            {
                if (SilknApplication.getInstance().getCurrentUser().isAppCalendarType()) //set updated reminders for the user
                {
                    if (allBodyParts.get(i).getNextTreatmentDate() != null)
                    {
                        cancelReminder(SilknApplication.getInstance(), allBodyParts.get(i));
                        if(allBodyParts.get(i).isTreatmentSuspended()) //in suspended treatment
                        {
                            setResumeAfterStopReminder(SilknApplication.getInstance(), allBodyParts.get(i));
                        }
                        else //in active treatment
                        {
                            setReminder(SilknApplication.getInstance(), allBodyParts.get(i));
                        }
                    }
                }
                else
                {
                    cancelReminder(SilknApplication.getInstance(), allBodyParts.get(i));
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    //Delete the given treatments' events from the calendar app
    public static void deleteFollowingCalendarEvents(ArrayList<Treatment> iCopyOfTreatments)
    {
        if(iCopyOfTreatments != null)
        {
            for (int i = 0; i < iCopyOfTreatments.size(); i++)
            {
                Treatment currentTreatmentToRemove = iCopyOfTreatments.get(i);
                currentTreatmentToRemove = CalendarManager.removeEvent(currentTreatmentToRemove);
            }
        }
    }

    /**
     * Label text followed by the current tests count, or 0 when there is no body part.
     */
    public static String getTreatmentTestString(BodyPart iBodyPart)
    {
        int testsCount = iBodyPart == null? 0: iBodyPart.getTestsCount();
        return SilknApplication.getInstance().getString(R.string.test) + " " + testsCount;
    }

    /**
     * The pre-increment shows the next test number: 1 finished test gives the label followed by 2.
     */
    public static String getTreatmentTestStringPlusOne(BodyPart iBodyPart)
    {
        int testsCount = iBodyPart == null? 0: iBodyPart.getTestsCount();
        return SilknApplication.getInstance().getString(R.string.test) + " " + ++testsCount;
    }

    /**
     * Builds the same string as getTreatmentTestStringPlusOne.
     */
    public static String getTreatmentTestStringForSummary(BodyPart iBodyPart)
    {
        int testsCount = iBodyPart == null? 0: iBodyPart.getTestsCount();
        return SilknApplication.getInstance().getString(R.string.test) + " " + ++testsCount;
    }

    public static void migrateOldUserDbIfNeeded()
    {
        DBManager.migrateOldDb();
    }

    /**
     * Maps hair color ids 1 to 6 to small drawables; any other id gives the transparent color
     * resource, which can still be set as an image background.
     */
    public static int setImageHairColor(int pHairColor)
    {
        switch (pHairColor)
        {
            case 1:
                pHairColor = R.drawable.hair_small1;
                break;
            case 2:
                pHairColor = R.drawable.hair_small2;
                break;
            case 3:
                pHairColor = R.drawable.hair_small3;
                break;
            case 4:
                pHairColor = R.drawable.hair_small4;
                break;
            case 5:
                pHairColor = R.drawable.hair_small5;
                break;
            case 6:
                pHairColor = R.drawable.hair_small6;
                break;
            default:
                pHairColor = R.color.transparent;
                break;
        }
        return pHairColor;
    }

    /**
     * Maps skin tone ids 1 to 6 to small drawables; any other id, including 0 for no choice, gives
     * the transparent color resource.
     */
    public static int setImageToneColor(int pToneSkinColor)
    {

        switch (pToneSkinColor)
        {
            case 1:
                pToneSkinColor = R.drawable.skin_small1;
                break;
            case 2:
                pToneSkinColor = R.drawable.skin_small2;
                break;
            case 3:
                pToneSkinColor = R.drawable.skin_small3;
                break;
            case 4:
                pToneSkinColor = R.drawable.skin_small4;
                break;
            case 5:
                pToneSkinColor = R.drawable.skin_small5;
                break;
            case 6:
                pToneSkinColor = R.drawable.skin_small6;
                break;
            default:
                pToneSkinColor = R.color.transparent;
                break;
        }
        return pToneSkinColor;
    }

}
