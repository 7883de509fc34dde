/*
 * Holds one article's fields as parsed and stored. Its Photo is not parsed or stored: getPhoto
 * builds it lazily from imageId and imageType on first use, using the app config's hosts.
 */
package com.elnovik.model;

import com.elnovik.extras.ElnoVikApplication;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One article of a cluster. Gson fills it from the feed, ORMLite stores it with its cluster.
 */
@DatabaseTable
public class RelatedItems {

    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    public long itemID;

    @DatabaseField
    private String title;

    @DatabaseField
    private String uri;

    @DatabaseField
    public String associatedSource;

    @DatabaseField
    private long publicationDate;

    @DatabaseField
    private String imageId;

    @DatabaseField
    private int imageType;

    @DatabaseField
    private boolean isSourceRead;

    @DatabaseField
    private boolean isReadLater;

    /**
     * ORMLite stores the cluster's id in this column. LatestNewsResultModel.getClusters sets this
     * field after parsing, since the JSON itself has no back reference.
     */
    @DatabaseField(foreign = true)
    public Clusters clusters;

    private transient Photo photo;

    public long getItemID() {
        return itemID;
    }

    public String getTitle() {
        return title;
    }

    public String getUri() {
        return uri;
    }

    public String getAssociatedSource() {
        return associatedSource;
    }

    public long getPublicationDate() {
        return publicationDate;
    }

    public boolean isSourceRead() {
        return isSourceRead;
    }

    public void setSourceRead(boolean sourceRead) {
        isSourceRead = sourceRead;
    }

    public boolean isReadLater() {
        return isReadLater;
    }

    public void setReadLater(boolean readLater) {
        isReadLater = readLater;
    }

    public Photo getPhoto() {
        // The photo is built only once. Call updatePhoto directly to rebuild it after the config
        // changes.
        if (photo == null) {
            updatePhoto();
        }
        return photo;
    }

    /**
     * Builds the photo from the image id: staticContentHost + imageBasePath + imageId.
     */
    public void updatePhoto() {
        String url = null;
        // Without an image id the URL stays null, so Photo.getUrl returns null for that item.
        if (imageId != null) {
            ElnovikConfig config = ElnoVikApplication.getConfig();
            // Example: staticContentHost "h/", image base path "img/" and imageId "42" give
            // "h/img/42".
            url = config.staticContentHost + config.getAppConfig().getImageBasePath() + imageId;
        }
        // A Photo is created even when the URL is null, so getPhoto never returns null.
        photo = new Photo(url, imageType);
    }
}
