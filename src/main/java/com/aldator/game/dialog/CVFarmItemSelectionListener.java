/*
 * Callback that receives the ID of the farm item the user picked.
 */
package com.aldator.game.dialog;

interface CVFarmItemSelectionListener 
{
    void itemSelected(int iID);
}
