/*
 * Back-key handler; aGlobal stacks these, newest consulted first.
 */
package com.drateno.library.basic;

public abstract class aBackKeyController{
	abstract public boolean onKeyDown();
}
