/*
 * Logs analytics when a project is created, once the project list has been loaded. The list size,
 * capped at 999, is formatted as a three-digit count. That count and the movie orientation are
 * sent to two analytics services. Errors are ignored.
 */
package ad.projectlist;

import app.diagnostics.AsyncCallback;
import app.project.ui.ClipInfo;
import app.iap.Analytics;
import app.iap.FlurryAnalytics;

import com.torletro.powerdirector.widget.MovieView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CreateProjectCallback extends AsyncCallback<List<ClipInfo>, Void> {

    public final ProjectPanel panel;

    public CreateProjectCallback(ProjectPanel newPanel) {
        panel = newPanel;
    }

    @Override
    public void onComplete(final List<ClipInfo> list) {
        // For example, 7 projects give "007", and 1500 projects are capped to "999".
        String projectCount = String.format(Locale.US, "%03d", Math.min(list.size(), 999));
        // This event tells apart only portrait and landscape. The Flurry parameters below also
        // report square.
        Analytics.logEvent("Project", "create_project", "create_project", projectCount, MovieView.isPortrait()?"movieMode=portrait":"movieMode=landscape");

        Map<String, String> map = new HashMap<>();
        map.put("project_count", projectCount);
        String movieMode="landscape";
        // Square is checked first, so a square movie reports "square" whatever isPortrait returns.
        if(MovieView.isSquare()){
            movieMode="square";
        }else if(MovieView.isPortrait()){
            movieMode="portrait";
        }
        map.put("movieMode",movieMode);
        FlurryAnalytics.logEventWithParams("create_project",map);
    }

    @Override
    public void onError(Void v) {
        // no op
    }

}
