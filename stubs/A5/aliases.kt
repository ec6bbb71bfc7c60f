// Stand-in names of the obfuscated hub client that are the hub package's own types: the connection states and
// a registered handler.
package A5

typealias w_2 = hub.ConnectionState

typealias A_2 = hub.HandlerEntry
