// Stands in for the maker's fork of Universal Image Loader (com.imageloader.core): hands on to
// com.nostra13.universalimageloader's ImageLoader; the fork's setUser(uid, pwd) signs image requests with HTTP Basic auth.
package com.imageloader.core;

public class ImageLoader extends com.nostra13.universalimageloader.core.ImageLoader {

    private static volatile ImageLoader instance;

    static volatile String user;
    static volatile String password;

    protected ImageLoader() {
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            synchronized (ImageLoader.class) {
                if (instance == null) {
                    instance = new ImageLoader();
                }
            }
        }
        return instance;
    }

    /** Only the first call takes effect, as in Universal Image Loader. */
    public synchronized void init(ImageLoaderConfiguration configuration) {
        super.init(configuration.configuration);
    }

    /** The account later image requests authenticate with. */
    public void setUser(String uid, String pwd) {
        user = uid;
        password = pwd;
    }
}
