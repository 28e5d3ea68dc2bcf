/*
 * Shows short or long toasts from a string resource or literal text. The context is always the
 * application instance from AppContext, so callers need no Context.
 */
package com.talderio.utils;

import android.widget.Toast;

import com.talderio.app.AppContext;

public class ToastUtil
{
    /**
     * The private constructor keeps the class from being instantiated, since only its static
     * methods are used.
     */
    private ToastUtil()
    {
        
    }
    
    public static void showShort(int resId)
    {
        Toast.makeText(AppContext.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
    
    public static void showShort(String message)
    {
        Toast.makeText(AppContext.getInstance(), message, Toast.LENGTH_SHORT).show();
    }
    
    public static void showLong(int resId)
    {
        Toast.makeText(AppContext.getInstance(), resId, Toast.LENGTH_LONG).show();
    }
    
    public static void showLong(String message)
    {
        Toast.makeText(AppContext.getInstance(), message, Toast.LENGTH_LONG).show();
    }
}
