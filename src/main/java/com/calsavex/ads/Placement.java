/*
 * Base for ad placements that holds the placement's JSON data, its status and an optional
 * views-left quota, plus a list of ad requests in creation order. loadData must run before
 * isOperative or getName, since both read fields it sets. newAdRequest appends, getLastAdRequest
 * returns the newest, and destroyAdRequest removes by id.
 */
package com.calsavex.ads;

import com.calsavex.ads.exceptions.DioSdkException;
import com.calsavex.ads.exceptions.DioSdkInternalException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Placement {

    protected String id;
    protected JSONObject data;
    protected String status;
    private boolean hasViewsLeft = false;
    private int viewsLeft;
    private List<AdRequest> adRequests;

    public Placement(String id){
        this.id = id;
        adRequests = new ArrayList<AdRequest>();
    }

    /**
     * Fails with DioSdkInternalException if "status" is missing or not a string; data is assigned
     * first, so it is replaced even when parsing fails, and viewsLeft is optional.
     */
    void loadData(JSONObject data) throws DioSdkInternalException {
        this.data = data;
        try {
            status = this.data.getString("status");

            if(this.data.has("viewsLeft")) {
                hasViewsLeft = true;
                viewsLeft = this.data.getInt("viewsLeft");
            }

        } catch (JSONException e){
            throw new DioSdkInternalException("bad placement data");
        }
    }

    public AdRequest newAdRequest(){
        AdRequest req = new AdRequest(id);
        adRequests.add(req);
        return req;
    }

    public boolean hasPendingAdRequests(){
        return !adRequests.isEmpty();
    }

    public AdRequest getLastAdRequest() throws DioSdkException {
        if(adRequests.isEmpty()){
            throw new DioSdkException("No ad requests available.");
        }

        return adRequests.get(adRequests.size() - 1);
    }

    public AdRequest getAdRequestById(String requestId) throws DioSdkException {
        for (AdRequest req: adRequests) {
            if(req.getId().equals((requestId))){
                return req;
            }
        }

        throw new DioSdkException("No ad request for id " + requestId);
    }

    /**
     * Removes only the first request with the given id; unknown ids are silently ignored, unlike
     * getAdRequestById, which throws.
     */
    public void destroyAdRequest(String requestId){
        int index = -1;

        for(int i = 0; i < adRequests.size(); i++){
            AdRequest req = adRequests.get(i);

            if(req.getId().equals(requestId)){
                index = i;
                break;
            }
        }

        if(index != -1){
            adRequests.remove(index);
        }
    }

    public JSONObject getDebugData(){
        return data;
    }

    public boolean isOperative(){

        // Example: status "enabled" with no viewsLeft key is operative, with viewsLeft 0 it is
        // not, and any other status is never operative.
        return status.equals("enabled") && (!hasViewsLeft || viewsLeft > 0);
    }

    public String getId() {
        return id;
    }

    public String getName(){
        String name = "UNKNOWN";
        try {
            name = data.getString("name");
        } catch (JSONException e){
            // Ignore
        }

        return name;
    }

    public JSONObject getData() {
        return data;
    }

    public void destroy(){
        adRequests.clear();
    }
}
