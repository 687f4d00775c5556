package services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import services.controllers.AController;

/**
 * The bound service that gives the activities their web-service controllers, all sending on one
 * request queue.
 */
public class EWService extends Service
{
    private final IBinder mBinder = new EWServiceBinder();
    private final HashMap<Class<? extends AController>, AController> mControllers = new HashMap<>();
    private RequestQueue mRequestQueue;

    public class EWServiceBinder extends Binder
    {
        public EWService getService()
        {
            return EWService.this;
        }
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    /**
     * Each controller is made once and handed the request queue, without which it sends nothing.
     */
    public synchronized <T extends AController> T getController(Class<T> iControllerClass) throws Exception
    {
        AController controller = mControllers.get(iControllerClass);
        if (controller == null)
        {
            controller = iControllerClass.getDeclaredConstructor().newInstance();
            controller.setVolleyRequestQueue(mRequestQueue);
            mControllers.put(iControllerClass, controller);
        }
        return iControllerClass.cast(controller);
    }
}
