/*
 * Gives the server data layer a fixed version, 20700, and flags read from GameSaveData: stamp
 * entry 0 nonzero, courses 0 to 2 each above 47, and course 0 at 7 or more for getKyushuFlag.
 */
package com.drateno.battlecats;

public class MyServerDataDelegate extends ServerDataDelegate {

	MyServerDataDelegate () {
	}

	@Override
	public int getVersion () {
		return 20700;
	}

	@Override
	public boolean getAllStampFlag () {
		return GameSaveData.getInstance().m_iStampWeekSave[0] != 0;
	}

	@Override
	public boolean getClear1Flag () {
		return GameSaveData.getInstance().m_iStageCourseSave [0] > 47;
	}
	
	@Override
	public boolean getClear2Flag () {
		return GameSaveData.getInstance().m_iStageCourseSave [1] > 47;
	}
	
	@Override
	public boolean getClear3Flag () {
		return GameSaveData.getInstance().m_iStageCourseSave [2] > 47;
	}
	
	@Override
	public boolean getKyushuFlag () {
		return GameSaveData.getInstance().m_iStageCourseSave [0] >= 7;
	}
}
