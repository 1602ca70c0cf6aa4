// Stand-in for ARCore (com.google.ar.core): a session's settings; only the image database here.
package com.google.ar.core;

public class Config {
    private AugmentedImageDatabase augmentedImageDatabase;

    public Config(Session session) {
    }

    public void setAugmentedImageDatabase(AugmentedImageDatabase augmentedImageDatabase) {
        this.augmentedImageDatabase = augmentedImageDatabase;
    }

    AugmentedImageDatabase getAugmentedImageDatabase() {
        return augmentedImageDatabase;
    }
}
