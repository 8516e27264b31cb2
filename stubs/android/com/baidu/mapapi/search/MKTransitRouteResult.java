package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKTransitRouteResult: the bus plan found, its resolved start
 * and, when a name was unclear, the places to choose from (otherwise getAddrResult() is null).
 */
public class MKTransitRouteResult {
	private MKPlanNode start;
	private MKTransitRoutePlan plan;
	private MKRouteAddrResult addrResult;

	MKTransitRouteResult(MKPlanNode start, MKTransitRoutePlan plan, MKRouteAddrResult addrResult) {
		this.start = start;
		this.plan = plan;
		this.addrResult = addrResult;
	}

	public MKRouteAddrResult getAddrResult() {
		return addrResult;
	}

	public MKTransitRoutePlan getPlan(int index) {
		return index == 0 ? plan : null;
	}

	public MKPlanNode getStart() {
		return start;
	}
}
