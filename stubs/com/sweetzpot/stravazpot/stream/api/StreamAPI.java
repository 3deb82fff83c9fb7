// Stand-in for StravaZpot's StreamAPI: fetches a route's streams through Strava's v3 API
// (GET routes/{id}/streams).
package com.sweetzpot.stravazpot.stream.api;

import com.sweetzpot.stravazpot.common.api.StravaConfig;
import com.sweetzpot.stravazpot.stream.model.Stream;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class StreamAPI {

    private final StravaConfig config;

    public StreamAPI(StravaConfig config) {
        this.config = config;
    }

    public GetRouteStreamsRequest getRouteStreams(long routeID) {
        return new GetRouteStreamsRequest(routeID);
    }

    public class GetRouteStreamsRequest {

        private final long routeID;

        GetRouteStreamsRequest(long routeID) {
            this.routeID = routeID;
        }

        /** @throws RuntimeException when the request fails or the answer is not a list of streams */
        public List<Stream> execute() {
            String body = config.get("routes/" + routeID + "/streams");
            try {
                JSONArray array = new JSONArray(body);
                List<Stream> streams = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    streams.add(new Stream(array.getJSONObject(i)));
                }
                return streams;
            } catch (JSONException e) {
                throw new RuntimeException("Strava streams: " + e.getMessage(), e);
            }
        }
    }
}
