// Stand-in for the sign-in library's API client options (outside code).
package apis

class ApiOptions(@Suppress("UNUSED_PARAMETER") kind: Int)
