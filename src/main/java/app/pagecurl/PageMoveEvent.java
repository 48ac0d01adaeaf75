package app.pagecurl;

/**
 * PageCurlRenderer and SlidePageRenderer store the ordinals of the first two values in their
 * direction fields, so reordering the constants changes behaviour.
 */
public enum PageMoveEvent
{
	EBLPageMovedDown,
	EBLPageMovedUp,
	/*
	 * user canceled the page-move.
	 */
	EBLPageMovedCancel,
	/*
	 * the page move was committed.
	 */
	EBLPageMovedCommit
}
