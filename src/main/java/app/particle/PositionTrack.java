/*
 * Computes a path position for a normalized time from time-sorted keyframes, as an offset from a
 * fixed origin point. parseKeyframes reads LK-Position elements into keyframes and sorts them by
 * time. getCurrentPosition then finds the pair of keyframes around a given time and interpolates
 * either in a straight line or along a cubic Bezier. The z offset it applies is always 0.
 */
package app.particle;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PositionTrack {
        public Point3 origin;
        public ArrayList<Keyframe> keyframes;

        public PositionTrack(Point3 origin, ArrayList<Keyframe> keyframes) {
            this.origin = origin;
            this.keyframes = keyframes;
        }

        public final void logDebug(String fmt, Object ... args) {
        }

        /**
         * Requires keyframes sorted by time, as parseKeyframes returns them. Every case builds a
         * new Point3 from origin and translates it.
         */
        public Point3 getCurrentPosition(float percentage) {
            if (keyframes.size() == 0) {
                logDebug("getCurrentPosition(%f), no keyframe case", percentage);
                return new Point3(origin);
            } else if (1 == keyframes.size()) {
                logDebug("getCurrentPosition(%f), single keyframe case", percentage);
                Keyframe keyframe = keyframes.get(0);
                float x = keyframe.x;
                float y = keyframe.y;
                Point3 position = new Point3(origin);
                position.translate(x, y, 0);
                return position;
            }

            Keyframe keyframe0 = null;
            Keyframe keyframe1 = null;
            // Stops at the first keyframe whose time is at or after percentage. keyframe0 is then
            // the keyframe before it, or null when that is the first one. If no keyframe
            // qualifies, keyframe1 ends as the last one.
            for (int i = 0; i < keyframes.size(); ++i) {
                keyframe1 = keyframes.get(i);

                if (percentage <= keyframe1.time) {
                    break;
                }

                keyframe0 = keyframe1;
            }

            // Clamps to a boundary keyframe when percentage is at or before the first keyframe,
            // past the last one, or exactly on a keyframe time. Because of the exact-match case,
            // two keyframes with equal times never reach the division below.
            if (null == keyframe0 || percentage >= keyframe1.time) {
                float x = keyframe1.x;
                float y = keyframe1.y;
                Point3 position = new Point3(origin);
                position.translate(x, y, 0);
                logDebug("getCurrentPosition(%f), boundary keyframe case (%f, %f, %f)",
                        percentage, position.x, position.y, position.z);
                return position;
            }

            // Local position between the pair: times 0.2 and 0.6 with percentage 0.3 give 0.25.
            float percentageBetweenFrames = (percentage - keyframe0.time) /
                    (keyframe1.time - keyframe0.time);

            float value0X = keyframe0.x;
            float value0Y = keyframe0.y;
            float value1X = keyframe1.x;
            float value1Y = keyframe1.y;

            float outTangentX = keyframe0.outTangentX;
            float outTangentY = keyframe0.outTangentY;
            float inTangentX = keyframe1.inTangentX;
            float inTangentY = keyframe1.inTangentY;

            // All four tangents at zero selects straight-line interpolation; at 0.25 from x 10 to
            // 30, that gives 15.
            if (outTangentX == 0.0f && outTangentY == 0.0f &&
                inTangentX == 0.0f && inTangentY == 0.0f) {
                float x = value0X + (value1X - value0X) * percentageBetweenFrames;
                float y = value0Y + percentageBetweenFrames * (value1Y - value0Y);
                Point3 position = new Point3(origin);
                position.translate(x, y, 0);
                logDebug("getCurrentPosition(%f), line case (%f): (%f, %f, %f)",
                        percentage, keyframe0.time, position.x, position.y, position.z);
                return position;
            }

            // Cubic Bezier basis weights
            float oneMinus = 1.0f - percentageBetweenFrames;
            // The tangents serve directly as the two inner control points, not as offsets from the
            // keyframes, and a tangent left at 0 acts as a control coordinate of 0. At t = 0.5 the
            // weights are 0.125, 0.375, 0.375 and 0.125, which sum to 1.
            float b0 = oneMinus * oneMinus * oneMinus;
            float b1 = 3 * percentageBetweenFrames * oneMinus * oneMinus;
            float b2 = 3 * percentageBetweenFrames * percentageBetweenFrames * oneMinus;
            float b3 = percentageBetweenFrames * percentageBetweenFrames * percentageBetweenFrames;

            // Apply formula
            float x = b0 * value0X + b1 * outTangentX + b2 * inTangentX + b3 * value1X;
            float y = b0 * value0Y + b1 * outTangentY + b2 * inTangentY + b3 * value1Y;
            Point3 position = new Point3(origin);
            position.translate(x, y, 0);
            logDebug("getCurrentPosition(%f), curve case (%f): (%f, %f, %f)",
                    percentage, keyframe0.time, position.x, position.y, position.z);
            return position;
        }

        /**
         * One point on the path: time is the normalized position, x and y are the offset from
         * origin, and the tangents are the Bezier control coordinates. All fields default to 0,
         * which selects the straight-line case.
         */
        public static class Keyframe {
            public float time = 0.0f;
            public float x = 0.0f;
            public float y = 0.0f;

            public float inTangentX = 0;
            public float inTangentY = 0;
            public float outTangentX = 0;
            public float outTangentY = 0;
        }

        /**
         * Reads every LK-Position element under root at any depth. Pos gives the time, C1 and C2
         * the position, X and Y the incoming control point, and X2 and Y2 the outgoing one. Absent
         * or empty attributes stay 0, and malformed numbers throw NumberFormatException.
         */
        public static ArrayList<PositionTrack.Keyframe> parseKeyframes(Element root) {
            ArrayList<Keyframe> keyframes = new ArrayList<>();
            NodeList nodes = root.getElementsByTagName("LK-Position");

            for (int i = 0; i < nodes.getLength(); ++i) {
                Element one = (Element)nodes.item(i);
                Keyframe keyframe = new Keyframe();

                String value = one.getAttribute("Pos");
                if (!TextUtils.isEmpty(value)) {
                    keyframe.time = Float.parseFloat(value);
                }

                value = one.getAttribute("C1");
                if (!TextUtils.isEmpty(value)) {
                    keyframe.x = Float.parseFloat(value);
                }

                value = one.getAttribute("C2");
                if (!TextUtils.isEmpty(value)) {
                    keyframe.y = Float.parseFloat(value);
                }

                value = one.getAttribute("X");
                if (!TextUtils.isEmpty(value)) {
                    keyframe.inTangentX = Float.parseFloat(value);
                }

                value = one.getAttribute("Y");
                if (!TextUtils.isEmpty(value)) {
                    keyframe.inTangentY = Float.parseFloat(value);
                }

                value = one.getAttribute("X2");
                if (!TextUtils.isEmpty(value)) {
                    keyframe.outTangentX = Float.parseFloat(value);
                }

                value = one.getAttribute("Y2");
                if (!TextUtils.isEmpty(value)) {
                    keyframe.outTangentY = Float.parseFloat(value);
                }

                keyframes.add(keyframe);
            }

            // getCurrentPosition depends on this order. Collections.sort is stable, so keyframes
            // with equal times keep their document order.
            Collections.sort(keyframes, new KeyframeTimeComparator());
            return keyframes;
        }
    }
