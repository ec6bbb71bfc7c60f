package util;

public final class QueryStrings {
    private QueryStrings() {
    }

    /** Adds the query to the URL, after "?" or, where the URL has a query already, after "&". */
    public static String append(String url, String query) {
        return url + (url.contains("?") ? "&" : "?") + query;
    }
}
