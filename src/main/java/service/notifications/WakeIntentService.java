package service.notifications;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * An IntentService whose work runs under a wake lock that the alarm receiver takes before it
 * starts the service; the lock is released when the work is done.
 */
public abstract class WakeIntentService extends IntentService
{
    private static final String LOCK_NAME = "silkn:WakeIntentService";
    private static PowerManager.WakeLock sWakeLock = null;

    public WakeIntentService(String name)
    {
        super(name);
    }

    public static synchronized void acquireStaticLock(Context context)
    {
        getLock(context).acquire();
    }

    private static synchronized PowerManager.WakeLock getLock(Context context)
    {
        if (sWakeLock == null)
        {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
            sWakeLock.setReferenceCounted(true);
        }
        return sWakeLock;
    }

    protected abstract void doWakefulWork(Intent intent);

    @Override
    protected final void onHandleIntent(Intent intent)
    {
        try
        {
            doWakefulWork(intent);
        }
        finally
        {
            PowerManager.WakeLock lock = getLock(this);
            if (lock.isHeld())
            {
                lock.release();
            }
        }
    }
}
