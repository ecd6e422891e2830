/*
 * Plain holder for a find-peace entry with a name, an image and a router URL. The packageId query
 * value is parsed out of that URL on demand.
 */
package com.minovex.color.model.home;

public class FindPeaceItem {
    private String routerURL;
    private String name;
    private String img;

    public FindPeaceItem(){

    }

    public void setRouterURL(String routerURL) {
        this.routerURL = routerURL;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getRouterURL() {
        return routerURL;
    }

    public String getName() {
        return name;
    }

    public String getImg() {
        return img;
    }

    //直接从routerURL中截取packageId
    public String getPackageIdFromRouterURL(){
        // A null routerURL throws at contains, and the catch turns that into a null result.
        try {
            String key = "packageId=";
            if (routerURL.contains(key)){
                // The id ends at the next parameter; an empty one counts as none.
                String id = routerURL.substring(routerURL.indexOf(key)+key.length()).split("&")[0];
                return id.isEmpty() ? null : id;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
