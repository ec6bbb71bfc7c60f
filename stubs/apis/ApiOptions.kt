// Stand-in for the sign-in library's API client options (outside code): the kind it is made for.
package apis

class ApiOptions(val kind: Int)
