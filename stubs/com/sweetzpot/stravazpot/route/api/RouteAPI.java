// Stand-in for StravaZpot's RouteAPI: lists an athlete's routes through Strava's v3 API
// (GET athletes/{id}/routes).
package com.sweetzpot.stravazpot.route.api;

import com.sweetzpot.stravazpot.common.api.StravaConfig;
import com.sweetzpot.stravazpot.route.model.Route;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class RouteAPI {

    private final StravaConfig config;

    public RouteAPI(StravaConfig config) {
        this.config = config;
    }

    public ListRoutesRequest listRoutes(int athleteID) {
        return new ListRoutesRequest(athleteID);
    }

    public class ListRoutesRequest {

        private final int athleteID;

        ListRoutesRequest(int athleteID) {
            this.athleteID = athleteID;
        }

        /** @throws RuntimeException when the request fails or the answer is not a list of routes */
        public List<Route> execute() {
            String body = config.get("athletes/" + athleteID + "/routes");
            try {
                JSONArray array = new JSONArray(body);
                List<Route> routes = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    routes.add(new Route(array.getJSONObject(i)));
                }
                return routes;
            } catch (JSONException e) {
                throw new RuntimeException("Strava routes: " + e.getMessage(), e);
            }
        }
    }
}
