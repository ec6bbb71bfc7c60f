// Stand-in for the sign-in library's API options marker (outside code).
package options

interface Options
