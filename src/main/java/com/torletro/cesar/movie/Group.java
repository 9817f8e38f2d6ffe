/*
 * Holds a group's layers and its blending effects, either list possibly null, and renders them as
 * a nested multi-line text dump for debugging. detailedInformation calls each Layer's and Effect's
 * own detailedInformation one level deeper, so the indentation shows the hierarchy.
 */
package com.torletro.cesar.movie;

import java.util.List;

public class Group {
    private List<Layer> mLayerList;
    private List<Effect> mBlendingEffectList;

    public List<Layer> getLayerList() {
        return mLayerList;
    }

    public void setLayerList(List<Layer> layerList) {
        mLayerList = layerList;
    }

    public List<Effect> getBlendingEffectList() {
        return mBlendingEffectList;
    }

    public void setBlendingEffectList(List<Effect> effectList) {
        mBlendingEffectList = effectList;
    }

    @Override
    public String toString() {
        return "Group [mLayerList=" + mLayerList + ", mBlendingEffectList=" + mBlendingEffectList + "]";
    }

    public String detailedInformation(int level) {
        String retStr;
        String indentString = "";
        for (int i = 0; i < level; ++i) {
            indentString += ".";
        }
        // Opens with a header line; each list then adds a count line plus one line per element, or
        // a single null line when the list is absent.
        retStr = indentString + "[Group " + hashCode() + "]\n";
        if (mLayerList != null) {
            retStr = retStr + indentString + "[Group " + hashCode() + ", layer count " + mLayerList.size() + "]\n";
            for (int i = 0; i < mLayerList.size(); ++i) {
                retStr = retStr + mLayerList.get(i).detailedInformation(level + 1) + "\n";
            }
        } else {
            retStr = retStr + indentString + "[Group " + hashCode() + ", null LayerList]\n";
        }
        if (mBlendingEffectList != null) {
            retStr = retStr + indentString + "[Group " + hashCode() + ", BlendingEffect count " + mBlendingEffectList.size() + "]\n";
            for (int i = 0; i < mBlendingEffectList.size(); ++i) {
                retStr = retStr + mBlendingEffectList.get(i).detailedInformation(level + 1) + "\n";
            }
        } else {
            retStr = retStr + indentString + "[Group " + hashCode() + ", null BlendingEffectList]\n";
        }
        // Closes with an end line at the group's own indent, so at level 1 it prints .[Group h,
        // end] after children printed with two dots.
        retStr = retStr + indentString + "[Group " + hashCode() + ", end]";
        return retStr;
    }
}
