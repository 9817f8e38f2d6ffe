/*
 * Builds a default name for a new project and passes it to the wrapped callback. The name is a
 * localized prefix plus today's month and day. If existing projects already use that base, it
 * takes the smallest free "(n)" postfix. Errors from loading the list are forwarded to the wrapped
 * callback unchanged.
 */
package ad.projectlist;

import app.diagnostics.AsyncCallback;
import app.project.ui.ClipInfo;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class DefaultProjectNameCallback extends AsyncCallback<List<ClipInfo>, Void> {
    // Numbered postfix of a project name, such as "(2)"
    private final static String PROJECT_POSTFIX_PATTERN = "\\u0028[0-9]+\\u0029.*";
    public final AsyncCallback callback;

    public DefaultProjectNameCallback(AsyncCallback nameCallback) {
        callback = nameCallback;
    }


    @Override
    public void onComplete(final List<ClipInfo> list) {

        final Calendar now = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1. With prefix "Project" on March 5 this gives
        // "Project 03-05".
        final String baseName = String.format(Locale.US, "%s %02d-%02d", App.getStringRes(R.string.project_default_name_prefix), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        final int projectNumber = list.size();
        String postfix="";
        int sameNameProjectCount = list.size();

        // An empty project list skips the scan, so the bare base name is used.
        if(sameNameProjectCount>0){
            int initIndex = 0;
            TreeSet<Integer> usedNumberSet = new TreeSet<>();
            for(int ii=0; ii<projectNumber; ii++) {
                String projName = list.get(ii).getName();
                if(projName!=null && projName.startsWith(baseName)) {
                    String trailName = projName.substring(baseName.length());
                    // A project named exactly the base name claims number 0.
                    if( "".equals(trailName) ) {
                        usedNumberSet.add(0);
                    }else if( trailName.matches(PROJECT_POSTFIX_PATTERN) ) {
                        int firstIndex = trailName.indexOf("(");
                        int secondIndex = trailName.indexOf(")");
                        String numberStr = trailName.substring(firstIndex+1, secondIndex);
                        usedNumberSet.add(Integer.parseInt(numberStr));
                    }
                }
            }

            // Assign a number which hasn't been used.
            while( usedNumberSet.remove(initIndex) ) {
                initIndex++;
            }

            // A result of 0 means the bare base name is free, so no postfix is added.
            if(initIndex!=0){
                postfix = "(" + initIndex + ")";
            }
        }

        String projectName = baseName + postfix;
        callback.notifyComplete(projectName);
    }

    @Override
    public void onError(Void v) {
        callback.notifyError(v);
    }

}
