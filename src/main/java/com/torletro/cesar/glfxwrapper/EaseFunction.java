/*
 * Maps a normalized time in 0..1 to an eased progress value. Each concrete curve is a nested
 * subclass that overrides getEasedValue. Most curves start at 0 and end at 1; the back and elastic
 * curves overshoot in between, and the reversed wrapper runs another curve backwards.
 * CombinedEaseFunction, ReversedEaseFunction, MultipliedEaseFunction and BounceEaseIn hold other
 * EaseFunction instances and call them, so curves compose into trees that are evaluated top-down
 * on every call. Several curves shift fTime with a compound assignment inside an expression; Java
 * evaluates the left operand first, so the later reads of fTime in that expression see the shifted
 * value.
 */
package com.torletro.cesar.glfxwrapper;

abstract public class EaseFunction
{
    /**
     * Tolerance for isEqual; the elastic curves use it to snap times within 0.00001 of 0 or 1 to
     * exact endpoints.
     */
    public final static float FLOAT_EQUAL_BOUND = 0.00001f;
    
    /**
     * Get eased value at given time.
     * @param fTime time must be 0~1.
     * @return eased value.
     */
    public abstract float getEasedValue(float fTime);
    
    /**
     * True only when the difference lies strictly inside (-FLOAT_EQUAL_BOUND, FLOAT_EQUAL_BOUND),
     * so a difference of exactly 0.00001 does not count as equal.
     */
    public static boolean isEqual(float value1, float value2)
    {
        if ((value2 - value1) < FLOAT_EQUAL_BOUND
                && (value2 - value1) > -FLOAT_EQUAL_BOUND) return true;
        else return false;
    }
    
    static class Linear extends EaseFunction
    {
        public float getEasedValue(float fTime)
        {
            return fTime;
        }
    }
    
    /**
     * Plays the first curve scaled into [0, split] and the second into [split, 1], scaling both
     * time and value by each segment's width.
     */
    static class CombinedEaseFunction extends EaseFunction
    {
        public EaseFunction m_EaseFunction1 = null;
        public EaseFunction m_EaseFunction2 = null;
        public float        m_fSplitPoint;
        public float        m_fRange2;
        
        public CombinedEaseFunction(EaseFunction easeFunction1, EaseFunction easeFunction2)
        {
            this(easeFunction1, easeFunction2, 0.5f);
        }
        
        public CombinedEaseFunction(EaseFunction easeFunction1, EaseFunction easeFunction2,
                float fSplitPoint)
        {
            m_EaseFunction1 = easeFunction1;
            m_EaseFunction2 = easeFunction2;
            
            // Split points outside 0..1 fall back to 0.5; m_fRange2 caches the width of the second
            // segment.
            m_fSplitPoint = fSplitPoint < 0f || fSplitPoint > 1f ? 0.5f : fSplitPoint;
            m_fRange2 = 1f - m_fSplitPoint;
        }
        
        public float getEasedValue(float fTime)
        {
            // Example with split 0.25 and two Linear curves: t=0.1 gives 0.25 * (0.1/0.25) = 0.1,
            // and t=0.625 gives 0.25 + 0.75 * (0.375/0.75) = 0.625. With a split of 0 and t in
            // 0..1 this branch is never taken, so it never divides by zero.
            if (fTime < m_fSplitPoint)
            {
                return m_fSplitPoint
                        * m_EaseFunction1.getEasedValue(fTime / m_fSplitPoint);
            }
            else
            {
                // A split of 1 makes the second range 0; the guard skips that division, so t=1
                // returns 1 + 0 * f2(0) = 1.
                float fTime2 = m_fRange2 == 0f ? 0f : (fTime - m_fSplitPoint) / m_fRange2;
                return m_fSplitPoint + m_fRange2
                        * m_EaseFunction2.getEasedValue(fTime2);
            }
        }
    }
    
    /**
     * Feeds 1 - t to the wrapped curve, so output runs from f(1) down to f(0); unlike BounceEaseIn
     * the value itself is not mirrored.
     */
    static class ReversedEaseFunction extends EaseFunction
    {
        public EaseFunction m_EaseFunction = null;
        
