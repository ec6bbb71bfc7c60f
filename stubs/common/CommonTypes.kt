// Stand-ins for the library types of package `common` that compat uses (outside code): types only.
package common

interface CameraHandle

class StateEntry

class StateUpdate(@JvmField val value: Any?)
