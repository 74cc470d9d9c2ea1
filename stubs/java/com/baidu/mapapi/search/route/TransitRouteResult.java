/* Stand-in for the Baidu map route search (a server): a transit result (never produced; the app only names it). */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class TransitRouteResult extends SearchResult {
}
