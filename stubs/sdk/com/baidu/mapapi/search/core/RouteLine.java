/**
 * Stand-in for the Baidu search SDK's RouteLine: not the real SDK; a route from its start to its end.
 */
package com.baidu.mapapi.search.core;

public class RouteLine {
    private RouteNode starting;
    private RouteNode terminal;

    public RouteNode getStarting() {
        return starting;
    }

    public void setStarting(RouteNode starting) {
        this.starting = starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public void setTerminal(RouteNode terminal) {
        this.terminal = terminal;
    }
}
