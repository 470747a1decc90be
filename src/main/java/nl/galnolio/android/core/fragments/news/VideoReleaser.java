package nl.galnolio.android.core.fragments.news;

/**
 * Implemented by NewsDetailFragment, where releaseVideo removes the embedded video player fragment.
 */
public interface VideoReleaser {

    /**
     * Removes the embedded video fragment.
     */
    public void releaseVideo();

}
