/*
 * Base activity that supplies a toolbar taken from the layout view R.id.actionbar. The toolbar is
 * found and set up on first use, with an up icon whose click finishes the activity unless that has
 * been disabled. Subclasses must call setContentView before any toolbar method, because the lookup
 * reads the current layout.
 */
package com.weather.transparentclockweather;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class ActivityBase extends AppCompatActivity
{
    private String title = "";
    /**
     * Read at click time, so disableFinishOnNavigate works even after the toolbar is set up.
     */
    boolean finishOnNavigate = true;
    Toolbar toolbar = null;

    /**
     * Finds and configures the toolbar once and caches it; later calls return the cached instance.
     */
    private Toolbar ensureToolbar()
    {
        if(toolbar == null)
        {
            toolbar = (Toolbar) findViewById(R.id.actionbar);
            toolbar.setNavigationIcon(R.drawable.ic_up);
            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(finishOnNavigate)
                        finish();
                }
            });
        }

        return toolbar;
    }

    public final Toolbar getToolbar()
    {
        return ensureToolbar();
    }

    public final void setToolbarIcon(int resId)
    {
        // Replaces the default up icon set on first use.
        ensureToolbar().setNavigationIcon(resId);
    }

    public final void setToolbarTitle(String value)
    {
        this.title = value;
        // Kept in the title field as well as shown on the toolbar.
        ensureToolbar().setTitle(this.title);
    }

    public final void disableFinishOnNavigate()
    {
        finishOnNavigate = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }
}