        public ReversedEaseFunction(EaseFunction easeFunction)
        {
            m_EaseFunction = easeFunction;
        }
        
        public float getEasedValue(float fTime)
        {
            return m_EaseFunction.getEasedValue(1f - fTime);
        }
    }
    
    static class QuadraticEaseIn extends EaseFunction
    {
        public float getEasedValue(float fTime)
        {
            return fTime * fTime;
        }
    }
    
    static class QuadraticEaseInOut extends EaseFunction
    {
        public float getEasedValue(float fTime)
        {
            // Time is doubled so each half gets its own quadratic. The second branch
            // predecrements, so with u = 2t - 1 it returns -(u(u-2) - 1)/2; t=0.75 gives u=0.5 and
            // 0.875.
            fTime *= 2;
            if (fTime < 1) return fTime * fTime / 2;
            else return -((--fTime * (fTime - 2)) - 1) / 2;
        }
    }
    
    static class CubicEaseIn extends EaseFunction
    {
        public float getEasedValue(float fTime)
        {
            return fTime * fTime * fTime;
        }
    }
    
    static class CubicEaseOut extends EaseFunction
    {
        public float getEasedValue(float fTime)
        {
            // (t-1)^3 + 1; t=0.5 gives 0.875.
            return (fTime -= 1) * fTime * fTime + 1;
        }
    }
    
    static class CubicEaseInOut extends EaseFunction
    {
        public float getEasedValue(float fTime)
        {
            // First half returns t'^3/2 with t' = 2t, second half ((t'-2)^3 + 2)/2; both give 0.5
            // at t=0.5, so the halves join.
            fTime *= 2;
            if (fTime < 1) return fTime * fTime * fTime / 2;
            else return ((fTime -= 2) * fTime * fTime + 2) / 2;
        }
    }
    
    static class QuarticEaseIn extends EaseFunction
    {
        public float getEasedValue(float fTime)
        {
            return fTime * fTime * fTime * fTime;
        }
    }
    
    static class QuarticEaseOut extends EaseFunction
    {
        public float getEasedValue(float fTime)
        {
            // 1 - (t-1)^4; t=0.5 gives 0.9375.
            return -((fTime -= 1) * fTime * fTime * fTime - 1);
        }
    }
    
    static class QuarticEaseInOut extends EaseFunction
    {
        public float getEasedValue(float fTime)
        {
            fTime *= 2;
            // Second half: t=0.75 gives t'=1.5, (-0.5)^4 = 0.0625, and -(0.0625 - 2)/2 = 0.96875.
            if (fTime < 1) return fTime * fTime * fTime * fTime / 2;
            else return -((fTime -= 2) * fTime * fTime * fTime - 2) / 2;
        }
    }
    
    static class QuinticEaseIn extends EaseFunction
    {
        public float getEasedValue(float fTime)
        {
            return fTime * fTime * fTime * fTime * fTime;
        }
    }
    
    static class QuinticEaseOut extends EaseFunction
    {
        public float getEasedValue(float fTime)
        {
            return ((fTime -= 1) * fTime * fTime * fTime * fTime + 1);
        }
    }
    
    static class QuinticEaseInOut extends EaseFunction
    {
        public float getEasedValue(float fTime)
        {
            fTime *= 2;
            if (fTime < 1) return fTime * fTime * fTime * fTime * fTime / 2;
            else return ((fTime -= 2) * fTime * fTime * fTime * fTime + 2) / 2;
        }
    }
    
    /**
     * Four parabolas with the same curvature, each shifted to a higher plateau. At t=1 the last
     * branch gives 7.5625 * (0.125/2.75)^2 = 0.015625, plus 0.984375, which is exactly 1.
     */
    static class BounceEaseOut extends EaseFunction
    {
        @Override
        public float getEasedValue(float fTime)
        {
            if (fTime < (1 / 2.75f))
            {
                return (7.5625f * fTime * fTime);
            }
            else if (fTime < (2 / 2.75f))
            {
                return (7.5625f * (fTime -= (1.5f / 2.75f)) * fTime + .75f);
            }
            else if (fTime < (2.5 / 2.75))
            {
                return (7.5625f * (fTime -= (2.25f / 2.75f)) * fTime + .9375f);
            }
            else
            {
                return (7.5625f * (fTime -= (2.625f / 2.75f)) * fTime + .984375f);
            }
        }
    }
    
