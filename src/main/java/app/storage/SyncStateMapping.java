/*
 * Lookup from ReadingStatisticsModel.SYNC ordinals to switch labels: SYNC_OFF gives 1 and SYNC_ON
 * gives 2. Any other constant, or one missing at run time (NoSuchFieldError is caught), stays 0.
 */
package app.storage;

import jp.telbevo.reader.model.ReadingStatisticsModel;

public abstract class SyncStateMapping {

	public static final int[] $SwitchMap$jp$telbevo$reader$model$ReadingStatisticsModel$SYNC = new int[ReadingStatisticsModel.SYNC.values().length];

	static {
		try {
			$SwitchMap$jp$telbevo$reader$model$ReadingStatisticsModel$SYNC[ReadingStatisticsModel.SYNC.SYNC_OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$jp$telbevo$reader$model$ReadingStatisticsModel$SYNC[ReadingStatisticsModel.SYNC.SYNC_ON.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
	}
}
