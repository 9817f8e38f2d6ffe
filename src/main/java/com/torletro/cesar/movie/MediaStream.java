/*
 * Holds an ordered list of groups, which detailedInformation dumps one dot deeper each, between a
 * header line with the group count and an end line.
 */
package com.torletro.cesar.movie;

import java.util.Collections;
import java.util.List;

public class MediaStream {
    /**
     * Defaults to an immutable empty list so size and iteration work before setGroupList; passing
     * null would make detailedInformation throw.
     */
    private List<Group> mGroupList = Collections.emptyList();

    public List<Group> getGroupList() {
        return mGroupList;
    }

    public void setGroupList(List<Group> groupList) {
        mGroupList = groupList;
    }

    @Override
    public String toString() {
        return "MediaStream [" + mGroupList + "]";
    }

    public String detailedInformation(int level) {
        String retStr;
        String indentString = "";
        for (int i = 0; i < level; ++i) {
            indentString += ".";
        }
        retStr = indentString + "[MediaStream " + hashCode() + ", group count " + mGroupList.size() + "]\n";
        for (int i = 0; i < mGroupList.size(); ++i) {
            retStr = retStr + mGroupList.get(i).detailedInformation(level + 1) + "\n";
        }
        retStr = retStr + indentString + "[MediaStream " + hashCode() + ", end]";
        return retStr;
    }
}
