/*
 * Holds a single CompletionState for the store, starting at CompletionState.NORMAL until
 * setStoreState replaces it, possibly with null.
 */
package jp.telbevo.reader.model;

import app.webpage.CompletionState;

public class HistoryStoreModel implements BookReaderModel {
	private CompletionState storeState = CompletionState.NORMAL;


	public CompletionState getStoreState() {
		return storeState;
	}

	public void setStoreState(CompletionState storeState) {
		this.storeState = storeState;
	}

}
