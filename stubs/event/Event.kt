// Stand-ins for the repackaged event-transport library's Priority and Encoding (outside code).
package event

enum class Priority { DEFAULT, VERY_LOW, HIGHEST }

class Encoding(@Suppress("UNUSED_PARAMETER") name: String)
