/*
 * Returns the measurement client's API status as an Int, suspending until the client answers.
 */
package app.input

internal suspend fun dataFetchCoroutine(viewModel: InputViewModel): Int {
   return viewModel.measurementClient.getMeasurementApiStatus()
}
