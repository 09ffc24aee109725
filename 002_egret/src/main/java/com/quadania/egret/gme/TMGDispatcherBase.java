package com.quadania.egret.gme;

import android.content.Intent;

import com.gme.TMG.ITMGType;

/**
 * TMG事件分发回调接口。
 */
public interface TMGDispatcherBase {
	/**
	 * @param EventType 事件类型。
	 * @param intent 事件数据。
	 */
	public void OnEvent(ITMGType.ITMG_MAIN_EVENT_TYPE EventType, Intent intent);
}
