// Stand-in for the obfuscated Play services type that app.dispatch.MultiTaskHandler uses: an API client.
package gms;

public class ApiClient {
}
