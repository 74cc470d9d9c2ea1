/* Stand-in for the Baidu map route search (a server): the answer to a driving search. */
package com.baidu.mapapi.search.route;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.search.core.SearchResult;

public class DrivingRouteResult extends SearchResult {
	private final List<DrivingRouteLine> lines = new ArrayList<DrivingRouteLine>();

	DrivingRouteResult(DrivingRouteLine line) {
		if (line != null) {
			lines.add(line);
			error = ERRORNO.NO_ERROR;
		}
	}

	public List<DrivingRouteLine> getRouteLines() {
		return lines;
	}
}
