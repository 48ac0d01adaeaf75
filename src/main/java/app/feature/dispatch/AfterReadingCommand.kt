package app.feature.dispatch

/**
 * The commands the after-reading screen's view model hands its activity; ActivityEventDispatcher
 * kind 0 carries each one out on AfterReadingComposeActivity.
 */
sealed interface AfterReadingCommand

/** Closes the book (AfterReadingActivity.closeBook). */
object CloseBookCommand : AfterReadingCommand

/** Goes back to the viewer (AfterReadingActivity.afterReadingBackToViewer). */
object BackToViewerCommand : AfterReadingCommand
