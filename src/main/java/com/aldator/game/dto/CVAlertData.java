/*
 * Holds an alert's title, message and two button labels as public fields. toString prints all four
 * for logging.
 */
package com.aldator.game.dto;

public class CVAlertData
{
    public String title;
    public String message;
    public String cancelBtnLabel;
    public String addButtonLabel;

    @Override
    public String toString()
    {
        // %s turns a null field into the text "null", so a partly filled alert still prints.
        return String.format( "CVAlertData{"+
                        "title: %s, " +
                        "message: %s, " +
                        "cancelBtnLabel: %s, " +
                        "addButtonLabel: %s}",
                title,
                message,
                cancelBtnLabel,
                addButtonLabel
        );
    }
}
