package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult: the plan found, its resolved start and,
 * when a name was unclear, the places to choose from (otherwise getAddrResult() is null).
 */
public class MKWalkingRouteResult {
	private MKPlanNode start;
	private MKRoutePlan plan;
	private MKRouteAddrResult addrResult;

	MKWalkingRouteResult(MKPlanNode start, MKRoutePlan plan, MKRouteAddrResult addrResult) {
		this.start = start;
		this.plan = plan;
		this.addrResult = addrResult;
	}

	public MKRouteAddrResult getAddrResult() {
		return addrResult;
	}

	public MKRoutePlan getPlan(int index) {
		return index == 0 ? plan : null;
	}

	public MKPlanNode getStart() {
		return start;
	}
}
