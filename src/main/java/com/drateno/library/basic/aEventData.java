/*
 * Event hook; by default it supplies no alert dialog.
 */
package com.drateno.library.basic;

import android.app.AlertDialog;

public abstract class aEventData{
	public abstract boolean controller();
	public AlertDialog.Builder getAlertDialog(){return null;}
}
