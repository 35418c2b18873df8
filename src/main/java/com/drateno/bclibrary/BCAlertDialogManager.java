/*
 * An empty class with no members; it holds no state or behaviour.
 */
package com.drateno.bclibrary;

public class BCAlertDialogManager
{
}
