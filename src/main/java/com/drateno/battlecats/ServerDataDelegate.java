/*
 * Abstract hooks that the host app supplies: player-progress flags that ServerItemData checks and
 * the app version that ServerData compares against its version range.
 */
package com.drateno.battlecats;

public abstract class ServerDataDelegate {

	public abstract boolean getClear1Flag();
	public abstract boolean getClear2Flag();
	public abstract boolean getClear3Flag();
	public abstract boolean getAllStampFlag();
    public abstract boolean getKyushuFlag();
    public abstract int getVersion();
    
}
