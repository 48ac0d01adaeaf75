/*
 * After a send, records one entry of kind 8 on success or kind 9 on failure, built from tag and
 * message, and then resends the stored records of the other kind.
 */
package app.storage;

/**
 * 送信結果に応じてレコードを送信する。
 */
public final class ShowResultTask implements Runnable {

	public final boolean success;
	public final String tag;
	public final String message;
	
	public ShowResultTask(KinesisLogger kinesisLogger, boolean success, String tag, String message) {
		this.success = success;
		this.tag = tag;
		this.message = message;
	}

	@Override
	public final void run() {
		boolean success = this.success;
		String tag = this.tag;
		String message = this.message;
		if (success) {
	    	KinesisLogger.sendRecord(8, KinesisLogger.buildRecord(8, tag, message));
	    	KinesisLogger.resendStored(9);
		} else {
	    	KinesisLogger.sendRecord(9, KinesisLogger.buildRecord(9, tag, message));
	    	KinesisLogger.resendStored(8);
		}
	}

}
