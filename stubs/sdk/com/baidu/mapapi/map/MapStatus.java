/**
 * Stand-in for the Baidu map SDK's MapStatus: not the real SDK; a camera that is not used.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
    public static final class Builder {
        public Builder target(LatLng target) {
            return this;
        }

        public Builder zoom(float zoom) {
            return this;
        }

        public MapStatus build() {
            return new MapStatus();
        }
    }
}
