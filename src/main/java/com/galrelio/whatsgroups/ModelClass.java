/*
 * A plain bean holding one group's title and url, as saved under a category by FirebaseHelper and
 * shown on a card.
 */
package com.galrelio.whatsgroups;

public class ModelClass {
    String title;
    String url;

    public ModelClass() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
