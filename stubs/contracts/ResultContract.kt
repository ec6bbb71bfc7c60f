// Stand-in for the activity-result contract that savedstate uses (outside code): turns a result into a value.
package contracts

import android.content.Intent

interface ResultContract {
  fun parseResult(resultCode: Int, data: Intent?): Any?
}
