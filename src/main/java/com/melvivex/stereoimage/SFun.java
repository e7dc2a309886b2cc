package com.melvivex.stereoimage;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

public class SFun {
    private static String TAG = "SFun";
    public  SharedPreferences sPref;

    private Context myActivity ;
    public Activity activity ;

    public SFun(Context context){
        myActivity = context;
        activity = ((Activity)myActivity);
    }


    /**
     * Returns "" both when the key is missing and when reading fails.
     */
    public String getVar(String key)
    {
        String defval = "";
        String value  = defval;

        try
        {
            // One private preferences file per package, named "var_" plus the package name.
            sPref = myActivity.getSharedPreferences("var_"+activity.getPackageName(), android.content.Context.MODE_PRIVATE);
            value = sPref.getString(key, defval);
        }
        catch(Exception e)
        {       }
        return value;
    }

    public void setVar(String key, String val) {
        try
        {
            sPref = myActivity.getSharedPreferences("var_"+activity.getPackageName(), android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = sPref.edit();

            ed.putString(key,  val);
            // commit writes synchronously on the calling thread.
            ed.commit();

        }
        catch(Exception e)
        {

        }
    }

    /**
     * True for the large and xlarge screen size classes.
     */
    public boolean isTablet()
    {
        return (myActivity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
