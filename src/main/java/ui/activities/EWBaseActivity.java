/*
 * Keeps a binding to EWService while the screen is visible: the connection object is made in
 * onCreate, bound in onStart and unbound in onStop. When the binder arrives, the service is stored
 * and the subclass's onServiceConnected hook runs. onCreate also calls initActionbar and then
 * initScreen, so subclasses can set their content view there.
 */
package ui.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import services.EWService;

import ui.fragments.FragmentSwapper;

import utils.EWTLogger;

public abstract class EWBaseActivity extends FragmentActivity
{
    protected FragmentSwapper mFragmentSwapper;
    protected EWService mService = null;
    protected ServiceConnection mServiceConnection = null;
    /**
     * Set from bindService's return value, so it is true once binding is requested, before
     * mService is filled; getService can still return null in that window.
     */
    protected boolean mServiceConnected = false;
    protected int mResultCode = 0;
    protected View mMsgView = null;
    protected View mLoadingView = null;
    protected boolean mIsMsgViewVisibe = false;
    protected Bundle mSavedInstanceState=null;

    protected abstract void initActionbar();
    protected abstract void initScreen();
    protected abstract void onServiceConnected();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedInstanceState= savedInstanceState;
        initServiceConnection();
        initActionbar();
        initScreen();
        // Keeps the soft keyboard hidden when the window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    protected void onStart() {

        if(mServiceConnection != null)
        {
            // BIND_AUTO_CREATE starts the service if it is not already running.
            mServiceConnected = bindService(new Intent(this, EWService.class),
                    mServiceConnection, BIND_AUTO_CREATE);
        }

        super.onStart();
    }

    @Override
    protected void onStop()
    {
        // Skipped when binding failed or the service already disconnected, as both leave the flag
        // false.
        if(mServiceConnected && mServiceConnection != null)
        {
            unbindService(mServiceConnection);
            mServiceConnected = false;
        }
        super.onStop();
    }

    protected void initServiceConnection()
    {
        mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name)
            {
                mServiceConnected = false;
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service)
            {
                try
                {
                    // A binder of another type fails the cast; the error is logged and the hook is
                    // not called.
                    mService = ((EWService.EWServiceBinder)service).getService();
                    EWBaseActivity.this.onServiceConnected();
                }
                catch(Exception e)
                {
                    EWTLogger.printError("initServiceConnection", e.getMessage());
                }
            }
        };
    }

    public EWService getService()
    {
        return mService;
    }
    
    public boolean isServiceConnected()
    {
        return mServiceConnected;
    }

    /**
     * Attaches data only when it is non-null, then finishes; the caller receives resultCode either
     * way.
     */
    public void finish(int resultCode, Intent data)
    {
        if(data != null)
            setResult(resultCode, data);
        else
            setResult(resultCode);
        super.finish();
    }

}
