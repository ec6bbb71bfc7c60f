package savedstate

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import contracts.ResultContract

/** Receives the value of a result. */
fun interface RestoreCallback {
  fun onResult(result: Any?)
}

/** The contract and callback registered under a key. */
class RegistryEntry(@JvmField val contract: ResultContract, @JvmField val callback: RestoreCallback)

/** Results by key: callbacks of started observers, results saved in a Bundle, results already parsed. */
class ResultRegistry {
  @JvmField
  val callbacks: MutableMap<String, RegistryEntry> = HashMap()

  @JvmField
  val pendingResults = Bundle()

  @JvmField
  val parsedResults = LinkedHashMap<String, Any?>()

  fun unregister(key: String) {
    callbacks.remove(key)
    parsedResults.remove(key)
    pendingResults.remove(key)
  }
}

/** A result code and its data, as saved across a restart. */
class RestoredArgs(@JvmField val resultCode: Int, @JvmField val data: Intent?) : Parcelable {
  override fun describeContents() = 0

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeInt(resultCode)
    dest.writeTypedObject(data, flags)
  }

  companion object {
    @JvmField
    val CREATOR = object : Parcelable.Creator<RestoredArgs> {
      override fun createFromParcel(source: Parcel) = RestoredArgs(source.readInt(), source.readTypedObject(Intent.CREATOR))

      override fun newArray(size: Int) = arrayOfNulls<RestoredArgs>(size)
    }
  }
}
