// Stands in for PhotoSelector's PhotoModel (com.photoselector): one picture, by its path (a local file, or a server file
// name for pictures that came from the server).
package com.photoselector.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String originalPath;

    public PhotoModel() {
    }

    public PhotoModel(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }
}
