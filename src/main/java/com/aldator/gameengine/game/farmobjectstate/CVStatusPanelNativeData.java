/*
 * Plain data holder for one status-panel update, read field by field by CVStatusPanel.setStatus.
 * That method resolves status as a string resource name and builds the icon from fileName and
 * productIconType.
 */
package com.aldator.gameengine.game.farmobjectstate;

public class CVStatusPanelNativeData{

    public String productName;
    public String status;
    public int remainingTime;
    public int completionTime;
    /**
     * The panel rectangle, passed unchanged to CGRectMake in setStatus.
     */
    public float rectX;
    public float rectY;
    public float rectWidth;
    public float rectHeight;
    public int productIconType;
    public String fileName;
    public int useMilkCount;
    public boolean useMilkButtonEnabled;
    public float useMilkCountTextAlpha;
    public boolean buyProtectionButtonEnabled;
    public boolean buyMilkButtonEnabled;

    /**
     * Used when setStatus logs its argument; it lists every field except useMilkCount.
     */
    @Override
    public String toString(){
        return String.format("CVStatusPanelNativeData{productName: %s, status: %s, fileName: %s, productIconType: %d, rectX: %f, rectY: %f, rectWidth: %f, rectHeight: %f," +
                "remainingTime: %d, completionTime: %d, useMilkButtonEnabled: %b, useMilkCountTextAlpha: %f, buyProtectionButtonEnabled: %b," +
                "buyMilkButtonEnabled: %b}", productName, status,  fileName, productIconType, rectX, rectY, rectWidth,  rectHeight, remainingTime, completionTime, 
                useMilkButtonEnabled, useMilkCountTextAlpha, buyProtectionButtonEnabled, buyMilkButtonEnabled);
    }
}
