// Stand-in for the printer SDK's print callback (vendor SDK, not served).
package callback

fun interface PrintCallback {
  fun onResult(job: Any?, success: Boolean)
}
