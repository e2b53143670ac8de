/*
 * Holds everything a status panel shows. That covers remaining and completion times, both as text
 * and as ints, product name, status, icon, button enable flags, a text alpha, protection texts and
 * a position rectangle. toString formats every field for logging.
 */
package com.aldator.game.dto;

import android.graphics.Bitmap;

public class CVStatusPanelData
{
	public String timeRemaining;
    public int remainingTime;
    public int completionTime;
	public String useMilkCountText;
    public String productName;
    public String status;
	public Bitmap productIcon;
	public boolean useMilkButtonEnabled;
    public float useMilkCountTextAlpha;
	public boolean buyProtectionButtonEnabled;
	public boolean buyMilkButtonEnabled;
	public boolean hideProtectionBar;
    public String protectionItemTitle;
    public String protectionItemSubstring;
	/**
	 * position must be non-null before toString runs. toString calls position.toString() directly
	 * and would throw NullPointerException otherwise.
	 */
	public CVCG.CGRect position;

    @Override
    public String toString()
    {
        // A null String or Bitmap prints as "null". %f uses the default locale with six decimals,
        // so an alpha of 0.5 prints as 0.500000, or as 0,500000 in locales with a decimal comma.
        return String.format( "CVStatusPanelData{"+
                        "timeRemaining: %s, " +
                        "remainingTime: %d, " +
                        "completionTime: %d, " +
                        "useMilkCountText: %s," +
                        "productName: %s, " +
                        "status: %s, " +
                        "productIcon: %s, " +
                        "position: %s, " +
                        "useMilkButtonEnabled: %s, " +
                        "useMilkCountTextAlpha: %f," +
                        "buyProtectionButtonEnabled: %s, " +
                        "buyMilkButtonEnabled: %s, " +
                        "hideProtectionBar: %s, " +
                        "protectionItemTitle: %s, " +
                        "protectionItemSubstring: %s}",
                timeRemaining,
                remainingTime,
                completionTime,
                useMilkCountText,
                productName,
                status,
                productIcon,
                position.toString(),
                useMilkButtonEnabled?"true":"false",
                useMilkCountTextAlpha,
                buyProtectionButtonEnabled?"true":"false",
                buyMilkButtonEnabled?"true":"false",
                hideProtectionBar?"true":"false",
                protectionItemTitle,
                protectionItemSubstring
        );
    }
}
