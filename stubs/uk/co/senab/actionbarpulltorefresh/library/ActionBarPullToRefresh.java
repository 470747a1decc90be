/*
 * Stand-in for ActionBar-PullToRefresh's ActionBarPullToRefresh: collects the view group, the pullable
 * children, the listener and the options, and sets a PullToRefreshLayout up with them.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static class SetupWizard {
        private final Activity activity;
        private ViewGroup viewGroup;
        private int[] pullableIds = new int[0];
        private OnRefreshListener listener;
        private Options options;

        SetupWizard(Activity activity) {
            this.activity = activity;
        }

        /**
         * The layout goes between this view group and its children.
         */
        public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
            return this;
        }

        public SetupWizard theseChildrenArePullable(int... viewIds) {
            pullableIds = viewIds;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setUp(activity, viewGroup, pullableIds, listener, options);
        }
    }
}
