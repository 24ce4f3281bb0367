// Stand-in for Glide 4's RequestManager (not served): see Glide.
package com.bumptech.glide;

public class RequestManager {
    public RequestBuilder asGif() {
        return new RequestBuilder();
    }
}
