// Stand-in for Google Play services location (a host: its client only forwards to the Play services app).
package com.google.android.gms.location;

public interface Geofence {
    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;

    String getRequestId();

    double getLatitude();

    double getLongitude();

    float getRadius();

    int getTransitionTypes();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /**
         * Ignores the duration, so fences here never expire; Play services drops a fence once its
         * duration passes.
         */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelayMs) {
            return this;
        }

        /**
         * Checks nothing, unlike Play services, whose build throws IllegalArgumentException when
         * no request id is set.
         */
        public Geofence build() {
            String id = requestId;
            double lat = latitude;
            double lng = longitude;
            float r = radius;
            int types = transitionTypes;
            return new Geofence() {
                public String getRequestId() { return id; }
                public double getLatitude() { return lat; }
                public double getLongitude() { return lng; }
                public float getRadius() { return r; }
                public int getTransitionTypes() { return types; }
            };
        }
    }
}
