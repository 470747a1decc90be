/*
 * Stand-in for ActionBar-PullToRefresh's Options: the header layout and the transformer that shows and
 * hides it.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.AbcDefaultHeaderTransformer;

/**
 * Only the header layout and transformer are held here. The library's Options also take settings
 * such as the scroll distance.
 */
public class Options {
    public final int headerLayout;
    public final AbcDefaultHeaderTransformer headerTransformer;

    private Options(int headerLayout, AbcDefaultHeaderTransformer headerTransformer) {
        this.headerLayout = headerLayout;
        this.headerTransformer = headerTransformer;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private int headerLayout;
        private AbcDefaultHeaderTransformer headerTransformer;

        public Builder headerLayout(int layoutId) {
            headerLayout = layoutId;
            return this;
        }

        public Builder headerTransformer(AbcDefaultHeaderTransformer transformer) {
            headerTransformer = transformer;
            return this;
        }

        public Options build() {
            return new Options(headerLayout, headerTransformer);
        }
    }
}