    static class BounceEaseIn extends EaseFunction
    {
        public EaseFunction m_BounceOutFunction = new BounceEaseOut();
        
        @Override
        public float getEasedValue(float fTime)
        {
            // Mirrors the bounce-out curve in both time and value, so t=0 gives 1 - out(1) = 0 and
            // t=1 gives 1 - out(0) = 1.
            return 1 - m_BounceOutFunction.getEasedValue(1 - fTime);
        }
    }
    
    static class ElasticEaseIn extends EaseFunction
    {
        public float m_ElasticFactor;
        
        public ElasticEaseIn(float fElasticFactor)
        {
            m_ElasticFactor = fElasticFactor;
        }
        
        public float getEasedValue(float fTime)
        {
            // Snapping is needed at 0 because the formula there gives 2^-10 * cos(2π /
            // m_ElasticFactor), not 0.
            if (EaseFunction.isEqual(fTime, 0))
            {
                return 0;
            }
            if (EaseFunction.isEqual(fTime, 1))
            {
                return 1;
            }
            // m_ElasticFactor is the oscillation period in time units; a factor of 0 makes the
            // sine argument non-finite, and the result is NaN.
            fTime -= 1;
            return -((float) Math.pow(2.0, 10.0 * (fTime)) * (float) Math.sin((fTime - m_ElasticFactor
                    / 4) * (2f * (float) Math.PI) / m_ElasticFactor));
        }
    }
    
    static class ElasticEaseOut extends EaseFunction
    {
        public float m_ElasticFactor;
        
        public ElasticEaseOut(float fElasticFactor)
        {
            m_ElasticFactor = fElasticFactor;
        }
        
        public float getEasedValue(float fTime)
        {
            if (EaseFunction.isEqual(fTime, 0))
            {
                return 0;
            }
            if (EaseFunction.isEqual(fTime, 1))
            {
                return 1;
            }
            // The amplitude decays as 2^(-10t) while the curve oscillates around 1 with period
            // m_ElasticFactor.
            return (float) Math.pow(2.0, -10.0 * (fTime)) * (float) Math.sin((fTime - m_ElasticFactor
                    / 4) * (2f * (float) Math.PI) / m_ElasticFactor) + 1;
        }
    }
    
    static class BackEaseIn extends EaseFunction
    {
        public float m_BackFactor;
        
        public BackEaseIn(float fBackFactor)
        {
            m_BackFactor = fBackFactor;
        }
        
        public float getEasedValue(float fTime)
        {
            // Starts at 0 and ends at 1, but dips below 0 early when the factor is positive:
            // factor 1 at t=0.25 gives 0.0625 * (0.5 - 1) = -0.03125.
            return fTime * fTime * ((m_BackFactor + 1) * fTime - m_BackFactor);
        }
    }
    
    static class BackEaseOut extends EaseFunction
    {
        public float m_BackFactor;
        
        public BackEaseOut(float fBackFactor)
        {
            m_BackFactor = fBackFactor;
        }
        
        public float getEasedValue(float fTime)
        {
            // Mirror form with u = t - 1: u²((s+1)u + s) + 1. t=0 gives -(s+1) + s + 1 = 0, and
            // the curve overshoots above 1 before settling at 1.
            return (fTime -= 1) * fTime * ((m_BackFactor + 1) * fTime + m_BackFactor) + 1;
        }
    }
    
    static class MultipliedEaseFunction extends EaseFunction
    {
        public EaseFunction m_EaseFunction1 = null;
        public EaseFunction m_EaseFunction2 = null;
        
        public MultipliedEaseFunction(EaseFunction easeFunction1, EaseFunction easeFunction2)
        {
            m_EaseFunction1 = easeFunction1;
            m_EaseFunction2 = easeFunction2;
        }
        
        public float getEasedValue(float fTime)
        {
            // Two Linear curves give t², so 0.5 maps to 0.25.
            return m_EaseFunction1.getEasedValue(fTime) * m_EaseFunction2.getEasedValue(fTime);
        }
    }
}
